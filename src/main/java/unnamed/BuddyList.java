package unnamed;

import java.util.Vector;

public final class BuddyList {
	/**
	 * {@link BuddyList#BuddyList(ChatHub)} 
	 * {@link BuddyList#addBuddy(unnamed.Peer)}
	 * {@link BuddyList#removeBuddy(int)}
	 */
    public Vector buddies;
	/**
	 * {@link BuddyList#BuddyList(ChatHub)}
	 * {@link BuddyList#addBuddy(unnamed.Peer)}
	 * {@link BuddyList#removeBuddy(int)}
	 */
	private ChatHub hub;

    public BuddyList(ChatHub hub) {
        this.hub = hub;
		this.buddies = new Vector();
	}

	/**
	 * Adds the buddy <b>buddy</b> to the list, unless the list already holds 15 buddies
	 * or a buddy with the same address.
	 * @param buddy the buddy to be added
	 * @return <code>true</code> if the buddy was added
	 */
	public final boolean addBuddy(Peer buddy) {
		// The list is capped at 15 buddies. A buddy whose address matches an existing one is not
		// added.
		if (this.buddies.size() < 15) {
			int i = -1;
			for (int j = 0; j < this.buddies.size(); j++) {
				Peer existing = (Peer) this.buddies.elementAt(j);
				if (existing.sameAddress(buddy)) {i = j; break;}
			}
			if (i < 0) {
				this.buddies.addElement(buddy);
				// The list is saved only when it actually changes.
				this.hub.identity.saveBuddies();
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the specific buddy from the {@link BuddyList#buddies} vector.
	 * @param index the index of the buddy to be removed
	 * Cannot throw {@link IndexOutOfBoundsException} because we've already checked it.
	 */
    public final void removeBuddy(int index) {
        // An out-of-range index is ignored and nothing is saved.
        if ((index >= 0) && (index < this.buddies.size())) {
            this.buddies.removeElementAt(index);
            this.hub.identity.saveBuddies();
        }
    }
}
