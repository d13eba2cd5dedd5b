/*
 * Profile menu with three items: Gender, Nick Name and Back. Choosing Gender opens a chooser
 * overlay, and pressing FIRE again applies the choice. Applying switches ImageStore's theme,
 * reloads images, saves the code through BuddyStore and publishes the identity name in the local
 * service record.
 */
package unnamed;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ProfileScreen extends UiCanvas {
  private static final String[] menuItems;
  private static final String[] genderNames;
  private int menuIndex;
  private int genderIndex;
  private boolean editingGender = false;
  
  public ProfileScreen(MainCanvas owner) {
    super(owner);
    // Starts on the current identity code, so the chooser opens on the active choice; resetMenu
    // restores it.
    genderIndex = theme.getIdentityCode();
  }
  
  public final void paint(Graphics g) {
    g.drawImage(ImageStore.bg, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawTitleBar(g, "Profile");
    drawMenuItems(g, menuItems, menuIndex);

    if (editingGender) {
      drawCenteredMenu(g, genderNames, genderIndex, width/2, 0);
    }
    
    drawBottomBar(g, "Welcome, " + theme.getLocalName());
  }
  
  public final void keyPressed(int keyCode) {
    switch (getGameAction(keyCode))
    {
      // While the chooser is open the arrows move through genders, otherwise through the menu,
      // wrapping at both ends.
      case Canvas.DOWN:
        if (editingGender) {
          genderIndex++;
          if (genderIndex == genderNames.length) {
            genderIndex = 0;
          }
        }
        else {
          menuIndex++;
          if (menuIndex == menuItems.length) {
            menuIndex = 0;
          }
        }
        app.repaint();
        break;
      case Canvas.UP:
        if (editingGender) {
          genderIndex--;
          if (genderIndex < 0) {
            genderIndex = genderNames.length - 1;
          }
        }
        else {
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = menuItems.length - 1;
          }
        }
        app.repaint();
        break;
      case Canvas.FIRE:
        switch (menuIndex)
        {
          case 0:
            if (editingGender) {
              // The gender index is used directly as the image theme.
              ImageStore.theme = genderIndex;
              ImageStore.loadImages();
              BuddyStore.saveGender(genderIndex);
              app.showScreen(9);
              // Attribute 0x0300 is set to theme.getIdentityName() after the change, then the
              // record is republished; a failed update is only logged.
              ServiceRecord serviceRecord = ChatController.session.getLocalService().getServiceRecord();
              serviceRecord.setAttributeValue(0x0300, new DataElement(DataElement.STRING, theme.getIdentityName()));
              try {
                LocalDevice.getLocalDevice().updateRecord(serviceRecord);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
              editingGender = false;
            }
            else {
              editingGender = true;
            }
            app.repaint();
            break;
          case 1:
            ChatController.state = 9;
            app.showScreen(5);
            break;
          case 2:
            app.returnToMenu();
            break;
        }
        break;
    }
    // Key code -6 is handled as FIRE by calling keyPressed again with FIRE's key code.
    if (keyCode == -6) {
      keyPressed(getKeyCode(Canvas.FIRE));
    }
  }

  public final void resetMenu() {
    menuIndex = 0;
    genderIndex = theme.getIdentityCode();
  }

  static {
    menuItems = new String[] {
      "Gender",
      "Nick Name",
      "Back"
    };
    
    genderNames = new String[] {
      "Unknown",
      "Barry",
      "Barbara"
    };
  }
}
