package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the program once per test JVM: BlueCove's emulated air in process, this phone's stack as
 * the default of every thread without one of its own, and the MIDlet on MicroEmulator's headless
 * device. Other phones run on their own stacks (ScriptedPeer, the plain phone).
 */
final class Phones {
	static final String CHAT_UUID = "C8522943DD3E48EB86269428E5553B66";
	private static boolean started;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static ScriptedPeer ann;

	static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		emuair.EmuAir.keepLinks();
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "zalvimex.ZalviMex" });
		waitFor("the splash", new Check() {
			public boolean ok() throws Exception {
				return canvas() != null && screen() != null;
			}
		});
		if (!(screen() instanceof SplashScreen))
			throw new AssertionError("no splash at start");
		waitFor("the chat service", new Check() {
			public boolean ok() {
				return ChatController.session.getLocalService() != null;
			}
		});
		fire();
		waitForScreen(MainMenu.class);
		ann = ScriptedPeer.start("Ann", "NO");
		EmulatorTestsHelper.runNewEmulatorStack(new plainphone.PlainPhone());
		waitFor("the plain phone", new Check() {
			public boolean ok() {
				return printed().indexOf("ready") >= 0;
			}
		});
	}

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static MainCanvas canvas() {
		return ChatController.canvas;
	}

	static Object screen() throws Exception {
		Field f = MainCanvas.class.getDeclaredField("currentScreen");
		f.setAccessible(true);
		return f.get(canvas());
	}

	static Displayable shown() {
		return Display.getDisplay(ChatController.midlet).getCurrent();
	}

	/** The headless display's pixels once the canvas's pending paints are done. */
	static int[] pixels() {
		canvas().serviceRepaints();
		BufferedImage shown = (BufferedImage) ((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice()
				.getDeviceDisplay()).getDisplayImage()).getImage();
		return shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth());
	}

	static void key(int keyCode) {
		canvas().keyPressed(keyCode);
	}

	static void game(int action) {
		key(canvas().getKeyCode(action));
	}

	static void fire() {
		game(Canvas.FIRE);
	}

	/** Runs the command of the given label on the form shown, through the form's own listener. */
	static void command(String label) throws Exception {
		Displayable d = waitForShown(Form.class);
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		((CommandListener) m.invoke(d)).commandAction(new Command(label, Command.SCREEN, 1), d);
	}

	static Displayable waitForShown(final Class type) throws Exception {
		waitFor(type.getName(), new Check() {
			public boolean ok() {
				return type.isInstance(shown());
			}
		});
		return shown();
	}

	static void waitForScreen(final Class type) throws Exception {
		waitFor(type.getName(), new Check() {
			public boolean ok() throws Exception {
				return type.isInstance(screen()) && shown() == canvas();
			}
		});
	}

	static void searchEnded() throws Exception {
		waitFor("the search to end", new Check() {
			public boolean ok() {
				return !canvas().getController().getSearch().isRunning();
			}
		});
	}

	/**
	 * Starts each test from the main menu, with no room, buddy, invite or selection left by the
	 * one before.
	 */
	static void reset() throws Exception {
		start();
		searchEnded();
		ann.closeLinks();
		ChatHub hub = ChatController.session;
		while (!hub.getRooms().isEmpty())
			ChatController.closeRoom((ChatRoom) hub.getRooms().firstElement());
		ChatController.closeRoom(hub.getPublicRoom());
		hub.buddies.buddies.removeAllElements();
		hub.identity.saveBuddies();
		canvas().getController().getPendingInvites().removeAllElements();
		canvas().contactListScreen.getSelected().removeAllElements();
		canvas().getController().returnToMenu();
		waitForScreen(MainMenu.class);
	}

	/** Moves the main menu's selection to the item and presses FIRE. */
	static void menu(int item) throws Exception {
		Field f = MainMenu.class.getDeclaredField("selected");
		f.setAccessible(true);
		while (f.getInt(screen()) != item)
			game(Canvas.DOWN);
		fire();
	}

	/** Runs the private-chat search from the menu and waits for its list. */
	static ContactListScreen search() throws Exception {
		final DeviceSearch search = canvas().getController().getSearch();
		search.statusText = "";
		menu(0);
		waitFor("the search", new Check() {
			public boolean ok() {
				return search.statusText.equals("Search Finished") && !search.isRunning();
			}
		});
		waitForScreen(ContactListScreen.class);
		return canvas().contactListScreen;
	}

	/** Moves the list's cursor to the first row that holds the text. */
	static Peer pick(ContactListScreen list, String text) {
		for (int i = 0; i < list.items.size(); i++) {
			Peer p = (Peer) list.items.elementAt(i);
			if (row(p).indexOf(text) >= 0) {
				while (list.cursor != i)
					game(Canvas.DOWN);
				return p;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String row(Peer p) {
		return p.getName() + " [" + p.getDisplayName() + "]";
	}

	/** The peer invites this phone to a room and takes its JOIN, as a phone with the program does. */
	static ChatRoom invitedBy(ScriptedPeer peer, long roomId) throws Exception {
		peer.connect(ChatController.session.getLocalService().getUrl());
		peer.send("#INVITE#from:" + peer.name + "|to:" + roomId + "|");
		peer.await("#JOIN#");
		peer.send("#JOIN_ACK#from:" + peer.address + "|child:null|to:" + roomId + "|");
		peer.await("#NEWCHILD#");
		waitForScreen(ChatScreen.class);
		return ChatController.session.findRoom(roomId);
	}

	/** The texts of the room's lines, one a line. */
	static String lines(ChatRoom room) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < room.getMessages().size(); i++) {
			String[] m = (String[]) room.getMessages().elementAt(i);
			b.append(m[0]).append(": ").append(m[1]).append('\n');
		}
		return b.toString();
	}

	static void waitForLine(final ChatRoom room, final String text) throws Exception {
		waitFor("the line " + text, new Check() {
			public boolean ok() {
				return lines(room).indexOf(text) >= 0;
			}
		});
	}
}
