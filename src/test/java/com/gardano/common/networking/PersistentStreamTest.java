/*
 * Drives PersistentStream against a loopback ServerSocket acting as the remote peer. Messages
 * queued before start must arrive after the auth message, incoming bytes are split at the newline
 * end marker, and after the peer closes, the stream must reconnect, resend auth and fire its
 * listeners. A second test points the stream at a port nothing listens on and checks that it can
 * still be stopped, and a third checks that the constructor rejects bad settings.
 */
package com.gardano.common.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PersistentStreamTest {

	private static final byte[] EOM = "\n".getBytes();

	@Test(timeout = 30000)
	public void sendsReceivesAndReconnects() throws Exception {
		// Port 0 picks any free port; a backlog of 1 suffices, since only one client connects at a
		// time.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AtomicInteger connects = new AtomicInteger();
			AtomicInteger disconnects = new AtomicInteger();
			PersistentStream stream = new PersistentStream("test", "localhost", server.getLocalPort(), EOM);
			stream.setAuthMessage("AUTH\n".getBytes());
			stream.setOnConnectListener(connects::incrementAndGet);
			stream.setOnDisconnectListener(disconnects::incrementAndGet);
			stream.add("one\n".getBytes());
			stream.add("two\n".getBytes());
			stream.start();

			Socket peer = server.accept();
			InputStream in = peer.getInputStream();
			// Exactly 13 bytes, AUTH\n then one\n then two\n, show that auth goes first and that
			// queued messages keep their order.
			assertEquals("AUTH\none\ntwo\n", new String(in.readNBytes(13)));

			OutputStream out = peer.getOutputStream();
			out.write("hello\nworld\n".getBytes());
			// By default take and poll return a message without its end marker; after
			// setAddEndOfMessage(true) the newline is kept.
			assertEquals("hello", new String(stream.take()));
			assertEquals("world", new String(stream.poll(5, TimeUnit.SECONDS)));
			stream.setAddEndOfMessage(true);
			out.write("again\n".getBytes());
			assertEquals("again\n", new String(stream.take()));

			// what is queued while outgoing is off and then cleared is never sent
			stream.setOugoingEnabled(false);
			Thread.sleep(300);
			stream.add("dropped\n".getBytes());
			stream.clearOutgoingQueue();
			stream.setOugoingEnabled(true);
			stream.add("three\n".getBytes());
			// Reading exactly 6 bytes shows three arrives first, with nothing of dropped ahead of
			// it.
			assertEquals("three\n", new String(in.readNBytes(6)));

			// the part of a message cut off with its connection is dropped
			out.write("part".getBytes());
			// Closing the peer leaves part without its end marker; since the first message from
			// the new connection is fresh alone, that part was not joined to it.
			peer.close();
			try (Socket again = server.accept()) {
				assertEquals("AUTH\n", new String(again.getInputStream().readNBytes(5)));
				// One disconnect for the closed peer and two connects: the first connection and
				// the reconnect.
				assertEquals(1, disconnects.get());
				assertEquals(2, connects.get());
				again.getOutputStream().write("fresh\n".getBytes());
				assertEquals("fresh\n", new String(stream.take()));
				stream.interrupt();
				assertStopped(stream);
				// -1 shows the stream closed its socket when it stopped.
				assertEquals(-1, again.getInputStream().read());
			}
		}
	}

	@Test(timeout = 30000)
	public void stopsWhileConnectionFails() throws Exception {
		int port;
		// The socket is closed at once, so nothing listens on this port and every connection
		// attempt fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		AtomicInteger connects = new AtomicInteger();
		PersistentStream stream = new PersistentStream("failing", "localhost", port, EOM);
		stream.setOnConnectListener(connects::incrementAndGet);
		stream.start();
		Thread.sleep(300);
		stream.interrupt();
		assertStopped(stream);
		// The connect listener never fired, since no attempt succeeded.
		assertEquals(0, connects.get());
	}

	// the stream, its receiver and its sender have all ended
	private static void assertStopped(PersistentStream stream) throws InterruptedException {
		stream.join();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The stream's helper threads are found by the prefix of its name plus " - "; each
			// must end within 5 seconds.
			if (t.getName().startsWith(stream.getName() + " - ")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void invalidSettingsThrow() {
		// An empty host, port 0 and an empty end marker are each rejected when the stream is
		// built.
		assertThrows(RuntimeException.class, () -> new PersistentStream("test", "", 1, EOM));
		assertThrows(RuntimeException.class, () -> new PersistentStream("test", "localhost", 0, EOM));
		assertThrows(RuntimeException.class, () -> new PersistentStream("test", "localhost", 1, new byte[0]));
	}

}
