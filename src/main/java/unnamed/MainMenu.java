/*
 * Draws the six-entry start menu and moves its selection with up and down keys, wrapping at both
 * ends. Fire or raw key -6 activates the selected entry: it sets ChatController.state to 2, then
 * passes a command code to the controller or exits. Every key press ends with a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The startup menu.
 * Displays important options on application startup.
 *
 */
public final class MainMenu extends UiCanvas
{
   private int selected = 0;
   private String[] items = {
      "Private Chat", "Public Lounge", "My profile", "Buddies", "About", "Exit"};


   public MainMenu (MainCanvas main)
   {
      super (main);
   }

   
   public final void paint (Graphics g)
   {
      drawTitleBar (g, "FreeChat");
      drawMenuItems (g, this.items, this.selected);
      drawBottomBar (g, "Welcome, " + theme.getLocalName ());
   }
   
   public final void keyPressed (int key)
   {
      switch (getGameAction (key))
      {
         case Canvas.DOWN:
            selected++;
            // This wraps downward, so from the last index 5, 6 % 6 gives 0.
            selected %= items.length;
            break;
         case Canvas.UP:
            selected--;
            if (selected < 0)
            {
               selected = items.length - 1;
            }
            break;
         case Canvas.FIRE:
            activateItem (selected);
            break;
      }
      // This is checked on the raw key code, apart from the game action switch above.
      if (key == -6)
      {
         activateItem (selected);
      }
      app.repaint ();
   }



   private void activateItem (int idx)
   {
      // The state is set before the switch, so it changes even for Exit.
      ChatController.state = 2;
      // Cases follow the items array order, so Buddies at index 3 sends command 0. Reordering
      // items means reordering these cases.
      switch (idx)
      {
         case 0:
            controller.handleCommand (4);
            break;
         case 1:
            controller.handleCommand (10);
            break;
         case 2:
            controller.handleCommand (9);
            break;
         case 3:
            controller.handleCommand (0);
            break;
         case 4:
            controller.handleCommand (3);
            break;
         case 5:
            ChatController.exitApp ();
            break;
      }
   }
}
