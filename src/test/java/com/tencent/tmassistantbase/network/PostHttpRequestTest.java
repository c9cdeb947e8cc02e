/*
 * Drives a PostHttpRequest subclass against a LocalServer and checks what reaches onFinished. The
 * cases are a normal answer, WAP APNs routed through HttpClientUtil's gateway host and port, a
 * short answer, a null body and a refused connection. Tests repoint HttpClientUtil's statics and
 * the shadowed active network, and the originals captured per instance are written back after each
 * test so later tests see the defaults.
 */
package com.tencent.tmassistantbase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmassistantbase.util.GlobalUtil;
import com.zp.utility.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 24 of PROJECT.md: a caller's subclass posts to the SDK server, here a local one. */
@RunWith(RobolectricTestRunner.class)
public class PostHttpRequestTest
{
	private static final byte[] QUESTION = "question".getBytes(StandardCharsets.UTF_8);
	private static final byte[] ANSWER = "the answer".getBytes(StandardCharsets.UTF_8);

	/** What a caller writes: it posts and keeps what onFinished is told. */
	static class Request extends PostHttpRequest
	{
		/**
		 * Each post produces at most one callback, so a capacity of 4 is ample; add would throw if
		 * more arrived unread.
		 */
		final BlockingQueue<Object[]> finished = new ArrayBlockingQueue<Object[]>(4);

		boolean post(byte[] data)
		{
			return sendRequest(data);
		}

		@Override
		protected void onFinished(byte[] requestData, byte[] responseData, int errorCode)
		{
			finished.add(new Object[] { responseData, errorCode });
		}

		/**
		 * poll gives null after 10 s, so a missing callback fails the test on indexing instead of
		 * hanging it.
		 */
		Object[] await() throws InterruptedException
		{
			return finished.poll(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * JUnit builds a new instance for each test, so these are read before the test changes
	 * anything.
	 */
	private final String proxyHost = HttpClientUtil.mProxyHost;
	private final String ctProxyHost = HttpClientUtil.mCTProxyHost;
	private final int proxyPort = HttpClientUtil.mProxyPort;

	@Before
	public void setUp()
	{
		// GlobalUtil needs a context to read the active network that mobileNetwork shadows.
		GlobalUtil.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		HttpClientUtil.mProxyHost = proxyHost;
		HttpClientUtil.mCTProxyHost = ctProxyHost;
		HttpClientUtil.mProxyPort = proxyPort;
	}

	@SuppressWarnings("deprecation")
	private static void mobileNetwork(String apn)
	{
		// A connected mobile network whose extra info is the APN, which GlobalUtil reads and
		// lower-cases.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(apn);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(info);
	}

	@Test
	public void postReachesTheServerAndItsAnswerComesBack() throws Exception
	{
		try (LocalServer server = new LocalServer(ANSWER).proxyJava())
		{
			Request request = new Request();
			request.post(QUESTION);
			Object[] finished = request.await();
			assertArrayEquals(ANSWER, (byte[]) finished[0]);
			// Error code 0 marks success.
			assertEquals(0, finished[1]);
			// The server recorded the body byte for byte as it was posted.
			assertArrayEquals(QUESTION, server.requests.poll().body);
		}
	}

	@Test
	public void wapNetworksGoThroughTheCarriersGateway() throws Exception
	{
		try (LocalServer server = new LocalServer(ANSWER))
		{
			HttpClientUtil.mProxyPort = server.port();
			for (String apn : new String[] { "CMWAP", "ctwap" })
			{
				mobileNetwork(apn);
				// Upper-case "CMWAP" still selects mProxyHost because the APN is lower-cased
				// before it is compared.
				HttpClientUtil.mProxyHost = apn.equals("CMWAP") ? "127.0.0.1" : proxyHost;
				HttpClientUtil.mCTProxyHost = apn.equals("ctwap") ? "127.0.0.1" : ctProxyHost;
				Request request = new Request();
				request.post(QUESTION);
				assertEquals(apn, 0, request.await()[1]);
				// The server sees the absolute URL, the form a proxy receives, and that URL names
				// the SDK host.
				assertEquals("http://sdk.example/", server.requests.poll().uri.toString());
			}
		}
	}

	@Test
	public void shortAnswerRefusedConnectionAndNullRequestAreReported() throws Exception
	{
		// A four-byte answer arrives as error 701 with no response data.
		try (LocalServer server = new LocalServer("four".getBytes(StandardCharsets.UTF_8)).proxyJava())
		{
			Request request = new Request();
			request.post(QUESTION);
			Object[] finished = request.await();
			assertNull(finished[0]);
			assertEquals(701, finished[1]);

			// A null body is refused at once: post returns false, no callback arrives within 200
			// ms, and the server still holds only the first request.
			assertFalse(request.post(null));
			assertNull(request.finished.poll(200, TimeUnit.MILLISECONDS));
			assertEquals(1, server.requests.size());
		}

		// With the cmwap gateway pointed at a port nothing listens on, the failed connection
		// arrives as error code 1.
		int closedPort = LocalServer.closedPort();
		mobileNetwork("cmwap");
		HttpClientUtil.mProxyHost = "127.0.0.1";
		HttpClientUtil.mProxyPort = closedPort;
		Request refused = new Request();
		refused.post(QUESTION);
		assertEquals(1, refused.await()[1]);
	}
}
