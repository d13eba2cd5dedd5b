package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for all user interface Canvases
 * Provides methods for easy drawing of UI elements like menus, buttons etc.
 *
 */
public abstract class UiCanvas extends Canvas
{
   protected ChatHub theme;
   protected MainCanvas app;
   protected ChatController controller;
   /**
    * Layout helpers derive all positions from these two values; for example, bars are height / 10
    * = 16 pixels tall at the default height of 160.
    */
   protected int width = 128;
   protected int height = 160;

   //saved graphics state
   private int savedColor;
   private Font savedFont;
   private int savedClipHeight;
   private int savedClipWidth;
   //last time of repeat event
   private long lastRepeatTime;


   /**
    * Creates a new UiCanvas.
    * @param canvas The parent MainCanvas the UI Canvas belongs to.
    */
   public UiCanvas (MainCanvas canvas)
   {
      // The theme source and the controller are fetched once here and kept for the life of the
      // canvas.
      app = canvas;
      theme = canvas.getHub ();
      controller = canvas.getController ();
   }

   //abstract methods
   /**
    * Repaint method.
    * @param g The Graphics object to paint to.
    */
   protected abstract void paint (Graphics g);

   /**
    * Invoked when a key is pressed. Derived classes should process
    * the basic navigation event and disptach any additional.
    * @param key The key code of the event
    */
   protected abstract void keyPressed (int key);


   /**
    * User signal emitted for repeated key events.
    * This is usually an indication that the user presses 
    * and holds the key for several times. Repeated navigation
    * keys are forwarded at most once every 50 ms.
    * @param key The key code of the event.
    */
   protected void keyRepeated (int key)
   {
      // Only devices that report repeat events forward held keys. Only the four directions are
      // replayed, at most one simulated press per 50 ms, and all other repeated keys are dropped.
      if (hasRepeatEvents ())
      {
         switch (getGameAction (key))
         {
            case Canvas.LEFT: case Canvas.RIGHT: case Canvas.DOWN: case Canvas.UP:
               if (System.currentTimeMillis () - lastRepeatTime > 50)
               {
                  keyPressed (key); /* re-use the pressed event */
                  // The timestamp is taken after keyPressed returns, so the 50 ms gap counts from
                  // the end of handling.
                  lastRepeatTime = System.currentTimeMillis ();
               }
               break;
         }
      }
   }




   /**
    * Determine maximum width of given String array.
    * @param font The font.
    * @param items An array of Strings.
    * @return The width of the widest String.
    */
   private static int maxWidth (Font font, String[] items)
   {
      int max, width;
      // An empty array gives 0.
      max = 0;
      for (int i = 0; i < items.length; i++)
      {
         width = font.charsWidth (items[i].toCharArray (), 0, items[i].length ());
         if (width > max)
            max = width;
      }
      return max;
   }



   /**
    * Draws a menu to the Graphics context.
    * @param g The Graphics object to draw to.
    * @param items A String array containing menu entries.
    * @param selection The index (0-based) of the selected entry in the item array.
    */
   protected final void drawMenuItems (Graphics g, String[] items, int selection)
   {
      // Every drawing helper brackets its work with save and restore, so callers get their colour,
      // font and clip size back afterwards.
      saveGraphicsState (g);

      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_SMALL);
      g.setFont (easyReadable);
      // The face image is drawn before the buttons, so the buttons lie over it wherever they
      // overlap.
      g.drawImage (ImageStore.face, this.width * 3 / 4, this.height / 4, Graphics.TOP | Graphics.HCENTER);

      int cellHeight, cellWidth, w;

