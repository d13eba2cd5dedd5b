/*
 * Lists the devices found by the controller's search so the user can pick peers to invite or chat
 * with. While the search runs, each paint rebuilds items from the search's device list, wrapping
 * plain RemoteDevice entries as Peers. cursor and scrollOffset choose the visible window, which
 * adjustScroll keeps around the cursor. selected holds the chosen peers, compared by address, and
 * selectedFlaggedCount counts the flagged ones among them; FIRE adds a peer or starts the invite,
 * and soft keys -6 and -7 save a buddy or act as remove, cancel or back.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ContactListScreen extends UiCanvas {

	private int scrollOffset = 0;
	private int itemsPerPage;
	protected String emptyText = "Nobody is around.";
	protected Vector items = new Vector();
	protected int cursor;
	/**
	 * Activity count plus selected peers, compared with getMaxConnectedDevices to limit selection;
	 * recomputed only while the search runs.
	 */
	private int foundCount;
	private Vector selected = new Vector();
	/**
	 * Taken once at construction from the controller's search.
	 */
	private Vector devices = controller.getSearch().getDevices();
	private int selectedFlaggedCount;
	private boolean hasMore = false;

	public ContactListScreen(MainCanvas app) {
		super(app);
	}

	/**
	 * Peers are reused as they are; any other entry is cast to RemoteDevice and its friendly name
	 * read without forcing a remote query, falling back to [Unknown], with "0" as the second Peer
	 * argument.
	 */
	protected void refreshItems() {
		items.removeAllElements();
		for (int i = 0; i < devices.size(); i++) {
			Object temp = devices.elementAt(i);
			if (temp instanceof Peer)
				items.addElement(temp);
			else {
				String name = "[Unknown]";
				try {
					name = ((RemoteDevice) (temp)).getFriendlyName(false);
				}
				catch (Exception e) {
					// cannot get name
				}
				Peer tempPeer = new Peer(name, "0");
				items.addElement(tempPeer);
			}
		}
	}

	public void paint(Graphics g) {
		if (controller.getSearch().isRunning()) {
			refreshItems();
			foundCount = theme.getActivityCount() + selected.size();
		}
		drawTitleBar(g, controller.getSearch().statusText);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// A row is the font height plus 12 padding plus a 3-pixel gap, and rows are fitted into a
		// fixed 128 pixels; with a 13-pixel font a row is 28 high and 128 / 28 gives 4 per page.
		int unitHeight = g.getFont().getHeight() + 12 + 3;
		itemsPerPage = 128 / unitHeight;
		for (int i = scrollOffset, i2 = 0; i < items.size() && i < scrollOffset + itemsPerPage; i++, i2++) {
			Peer currentPeer = (Peer) items.elementAt(i);
			// text color depends on the theme
			int textColor;
			if (theme.getIdentityCode() == 2) {
				textColor = 0x330000;
			}
			else {
				textColor = 0x000066;
			}
			if (i == cursor) {
				drawButton(g, 10, 26 + i2 * (unitHeight), width - 20, unitHeight - 3, theme.getIdentityCode(), true,
						true);
				g.setColor(0xffffff);
			}
			else {
				// Unselected rows use the theme code for identified peers, style 3 for flagged
				// ones and 4 otherwise.
				drawButton(g, 10, 26 + i2 * (unitHeight), width - 20, unitHeight - 3,
						currentPeer.isIdentified() ? theme.getIdentityCode() : currentPeer.isFlagged() ? 3 : 4, false,
						true);
				g.setColor(textColor);

			}
			g.drawString(currentPeer.getName() + " [" + currentPeer.getDisplayName() + "]", width / 2,
					26 + i2 * (unitHeight) + 6, Graphics.HCENTER | Graphics.TOP);
			if (isSelected(currentPeer))
				g.drawImage(ImageStore.marker, 25, 26 + i2 * (unitHeight) + 6, Graphics.HCENTER | Graphics.TOP);
			// Ends up describing the last drawn row: false only if it is the final item.
			hasMore = i == items.size() - 1 ? false : true;
		}
		paintBottomBar(g);
		if (hasMore)
			drawNextArrow(g);
		if (scrollOffset != 0)
			drawPrevArrow(g);
		// draw selections
		saveGraphicsState(g);
		// Draws a foundCount/max badge such as 3/5, right-aligned a twentieth of the width from
		// the edge and centred between y 8 and a tenth of the screen height.
		int max = theme.getMaxConnectedDevices();
		String xBuddies = foundCount + "/" + max;
		int total = g.getFont().charsWidth(xBuddies.toCharArray(), 0, xBuddies.length());
		int margin = width / 20;
		int padding = 8;
		int cy = 8 + (height / 10 - 8) / 2;
		g.setColor(0xffffff);
		g.fillRoundRect(width - total - margin, cy - g.getFont().getHeight() / 2, total, g.getFont().getHeight(),
				padding, padding);
		g.setColor(0x000000);
		g.drawString(xBuddies, width - total - margin, cy - g.getFont().getHeight() / 2, Graphics.TOP
				| Graphics.LEFT);
		restoreGraphicsState(g);
	}

	protected void paintBottomBar(Graphics g) {
		if (items.size() == 0) {
			if (!controller.getSearch().isRunning()) {
				paintEmptyState(g);
				drawRightButton(g, "Back");
			}
			else {
				drawRightButton(g, "Cancel");
			}
		}
		else
			paintActionButtons(g);
	}

	/**
	 * Right button is Remove for a selected peer, else Cancel during a search or Back. Identified
	 * or flagged peers also get Chat when selected, or Invite while below the maximum; identified
	 * peers not yet in the buddy list, matched by address, get Save.
	 */
	protected void paintActionButtons(Graphics g) {
		Peer selected = (Peer) items.elementAt(cursor);
		if (isSelected(selected)) {
			drawRightButton(g, "Remove");
		}
		else {
			if (controller.getSearch().isRunning())
				drawRightButton(g, "Cancel");
			else
				drawRightButton(g, "Back");
		}

		if (selected.isIdentified() || selected.isFlagged()) {
			if (isSelected(selected)) {
				drawCenterButton(g, "Chat");
			}
			else {
				if (foundCount < theme.getMaxConnectedDevices())
					drawCenterButton(g, "Invite");

			}
		}
		if (selected.isIdentified()) {
			boolean saved = false;
			Vector buddyPeers = ChatController.getSession().buddies.buddies;
			for (int i = 0; i < buddyPeers.size(); i++) {
				if (((Peer) buddyPeers.elementAt(i)).sameAddress(selected)) {
					saved = true;
					break;
				}
			}
			if (!saved) {
				drawLeftButton(g, "Save");
			}
		}
	}

	protected final void paintEmptyState(Graphics g) {
		// The icon is clipped to the framed box, then the clip is reset to the whole screen before
		// the frame and text are drawn.
		g.setClip(10, 10 + height / 8, width - 20, height - height / 4 - 15);
		g.drawImage(ImageStore.alphaIcon, 10, 10 + height / 8, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);
		g.setColor(0x000000);
		g.drawRect(10, 10 + height / 8, width - 20, height - height / 4 - 15);
		g.drawString(emptyText, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Jumping to 0 or to the last item, as on a wrap, snaps the window to the top or to the last
	 * full page; other moves step it by one row. With 10 items and 4 per page, moving to index 9
	 * sets scrollOffset to 6.
	 */
	private void adjustScroll() {
		if (cursor == 0)
			scrollOffset = 0;
		else if (cursor == items.size() - 1) {
			scrollOffset = items.size() - itemsPerPage;
			scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
		}
		else {
			if (cursor < scrollOffset)
				scrollOffset -= 1;
			if (cursor - scrollOffset >= itemsPerPage)
				scrollOffset = (scrollOffset + 1) % items.size();
		}
	}

	public final Vector getSelected() {
		return selected;
	}

	public final void moveUp() {
		cursor--;
		if (cursor < 0) {
			cursor = items.size() - 1;
		}
		adjustScroll();
	}

	public final void moveDown() {
		// Wraps from the last item to the first; keyPressed calls it only when items is non-empty,
		// since size 0 would divide by zero.
		cursor = (cursor + 1) % items.size();
		adjustScroll();
	}

	public void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case Canvas.FIRE:
			selectItem();
			break;
		case Canvas.UP: {
			if (items.size() > 0)
				moveUp();
			break;
		}
		case Canvas.DOWN: {
			if (items.size() > 0)
				moveDown();
			break;
		}
		}
		// -6 adds the peer under the cursor as a buddy when identified; -7 removes a selected
		// peer, else cancels a running search, else returns to the menu.
		if (keyCode == -6) {
			if (items.size() > 0) {
				Peer p = (Peer) items.elementAt(cursor);
				if (p.isIdentified())
					ChatController.getSession().buddies.addBuddy(p);
			}
		}
		else if (keyCode == -7) {
			if (items.size() > 0) {
				Peer selected = (Peer) items.elementAt(cursor);
				if (isSelected(selected))
					deselect(selected);
				else if (controller.getSearch().isRunning())
					controller.getSearch().cancelSearch();
				else
					app.returnToMenu();
			}
			else {
				if (controller.getSearch().isRunning())
					controller.getSearch().cancelSearch();
				else
					app.returnToMenu();
			}
		}
		app.repaint();
	}

	/**
	 * On a selected peer, any flagged selection sets state 4 and shows screen 7, otherwise the
	 * selection is invited directly; an unselected identified or flagged peer is added while
	 * foundCount is below the maximum.
	 */
	protected final void selectItem() {
		if (items.size() > 0) {
			if (isSelected((Peer) items.elementAt(cursor))) {
				if (selectedFlaggedCount > 0) {
					ChatController.state = 4;
					app.showScreen(7);
				}
				else
					controller.inviteContacts(selected, "");
			}
			else if (foundCount < theme.getMaxConnectedDevices()) {
				Peer currentItem = (Peer) items.elementAt(cursor);
				if (currentItem.isIdentified() || currentItem.isFlagged()) {
					selected.addElement(currentItem);
					if (currentItem.isFlagged())
						selectedFlaggedCount++;
				}
			}
		}
	}

	/**
	 * Compares with sameAddress rather than identity because refreshItems wraps RemoteDevice
	 * entries in new Peer objects on every call.
	 */
	protected final boolean isSelected(Peer candidate) {
		for (int i = 0; i < selected.size(); i++) {
			Peer peer = (Peer) selected.elementAt(i);
			if (peer.sameAddress(candidate))
				return true;
		}
		return false;
	}

	/**
	 * Clears cursor, scroll, selection and flagged count, and sets ChatController.state to 4.
	 */
	public void reset() {
		ChatController.state = 4;
		cursor = scrollOffset = selectedFlaggedCount = 0;
		selected.removeAllElements();
		hasMore = false;
	}

	/**
	 * Removes only the first address match and decrements the flagged count when the given peer is
	 * flagged.
	 */
	protected final void deselect(Peer peer) {
		for (int i = 0; i < selected.size(); i++) {
			Peer testPeer = (Peer) selected.elementAt(i);
			if (testPeer.sameAddress(peer)) {
				selected.removeElementAt(i);
				if (peer.isFlagged())
					selectedFlaggedCount--;
				break;
			}
		}
	}
}
