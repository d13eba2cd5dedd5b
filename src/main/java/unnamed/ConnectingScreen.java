/*
 * Paints a title bar, an icon inside a framed box and a centred wait message; any key press
 * returns to the menu via the controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Shown while a connection is being set up.
public final class ConnectingScreen extends UiCanvas {
	
	public ConnectingScreen(final MainCanvas parent) {
		super(parent);		
	}
	
	
	public final void paint(final Graphics g) {
		drawTitleBar(g, "Connecting...");
		
		// The clip equals the frame drawn below, so the icon is cut to it before the full clip is
		// restored.
		g.setClip(10, 10 + (height / 8), width - 20, height - (height / 4) - 15);
		g.drawImage(ImageStore.alphaIcon, 10, 10 + (height / 8), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);
		
		g.setColor(0x000000);
		g.drawRect(10, 10 + (height / 8), width - 20, height - (height / 4) - 15);
		
		
		g.setColor(0x000000);
		g.drawString("Please wait...", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		

	}
		
	public final void keyPressed(int keyCode) {
		controller.returnToMenu();
	}
}
