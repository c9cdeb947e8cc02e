/*
 * Installs the crash handler through api and lets a thread die of an exception. It then checks
 * that exactly one report reaches a LocalServer, carrying the account and the stack trace. A
 * second test checks that SetAccount alone installs nothing and that a repeated InitCatchException
 * keeps the installed handler. The default handler is restored after each test.
 */
package com.zp.utility;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 14 of PROJECT.md: an uncaught exception reaches the report server. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionCatchTest extends Host
{
	/**
	 * Field initialisers run before startGame, so this captures the handler before the api touches
	 * anything.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown()
	{
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception
	{
		try (LocalServer server = new LocalServer(new byte[0]).proxyJava())
		{
			plugin.InitCatchException(activity);
			plugin.SetAccount("player-42");
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom in the game");
			});
			crashing.start();
			// Joining gives the handler's bounded upload wait time to finish before the server's
			// requests are read.
			crashing.join(10000);

			LocalServer.Request report = server.requests.poll(10, TimeUnit.SECONDS);
			// Decoding the raw query makes the account and the exception's text appear as plain
			// text.
			String query = URLDecoder.decode(report.uri.getRawQuery(), "UTF-8");
			assertTrue(query, query.contains("player-42"));
			assertTrue(query, query.contains("IllegalStateException: boom in the game"));
			// One crash gives exactly one report.
			assertTrue(server.requests.isEmpty());
		}
	}

	@Test
	public void accountBeforeInitAndASecondInitChangeNothing()
	{
		plugin.SetAccount("early");
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

		plugin.InitCatchException(activity);
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertNotSame(before, installed);
		plugin.InitCatchException(activity);
		assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
	}
}
