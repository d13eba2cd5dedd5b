/*
 * A ContactListScreen that shows the saved buddies. refreshItems points items at the session's
 * BuddyList vector itself, so removals made through BuddyList appear here without another refresh.
 * With an empty list, the bottom bar offers Search and Back; otherwise it offers Delete plus the
 * parent's buttons. Key -6 deletes the highlighted buddy, or sends command 4 to the controller
 * when the list is empty. Key -7 clears a selection or returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BuddyListScreen extends ContactListScreen {

    public BuddyListScreen(MainCanvas canvas) {
        super(canvas);
        this.emptyText = "(Empty list)";
    }

    public final void paint(Graphics g) {
        super.paint(g);

        this.drawTitleBar(g, "Buddies List");
    }

    protected final void paintBottomBar(Graphics g) {
        if (this.items.size() == 0) {
            this.paintEmptyState(g);
            this.drawLeftButton(g, "Search");
            this.drawRightButton(g, "Back");
            return;
        }

        this.paintActionButtons(g);
    }

    protected final void paintActionButtons(Graphics g) {
        super.paintActionButtons(g);
        this.drawLeftButton(g, "Delete");
    }

    protected final void refreshItems() {
        this.items = ChatController.getSession().buddies.buddies;
    }

    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);

        switch (action) {

            case Canvas.UP:
                if (this.items.size() > 0) {
                    this.moveUp();
                }
                break;

            case Canvas.DOWN:
                if (this.items.size() > 0) {
                    this.moveDown();
                }
                break;

            case Canvas.FIRE:
                this.selectItem();
                break;
        }

        if (keyCode == -6) {
            if (this.items.size() > 0) {
                // The peer is fetched and deselected before removeBuddy(cursor) shifts the later
                // entries down one place.
                Peer peer = (Peer) this.items.elementAt(this.cursor);
                this.deselect(peer);
                ChatController.getSession().buddies.removeBuddy(this.cursor);

                // The cursor is clamped to the new last index. Deleting the last of 3 buddies at
                // cursor 2 moves it to 1, and deleting the only buddy leaves it at -1.
                if (this.cursor >= this.items.size()) {
                    this.cursor = this.items.size() - 1;
                }
            } else {
                this.controller.handleCommand(4);
            }
        } else if (keyCode == -7) {
            if (this.items.size() > 0) {
                Peer peer = (Peer) this.items.elementAt(this.cursor);
                // The first -7 only clears the selection of the highlighted buddy. It returns to the
                // menu only when nothing is selected.
                if (this.isSelected(peer)) {
                    this.deselect(peer);
                } else {
                    this.app.returnToMenu();
                }
            } else {
                this.app.returnToMenu();
            }
        }
        this.app.repaint();
    }

    public final void reset(){
        super.reset();
        // items is re-pointed at the session's current buddy vector after the parent's reset.
        this.refreshItems();
        ChatController.state = 0;
    }
}
