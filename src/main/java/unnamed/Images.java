/*
 * Loads and holds the application's images as static fields that every screen reads. loadImages
 * must run before anything is drawn, and again after theme changes, to swap in the theme-specific
 * set. The three theme-independent images are reloaded on every call. Theme codes 0 to 2 each pick
 * a file set; any other value leaves the theme-specific fields as they were.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Images
{
	public static Image splashImage;
	public static Image background;
	public static Image faceImage;
	public static Image faceBarryImage;
	public static Image faceBarbaraImage;
	public static Image arrowUpImage;
	public static Image arrowDownImage;
	public static Image alphaImage;
	public static Image markerImage;
	/**
	 * Chooses the image set, but is read only when loadImages runs.
	 */
	public static int theme = 0;

	public static void loadImages()
	{
		try
		{
			// Static images
			faceBarryImage = Image.createImage("/images/208x208/face_barry.png");
			faceBarbaraImage = Image.createImage("/images/208x208/face_barbara.png");
			alphaImage = Image.createImage("/images/208x208/alpha.png");

			switch (theme)
			{
				case 0:
					splashImage = Image.createImage("/images/208x208/splash_unknown.png");
					background = Image.createImage("/images/208x208/bg_barry.png");
					faceImage = Image.createImage("/images/208x208/face_unknown.png");
					arrowUpImage = Image.createImage("/images/208x208/arrowup_barry.png");
					arrowDownImage = Image.createImage("/images/208x208/arrowdown_barry.png");
					markerImage = Image.createImage("/images/208x208/marker_barry.png");
					break;

				case 1:
					splashImage = Image.createImage("/images/208x208/splash_barry.png");
					background = Image.createImage("/images/208x208/bg_barry.png");
					// Reuses the face image just loaded above rather than loading the file again.
					faceImage = faceBarryImage;
					arrowUpImage = Image.createImage("/images/208x208/arrowup_barry.png");
					arrowDownImage = Image.createImage("/images/208x208/arrowdown_barry.png");
					markerImage = Image.createImage("/images/208x208/marker_barry.png");
					break;

				case 2:
					splashImage = Image.createImage("/images/208x208/splash_barbara.png");
					background = Image.createImage("/images/208x208/bg_barbara.png");
					faceImage = faceBarbaraImage;
					arrowUpImage = Image.createImage("/images/208x208/arrowup_barbara.png");
					arrowDownImage = Image.createImage("/images/208x208/arrowdown_barbara.png");
					markerImage = Image.createImage("/images/208x208/marker_barbara.png");
					break;
			}
		}
		catch (Exception ex)
		{
			// A failed load is only printed. Images loaded before the failure keep their new
			// values, and the rest keep their old ones, which may be null.
			ex.printStackTrace();
		}
	}
}
