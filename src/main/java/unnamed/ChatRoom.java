package unnamed;

import java.util.Vector;

/**
 * Each message is a String[3] of {sender, text, colour as a decimal string}. Actions put "Act" in
 * the sender slot.
 */
public final class ChatRoom {
	public Peer peer = null;
	public Peer host = null;
	/**
	 * {@link ChatRoom#ChatRoom(long)}
	 * {@link ChatRoom#getRoomId()}
	 */
	private long roomId;
	/**
	 * {@link ChatRoom#activate()}
	 * {@link ChatRoom#deactivate()}
	 * {@link ChatRoom#isActive()}
	 */
	private boolean active = true;
	/**
	 * {@link ChatRoom#addMessage(java.lang.String, int, java.lang.String)}
	 * {@link ChatRoom#getMessages()}
	 */
	private Vector messages = new Vector();
	/**
	 * {@link ChatRoom#setMuted(boolean)}
	 * {@link ChatRoom#isMuted()}
	 */
	private boolean muted = false;

	public ChatRoom(long roomId) {
		this.roomId = roomId;
	}

    /**
     * Adds the sender, his color and the message to the message vector stored in this Room.
     * @param from the name of the speaker
     * @param color the color in which the user is to be displayed
     * @param message the text message
     */
	public final void addMessage(String from, int color, String message) {
		// An inactive room silently drops messages.
		if (this.active) {
			this.messages.addElement(new String[] {from, message, String.valueOf(color)});
		}
	}
	
	public final void addAction(String from, int color, String action) {
		if (this.active) {
			// The text is the name plus the action, for example "Bob waves".
			this.messages.addElement(new String[] {"Act", from + " " + action, String.valueOf(color)});
		}
	}
	
	/**
	 * This is the live vector, not a copy.
	 */
	public final Vector getMessages() {
		return this.messages;
	}
	
	public final long getRoomId() {
		return this.roomId;
	}
	
	public final void setMuted(boolean muted) { this.muted = muted; }
	public final boolean isMuted() { return this.muted; }

	public final void activate() { this.active = true; }
	public final void deactivate() { this.active = false; }
	public final boolean isActive() { return this.active; }

	public final String toString() {
		// host and peer may be null and then print as "null".
		return this.host + " <" + this.roomId + "> " + this.peer;
	}
}
