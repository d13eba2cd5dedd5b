/*
 * Provides the drawing and key-repeat behaviour that concrete screens build on. Subclasses
 * implement paint and keyPressed, and call the protected helpers to draw soft-key buttons, header
 * and footer bars, menus, page indicators and scroll arrows. Each helper that changes font, colour
 * or clip wraps its work in saveGraphicsState and restoreGraphicsState. Those two share one set of
 * saved fields, so the calls must pair up and must not nest. Colours come from
 * display.getIdentityCode(): code 2 selects the red and pink palette, codes 0 and 1 the blue one.
 * All layout is computed from screenWidth and screenHeight, which start at 208.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This is the base screen with the common functionality of all screens.
// The class also contains some convenience gfx methods.
public abstract class BaseScreen extends Canvas
{
	protected ChatHub display;
	protected MainCanvas app;
	protected ChatController controller;
	/**
	 * Every helper derives its layout from these two values; for example, a bar or soft-key row is
	 * screenHeight / 10 = 20 pixels tall at the default 208.
	 */
	protected int screenWidth = 208;
	protected int screenHeight = 208;
	/**
	 * Graphics state captured by saveGraphicsState. There is only one shared copy, so a second
	 * save before the matching restore overwrites the first.
	 */
	private int savedColor;
	private Font savedFont;
	private int savedClipHeight;
	private int savedClipWidth;
	/**
	 * Time of the last key repeat that was acted on, used to throttle keyRepeated.
	 */
	private long lastRepeatTime;

	public BaseScreen(MainCanvas app)
	{
		this.app = app;
		display = app.getHub();
		controller = app.getController();
	}

	protected abstract void paint(Graphics g);

	protected abstract void keyPressed(int keyCode);

	/**
	 * Turns held direction keys into repeated keyPressed calls, at most one every 50 ms. Other
	 * game actions, and devices without repeat events, are ignored. For example, if repeats arrive
	 * every 20 ms, the one at 60 ms is the first to fire.
	 */
	protected void keyRepeated(int keyCode)
	{
		if (hasRepeatEvents())
		{
			switch (getGameAction(keyCode))
			{
				case Canvas.UP:
				case Canvas.LEFT:
				case Canvas.RIGHT:
				case Canvas.DOWN:
					if (System.currentTimeMillis() - lastRepeatTime > 50L)
					{
						keyPressed(keyCode);
						lastRepeatTime = System.currentTimeMillis();
					}

					break;
			}
		}
	}

	/**
	 * Returns the pixel width of the widest item in the given font. The array must hold at least
	 * one item, because items[0] is measured before the loop starts.
	 */
	private static int measureMaxWidth(Font font, String[] items)
	{
		int maxWidth = font.charsWidth(items[0].toCharArray(), 0, items[0].length());
		for (int i = 1; i < items.length; ++i)
		{
			int width = font.charsWidth(items[i].toCharArray(), 0, items[i].length());
			if (width > maxWidth)
			{
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * Draws the face image and a column of buttons, one per item, 25 pixels apart starting at y =
	 * 34, with the button at index selected highlighted. Buttons start at x = -15, so their
	 * rounded left ends fall off-screen while the text starts at x = 3.
	 */
	protected final void drawSelectionDialog(Graphics g, String[] items, int selected)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);

		g.drawImage(Images.faceImage, (screenWidth * 3) / 4, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);

		// Text is drawn with a BOTTOM anchor at 10 plus half the font height, which places it
		// roughly in the middle of the 20-pixel button.
		int textHeight = 10 + font.getHeight() / 2;
		int textWidth = measureMaxWidth(font, items);
		// Make sure the buttons are not too narrow
		if (textWidth < screenWidth / 2)
		{
			// At width 208, any width under 104 becomes 100. That gives buttons 100 + 15 + 4 = 119
			// pixels wide, which end at x = 104.
			textWidth = screenWidth / 2 - 4;
		}

		for (int i = 0; i < items.length; ++i)
		{
			boolean selectedItem = (i == selected);
			drawButton(g, -15, 34 + i * 25, textWidth + 15 + 4, 20, display.getIdentityCode(), selectedItem, true);
			switch (display.getIdentityCode())
			{
				case 0:
				case 1:
					g.setColor(selectedItem ? 0xffffff : 0x000066);
					break;

				case 2:
					g.setColor(selectedItem ? 0xffffff : 0x330000);
					break;
			}
			g.drawString(items[i], 3, 34 + i * 25 + textHeight, Graphics.BOTTOM | Graphics.LEFT);
		}

		restoreGraphicsState(g);
	}

	/**
	 * Records the clip size, colour and font for restoreGraphicsState; the clip position is not
	 * recorded.
	 */
	protected final void saveGraphicsState(Graphics g)
	{
		savedClipHeight = g.getClipHeight();
		savedClipWidth = g.getClipWidth();
		savedColor = g.getColor();
		savedFont = g.getFont();
	}

	/**
	 * Puts back the saved font and colour and resets the clip to the saved size, anchored at the
	 * origin 0,0.
	 */
	protected final void restoreGraphicsState(Graphics g)
	{
		g.setClip(0, 0, savedClipWidth, savedClipHeight);
		g.setFont(savedFont);
		g.setColor(savedColor);
	}

	/**
	 * Draws the left soft key in the bottom row. The button is screenWidth / 3 wide and
	 * screenHeight / 10 tall, shifted 12 pixels left and made 12 pixels larger, so the screen
	 * clips its left and bottom edges and their rounding. At 208 the label is centred at x = 34.
	 */
	protected final void drawLeftButton(Graphics g, String label)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		final int buttonHeight = screenHeight / 10;
		final int buttonWidth = screenWidth / 3;
		drawButton(g, -12, screenHeight - buttonHeight, buttonWidth + 12, buttonHeight + 12, display.getIdentityCode(), false, false);

		g.setFont(font);
		g.setColor(display.getIdentityCode() == 2 ? 0x330000 : 0x000066);

		// Center button text vertically
		int centerY = (buttonHeight - font.getHeight()) / 2;
		g.drawString(label, buttonWidth / 2, screenHeight - buttonHeight + centerY, Graphics.TOP | Graphics.HCENTER);

		restoreGraphicsState(g);
	}

	/**
	 * Mirror of drawLeftButton for the right soft key. The button starts at screenWidth -
	 * screenWidth / 3 (139 at 208) and is 8 pixels wider and taller, so it runs past the right and
	 * bottom edges.
	 */
	protected final void drawRightButton(Graphics g, String label)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		final int buttonHeight = screenHeight / 10;
		final int buttonWidth = screenWidth / 3;
		drawButton(g, screenWidth - buttonWidth, screenHeight - buttonHeight, buttonWidth + 8, buttonHeight + 8, display.getIdentityCode(), false, false);

		g.setFont(font);
		g.setColor(display.getIdentityCode() == 2 ? 0x330000 : 0x000066);

		// Center button text vertically
		int centerY = (buttonHeight - font.getHeight()) / 2;
		g.drawString(label, screenWidth - buttonWidth / 2, screenHeight - buttonHeight + centerY, Graphics.TOP | Graphics.HCENTER);

		restoreGraphicsState(g);
	}

	/**
	 * Draws a button in the middle third of the bottom row, between the two soft keys, extended 12
	 * pixels below the screen.
	 */
	protected final void drawCenterButton(Graphics g, String label)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		final int buttonHeight = screenHeight / 10;
		final int buttonWidth = screenWidth / 3;
		drawButton(g, screenWidth / 3, screenHeight - buttonHeight, buttonWidth, buttonHeight + 12, display.getIdentityCode(), false, false);

		g.setFont(font);
		g.setColor(display.getIdentityCode() == 2 ? 0x330000 : 0x000066);

		// Center button text vertically
		int centerY = (buttonHeight - font.getHeight()) / 2;
		g.drawString(label, screenWidth / 3 + buttonWidth / 2, screenHeight - buttonHeight + centerY, Graphics.TOP | Graphics.HCENTER);

		restoreGraphicsState(g);
	}

	/**
	 * Draws the top bar as stacked layers: a dark fill, a white fill, a coloured band inset 3
	 * pixels, then two outlines. The label is centred horizontally on the true screen width.
	 */
	protected final void drawHeaderBar(Graphics g, String room)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		// Remove right border of 1 pixel
		int screenWidth = this.screenWidth + 1;
		final int barHeight = screenHeight / 10;

		// Draw header
		g.setColor(0x333333);
		// The white fill starts 3 pixels higher and ends 3 pixels sooner, so the dark fill shows
		// as a 3-pixel shadow under the bar.
		g.fillRect(-1, 8, screenWidth, barHeight);
		g.setColor(0xffffff);
		g.fillRect(-1, 5, screenWidth, barHeight);
		g.setColor(display.getIdentityCode() == 2 ? 0xff6699 : 0x66ccff);
		g.fillRect(-1, 8, screenWidth, barHeight - 6);
		g.setColor(display.getIdentityCode() == 2 ? 0xcc0033 : 0x66);
		g.drawRect(-1, 5, screenWidth, screenHeight / 10);
		g.drawRect(-1, 4, screenWidth, barHeight + 1);

		// Draw header text
		g.setFont(font);
		g.setColor(display.getIdentityCode() == 2 ? 0x330000 : 0x000066);

		// Center button text vertically
		int centerY = barHeight - (barHeight - 8) / 2;
		centerY -= font.getHeight() / 2;
		g.drawString(room, this.screenWidth / 2, centerY, Graphics.TOP | Graphics.HCENTER);

		restoreGraphicsState(g);
	}

	/**
	 * Draws the bottom bar the same way as the header but anchored at yPos, which is 208 - 5 - 20
	 * = 183 at 208. Here the dark fill extends 4 pixels below the white one.
	 */
	protected final void drawFooterBar(Graphics g, String name)
	{
		saveGraphicsState(g);

		// Remove right border of 1 pixel
		int screenWidth = this.screenWidth + 1;
		final int yPos = screenHeight - 5 - screenHeight / 10;
		final int barHeight = screenHeight / 10;

		// Draw footer
		g.setColor(0x333333);
		g.fillRect(-1, yPos, screenWidth, barHeight + 4);
		g.setColor(0xffffff);
		g.fillRect(-1, yPos, screenWidth, barHeight);
		g.setColor(display.getIdentityCode() == 2 ? 0xff6699 : 0x66ccff);
		g.fillRect(-1, yPos + 3, screenWidth, barHeight - 5);
		g.setColor(display.getIdentityCode() == 2 ? 0xcc0033 : 0x66);
		g.drawRect(-1, yPos, screenWidth, barHeight);
		g.drawRect(-1, yPos - 1, screenWidth, barHeight + 2);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);

		// Center button text vertically
		int centerY = (barHeight - font.getHeight()) / 2;

		g.setColor(display.getIdentityCode() == 2 ? 0x330000 : 0x000066);
		// centerY is measured from the top of the bar, so yPos is added back here.
		g.drawString(name, this.screenWidth / 2, centerY + yPos, Graphics.TOP | Graphics.HCENTER);

		restoreGraphicsState(g);
	}

	/**
	 * Draws a right-aligned stack of buttons just above the soft-key row, 22 pixels apart, each
	 * ending 2 pixels from the right edge. The loop counts down, so item 0 is the lowest button at
	 * yPos - 22 and higher indices stack upward.
	 */
	protected final void drawVerticalMenu(Graphics g, String[] items, int selected)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);

		int yPos = screenHeight - screenHeight / 10;

		int textWidth = measureMaxWidth(font, items);
		int textHeight = 10 + font.getHeight() / 2;

		for (int i = items.length; i > 0; --i)
		{
			boolean selectedItem = (i - 1 == selected);
			drawButton(g, screenWidth - 2 - textWidth - 20, yPos - i * 22, textWidth + 20, 20, display.getIdentityCode(), selectedItem, true);
			switch (display.getIdentityCode())
			{
				case 0:
				case 1:
					g.setColor(selectedItem ? 0xffffff : 0x000066);
					break;

				case 2:
					g.setColor(selectedItem ? 0xffffff : 0x330000);
					break;
			}
			g.drawString(items[i - 1], screenWidth - 5 - textWidth - 10, yPos - i * 22 + textHeight, Graphics.BOTTOM | Graphics.LEFT);
		}

		restoreGraphicsState(g);
	}

	/**
	 * Draws a rounded button in layers: an optional shadow offset by 2, an outer border, a white
	 * ring inset 2, and an inner fill inset 4. The corner arc is width / 10 + 1, for example 12
	 * for a 110-pixel button. colorIndex 0 to 2 choose the border and fill palettes, with a darker
	 * fill when selected. Values 3 and 4 set only the inner fill: 3 follows the identity code and
	 * 4 uses grey.
	 */
	protected final void drawButton(Graphics g, int x, int y, int width, int height, int colorIndex, boolean selected, boolean useShadow)
	{
		int borderWidth = 0;
		int arcWidth = width / 10 + 1;
		int arcHeight = arcWidth;

		if (useShadow)
		{
			g.setColor(0x333333);
			g.fillRoundRect(x + 2, y + 2, width, height, arcWidth, arcHeight);
		}

		switch (colorIndex)
		{
			case 0:
			case 1:
				g.setColor(0x000066);
				break;

			case 2:
				g.setColor(0xcc0033);
				break;
		}

		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);

		g.setColor(0xffffff);
		g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, arcWidth, arcHeight);

		switch (colorIndex)
		{
			case 0:
			case 1:
				g.setColor(selected ? 0x333399 : 0x66ccff);
				break;

			case 2:
				g.setColor(selected ? 0xff3399 : 0xff6699);
				break;
		}

		switch (colorIndex)
		{
			case 3:
				// Fill colour follows the current colour scheme
				switch (display.getIdentityCode())
				{
					case 0:
					case 1:
						g.setColor(0x99eeff);
						break;

					case 2:
						g.setColor(0xffbbbb);
						break;
				}

				break;

			case 4:
				g.setColor(0xcccccc);
				break;
		}

		g.fillRoundRect(x + borderWidth + 2 + 2, y + borderWidth + 2 + 2, width - (borderWidth + 2 + 2) * 2, height - (borderWidth + 2 + 2) * 2, arcWidth, arcHeight);
	}

	/**
	 * Stacks the items downward in column x, starting at y = 0 and 25 pixels apart. Each button is
	 * 8 pixels wider than the widest label plus 4, and each label is centred in its button.
	 */
	protected final void drawHorizontalMenu(Graphics g, String[] items, int selected, int x, int y)
	{
		saveGraphicsState(g);

		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);

		int textWidth = measureMaxWidth(font, items) + 4;
		int border = 10 + font.getHeight() / 2;

		for (int i = 0; i < items.length; ++i)
		{
			boolean selectedItem = (i == selected);
			drawButton(g, x, 0 + i * 25, textWidth + 8, 20, display.getIdentityCode(), selectedItem, true);
			g.setColor(selectedItem ? 0xffffff : (display.getIdentityCode() == 2 ? 0x330000 : 0x000066));
			g.drawString(items[i], x + textWidth / 2 + 4, 0 + i * 25 + border, Graphics.BOTTOM | Graphics.HCENTER);
		}

		restoreGraphicsState(g);
	}

	/**
	 * Draws one tab-shaped segment per page just below the header bar. Each segment is a 10-pixel
	 * rounded rectangle clipped to its top 6 pixels, or 7 for the selected page, so only the upper
	 * rounded edge shows. The selected page is white, pages listed in pageIndexes use the
	 * highlight colour, and the rest are grey.
	 */
	protected final void drawPageIndicator(Graphics g, int numberOfPages, int selectedPage, Vector pageIndexes)
	{
		saveGraphicsState(g);

		for (int i = 0; i < numberOfPages; ++i)
		{
			int indicatorHeight = 4;

			if (i == selectedPage)
			{
				g.setColor(0xffffff);
				++indicatorHeight;
			}
			else
			{
				g.setColor(0xcccccc);

				for (int j = 0; j < pageIndexes.size(); ++j)
				{
					if (((Integer) pageIndexes.elementAt(j)).intValue() == i)
					{
						g.setColor(app.getHub().getIdentityCode() == 2 ? 0xff87a3 : 0x66ccff);
					}
				}
			}

			// At width 208, each segment is (208 - 45) / 4 = 40 pixels wide. Page 1 starts at 15 +
			// 5 + 163 / 4 = 60, and page 2 at 15 + 10 + 81 = 106.
			int x = 15 + i * 5;
			x += ((screenWidth - 45) * i)/ 4;
			g.setClip(x + 1, 5 + screenHeight / 10 + 1, (screenWidth - 45)/ 4, indicatorHeight + 2);
			g.fillRoundRect(x + 1, 5 + screenHeight / 10 + 1, (screenWidth - 45)/ 4, 10, 10, 10);
			g.setColor(0);
			g.drawRoundRect(x + 1, 5 + screenHeight / 10 + 1, (screenWidth - 45)/ 4 - 1, 10, 10, 10);
		}

		restoreGraphicsState(g);
	}

	/**
	 * Places the down arrow just right of centre in the soft-key row, offset by half its own width
	 * plus screenWidth / 50.
	 */
	public final void drawNextArrow(Graphics g)
	{
		int textX = screenWidth / 2 + Images.arrowDownImage.getWidth() / 2 + screenWidth/50;
		int textY = screenHeight - screenHeight / 10 + Images.arrowDownImage.getHeight() / 2;
		g.drawImage(Images.arrowDownImage, textX, textY, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Mirror of drawNextArrow: the up arrow sits just left of centre.
	 */
	public final void drawPrevArrow(Graphics g)
	{
		int textX = screenWidth / 2 - Images.arrowUpImage.getWidth() / 2 - screenWidth/50;
		int textY = screenHeight - screenHeight / 10 + Images.arrowUpImage.getHeight() / 2;
		g.drawImage(Images.arrowUpImage, textX, textY, Graphics.TOP | Graphics.HCENTER);
	}
}
