/*
 * Checks controller and link rules that need only one phone, driving ChatThread and ChatController
 * over FakeLink connections instead of a second device. Each test starts at the main menu and
 * changes the static ChatController session and current room. Afterwards every fake-link thread is
 * stopped and the public room is deactivated, so the next test sees neither.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The controller's and the link's rules under the chat jobs. */
public class ChatRulesTest {
	@Before
	public void menu() throws Exception {
		Phones.reset();
	}

	@After
	public void stop() {
		FakeLink.stopAll();
		// roomsCycleWithAndWithoutThePublicRoom activates the public room, and an active public
		// room changes the order in which nextRoom and previousRoom visit rooms.
		ChatController.getSession().getPublicRoom().deactivate();
	}

	/**
	 * Cycles through 'a' to 'z' by position, so text(28) is the alphabet followed by "ab", and
	 * text(0) is "".
	 */
	private static String text(int length) {
		StringBuffer b = new StringBuffer();
		while (b.length() < length)
			b.append((char) ('a' + b.length() % 26));
		return b.toString();
	}

	@Test
	public void linkSendsIn47BytePiecesAndJoinsThemOnReceipt() throws Exception {
		ChatThread t = FakeLink.thread("0B10000000A1");
		FakeLink link = FakeLink.of(t);
		String hundred = text(100);
		// 100 one-byte characters go out as pieces of 47, 47 and 6, so the third piece starts at
		// index 94.
		t.send(hundred);
		assertEquals(3, link.sent.size());
		assertEquals(hundred.substring(94), link.sent.elementAt(2));
		assertEquals(hundred, link.all());
		// A message that fills its last piece ends with an empty one.
		link.sent.removeAllElements();
		t.send(text(94));
		// 94 is exactly two full pieces of 47, so the third piece is the empty one.
		assertEquals(3, link.sent.size());
		assertEquals("", link.sent.elementAt(2));
		// Pieces count bytes: 25 characters that take 48 bytes go out as 47 and 1.
		link.sent.removeAllElements();
		StringBuffer b = new StringBuffer("a");
		while (b.length() < 24)
			b.append('\u00e9');
		String wide = b.append('b').toString();
		t.send(wide);
		// 'a' and 23 copies of é fill exactly the first 47 bytes, so 'b' alone is the second
		// piece; the thread must still be running after the send.
		assertTrue(t.isRunning());
		assertEquals(2, link.sent.size());
		assertEquals(wide, link.all());

		ChatRoom room = ChatController.session.createRoom(310);
		String long_ = text(60);
		// The line is 114 characters long, so the loop below queues pieces of 47, 47 and 20, cut
		// the same way the link cuts what it sends.
		String line = "from:0B10000000A1|user:Al|sex:0|to:310|act:false|msg:" + long_ + "|";
		for (int i = 0; i < line.length(); i += 47)
			link.incoming.addElement(line.substring(i, Math.min(i + 47, line.length())));
		// The text only shows up once the receiving side has joined all three pieces back into one
		// line.
		Phones.waitForLine(room, "Al: " + long_ + "\n");
	}

	@Test
	public void roomsCycleWithAndWithoutThePublicRoom() {
		ChatRoom a = ChatController.session.createRoom(1);
		ChatRoom b = ChatController.session.createRoom(2);
		ChatRoom pub = ChatController.session.getPublicRoom();
		ChatController.currentRoom = b;
		a.setMuted(true);
		// The list order is a, b, so moving on from b wraps round to a, and reaching a clears its
		// muted flag.
		ChatController.nextRoom();
		assertSame(a, ChatController.currentRoom);
		assertFalse(a.isMuted());
		ChatController.previousRoom();
		assertSame(b, ChatController.currentRoom);
		// Once active, the public room sits between b and a in the cycle, in both directions.
		pub.activate();
		ChatController.nextRoom();
		assertSame(pub, ChatController.currentRoom);
		ChatController.nextRoom();
		assertSame(a, ChatController.currentRoom);
		ChatController.previousRoom();
		assertSame(pub, ChatController.currentRoom);
		ChatController.previousRoom();
		assertSame(b, ChatController.currentRoom);
	}

	@Test
	public void partnerWhoseLinkFailsLeavesAndTheOtherIsTold() throws Exception {
		ChatRoom room = FakeLink.room(311);
		ChatThread father = room.host.getChatThread();
		ChatThread child = room.peer.getChatThread();
		// Once closed, the fake link throws IOException on every send, keep-alive probes included.
		FakeLink.of(father).close();
		Phones.waitForLine(room, "Peer 0B10000000F1 has left the chat room.");
		assertNull(room.host);
		// The child must get the departure as an act:true line, so the other side is told too.
		assertTrue(FakeLink.of(child).all().indexOf("|act:true|msg:Peer 0B10000000F1 has left the chat room.|") > 0);
	}

	@Test
	public void failedRegistrationShowsTheErrorScreenUntilAKey() throws Exception {
		// The failure screen stays until FIRE is pressed, and only then does the main menu return.
		ChatController.onServiceRegistered(false);
		Phones.waitForScreen(BluetoothRequiredScreen.class);
		Phones.fire();
		Phones.waitForScreen(MainMenu.class);
	}
}
