/*
 * Shows a framed error asking for Bluetooth to be on and visible. On any key it goes to screen 2
 * if ZalviMex reports Bluetooth available and on; otherwise it ends the MIDlet.
 */
package unnamed;

import zalvimex.ZalviMex;

import javax.microedition.lcdui.Graphics;

public final class BluetoothRequiredScreen extends UiCanvas {

    public BluetoothRequiredScreen(MainCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics g) {
        this.drawTitleBar(g, "ERROR");

        g.setClip(10, 10 + this.height / 8, this.width - 20, this.height - this.height / 4 - 15);
        g.drawImage(ImageStore.alphaIcon, 10, 10 + this.height / 8, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.width, this.height);
        g.setColor(0x000000);
        g.drawRect(10, 10 + this.height / 8, this.width - 20, this.height - this.height / 4 - 15);

        g.setColor(0x000000);
        // The three lines are spaced two font heights apart, with the middle one starting at half
        // the screen height.
        g.drawString("FreeChat needs an active", this.width / 2, this.height / 2 - (g.getFont().getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
        g.drawString("and visible to all", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("bluetooth connection.", this.width / 2, this.height / 2 + (g.getFont().getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
    }

    public final void keyPressed(int keyCode) {
        // Both flags are read at the moment of the key press, so turning Bluetooth on while this
        // screen shows lets the next key continue.
        if ((ZalviMex.bt_available) && (ZalviMex.bt_on))
            this.app.showScreen(2);
        else
            ChatController.midlet.notifyDestroyed();
    }
}
