package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Holds the private rooms, the public room, the buddy list, the identity store and our own service
 * record. Room id 0 always resolves to the public room, which is kept outside the rooms vector.
 */
public final class ChatHub {
	/**
	 * {@link ChatHub#getMaxConnectedDevices()}
	 */
	private int maxDevices = 0;
	/**
	 * {@link ChatHub#acquireActivity()}
	 * {@link ChatHub#releaseActivity()}
	 * {@link ChatHub#getActivityCount()}
	 */
	private int activityCount = 0;
	/**
	 * {@link ChatHub#createRoom(long)}
	 * {@link ChatHub#removeRoom(ChatRoom)}
	 */
	private Vector rooms = new Vector();
	/**
	 * {@link ChatHub#ChatHub()}
	 * {@link ChatHub#getPublicRoom()}
	 */
	private ChatRoom publicRoom;
	/**
	 * {@link ChatHub#setLocalService(javax.bluetooth.ServiceRecord)}
	 * {@link ChatHub#isServiceEnabled()}
	 */
	private Peer localService;
	/**
	 * {@link ChatHub#ChatHub()}
	 * {@link ChatHub#getIdentityCode()}
	 */
	protected BuddyStore identity;
	/**
	 * {@link ChatHub#ChatHub()}
	 */
    public BuddyList buddies;

	public ChatHub() {
		// The public room has id 0 and starts inactive, so addMessage and addAction drop
		// everything until something calls activate on it.
		this.publicRoom = new ChatRoom(0);
		this.publicRoom.deactivate();
		this.identity = new BuddyStore(this);
		this.buddies = new BuddyList(this);
		// This runs last so that identity and buddies are both assigned when loading starts.
		this.identity.loadBuddies();
	}

	public final int getMaxConnectedDevices() {
		// A value of 0 means the property has not been read yet. After the first read the parsed
		// value is cached. A non-numeric property makes parseInt throw NumberFormatException.
		if (this.maxDevices == 0)
			this.maxDevices = Integer.parseInt(LocalDevice.getProperty("bluetooth.connected.devices.max"));
		return this.maxDevices;
	}

	/**
	 * Releases one of the "busy units".  This must be called when any activity ends.
	 */
	public final void releaseActivity() {
		// Each acquireActivity needs exactly one matching release. The counter has no floor and no
		// locking.
		this.activityCount--;
	}

	/**
	 * Acquires one of the "busy units".  This must be called when any activity starts.
	 */
	public final void acquireActivity() {
		this.activityCount++;
	}

	/**
	 * Deactivates a room and removes it from the room list.
	 * @param room the room to be removed
	 */
	public final void removeRoom(ChatRoom room) {
		room.deactivate();
		this.rooms.removeElement(room);
	}

	/**
	 * @return All the private rooms opened.
	 */
	public final Vector getRooms() {
		return rooms;
	}

	/**
	 * @return The public room
	 */
	public final ChatRoom getPublicRoom() { // The public room only exists in memory
        return this.publicRoom;
    }

	/**
	 * @param roomId The roomId to be search
	 * @return The room with the <b>roomId</b> given
	 * If the room with the given roomId does not exist, then returns <code>null</code>;
	 */
	public final ChatRoom findRoom(long roomId) {
		// Id 0 is reserved for the public room, so the search is skipped for it.
		if (roomId != 0) {
			for (int i = 0; i < this.rooms.size(); i++) {
				ChatRoom room = (ChatRoom) this.rooms.elementAt(i);
				if (room.getRoomId() == roomId) return room;
			}
			return null;
		} else {
			return this.publicRoom;
		}
	}

	/**
	 * Creates a private room with the roomId given, and adds it to the room list if
	 * it isn't in the list.
	 * @param roomId the id of the room.
	 * @return The room just created, or the room that already has this roomId.
     */
	public final ChatRoom createRoom(long roomId) {
        ChatRoom room = this.findRoom(roomId);
		if (room == null) {
            room = new ChatRoom(roomId);
            this.rooms.addElement(room);
        }
        return room;
	}

	/**
	 * @param local the ServiceRecord based on our service record.
	 */
	public final void setLocalService(ServiceRecord local) {
		this.localService = new Peer(local);
	}

    /**
     * @return A Peer object having the information from our ServiceRecord.
     */
	public final Peer getLocalService() {
		return this.localService;
	}

	/**
	 * @return The identity code of the user.
	 */
	public final int getIdentityCode() {
		// The code follows the ImageStore.theme table: 0 is Unknown, 1 is Barry, 2 is Barbara.
		return this.identity.loadGender();
	}

    /**
     * @return The identity name of the user, they may be one of the following : Unknown, Barry, Barbara.
     */
    public final String getIdentityName() {
        int identityCode = this.identity.loadGender();
        // Any code outside 0..2 falls back to "Unknown".
        switch (identityCode) {
            case 0: return "Unknown";
            case 1: return "Barry";
            case 2: return "Barbara";
            default: return "Unknown";
        }
    }

	/**
	 * @return The saved nickname, or the device's friendly name if none is saved.
	 */

	public final String getLocalName() {
		String name = BuddyStore.loadName();
		// When no nickname is stored, the device's friendly name is used and saved, so later calls
		// read it from the store. If the name can't be read, nothing is saved.
		if (name == null) {
			try { name = LocalDevice.getLocalDevice().getFriendlyName(); }
			catch (BluetoothStateException e) { e.printStackTrace(); }
			if (name != null)
				this.saveLocalName(name);
		}
		return name;
	}

	/**
	 * Saves the local name.
	 * @param name The name to be saved.
	 */
	public final void saveLocalName(String name) {
		// The store keeps a single record, so this replaces any earlier name. getBytes uses the
		// platform default encoding.
		RecordStoreHelper.writeRecord("ZalviMexRSName", true, true, name.getBytes());
	}

	/**
	 * @see ChatHub#getMaxConnectedDevices()
	 * @return The number of active operations.
	 */
	public final int getActivityCount() {
		return this.activityCount;
	}

	/**
	 * @return <code>True</code> if the service has been activated.
	 */
	public final boolean isServiceEnabled() {
		// Attribute 0x301 must hold a String, and the service counts as enabled only when that
		// string equals "YES". setLocalService must have been called first.
		return (((String) this.localService.getServiceRecord().getAttributeValue(0x301).getValue()).compareTo("YES") == 0);
	}
}
