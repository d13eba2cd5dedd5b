/*
 * Shows the current chat room. Each paint rebuilds the room's messages into wrapped display lines,
 * draws them bottom-up inside a framed text area starting from the scroll offset, then adds the
 * soft keys, header, room page indicators, an optional menu and scroll arrows. keyPressed moves
 * the scroll offset or menu selection, switches rooms through ChatController, and passes other
 * actions to MainCanvas. paint also records whether older lines remain, which the next keyPressed
 * reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends BaseScreen
{
	/**
	 * Number of newest lines skipped; 0 keeps the latest message at the bottom.
	 */
	private int scrollOffset = 0;
	/**
	 * Set by paint; true while older lines lie above the visible ones.
	 */
	private boolean canScrollDown = true;
	private TextWrapper wrapper;
	private int textX;
	private int textY;
	private int selectedIndex = 0;
	private int roomCount = 0;
	/**
	 * Rebuilt on every paint, in the same order as the page indicator.
	 */
	private Vector rooms = new Vector();
	private String[] menuItems = new String[] {"Main Menu", "Close"};
	private boolean menuOpen;
	private int menuIndex;

	public MessageScreen(MainCanvas app)
	{
		super(app);
		wrapper = new TextWrapper(this, app.getSmileys());
	}

	public final void paint(Graphics g)
	{
		// At height 208 this is 36 + 156 - 18 = 174. Each line is drawn at textY minus its
		// distance from the bottom in line heights, so the newest visible line sits one line above
		// 174.
		textY = (screenHeight / 8 + 10) + (screenHeight - (screenHeight * 2) / 8) - 15 - 3;
		textX = 13;

		// Draw background image
		g.setColor(0xffffff);
		g.setClip(10, 12 + screenHeight / 10, screenWidth - 20, screenHeight - screenHeight / 5 - 17);
		g.drawImage(Images.alphaImage, 10, 12 + screenHeight / 10, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);

		// Draw scrollable text
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		Vector messages;
		messages = ChatController.currentRoom.getMessages();
		// text, fontStyles and letterColor are kept parallel: every entry added to text gets one
		// style and one colour at the same index.
		Vector text = new Vector();
		Vector fontStyles = new Vector();
		Vector letterColor = new Vector();
		String lastUser = "";

		//Fill our Vectors with proper information
		for (int i = 0; i < messages.size(); i++)
		{
			// Each message is a String[] of sender, text and colour code. A sender line is added
			// only when the sender is not "Act" and differs from the previous named sender, so
			// consecutive messages from one sender share one header. "Act" messages get no header
			// and are drawn in italics.
			if (((String[]) messages.elementAt(i))[0].compareTo("Act") != 0 && ((String[]) messages.elementAt(i))[0].compareTo(lastUser) != 0)
			{
				lastUser = ((String[]) messages.elementAt(i))[0];
				text.addElement(((String[]) messages.elementAt(i))[0] + ":");
				// The header colour is parsed from the message, so a non-numeric code throws
				// NumberFormatException out of paint.
				letterColor.addElement(new Integer(Integer.parseInt(((String[]) messages.elementAt(i))[2])));
				fontStyles.addElement("Bold");
			}

			Vector wrappedText = wrapper.wrap(font, screenWidth - 20 - 10, ((String[]) messages.elementAt(i))[1]);
			Vector wrappedLines = wrapper.wrapAll(wrappedText);

			for (int j = 0; j < wrappedLines.size(); j++)
			{
				text.addElement(wrappedLines.elementAt(j));

				if (((String[]) messages.elementAt(i))[0].compareTo("Act") != 0)
				{
					fontStyles.addElement("Plain");
				}
				else
				{
					fontStyles.addElement("Italic");
				}

				// Body lines use colour 4, which falls through to the white background below.
				letterColor.addElement(new Integer(4));
			}
		}

		//Draw the lines from the text vector to text screen
		for (int j = text.size() - 1 - scrollOffset; j >= 0; j--)
		{
			// This should prevent text from scrolling out of the textarea
			if ((text.size() - j - scrollOffset) * font.getHeight() >= screenHeight - 15 - (screenHeight * 2) / 8)
			{
				// For example, the area is 208 - 15 - 52 = 141 pixels high; with 12-pixel lines
				// the loop stops at the twelfth line, so 11 lines show.
				break;
			}

			if (((String) fontStyles.elementAt(j)).compareTo("Bold") == 0)
			{
				font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			}
			else if (((String) fontStyles.elementAt(j)).compareTo("Italic") == 0)
			{
				font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
			}
			else if (((String) fontStyles.elementAt(j)).compareTo("Plain") == 0)
			{
				font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			}

			g.setFont(font);

			// In case of an image, draw each element in the vector
			if (text.elementAt(j) instanceof Vector)
			{
				// A Vector line mixes words and images. They are laid out left to right with one
				// space width after each, and get no background fill.
				int x = textX;

				for (int l = 0; l < ((Vector) text.elementAt(j)).size(); l++)
				{
					if (((Vector) text.elementAt(j)).elementAt(l) instanceof String)
					{
						g.drawString((String) ((Vector) text.elementAt(j)).elementAt(l), x, textY - (text.size() - j - scrollOffset) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
						x += font.stringWidth((String) ((Vector) text.elementAt(j)).elementAt(l));
					}
					else if (((Vector) text.elementAt(j)).elementAt(l) instanceof Image)
					{
						g.drawImage((Image) ((Vector) text.elementAt(j)).elementAt(l), x, textY - (text.size() - j - scrollOffset) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
						x += ((Image) ((Vector) text.elementAt(j)).elementAt(l)).getWidth();
					}
					x += font.stringWidth(" ");
				}
			}
			else if (text.elementAt(j) instanceof String)
			{
				// Header lines map codes 0, 1 and 2 to grey, blue and pink backgrounds; any other
				// code gives white.
				int color = ((Integer) letterColor.elementAt(j)).intValue();

				if (color == 0)
				{
					g.setColor(0xcccccc);
				}
				else if (color == 1)
				{
					g.setColor(0x66ccff);
				}
				else if (color == 2)
				{
					g.setColor(0xff87a3);
				}
				else
				{
					g.setColor(0xffffff);
				}

				g.fillRect(10, textY - (text.size() - j - scrollOffset) * font.getHeight(), screenWidth - 20, font.getHeight());
				g.setColor(0);
				g.drawString((String) text.elementAt(j), textX, textY - (text.size() - j - scrollOffset) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

			if (j == 0)
			{
				canScrollDown = false;
			}
			else
			{
				canScrollDown = true;
			}
		}

		g.setColor(0);
		g.drawRect(10, 12 + screenHeight / 10, screenWidth - 20, (screenHeight - 17) - (screenHeight * 2) / 10);

		// Draw soft-keys
		if (menuOpen)
		{
			drawLeftButton(g, "Select");
			drawRightButton(g, "Cancel");
		}
		else
		{
			drawLeftButton(g, "Write");
			drawRightButton(g, "Menu");
		}

		// Draw header
		if (ChatController.currentRoom == display.getPublicRoom())
		{
			drawHeaderBar(g, "Public Room");
		}
		else
		{
			drawHeaderBar(g, "Private Room");
		}

		//Draw page indicators
		Vector highlightedPagesList = new Vector();
		// The public room comes first when active, then the private rooms in hub order. Muted
		// rooms are collected as page indexes to highlight, shifted by one when the public room
		// takes index 0.
		rooms.removeAllElements();

		// Public room comes first
		if (display.getPublicRoom().isActive())
		{
			rooms.addElement(display.getPublicRoom());

			if (((ChatRoom) rooms.lastElement()).isMuted())
			{
				highlightedPagesList.addElement(new Integer(0));
			}
		}

		for (int i = 0; i < display.getRooms().size(); i++)
		{
			// Private rooms follow
			rooms.addElement(display.getRooms().elementAt(i));

			if (((ChatRoom) rooms.lastElement()).isMuted())
			{
				// If the public room is listed it takes index 0, so the private rooms
				// are shifted by one.
				if (display.getPublicRoom().isActive())
				{
					highlightedPagesList.addElement(new Integer(i + 1));
				}
				else
				{
					highlightedPagesList.addElement(new Integer(i));
				}
			}
		}

		// indexOf returns -1 when the current room is not in the list; then no segment is drawn as
		// selected.
		int i = rooms.indexOf(ChatController.currentRoom);
		selectedIndex = i;
		roomCount = rooms.size();

		// The indicator is drawn only when there is more than one room to switch between.
		if (roomCount > 1)
		{
			drawPageIndicator(g, roomCount, i, highlightedPagesList);
		}

		// Draw menu if open
		if (menuOpen)
		{
			drawVerticalMenu(g, menuItems, menuIndex);
		}

		// Draw scrolling arrows
		if (canScrollDown)
		{
			drawPrevArrow(g);
		}

		if (scrollOffset != 0)
		{
			drawNextArrow(g);
		}
	}

	/**
	 * DOWN moves toward newer lines, or down the menu, wrapping from the first item to the last.
	 * UP moves toward older lines while canScrollDown holds, or up the menu with wrap-around.
	 */
	public final void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case Canvas.DOWN:
				if (menuOpen)
				{
					menuIndex--;

					if (menuIndex < 0)
					{
						menuIndex = menuItems.length - 1;
					}
				}
				else if (scrollOffset != 0)
				{
					scrollOffset--;
				}

				break;

			case Canvas.UP:
				if (menuOpen)
				{
					menuIndex++;

					if (menuIndex > menuItems.length - 1)
					{
						menuIndex = 0;
					}
				}
				else if (canScrollDown)
				{
					scrollOffset++;
				}

				break;

			case Canvas.RIGHT:
				// Switching rooms resets the scroll, so the new room opens at its newest lines.
				scrollOffset = 0;
				ChatController.nextRoom();
				break;

			case Canvas.LEFT:
				scrollOffset = 0;
				ChatController.previousRoom();
				break;

			default:
				// Raw key code -7 toggles the menu and resets its selection to the first item.
				if (keyCode == -7)
				{
					menuOpen = !menuOpen;
					menuIndex = 0;
				}
				else
				{
					// Any other key confirms. With the menu open it runs the selected item;
					// otherwise it opens the write screen.
					if (menuOpen)
					{
						menuOpen = false;

						switch (menuIndex)
						{
							case 0:
								app.returnToMenu();
								break;

							case 1:
								app.leaveRoom();

								// If no private rooms remain and the public room is inactive after
								// leaving, no room is left to show, so the main menu is shown
								// instead.
								if (display.getRooms().isEmpty() && !display.getPublicRoom().isActive())
								{
									app.returnToMenu();
								}

								menuOpen = false;
								break;
						}
					}
					else
					{
						// Open write screen
						ChatController.state = 8;
						app.showScreen(6);
					}
				}

				app.repaint();
		}
	}
}
