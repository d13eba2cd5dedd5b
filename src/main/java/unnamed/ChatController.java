/*
 * Coordinates the Bluetooth chat: it owns the device search, starts the L2CAP listener, builds and
 * sends pipe-delimited chat records, and tracks which ChatRoom is current. The static fields
 * canvas, midlet and session are assigned by the constructor, so methods that read them depend on
 * it having run first. Menu commands arrive through handleCommand. The search callbacks either
 * refresh the invite screen or wake the lounge joiner, depending on the inviting flag. Chat
 * invitations block in awaitResponse on lock until another thread calls wakeWaiter, and the invite
 * is then sent only if the peer now has a chat thread.
 */
package unnamed;

import zalvimex.ZalviMex;

import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ChatController {
	protected DeviceSearch search;
	public Object lock;
	private boolean busy;
	public static MainCanvas canvas;
	public static ZalviMex midlet;
	public static ChatHub session;
	/**
	 * Screen index that resetState returns to; value 2 also clears the current room, and
	 * ContactListScreen sets it to 4.
	 */
	public static int state = 2;
	public static ChatRoom currentRoom;
	/**
	 * True while an invite search runs; it decides whether search callbacks repaint the screen or
	 * wake the lounge joiner.
	 */
	private boolean inviting;
	/**
	 * Peers whose chat invite could not be delivered, shown on screen 14; this class only appends
	 * to it.
	 */
	private Vector pendingInvites = new Vector();
	private LoungeJoiner loungeJoiner;

	public ChatController(ZalviMex midlet, ChatHub session, MainCanvas canvas) {
		this.midlet = midlet;
		this.session = session;
		ChatController.canvas = canvas;
		// Monitor shared by awaitResponse and wakeWaiter.
		lock = new Object();
		try {
			// If creating the search throws, Bluetooth is marked off, and showError then tells a
			// missing API apart from a radio that is switched off.
			search = new DeviceSearch(this, "C8522943DD3E48EB86269428E5553B66","1105");
		}
		catch (Exception e) {
			ZalviMex.bt_on = false;

			if (!isBluetoothSupported())
				showError("Bluetooth not available from java.");
			else
				showError("Bluetooth off. Please turn on your bluetooth.");
		}
		// The theme is assigned before loadImages so the images are loaded for that theme.
		ImageStore.theme = session.getIdentityCode();
		ImageStore.loadImages();
	}

	/**
	 * Probes for the JSR-82 LocalDevice class by name; failure to load it means the Bluetooth API
	 * is absent.
	 */
	private static boolean isBluetoothSupported() {
		try {
			// throws exception if bluetooth not available
			Class.forName("javax.bluetooth.LocalDevice");
			return true;
		}
		catch (Exception e) {
			return false;
		}

	}

	public final void startServer() {
		canvas.showScreen(1);
		Display.getDisplay(midlet).setCurrent(canvas);
		// Starts the listener on an L2CAP server URL with authentication off, using the same
		// service UUID given to DeviceSearch.
		new ListenerThread(this, "btl2cap://localhost:C8522943DD3E48EB86269428E5553B66;name=ZalviMex;authenticate=false");
	}

	public static void exitApp() {
		midlet.notifyDestroyed();
	}

	public final void resetState() {
		// Only when the target is screen 2, the one returnToMenu shows, is the current room
		// cleared.
		if (state == 2)
			setCurrentRoom(null);
		canvas.showScreen(state);
	}

	/**
	 * Dispatches a menu index; indices without a case do nothing.
	 */
	public final void handleCommand(int cmdIndex) {
		switch (cmdIndex) {
			case 0:
				canvas.showScreen(0);
				canvas.serviceRepaints();
				break;
			case 3:
				canvas.showScreen(3);
				break;
			// Any running search and lounge connection are cancelled, and the search has ended,
			// before a new invite search starts. Setting inviting makes onSearchFinished refresh
			// instead of waking the lounge joiner.
			case 4: {
				if (search.isRunning()) {
					search.cancelSearch();
					if (loungeJoiner != null)
						loungeJoiner.cancel();
					// Interrupted sleeps are ignored; the loop exits only once isRunning turns
					// false.
					while (search.isRunning()) {
						try { Thread.sleep(50); } catch (Exception e) { }
					}
				}
				canvas.showScreen(13);
				canvas.serviceRepaints();
				// Clears the previous selection so the new invite list starts empty.
				canvas.contactListScreen.getSelected().removeAllElements();
				try {
					// inviting is set before the search starts so its first progress callbacks
					// already repaint; if starting throws, the method returns with screen 13 shown
					// and inviting still true.
					inviting = true;
					search.startSearchWithObexCheck();
				}
				catch (Exception e) {
					return;
				}
				break;
			}
			case 9:
				canvas.showScreen(9);
				break;
			case 10: {
				ChatRoom pub = session.getPublicRoom();
				// A new LoungeJoiner is started only when no search is running and the public room
				// has neither peer nor host; otherwise the public room is just made current.
				if (!search.isRunning() && pub.peer == null && pub.host == null) {

					session.getPublicRoom().activate();
					session.getPublicRoom().addAction("", 0, "Connecting...");

					setCurrentRoom(session.getPublicRoom());
					canvas.showScreen(8);

					loungeJoiner = new LoungeJoiner(this);
					(new Thread(loungeJoiner)).start();
				}
				else {
					session.getPublicRoom().activate();
					setCurrentRoom(session.getPublicRoom());
				}
				canvas.showScreen(8);
				break;
			}
		}
	}

	public static void showDisplay(Displayable view) {
		Display.getDisplay(midlet).setCurrent(view);
	}

	/**
	 * Builds key:value fields, each ended by '|', in the order from, user, sex, to, act, msg, with
	 * act false for typed text; for msg "hi" in room 5 the tail is to:5|act:false|msg:hi|.
	 */
	public final void sendMessage(String msg) {
		String from = "from:" + session.getLocalService().getAddress() + "|";
		String user = "user:" + session.getLocalName() + "|";
		String sex = "sex:" + session.getIdentityCode() + "|";
		String to = "to:" + String.valueOf(currentRoom.getRoomId()) + "|";
		String action = "act:" + "false" + "|";
		String message = "msg:" + msg + "|";

		String data = from + user + sex + to + action + message;
		sendToRoom(currentRoom, data);
		currentRoom.addMessage("Me", session.getIdentityCode(), msg);
		canvas.showScreen(8);
		showDisplay(canvas);
	}

	/**
	 * Sends to host and peer, whichever has a chat thread; a room with neither sends nothing and
	 * reports no error.
	 */
	public static void sendToRoom(ChatRoom room, String message) {
		if (room.host != null && room.host.getChatThread() != null)
			room.host.getChatThread().send(message);
		if (room.peer != null && room.peer.getChatThread() != null)
			room.peer.getChatThread().send(message);
	}

	public final void sendLocalMessage(String action) {
		// Unlike sendMessage, buildMessage marks the record act:true, and it is recorded locally
		// as an action under the local name.
		sendToRoom(currentRoom, buildMessage(action, currentRoom));
		currentRoom.addAction(session.getLocalName(), session.getIdentityCode(), action);
		canvas.showScreen(8);
		showDisplay(canvas);
	}

	/**
	 * Saves the name, writes it into attribute 0x0299 of the local service record and republishes
	 * the record; an updateRecord failure is only printed.
	 */
	public static void publishName(String name) {
		session.saveLocalName(name);
		ServiceRecord myRecord = session.getLocalService().getServiceRecord();
		myRecord.setAttributeValue(0x0299, new DataElement(DataElement.STRING, session.getLocalName()));
		try {
			LocalDevice.getLocalDevice().updateRecord(myRecord);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onSearchProgress() {
		if (inviting) {
			canvas.refreshCurrent();
		}
	}

	/**
	 * An invite search clears inviting and repaints; any other search end wakes the lounge joiner
	 * if one exists.
	 */
	public final void onSearchFinished() {
		if (inviting) {
			inviting = false;
			canvas.refreshCurrent();
		}
		else if (loungeJoiner != null)
			loungeJoiner.wake();
	}

	public final void returnToMenu() {
		setCurrentRoom(null);
		canvas.showScreen(2);
	}

	/**
	 * Flagged peers get the text through an ObexSender on its own thread; the others are invited
	 * one at a time, each blocking in inviteContact, and failures are queued before screen 14 is
	 * shown.
	 */
	public final void inviteContacts(Vector selectedItems, String appendText) {
		Vector btSelected = new Vector();
		ObexSender client;
		canvas.showScreen(13);
		canvas.serviceRepaints();
		for (int i = 0; i < selectedItems.size(); i++) {
			Peer currentDevice = (Peer) selectedItems.elementAt(i);
			if (currentDevice.isFlagged()) {
				client = new ObexSender(currentDevice,
						appendText
								+ "\nIemand wil gratis via Bluetooth met je chatten! Benieuwd? SMS FREE naar 1234", this);
				(new Thread(client)).start();
			}
			else
				btSelected.addElement(currentDevice);
		}
		// With no chat invites to send, the screen goes back at once and the loop below does
		// nothing.
		if (btSelected.isEmpty()) {
			resetState();

		}
		for (int i = 0; i < btSelected.size(); i++) {
			Peer theirDevice = (Peer) btSelected.elementAt(i);
			if (!inviteContact(theirDevice)) {
				pendingInvites.addElement(theirDevice);
			}
		}
		if (!pendingInvites.isEmpty())
			canvas.showScreen(14);
	}

	public final Vector getPendingInvites() {
		return pendingInvites;
	}

	/**
	 * Returns false when no chat thread exists after waiting, or on an exception; inviteContacts
	 * queues those peers in pendingInvites.
	 */
	private boolean inviteContact(Peer theirDevice) {
		try {
			// Send invite to other party.
			long roomId = System.currentTimeMillis();
			ChatRoom room = session.createRoom(roomId);
			room.activate();
			setCurrentRoom(room);
			room.addAction("", 3, "Sending invitation to " + theirDevice.getName() + "...");

			canvas.serviceRepaints();

			String subject = "#INVITE#from:" + session.getLocalName() + "|";
			String invite = subject + "to:" + (roomId) + "|";
			// Blocks until wakeWaiter is called; its result is ignored, and success is judged only
			// by whether a chat thread now exists.
			awaitResponse(theirDevice);
			if (theirDevice.getChatThread() != null) {
				theirDevice.getChatThread().send(invite);
				return true;
			}
			else {
				// The room just created is left through the canvas when no connection was made.
				canvas.leaveRoom();
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}

	}

	/**
	 * Stops and detaches both participants' threads, removes the room from the session and empties
	 * its messages; for room id 0 it also sets attribute 0x0301 of the local record to "NO" and
	 * republishes it.
	 */
	public static void closeRoom(ChatRoom room) {
		if (room.host != null && room.host.getChatThread() != null) {
			room.host.getChatThread().stop();
		}
		if (room.peer != null && room.peer.getChatThread() != null) {
			room.peer.getChatThread().stop();
		}
		room.host = null;
		room.peer = null;
		session.removeRoom(room);
		if (room.getRoomId() == 0) {
			session.getLocalService().getServiceRecord().setAttributeValue(0x0301,
					new DataElement(DataElement.STRING, "NO"));
			try {
				LocalDevice.getLocalDevice().updateRecord(session.getLocalService().getServiceRecord());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		room.getMessages().removeAllElements();
	}

	/**
	 * For the public room with a search running, the record is updated first, then the lounge joiner
	 * and search are cancelled. Record update failures are ignored.
	 */
	public final void leaveRoom() {
		if (currentRoom == session.getPublicRoom()) {
			if (search.isRunning()) {
				try {
					session.getLocalService().getServiceRecord().setAttributeValue(0x0301,
							new DataElement(DataElement.STRING, "NO"));
					LocalDevice.getLocalDevice().updateRecord(session.getLocalService().getServiceRecord());
				}
				catch (Exception e) {
				}

				loungeJoiner.cancel();
				search.cancelSearch();
			}
		}
		closeRoom(currentRoom);
		// The public room is preferred as the next current room if active, else the first
		// remaining room; with neither, currentRoom is left unchanged.
		if (session.getPublicRoom().isActive())
			setCurrentRoom(session.getPublicRoom());
		else if (session.getRooms().size() != 0)
			setCurrentRoom((ChatRoom) session.getRooms().firstElement());
	}

	/**
	 * A non-null room is unmuted only when it differs from the current one, so reselecting the
	 * same room leaves its muted flag alone.
	 */
	public static void setCurrentRoom(ChatRoom room) {
		if (room == null) {
			currentRoom = null;
			return;
		}
		if (currentRoom != room) {
			room.setMuted(false);
			currentRoom = room;
		}
	}

	/**
	 * A room other than the current one is muted to mark it unread; if there is no current room it
	 * becomes current and unmuted instead.
	 */
	public static void selectRoom(ChatRoom room) {
		if (currentRoom != room) {
			room.setMuted(true);
		}
		if (currentRoom == null) {
			room.setMuted(false);
			currentRoom = room;
		}
	}

	/**
	 * Holding lock while the ConnectThread starts means wakeWaiter, which also needs lock, cannot
	 * notify before wait has released it. Returns true once notified, false only if interrupted.
	 */
	public final boolean awaitResponse(Peer theirDevice) {
		synchronized (lock) {
			new ConnectThread(this, theirDevice);
			try {
				lock.wait();
				return true;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Only a failed registration changes the screen, to 12.
	 */
	public static void onServiceRegistered(boolean registered) {
		if (!registered) {
			canvas.showScreen(12);
		}
	}

	public final void openChatThread(Peer peer) {
		session.acquireActivity();
		ChatThread ct = new ChatThread(this, peer);
		(new Thread(ct)).start();
	}

	public final void handlePartnerLeft(ChatThread chatThread) {
		// A thread that is no longer running is ignored, so a second report for the same thread
		// does nothing.
		if (!chatThread.isRunning()) {
			return;
		}
		try {
			Peer dead = chatThread.getPeer();
			if (dead == null) {
				return;
			}
			chatThread.stop();

			String doneMessage = dead.getName() + " has left the chat room.";
			// The departure is announced in the public room and in every session room where the
			// dead thread was host or peer; an exception ends the sweep silently.
			removePartner(session.getPublicRoom(), dead.getChatThread(), doneMessage);
			Vector rooms = session.getRooms();
			for (int i = 0; i < rooms.size(); i++) {
				ChatRoom current = (ChatRoom) rooms.elementAt(i);
				removePartner(current, dead.getChatThread(), doneMessage);
			}
		}
		catch (Exception e) {
			return;
		}
	}

	/**
	 * Clears whichever of peer and host uses the dead thread, matched by identity; only on a match
	 * is the notice added, the room muted or repainted, and the notice forwarded to the remaining
	 * participant as an action.
	 */
	private void removePartner(ChatRoom curRoom, ChatThread dead, String doneMessage) {
		try {
			boolean found = false;
			if (curRoom.peer != null && curRoom.peer.getChatThread() == dead) {
				curRoom.peer = null;
				found = true;
			}
			if (curRoom.host != null && curRoom.host.getChatThread() == dead) {
				curRoom.host = null;
				found = true;
			}
			if (found) {
				// inform other room participants of the departure.
				curRoom.addAction("", 0, doneMessage);
				if (currentRoom != curRoom) {
					curRoom.setMuted(true); // Alert we have unread messages.
				}
				else {
					canvas.repaint();
				}
				sendToRoom(curRoom, buildMessage(doneMessage, curRoom));
			}
		}
		catch (Exception e) {
			return;
		}
	}

	/**
	 * Copies user, sex, to, act and msg from a received record and replaces from with the local
	 * address, keeping the field order of buildMessage.
	 */
	public static String rebuildMessageForRoom(String messageString) {
		String user = "user:" + MessageParser.extractField(messageString, "user:", '|') + "|";
		String sex = "sex:" + MessageParser.extractField(messageString, "sex:", '|') + "|";
		String forRoom = "to:" + MessageParser.extractField(messageString, "to:", '|') + "|";
		String action = "act:" + MessageParser.extractField(messageString, "act:", '|') + "|";
		String message = "msg:" + MessageParser.extractField(messageString, "msg:", '|') + "|";
		String from = "from:" + session.getLocalService().getAddress() + "|";
		return from + user + sex + forRoom + action + message;
	}

	public static String buildMessage(String messageBody, ChatRoom room) {
		String user = "user:" + session.getLocalName() + "|";
		String sex = "sex:" + session.getIdentityCode() + "|";
		String forRoom = "to:" + room.getRoomId() + "|";
		String action = "act:" + true + "|";
		String message = "msg:" + messageBody + "|";
		String from = "from:" + session.getLocalService().getAddress() + "|";
		return from + user + sex + forRoom + action + message;
	}

	/**
	 * Cycles forward through the session rooms with the active public room between last and first;
	 * for rooms A and B that is A, B, public, A. With no rooms only the current room is unmuted,
	 * so it must not be null then.
	 */
	public static void nextRoom() {
		Vector rooms = session.getRooms();
		if (!rooms.isEmpty()) {
			if (currentRoom == rooms.lastElement()) {
				if (session.getPublicRoom().isActive())
					currentRoom = session.getPublicRoom();
				else
					currentRoom = (ChatRoom) rooms.firstElement();
			}
			else if (currentRoom == session.getPublicRoom()) {
				currentRoom = (ChatRoom) rooms.firstElement();
			}
			else
				currentRoom = (ChatRoom) rooms.elementAt(rooms.indexOf(currentRoom) + 1);
		}
		currentRoom.setMuted(false);
	}

	/**
	 * Mirror of nextRoom: with rooms A and B and an active public room, the order is A, public, B,
	 * A.
	 */
	public static void previousRoom() {
		Vector rooms = session.getRooms();
		if (!rooms.isEmpty()) {
			if (currentRoom == rooms.firstElement()) {
				if (session.getPublicRoom().isActive())
					currentRoom = session.getPublicRoom();
				else
					currentRoom = (ChatRoom) rooms.lastElement();
			}
			else if (currentRoom == session.getPublicRoom())
				currentRoom = (ChatRoom) rooms.lastElement();
			else
				currentRoom = (ChatRoom) rooms.elementAt(rooms.indexOf(currentRoom) - 1);
		}
		currentRoom.setMuted(false);
	}

	/**
	 * Notifies one waiter on lock, releasing awaitResponse.
	 */
	public final void wakeWaiter() {
		synchronized (lock) {
			lock.notify();
		}
	}

	public static ChatHub getSession() {
		return session;
	}

	public final DeviceSearch getSearch() {
		return search;
	}

	public final boolean isBusy() {
		return busy;
	}

	/**
	 * Sets busy and passes 500 and this controller to a DelayedTask on a new thread; clearBusy
	 * resets the flag.
	 */
	public final void startDelayedTask() {
		busy = true;
		DelayedTask dt = new DelayedTask(this, 500, this);
		(new Thread(dt)).start();
	}

	public final void clearBusy() {
		busy = false;
	}

	/**
	 * Records the error in room -1, creating it if needed, and mutes it to flag it unread, then
	 * shows a modal alert and spins until the alert is no longer current before destroying the
	 * MIDlet; i only cycles 0 to 9 and its last value is printed.
	 */
	private static void showError(String errorMessage) {
		ChatRoom room = session.findRoom(-1);
		if (room == null)
			room = session.createRoom(-1);
		room.addAction("", 0, errorMessage);
		room.setMuted(true);
		Alert alert = new Alert("EXCEPTION", errorMessage, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert);
		int i = 0;
		while (Display.getDisplay(midlet).getCurrent() == alert) {
			i++;
			i %= 10;
		}
		System.out.println(i);
		midlet.notifyDestroyed();
	}
}
