/*
 * Feeds signals and chat lines straight into MessageHandler.handleMessage on chat threads over
 * FakeLink, then checks rooms, peers and what went out on each fake link. Each test starts at the
 * main menu with local set to this phone's service address, which expected outgoing signals carry
 * in from: and id: fields. Afterwards every fake-link thread stops and the controller's busy state
 * is cleared, so neither carries into the next test.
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

/** The signals and chat lines that arrive on a link. */
public class MessageHandlerTest {
	private String local;

	@Before
	public void menu() throws Exception {
		Phones.reset();
		local = ChatController.session.getLocalService().getAddress();
	}

	@After
	public void stop() {
		FakeLink.stopAll();
		Phones.canvas().getController().clearBusy();
	}

	private static void stopped(final ChatThread t) throws Exception {
		// Fails after the Phones.waitFor timeout if the thread keeps running.
		Phones.waitFor("the link to stop", new Phones.Check() {
			public boolean ok() {
				return !t.isRunning();
			}
		});
	}

	@Test
	public void inviteCreatesTheRoomAndAnswersJoin() throws Exception {
		ChatThread t = FakeLink.thread("0B10000000A1");
		// An invitation creates room 300, makes it current, names the sender's peer Bob, and
		// answers with exactly one JOIN carrying this phone's address.
		MessageHandler.handleMessage(t, "#INVITE#from:Bob|to:300|");
		ChatRoom room = ChatController.session.findRoom(300);
		assertTrue(Phones.lines(room).indexOf("Bob has invited you to a private chat.") >= 0);
		assertSame(room, ChatController.currentRoom);
		assertEquals("Bob", t.getPeer().getName());
		assertEquals("#JOIN#from:" + local + "|to:300|", FakeLink.of(t).all());
		// A repeated invitation for a known room neither adds a room nor moves the current one.
		MessageHandler.handleMessage(t, "#INVITE#from:Bob|to:300|");
		assertEquals(1, ChatController.session.getRooms().size());
		assertSame(room, ChatController.currentRoom);
	}

	@Test
	public void joinIsAckedWithTheChildOrAnsweredBusy() throws Exception {
		ChatRoom room = ChatController.session.createRoom(301);
		ChatThread child = FakeLink.thread("0B10000000C1");
		room.peer = child.getPeer();
		ChatThread first = FakeLink.thread("0B10000000A1");
		// The JOIN_ACK names the room's existing child, C1, so the joiner knows which phone to
		// link to next.
		MessageHandler.handleMessage(first, "#JOIN#from:0B10000000A1|to:301|");
		assertEquals("#JOIN_ACK#from:" + local + "|child:0B10000000C1|to:301|", FakeLink.of(first).all());
		ChatThread second = FakeLink.thread("0B10000000B1");
		// A second JOIN for the same room after the first is answered BUSY instead of being acked.
		MessageHandler.handleMessage(second, "#JOIN#from:0B10000000B1|to:301|");
		assertEquals("#BUSY#from:" + local + "|to:301|", FakeLink.of(second).all());
		// A BUSY arriving on a link makes this phone send its own JOIN for that room back on the
		// same link.
		MessageHandler.handleMessage(second, "#BUSY#from:0B10000000A1|to:301|");
		assertTrue(FakeLink.of(second).all().endsWith("#JOIN#from:" + local + "|to:301|"));
	}

	@Test
	public void joinAckNamingAChildNotFoundStopsTheLinkAndClosesTheRoom() throws Exception {
		ChatController.session.createRoom(302);
		ChatThread t = FakeLink.thread("0B10000000A1");
		// No thread here belongs to child 0B10000000EE, so the link is stopped and room 302 is
		// removed.
		MessageHandler.handleMessage(t, "#JOIN_ACK#from:0B10000000A1|child:0B10000000EE|to:302|");
		stopped(t);
		assertNull(ChatController.session.findRoom(302));
	}

	@Test
	public void newChildAndNewFatherReplaceAndStopTheOldLink() throws Exception {
		ChatRoom room = FakeLink.room(303);
		ChatThread oldChild = room.peer.getChatThread();
		ChatThread oldFather = room.host.getChatThread();
		Phones.canvas().getController().startDelayedTask();
		ChatThread child = FakeLink.thread("0B10000000C2");
		// NEWCHILD makes the sending thread's peer the room's child and gives it the address from
		// id:. The busy state is then clear, and the old child's thread stops.
		MessageHandler.handleMessage(child, "#NEWCHILD#id:0B10000000C9|to:303|");
		assertSame(child.getPeer(), room.peer);
		assertEquals("0B10000000C9", room.peer.getAddress());
		assertFalse(Phones.canvas().getController().isBusy());
		stopped(oldChild);
		ChatThread father = FakeLink.thread("0B10000000F2");
		// NEWFATHER swaps the host the same way, stopping only the old father, so the new child
		// keeps running.
		MessageHandler.handleMessage(father, "#NEWFATHER#from:0B10000000F2|to:303|");
		assertSame(father.getPeer(), room.host);
		stopped(oldFather);
		assertTrue(child.isRunning());
	}

	@Test
	public void chatLineIsRelayedToTheOtherSideOnly() throws Exception {
		ChatRoom room = FakeLink.room(304);
		ChatThread father = room.host.getChatThread();
		ChatThread child = room.peer.getChatThread();
		// A line from the father is passed on to the child only, with from: rewritten to this
		// phone's address and the rest unchanged; nothing goes back to the father.
		MessageHandler.handleMessage(father, "from:0B10000000F1|user:Al|sex:1|to:304|act:false|msg:hey|");
		assertEquals("from:" + local + "|user:Al|sex:1|to:304|act:false|msg:hey|", FakeLink.of(child).all());
		assertEquals("", FakeLink.of(father).all());
		assertTrue(Phones.lines(room).indexOf("Al: hey") >= 0);
		// A line for a room that isn't here is dropped.
		MessageHandler.handleMessage(father, "from:0B10000000F1|user:Al|sex:1|to:399|act:false|msg:hey|");
		assertNull(ChatController.session.findRoom(399));
	}
}
