package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen shown at start-up. Displays two faces and moves on to the
 * main menu after five seconds or on a key press.
 */
public final class SplashScreen extends UiCanvas implements Runnable {
	
	private Thread animator;
	private volatile boolean running;
	
	public SplashScreen(final MainCanvas parent) {
		super(parent);
		animator = new Thread(this);
		animator.start();
	}
	
	public final void paint(final Graphics g) {
		g.drawImage(ImageStore.splash, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.drawImage(ImageStore.barryFace, (width / 2) - (((ImageStore.barryFace.getWidth() * 3)) / 4), (height / 2) - ((ImageStore.barryFace.getHeight())/2), Graphics.TOP | Graphics.LEFT);
		g.drawImage(ImageStore.barbaraFace, (width / 2), (height / 2) - (((ImageStore.barbaraFace.getHeight() * 3)) / 5), Graphics.TOP | Graphics.LEFT);
	}
	
	public final void keyPressed(int keyCode) {
		running = false;		
	}
	
	public final void run() {
		int delay = 0;
		running = true;
		while (running) {
			try {
				Thread.sleep(200);
				delay += 200;
				if (delay >= 5000) {
					running = false;
				}
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}		
		app.showScreen(2);
	}
}
