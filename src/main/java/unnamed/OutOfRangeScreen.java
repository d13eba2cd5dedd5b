/*
 * Lists the names of the controller's pending invites in a framed box. Key -7 goes to screen 8
 * when theme reports the service enabled or has open rooms, and otherwise returns to the menu. It
 * then empties the pending invite list, so the names are shown only until the screen is left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OutOfRangeScreen  extends UiCanvas {

    public OutOfRangeScreen(MainCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics g) {
        this.drawTitleBar(g, "Player(s) out of range");

        g.setClip(10, 10 + this.height / 8, this.width - 20, this.height - this.height / 4 - 15);
        g.drawImage(ImageStore.alphaIcon, 10, 10 + this.height / 8, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.width, this.height);
        g.setColor(0x000000);
        g.drawRect(10, 10 + this.height / 8, this.width - 20, this.height - this.height / 4 - 15);

        g.setColor(0x000000);

        Vector invites = this.app.getController().getPendingInvites();
        if (!invites.isEmpty()) {
            for (int i = 0; i < invites.size(); i++) {
                Peer service = (Peer)invites.elementAt(i);
                String name = service.getName();
                // Row i is drawn at y = 26 + i times twice the font height; a font height of 12
                // gives 26, 50, 74.
                g.drawString(name, this.width / 2, 26 + (g.getFont().getHeight() << 1) * i, Graphics.TOP | Graphics.HCENTER);
            }
        }

        this.drawRightButton(g, "Back");
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            if (theme.isServiceEnabled() || (!theme.getRooms().isEmpty()))
                this.app.showScreen(8);
            else
                this.app.returnToMenu();

            // The list is cleared after choosing where to go, so the invites no longer influence
            // that choice.
            this.controller.getPendingInvites().removeAllElements();
        }
    }
}
