/*
 * Runs each user-facing job of the program end to end on the emulated phone. It presses keys and
 * form commands through Phones and answers over Bluetooth with ScriptedPeer phones, most often the
 * shared ann. NAME_ASCENDING fixes the run order, so the job numbers set the sequence. Each test
 * begins at the main menu, while the static ChatController session, the canvas and ann carry over
 * between tests. Checks wait in polling loops because the program answers on its own threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of the program, driven by keys as a user drives it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	private final ScriptedPeer ann() {
		// Phones.start creates ann once per JVM, and every test shares it.
		return Phones.ann;
	}

	@Before
	public void menu() throws Exception {
		Phones.reset();
	}

	@Test
	public void job01StartRegistersTheChatService() throws Exception {
		// Phones.start saw the splash and left it with a key.
		String name = ChatController.session.getLocalName();
		// Ann reads this phone's service record: attribute 0x0299 holds the local name, and 0x0300
		// and 0x0301 hold the values expected at start.
		assertEquals(name, ann().attribute(0x0299));
		assertEquals("Unknown", ann().attribute(0x0300));
		assertEquals("NO", ann().attribute(0x0301));
		// Connecting to the published URL and getting a keep-alive probe shows that the service
		// accepts links and watches them.
		ann().connect(ChatController.session.getLocalService().getUrl());
		ann().await("#ALIVE?#");
		// A resume after a pause calls startApp again: the running program stays.
		MainCanvas canvas = Phones.canvas();
		// startApp is protected in MIDlet, so reflection calls it; getting the same canvas back
		// shows that a second start keeps the running program instead of rebuilding it.
		Method startApp = MIDlet.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		startApp.invoke(ChatController.midlet);
		assertSame(canvas, Phones.canvas());
		Phones.waitForScreen(MainMenu.class);
	}

	@Test
	public void job02MainMenuWrapsAndOpens() throws Exception {
		Phones.search();
		Phones.key(-7);
		Phones.waitForScreen(MainMenu.class);
		// From the menu the search left, two UP presses wrap past the top to the About item, which
		// key -6 then opens.
		Phones.game(Canvas.UP);
		Phones.game(Canvas.UP);
		Phones.key(-6);
		Phones.waitForScreen(AboutScreen.class);
	}

	@Test
	public void job03SearchListsPhonesWithAndWithoutTheProgram() throws Exception {
		ContactListScreen list = Phones.search();
		final DeviceSearch search = Phones.canvas().getController().getSearch();
		assertEquals("Search Finished", search.statusText);
		Peer annRow = Phones.pick(list, "Ann [Unknown]");
		// Ann runs the program, so her row carries a display name and she counts as identified;
		// the plain phone shows "[*]" and is flagged.
		assertTrue(annRow.isIdentified());
		Peer plain = Phones.pick(list, "[*]");
		assertTrue(plain.isFlagged());
		Phones.key(-7);
		Phones.waitForScreen(MainMenu.class);
		// A second invite search while one runs replaces it.
		Phones.Check running = new Phones.Check() {
			public boolean ok() {
				return search.isRunning();
			}
		};
		Phones.menu(0);
		Phones.waitFor("the search", running);
		// Both waits pass only while a search is running, so the second one sees the search that
		// handleCommand started.
		Phones.canvas().getController().handleCommand(4);
		Phones.waitFor("the new search", running);
		Phones.searchEnded();
		Phones.key(-7);
		Phones.waitForScreen(MainMenu.class);
		// With the radio busy the search's inquiry can't start: Cancel still ends it.
		final boolean[] otherDone = new boolean[1];
		// This phone's own inquiry holds the radio, so the program's inquiry cannot start.
		LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, new DiscoveryListener() {
			public void inquiryCompleted(int discType) {
				otherDone[0] = true;
			}

			public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
			}

			public void servicesDiscovered(int transID, ServiceRecord[] records) {
			}

			public void serviceSearchCompleted(int transID, int respCode) {
			}
		});
		Phones.menu(0);
		Phones.waitFor("the search", running);
		Phones.waitForScreen(ContactListScreen.class);
		Phones.key(-7);
		Phones.searchEnded();
		// Cancelling the program's search must not end the other inquiry, so that inquiry has
		// still not completed.
		assertFalse(otherDone[0]);
	}

	@Test
	public void job04InviteOpensAPrivateRoomOnBothPhones() throws Exception {
		ContactListScreen list = Phones.search();
		Phones.pick(list, "Ann [");
		// The first FIRE marks Ann's row and the second sends the invitation.
		Phones.fire();
		Phones.fire();
		String invite = ann().await("#INVITE#");
		assertTrue(invite.startsWith("#INVITE#from:" + ChatController.session.getLocalName() + "|"));
		// The room id comes from the invitation's "to:" field and must name a room that this phone
		// created.
		long roomId = Long.parseLong(MessageParser.extractField(invite, "to:", '|'));
		ChatRoom room = ChatController.session.findRoom(roomId);
		Phones.waitForLine(room, "Sending invitation to Ann...");
		// Ann acts as the joining phone. Because the room has no other member, the JOIN_ACK names
		// child null, and NEWCHILD plus her act line complete the join.
		ann().send("#JOIN#from:" + ann().address + "|to:" + roomId + "|");
		assertTrue(ann().await("#JOIN_ACK#").indexOf("child:null|to:" + roomId + "|") > 0);
		ann().send("#NEWCHILD#id:" + ann().address + "|to:" + roomId + "|");
		ann().send(ann().line(roomId, true, "Ann entered the private chat."));
		Phones.waitForLine(room, "Ann entered the private chat.");
		assertEquals(8, ChatController.state);
	}

	@Test
	public void job05ChatRoomSendsAndShowsLines() throws Exception {
		ChatRoom room = Phones.invitedBy(ann(), 5005);
		assertTrue(Phones.lines(room).indexOf("Ann has invited you to a private chat.") >= 0);
		Phones.key(-6);
		ChatMessageForm form = (ChatMessageForm) Phones.waitForShown(ChatMessageForm.class);
		// Send with an empty input sends nothing and keeps the form shown.
		Phones.command("Send");
		assertEquals(form, Phones.shown());
		ChatMessageForm.getInput(form).setString("hi");
		Phones.command("Send");
		assertTrue(ann().await("|msg:hi|").indexOf("|act:false|") > 0);
		assertTrue(Phones.lines(room).indexOf("Me: hi") >= 0);
		Phones.key(-6);
		// A "/me " line goes out as act:true with the prefix removed, so only "waves" is sent as
		// msg.
		ChatMessageForm.getInput(form).setString("/me waves");
		Phones.command("Send");
		assertTrue(ann().await("|msg:waves|").indexOf("|act:true|") > 0);
		Phones.key(-6);
		Phones.command("Smiley");
		Phones.waitForScreen(SmileyPicker.class);
		// FIRE on the picker's starting choice puts ":-)" into the input, surrounded by spaces,
		// and brings the form back.
		Phones.fire();
		Phones.waitForShown(ChatMessageForm.class);
		assertTrue(ChatMessageForm.getInput(form).getString().indexOf(":-)") >= 0);
		Phones.command("Back");
		ann().send(ann().line(5005, false, "hello"));
		Phones.waitForLine(room, "Ann: hello");
		Phones.key(-7);
		// The canvas is captured before UP, so the wait ends only after that press has been
		// painted and before FIRE picks the item.
		final int[] menuShown = Phones.pixels();
		Phones.game(Canvas.UP);
		Phones.waitFor("the key to show", new Phones.Check() {
			public boolean ok() {
				return !Arrays.equals(menuShown, Phones.pixels());
			}
		});
		Phones.fire();
		// Closing the room tells Ann with #CLOSED#, and the room then leaves the session.
		ann().await("#CLOSED#");
		assertNull(ChatController.session.findRoom(5005));
		Phones.waitForScreen(MainMenu.class);
	}

	@Test
	public void job06LoungeIsOfferedAndJoined() throws Exception {
		// Ben is started with "NO", so the lounge search finds nobody to join and this phone opens
		// the lounge itself.
		final ScriptedPeer ben = ScriptedPeer.start("Ben", "NO");
		Phones.menu(1);
		ChatRoom lounge = ChatController.session.getPublicRoom();
		Phones.waitForLine(lounge, "There's nobody in the public lounge.");
		assertTrue(Phones.lines(lounge).startsWith("Act:  Connecting..."));
		for (int i = 0; i < Phones.canvas().getController().getSearch().getDevices().size(); i++) {
			Object found = Phones.canvas().getController().getSearch().getDevices().elementAt(i);
			// Every device the search kept is either a bare RemoteDevice or a Peer that is not
			// flagged.
			assertTrue(found instanceof RemoteDevice || !((Peer) found).isFlagged());
		}
		// This phone's record changes to "YES" for 0x0301 once it offers the lounge, and only
		// after that does Ben connect.
		Phones.waitFor("the lounge offered", new Phones.Check() {
			public boolean ok() throws Exception {
				return "YES".equals(ben.attribute(0x0301));
			}
		});
		ben.connect(ChatController.session.getLocalService().getUrl());
		// Room id 0 is the public lounge throughout these signals.
		ben.send("#JOIN#from:" + ben.address + "|to:0|");
		assertTrue(ben.await("#JOIN_ACK#").indexOf("child:null|to:0|") > 0);
		ben.send("#NEWCHILD#id:" + ben.address + "|to:0|");
		ben.await("|msg:Welcome to the lounge.|");
		ben.send(ben.line(0, true, "Ben entered the public lounge."));
		Phones.waitForLine(lounge, "Ben entered the public lounge.");
		Phones.key(-6);
		ChatMessageForm.getInput((ChatMessageForm) Phones.waitForShown(ChatMessageForm.class)).setString("all");
		Phones.command("Send");
		// A line typed in the lounge goes to Ben with to:0 as a plain act:false line.
		ben.await("|to:0|act:false|msg:all|");
	}

	@Test
	public void job06ThirdPhoneJoinsThroughTheFirst() throws Exception {
		// Both phones offer a lounge, and either one may get the JOIN, so the check records which
		// one did in host[0].
		final ScriptedPeer[] lounge = { ScriptedPeer.start("Dot", "YES"), ScriptedPeer.start("Eve", "YES") };
		Phones.menu(1);
		final int[] host = new int[1];
		Phones.waitFor("a JOIN", new Phones.Check() {
			public boolean ok() {
				host[0] = lounge[0].received.toString().indexOf("#JOIN#") >= 0 ? 0 : 1;
				return lounge[host[0]].received.toString().indexOf("#JOIN#") >= 0;
			}
		});
		ScriptedPeer first = lounge[host[0]], second = lounge[1 - host[0]];
		// The first phone accepts and names the second as its child. The program then links to
		// both: NEWCHILD to the first, carrying this phone's address, and NEWFATHER to the second.
		first.send("#JOIN_ACK#from:" + first.address + "|child:" + second.address + "|to:0|");
		first.await("#NEWCHILD#id:" + ChatController.session.getLocalService().getAddress());
		second.await("#NEWFATHER#");
		// A line from the first phone is relayed on to the second.
		first.send(first.line(0, false, "from one"));
		second.await("|msg:from one|");
		for (int i = 0; i < 2; i++) {
			// Both phones are shut down so later searches do not find them.
			lounge[i].closeLinks();
			lounge[i].closeService();
		}
	}

	@Test
	public void job07PlainPhoneGetsTheInvitationText() throws Exception {
		ContactListScreen list = Phones.search();
		Phones.pick(list, "[*]");
		Phones.fire();
		Phones.fire();
		MessageForm form = (MessageForm) Phones.waitForShown(MessageForm.class);
		// The search's refresh of the list leaves the form shown.
		Phones.canvas().refreshCurrent();
		assertEquals(form, Phones.shown());
		// Send with an empty message returns without inviting anyone, so the form stays.
		Phones.command("Send");
		assertEquals(form, Phones.shown());
		MessageForm.getMessageField(form).setString("hi");
		Phones.command("Send");
		Phones.waitFor("the plain phone", new Phones.Check() {
			public boolean ok() {
				// The plain phone prints what it receives; the typed "hi" appears under both TEXT
				// and NAME, followed by the same text.
				return Phones.printed().indexOf("TEXT: hi\nIemand wil") >= 0;
			}
		});
		assertTrue(Phones.printed().indexOf("NAME: hi\nIemand wil") >= 0);
		Phones.waitForScreen(ContactListScreen.class);
		// The list comes back unmarked, so marking the plain phone again leads to the form again.
		Phones.pick(list, "[*]");
		Phones.fire();
		Phones.fire();
		Phones.waitForShown(MessageForm.class);
		// The form is shown again, but nothing new is sent, so no line with empty text appears.
		assertTrue(Phones.printed().indexOf("TEXT: \nIemand wil") < 0);
	}

	@Test
	public void job08PhoneThatDoesNotAnswerIsOutOfRange() throws Exception {
		ScriptedPeer cid = ScriptedPeer.start("Cid", "NO");
		ContactListScreen list = Phones.search();
		Phones.pick(list, "Cid [");
		// Cid was found by the search, but its service is gone before the invitation, so the
		// connection fails.
		cid.closeService();
		Phones.fire();
		Phones.fire();
		Phones.waitForScreen(OutOfRangeScreen.class);
		// The phone that could not be reached stays queued as a pending invite.
		assertEquals("Cid", ((Peer) Phones.canvas().getController().getPendingInvites().firstElement()).getName());
		Phones.key(-7);
		Phones.waitForScreen(MainMenu.class);
		// So is a buddy whose earlier link has ended.
		Phones.canvas().getController().getPendingInvites().removeAllElements();
		ScriptedPeer dan = ScriptedPeer.start("Dan", "NO");
		Phones.pick(Phones.search(), "Dan [");
		// Two presses of key -6 on a row save that phone as a buddy, as job09 also checks.
		Phones.key(-6);
		Phones.key(-6);
		Phones.key(-7);
		Phones.menu(3);
		Phones.fire();
		Phones.fire();
		dan.await("#INVITE#");
		final Peer buddy = (Peer) ChatController.session.buddies.buddies.firstElement();
		dan.closeLinks();
		dan.closeService();
		Phones.waitFor("the link to end", new Phones.Check() {
			public boolean ok() {
				// The buddy keeps its Peer after the link ends, but its connection becomes null.
				return buddy.getConnection() == null;
			}
		});
		Phones.canvas().getController().returnToMenu();
		Phones.menu(3);
		Phones.fire();
		Phones.fire();
		Phones.waitForScreen(OutOfRangeScreen.class);
		// The same buddy object is queued, not a copy made from the search.
		assertSame(buddy, Phones.canvas().getController().getPendingInvites().firstElement());
	}

	@Test
	public void job09BuddiesAreSavedListedAndDeleted() throws Exception {
		ContactListScreen list = Phones.search();
		Phones.pick(list, "Ann [");
		Phones.key(-6);
		Phones.key(-6);
		assertEquals(1, ChatController.session.buddies.buddies.size());
		Phones.key(-7);
		Phones.menu(3);
		Phones.waitForScreen(BuddyListScreen.class);
		ContactListScreen buddies = (ContactListScreen) Phones.screen();
		assertEquals("Ann [Unknown]", Phones.row((Peer) buddies.items.elementAt(0)));
		// A fresh ChatHub loads buddies from the record store, so seeing Ann there shows the save
		// was written.
		ChatHub restarted = new ChatHub();
		assertEquals("Ann", ((Peer) restarted.buddies.buddies.elementAt(0)).getName());
		// Inviting a buddy that is already linked sends the invitation on that link.
		Phones.fire();
		Phones.fire();
		ann().await("#INVITE#");
		Phones.canvas().getController().returnToMenu();
		Phones.menu(3);
		Phones.waitForScreen(BuddyListScreen.class);
		// The two presses run on their own thread while this thread waits at Ann for the
		// invitation.
		new Thread() {
			public void run() {
				Phones.fire();
				Phones.fire();
			}
		}.start();
		ann().await("#INVITE#");
		Phones.canvas().getController().returnToMenu();
		Phones.menu(3);
		Phones.waitForScreen(BuddyListScreen.class);
		// Key -6 on the buddy list deletes the buddy, both on screen and in the store.
		Phones.key(-6);
		assertEquals(0, buddies.items.size());
		assertEquals(0, new ChatHub().buddies.buddies.size());
	}

	@Test
	public void job10ProfileSetsGenderAndNickName() throws Exception {
		String name = ChatController.session.getLocalName();
		Phones.menu(2);
		Phones.waitForScreen(ProfileScreen.class);
		Phones.fire();
		Phones.game(Canvas.DOWN);
		// The second profile entry sets identity code 1, which also switches the image theme and
		// republishes 0x0300.
		Phones.fire();
		try {
			assertEquals(1, ChatController.session.getIdentityCode());
			assertEquals(1, ImageStore.theme);
			assertEquals("Barry", ann().attribute(0x0300));
			Phones.game(Canvas.DOWN);
			Phones.fire();
			NicknameForm form = (NicknameForm) Phones.waitForShown(NicknameForm.class);
			NicknameForm.getNicknameField(form).setString("");
			// An empty nickname is refused, so the name stays the same.
			Phones.command("Set");
			assertEquals(name, ChatController.session.getLocalName());
			NicknameForm.getNicknameField(form).setString("Zed");
			Phones.command("Set");
			Phones.waitForScreen(ProfileScreen.class);
			assertEquals("Zed", ChatController.session.getLocalName());
			assertEquals("Zed", ann().attribute(0x0299));
		}
		finally {
			// Restoring gender, theme and name keeps later tests and ann seeing the starting
			// profile even when an assertion fails.
			BuddyStore.saveGender(0);
			ImageStore.theme = 0;
			ChatController.publishName(name);
		}
	}

	@Test
	public void job11AboutScrollsAndReturns() throws Exception {
		Phones.menu(4);
		Phones.waitForScreen(AboutScreen.class);
		AboutScreen about = (AboutScreen) Phones.screen();
		int[] first = paint(about);
		// Two paints with no key between them must give identical pixels.
		assertArrayEquals(first, paint(about));
		Phones.game(Canvas.DOWN);
		// scrollIndex moves by one for each DOWN and UP press.
		assertEquals(1, field(about, "scrollIndex"));
		Phones.game(Canvas.UP);
		assertEquals(0, field(about, "scrollIndex"));
		Phones.fire();
		Phones.waitForScreen(MainMenu.class);
	}

	private static int[] paint(AboutScreen about) {
		// Paints off-screen into a 128 by 160 image and returns its ARGB pixels row by row,
		// independent of the headless display.
		Image shown = Image.createImage(128, 160);
		about.paint(shown.getGraphics());
		int[] rgb = new int[128 * 160];
		shown.getRGB(rgb, 0, 128, 0, 0, 128, 160);
		return rgb;
	}

	private static int field(Object o, String name) throws Exception {
		// Reads a private int field by reflection, for state the screen does not expose.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	@Test
	public void job12KeepAliveAndDeparture() throws Exception {
		ChatRoom room = Phones.invitedBy(ann(), 1212);
		// Waiting for a probe first shows that the keep-alive runs on this link before it is
		// closed.
		ann().await("#ALIVE?#");
		ann().link.close();
		// The inviting phone is the room's host, so its departure clears room.host and posts the
		// left line.
		Phones.waitForLine(room, "Ann has left the chat room.");
		assertNull(room.host);
	}
}
