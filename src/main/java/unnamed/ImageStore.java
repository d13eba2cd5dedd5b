/*
 * Holds the app's images in static fields, which loadImages fills according to theme. The two face
 * images and alphaIcon are loaded for every theme. The splash, background, face, arrows and marker
 * come from the set for theme 0, 1 or 2. theme must be set before loadImages runs, because the
 * choice is made then. A theme outside 0 to 2 leaves the theme-dependent fields as they were.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageStore {
	/**
	 *                         Theme
	 * -------------------------------------------------------
	 *  Value |  Theme
	 *  0	  |  Unknown
	 *  1	  |  Barry
	 *  2	  |  Barbara
	 * -------------------------------------------------------
	 */
	public static int theme = 0;
	public static Image bg;
	public static Image splash;
	public static Image face;
	public static Image arrowUp;
	public static Image arrowDown;
    public static Image alphaIcon;
    public static Image marker;
    public static Image barryFace;
    public static Image barbaraFace;

	public static void loadImages()  {
		try {
			barryFace = Image.createImage("/images/128x160/face_barry.png");
            barbaraFace = Image.createImage("/images/128x160/face_barbara.png");
            alphaIcon = Image.createImage("/images/128x160/alpha.png");

			// Theme 0 uses the barry background, arrows and marker, with its own splash and face.
			// Themes 1 and 2 reuse a face already loaded above instead of reading it again.
			switch (theme) {
				case 0:
					splash = Image.createImage("/images/128x160/splash_unknown.png");
					bg = Image.createImage("/images/128x160/bg_barry.png");
					face = Image.createImage("/images/128x160/face_unknown.png");
					arrowUp = Image.createImage("/images/128x160/arrowup_barry.png");
					arrowDown = Image.createImage("/images/128x160/arrowdown_barry.png");
					marker = Image.createImage("/images/128x160/marker_barry.png");
					break;
				case 1:
					splash = Image.createImage("/images/128x160/splash_barry.png");
					bg = Image.createImage("/images/128x160/bg_barry.png");
					face = barryFace;
					arrowUp = Image.createImage("/images/128x160/arrowup_barry.png");
					arrowDown = Image.createImage("/images/128x160/arrowdown_barry.png");
					marker = Image.createImage("/images/128x160/marker_barry.png");
					break;
				case 2:
					splash = Image.createImage("/images/128x160/splash_barbara.png");
					bg = Image.createImage("/images/128x160/bg_barbara.png");
					face = barbaraFace;
					arrowUp = Image.createImage("/images/128x160/arrowup_barbara.png");
					arrowDown = Image.createImage("/images/128x160/arrowdown_barbara.png");
					marker = Image.createImage("/images/128x160/marker_barbara.png");
					break;
			}
		} catch (Exception e) {
			// A failed load skips every load after it and leaves those fields unchanged; the error
			// is only printed.
			e.printStackTrace();
		}
	}
}