      cellWidth = 6;
      // Buttons are at least half the screen wide. With a 128 wide screen and narrow labels, w
      // becomes 64 - 6 = 58, and each button is 58 + 15 + 6 = 79 wide starting at x = -15, so its
      // right edge is at 64.
      if ((w = maxWidth (easyReadable, items)) < this.width / 2)
      {
         w = this.width / 2 - cellWidth;
      }
      // Labels are bottom-anchored half a font height plus 8 below the row top, which roughly
      // centres them in the 16 pixel button.
      cellHeight = easyReadable.getHeight () / 2 + 8;
      boolean active;
      for (int i = 0; i < items.length; i++)
      {
         active = (i == selection);
         // Rows start at y = 26 and are 19 apart, leaving 3 pixels between 16 pixel buttons; row 2
         // starts at 26 + 2 * 19 = 64.
         drawButton (g, -15, 26 + i * 19, w + 15 + cellWidth, 16, theme.getIdentityCode (), active, true);
         // Identity codes other than 0, 1 and 2 keep the last colour drawButton set, which is its
         // fill colour.
         switch (theme.getIdentityCode ())
         {
            case 0:
            case 1:
               g.setColor (active ? 0x0FFFFFF : 0x000066);
               break;
            case 2:
               g.setColor (active ? 0x0FFFFFF : 0x330000);
               break;
         }


         g.drawString (items[i], 3, 26 + i * 19 + cellHeight, Graphics.LEFT | Graphics.BOTTOM);
      }

