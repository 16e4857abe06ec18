/*
 * Runs one round trip between two SocketCommunicator ends over loopback. A single-thread executor
 * plays the server: it accepts one connection, reads a pack, answers with the text upper-cased and
 * returns what it read. The test side sends its pack with call and checks the reply. Both packs
 * carry the text under the one key built from "TEXT".
 */
package com.norridex.common.utils.io;

import static org.junit.Assert.assertEquals;

import com.norridex.cumulus.utils.JPack;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class SocketCommunicatorTest {

	private static final int KEY_TEXT = JPack.buildKey("TEXT");

	@BeforeClass
	public static void quietLogging() {
		BasicConfigurator.configure(new NullAppender());
	}

	@Test(timeout = 10000)
	public void sendsAndReceivesAMessageOverLoopback() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system pick a free port, which the client reads back through
		// getLocalPort. A backlog of 1 is enough for the single client.
		final ServerSocket serverSocket = new ServerSocket(0, 1, loopback);
		ExecutorService server = Executors.newSingleThreadExecutor();
		try {
			// The server side answers one call with the text it received, upper-cased.
			Future<String> received = server.submit(new Callable<String>() {
				public String call() throws Exception {
					SocketCommunicator peer = new SocketCommunicator(serverSocket.accept());
					try {
						String text = peer.receive().getString(KEY_TEXT);
						peer.send(pack(text.toUpperCase()));
						return text;
					} finally {
						peer.close();
					}
				}
			});

			// The client may connect before the server thread reaches accept; the backlog holds
			// the connection until accept takes it.
			SocketCommunicator client = new SocketCommunicator(loopback, serverSocket.getLocalPort());
			try {
				JPack reply = client.call(pack("hello over loopback"));
				assertEquals("HELLO OVER LOOPBACK", reply.getString(KEY_TEXT));
			} finally {
				client.close();
			}
			// Checked after the client is closed. The five-second bound stops a stuck server
			// thread from blocking this wait forever.
			assertEquals("hello over loopback", received.get(5, TimeUnit.SECONDS));
		} finally {
			// shutdownNow interrupts the server thread if it is still running. Closing the server
			// socket also ends a pending accept with an exception.
			server.shutdownNow();
			serverSocket.close();
		}
	}

	private static JPack pack(String text) {
		JPack pack = JPack.newRecordPack();
		pack.putString(KEY_TEXT, text);
		return pack;
	}
}
