package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

/**
 * A link that keeps what the program sends (keep-alive probes left out) and hands it queued
 * packets, for the rules that need no second phone.
 */
final class FakeLink implements L2CAPConnection {
	final Vector sent = new Vector();
	final Vector incoming = new Vector();
	boolean closed;
	private static final Vector threads = new Vector();

	/** A running chat thread on a new fake link, opened as the controller opens one. */
	static ChatThread thread(String address) throws Exception {
		final Peer peer = new Peer(new FakeLink());
		peer.setAddress(address);
		peer.setName("Peer " + address);
		ChatController.canvas.getController().openChatThread(peer);
		Phones.waitFor("the chat thread", new Phones.Check() {
			public boolean ok() {
				return peer.getChatThread() != null && peer.getChatThread().isRunning();
			}
		});
		threads.addElement(peer.getChatThread());
		return peer.getChatThread();
	}

	/** A new room joined to a father (host) and a child (peer) on fake links. */
	static ChatRoom room(long roomId) throws Exception {
		ChatRoom room = ChatController.session.createRoom(roomId);
		room.host = thread("0B10000000F1").getPeer();
		room.peer = thread("0B10000000C1").getPeer();
		return room;
	}

	/** Stops every chat thread made here. */
	static void stopAll() {
		for (int i = 0; i < threads.size(); i++)
			((ChatThread) threads.elementAt(i)).stop();
		threads.removeAllElements();
	}

	static FakeLink of(ChatThread thread) {
		return (FakeLink) thread.getPeer().getConnection();
	}

	/** All that was sent, pieces joined. */
	synchronized String all() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < sent.size(); i++)
			b.append(sent.elementAt(i));
		return b.toString();
	}

	public synchronized void send(byte[] data) throws IOException {
		if (closed)
			throw new IOException("closed");
		String s = new String(data);
		if (!s.equals("#ALIVE?#"))
			sent.addElement(s);
	}

	public synchronized int receive(byte[] buffer) {
		byte[] packet = ((String) incoming.elementAt(0)).getBytes();
		incoming.removeElementAt(0);
		System.arraycopy(packet, 0, buffer, 0, packet.length);
		return packet.length;
	}

	public synchronized boolean ready() {
		return !incoming.isEmpty();
	}

	public void close() {
		closed = true;
	}

	public int getTransmitMTU() {
		return 672;
	}

	public int getReceiveMTU() {
		return 672;
	}
}