      restoreGraphicsState (g);
   }



   /**
    * Saves the Graphics state to restore later.
    * @param g The Graphics object.
    */
   protected final void saveGraphicsState (Graphics g)
   {
      this.savedClipHeight = g.getClipHeight ();
      this.savedClipWidth = g.getClipWidth ();
      this.savedColor = g.getColor ();
      this.savedFont = g.getFont ();
   }


   /**
    * Re-stores a saved Graphics state.
    * @param g The Graphics object.
    */
   protected final void restoreGraphicsState (Graphics g)
   {
      // Only the clip width and height are saved, so the restored clip always starts at (0, 0).
      g.setClip (0, 0, this.savedClipWidth, this.savedClipHeight);
      g.setFont (this.savedFont);
      g.setColor (this.savedColor);
   }



   /**
    * Draws the left button with a text label.
    * @param g The Graphics object to draw to.
    * @param label The button label.
    */
   protected final void drawLeftButton (Graphics g, String label)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_MEDIUM);

      int height, width;
      height = this.height / 10;
      width = this.width / 3;
      // The button starts 12 pixels left of the screen and is 12 pixels taller than the bar, so
      // only its top-right rounded corner shows. At 128x160 it is 42 + 12 = 54 wide at y = 144.
      drawButton (g, -12, this.height - height, width + 12, height + 12, theme.getIdentityCode (), false, false);


      g.setFont (easyReadable);
      g.setColor (theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);
      // Centres the label in the visible bar height, not in the taller drawn rectangle.
      int offsetY = (height - easyReadable.getHeight ()) / 2;
      // Centres the label on the left third, at x = 21 on a 128 wide screen.
      g.drawString (label, this.width / 3 / 2, this.height - height + offsetY, Graphics.HCENTER | Graphics.TOP);
      restoreGraphicsState (g);
   }



   /**
    * Draws the right button with a text label.
    * @param g The Graphics object to draw to.
    * @param label The button label.
    */
   protected final void drawRightButton (Graphics g, String label)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_MEDIUM);
      int height, width;
      height = this.height / 10;
      width = this.width / 3;
      // Sits on the right third, extending 8 pixels past the right and bottom edges so only its
      // top-left corner rounds; on a 128 wide screen x = 86.
      drawButton (g, this.width - width, this.height - height, width + 8, height + 8, theme.getIdentityCode (), false, false);

      g.setFont (easyReadable);
      g.setColor (theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);
      int offsetY = (height - easyReadable.getHeight ()) / 2;
      // Centres the label on the right third, at 128 - 21 = 107 on a 128 wide screen.
      g.drawString (label, this.width - width / 2, this.height - height + offsetY, Graphics.HCENTER | Graphics.TOP);
      restoreGraphicsState (g);
   }


   /**
    * Draws the center button with a text label.
    * @param g The Graphics object to draw to.
    * @param label The button label.
    */
   protected final void drawCenterButton (Graphics g, String label)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_MEDIUM);
      int height, width;
      height = this.height / 10;
      width = this.width / 3;
      // Sits on the middle third (x = 42 at width 128), and is 12 pixels taller than the bar so
      // its bottom corners fall below the screen.
      drawButton (g, this.width / 3, this.height - height, width, height + 12, theme.getIdentityCode (), false, false);

      g.setFont (easyReadable);
      g.setColor (theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);
      int offsetY = (height - easyReadable.getHeight ()) / 2;
      g.drawString (label, this.width / 3 + width / 2, this.height - height + offsetY, Graphics.HCENTER | Graphics.TOP);
      restoreGraphicsState (g);
   }



   /**
    * Draws a title bar text label.
    * Caller must guarantee that enough space is available.
    * Expected size: height * 1/10
    * @param g The Graphics object to draw to.
    * @param label The title text.
    */
   protected final void drawTitleBar (Graphics g, String label)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_MEDIUM);

      int height, width;
      // Starts at x = -1 and is one pixel wider than the screen, so the side edges of the outlines
      // fall off screen.
      width = this.width + 1;
      height = this.height / 10;
      // Layer order matters: a dark band at y = 8, then a white band at y = 5 over it, then the
      // theme colour from y = 8 with height - 6, then two outlines. Each layer partly hides the
      // one before, leaving a 3 pixel shadow below the white band.
      g.setColor (0x333333);
      g.fillRect (-1, 8, width, height);
      g.setColor (0x0FFFFFF);
      g.fillRect (-1, 5, width, height);
      g.setColor (theme.getIdentityCode () == 2 ? 0xFF6699 : 0x66CCFF);
      g.fillRect (-1, 8, width, height - 6);
      g.setColor (theme.getIdentityCode () == 2 ? 0xCC0033 : 0x000066);
      g.drawRect (-1, 5, width, this.height / 10);
      g.drawRect (-1, 4, width, height + 1);

      g.setFont (easyReadable);
      g.setColor (theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);
      // Text top is height - (height - 8) / 2 - fontHeight / 2; with height 16 and a 12 pixel font
      // this gives 16 - 4 - 6 = 6.
      int offsetY = (height - (height - 8) / 2) - easyReadable.getHeight () / 2;
      g.drawString (label, this.width / 2, offsetY, Graphics.HCENTER | Graphics.TOP);
      restoreGraphicsState (g);
   }


   /**
    * Draws a command menu.
    * The menu is situated at the bottom right corner above
    *  the command bar. It has to have an default selection
    *  and works in a lazy way.
    * @param g The Graphics context to draw to.
    * @param items The String array of all menu items. May be empty but not null.
    * @param selection The selected item in the menu (0-based indexing)
    */
   protected final void drawBottomMenu (Graphics g, String[] items, int selection)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_MEDIUM);
      g.setFont (easyReadable);
      int offset, top, w;
      // The top of the bottom bar area, 160 - 16 = 144 by default. Items stack upward from there.
      top = this.height - this.height / 10;

      w = maxWidth (easyReadable, items);

      offset = easyReadable.getHeight () / 2 + 8;
      boolean active;
      // Item i - 1 is drawn at top - i * 17, so the first item sits just above the bar and the last
      // is top-most. Drawing top-most first lets each lower button cover the edge of the shadow
      // above, since rows are 17 apart for 16 pixel buttons.
      for (int i = items.length; i > 0; i--)
      {
         active = i - 1 == selection;
         // The button, w + 30 wide, ends one pixel before the right edge; the label starts 13
         // pixels inside its left edge.
         drawButton (g, this.width - 1 - w - 15 * 2, top - i * 17, w + 15 * 2, 16, theme.getIdentityCode (), active, true);
         switch (theme.getIdentityCode ())
         {
            case 0:
            case 1:
               g.setColor (active ? 0x0FFFFFF : 0x000066);
               break;
            case 2:
               g.setColor (active ? 0x0FFFFFF : 0x330000);
               break;
         }

         g.drawString (items[i - 1], this.width - 3 - w - 15, top - i * 17 + offset, Graphics.LEFT | Graphics.BOTTOM);
      }
      restoreGraphicsState (g);
   }



   /**
    * Draws a button outline with the corresponding style for text.
    * Uses same colors as text labels.
    * Caller may not process drawing any further.
    * @param g The Graphics object to draw to.
    * @param x The x position of the button.
    * @param y The y position of the button (top left corner).
    * @param w The width of the button.
    * @param h The Height of the button.
    * @param style The button style: an identity code, or 3 or 4 for flagged and unknown contacts.
    * @param active Determines if button is drawn active or normal.
    * @param shadow Whether to draw a dropshadow.
    */
   protected final void drawButton (Graphics g, int x, int y, int w, int h, int style, boolean active, boolean shadow)
   {
      // For styles 3 and 4 no outline colour is set, so the outline keeps the colour current on
      // entry, which is the shadow grey when shadow is true.
      int diameter = 0;
      // Corner diameter scales with width: a 79 pixel button gets 79 / 10 + 1 = 8.
      diameter = w / 10 + 1;
      /* shadow */
      if (shadow)
      {
         g.setColor (0x333333);
         g.fillRoundRect (x + 2, y + 2, w, h, diameter, diameter);
      }

      /* button outline (dark) */
      switch (style)
      {
         case 0:
         case 1:
            g.setColor (0x000066);
            break;
         case 2:
            g.setColor (0xCC0033);
            break;
      }

      g.fillRoundRect (x, y, w, h, diameter, diameter);

      /* button outline (light) */
      g.setColor (0x0FFFFFF);
      // Inner rectangles are inset by 2 pixels each, giving an outline, a 2 pixel white ring and
      // the fill.
      g.fillRoundRect (x + 2, y + 2, w - 4, h - 4, diameter, diameter);


      /*fill */
      switch (style)
      {
         case 0:
         case 1:
            g.setColor (active ? 0x333399 : 0x66CCFF);
            break;
         case 2:
            g.setColor (active ? 0xFF3399 : 0xFF6699);
            break;
      }

      /* styles 3 and 4 override the fill color */
      switch (style)
      {
         case 3:
            // Style 3 picks its fill from the theme field's identity code, not from the style.
            switch (theme.getIdentityCode ())
            {
               case 0:
               case 1:
                  g.setColor (0x99EEFF);
                  break;
               case 2:
                  g.setColor (0xFFBBBB);
                  break;
            }
            break;
         case 4:
            g.setColor (0xCCCCCC);
            break;
      }

      g.fillRoundRect (x + 4, y + 4, w - 8, h - 8, diameter, diameter);
   }


   /**
    * Draws the text bar at the bottom of the screen, usually
    * for labels etc. Expected size: height * 1/10
    * @param g The Graphics object to draw to.
    * @param text The text label to draw.
    */
   protected final void drawBottomBar (Graphics g, String text)
   {
      saveGraphicsState (g);
      int height, width, top;
      width = this.width + 1;
      // The bar's top: 160 - 5 - 16 = 139 by default. The 5 pixels below leave room for
      // the shadow band, which is height + 4 tall.
      top = this.height - 5 - this.height / 10;
      height = this.height / 10;
      g.setColor (0x333333);
      g.fillRect (-1, top, width, height + 4);
      g.setColor (0x0FFFFFF);
      g.fillRect (-1, top, width, height);
      g.setColor (theme.getIdentityCode () == 2 ? 0xFF6699 : 0x66CCFF);
      g.fillRect (-1, top + 3, width, height - 5);
      g.setColor (theme.getIdentityCode () == 2 ? 0xCC0033 : 0x000066);
      g.drawRect (-1, top, width, height);
      g.drawRect (-1, top - 1, width, height + 2);

      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_SMALL);
      g.setFont (easyReadable);
      int y = (height - easyReadable.getHeight ()) / 2;
      g.setColor (theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);

      g.drawString (text, this.width / 2, top + y, Graphics.HCENTER | Graphics.TOP);
      restoreGraphicsState (g);
   }


   /**
    * Draws a command menu, horizontally centered. All commands
    *  displayed in a non-lazy way.
    * @param g The Graphics context to draw to.
    * @param items The String array of all menu items. May be empty but not null.
    * @param selection The selected item in the menu (0-based indexing)
    */
   protected final void drawCenteredMenu (Graphics g, String[] items, int selection, int offsetX, int offsetY)
   {
      saveGraphicsState (g);
      Font easyReadable;
      easyReadable = Font.getFont (
        Font.FACE_MONOSPACE, 
        Font.STYLE_BOLD, 
        Font.SIZE_SMALL);
      g.setFont (easyReadable);


      int cellHeight, cellWidth, w;

      // Each button is the widest label + 6 + 2 * cellWidth, that is, widest + 18. The label
      // centre, offsetX + w / 2 + cellWidth, is the button's midpoint.
      w = maxWidth (easyReadable, items) + 6;

      cellWidth = 6;
      cellHeight = easyReadable.getHeight () / 2 + 8;
      boolean active;
      for (int i = 0; i < items.length; i++)
      {
         active = (i == selection);
         drawButton (g, offsetX, i * 19, w + cellWidth * 2, 16, theme.getIdentityCode (), active, true);

         g.setColor (active ? 0x0FFFFFF : theme.getIdentityCode () == 2 ? 0x330000 : 0x000066);
         g.drawString (items[i], offsetX + w / 2 + cellWidth, i * 19 + cellHeight, Graphics.HCENTER | Graphics.BOTTOM);
      }

      restoreGraphicsState (g);
   }


   /**
    * Draws a page-indicator for menus or text boxes. This
    * must always overwrite an another element from the form, since
    * the page number is rendered onto the text box and menu.
    * @param g The Graphics object to draw to.
    * @param total The total number of pages.
    * @param current The current page (0-based offset).
    * @param colored A vector of page numbers (Integer) that should be colored additionally.
    */
   protected final void drawPageIndicator (Graphics g, int total, int current, Vector colored)
   {
      saveGraphicsState (g);
      int c;
      for (int i = 0; i < total; i++)
      {
         c = 4;
         if (i == current)
         {
            g.setColor (0x0FFFFFF);
            c++;
         }
         else
         {
            g.setColor (0xCCCCCC);

            // colored is read only for pages other than the current one, and its entries must be
            // Integer for the cast. A page listed twice is simply recoloured again.
            for (int j = 0; j < colored.size (); j++)
            {
               if (((Integer) colored.elementAt (j)).intValue () == i)
               {
                  g.setColor (app.getHub ().getIdentityCode () == 2 ? 0xFF87A3 : 0x66CCFF);
               }
            }
         }
         // Slot i starts at 15 + 5i + (width - 45) * i / 4 + 1 and is (width - 45) / 4 wide. At
         // width 128 a slot is 20 wide and slot 1 starts at 41. The clip cuts the 10 pixel rounded
         // rect to c + 2 rows (6, or 7 for the current page), so the current tab reaches one pixel
         // lower.
         g.setClip (15 + i * 5 + (this.width - 45) * i / 4 + 1, 5 + this.height / 10 + 1, (this.width - 45) / 4, c + 2);
         g.fillRoundRect (15 + i * 5 + (this.width - 45) * i / 4 + 1, 5 + this.height / 10 + 1, (this.width - 45) / 4, 10, 10, 10);
         g.setColor (0);
         g.drawRoundRect (15 + i * 5 + (this.width - 45) * i / 4 + 1, 5 + this.height / 10 + 1, (this.width - 45) / 4 - 1, 10, 10, 10);
      }
      restoreGraphicsState (g);
   }


   /**
    * Draws the next arrow as next button.
    * @param g The Graphics object to draw to.
    */
   public final void drawNextArrow (Graphics g)
   {
      // Both arrows sit half their width plus width / 50 (2 pixels at 128) to either side of
      // centre, inside the bottom bar band.
      g.drawImage (ImageStore.arrowDown, this.width / 2 + ImageStore.arrowDown.getWidth () / 2 + this.width / 50, this.height - this.height / 10 + ImageStore.arrowDown.getHeight () / 2, Graphics.TOP | Graphics.HCENTER);
   }


   /**
    * Draws the previous arrow as previous button.
    * @param g The Graphics object to draw to.
    */
   public final void drawPrevArrow (Graphics g)
   {
      g.drawImage (ImageStore.arrowUp, this.width / 2 - ImageStore.arrowUp.getWidth () / 2 - this.width / 50, this.height - this.height / 10 + ImageStore.arrowUp.getHeight () / 2, Graphics.TOP | Graphics.HCENTER);
   }
}
