/*
 * Serves one fixed body over HTTP on a free loopback port and queues each request's URI and body
 * for a test to inspect. The handler runs on the server's own thread, so requests are put in a
 * blocking queue that a test thread can take from or poll. The proxy host and port in force when
 * the object is built are saved then, and close() puts them back whether or not proxyJava() was
 * called.
 */
package com.zp.utility;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmassistantbase.util.BaseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An HTTP server on 127.0.0.1 that answers every request with one body and keeps each request's
 * URI and body. proxyJava() points Java's own proxy setting at it until close().
 */
public final class LocalServer implements AutoCloseable
{
	public static final class Request
	{
		public final URI uri;
		public final byte[] body;

		Request(URI uri, byte[] body)
		{
			this.uri = uri;
			this.body = body;
		}
	}

	public final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	private final HttpServer server;
	private final String[] proxyBefore = { System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort") };

	public LocalServer(final byte[] answer) throws IOException
	{
		// Port 0 lets the system pick a free port, which port() then reads. Backlog 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(new Request(exchange.getRequestURI(), BaseUtils.toByteArray(exchange.getRequestBody())));
			// An empty answer sends length 0, which this API treats as chunked rather than as no
			// body; the stream then closes with no bytes.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(answer);
			}
		});
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + port() + path;
	}

	/** A port on 127.0.0.1 that nothing listens on. */
	public static int closedPort() throws IOException
	{
		// The socket closes on return, freeing the port, so a connection to it is refused unless
		// something has bound it since.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	public LocalServer proxyJava()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	@Override
	public void close()
	{
		restore("http.proxyHost", proxyBefore[0]);
		restore("http.proxyPort", proxyBefore[1]);
		// Stops at once, without waiting for exchanges still open.
		server.stop(0);
	}

	private static void restore(String key, String value)
	{
		// A property that had no value is cleared, not set, since System.setProperty rejects a
		// null value.
		if (value == null)
		{
			System.clearProperty(key);
		}
		else
		{
			System.setProperty(key, value);
		}
	}
}
