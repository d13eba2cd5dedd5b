/*
 * Draws the current chat room's messages bottom-up in a framed area and handles keys for
 * scrolling, switching rooms and a two-item menu. Each paint rebuilds three parallel vectors from
 * ChatController.currentRoom: lines to draw, style tags and color codes. It then draws from the
 * newest line upward, shifted by scrollOffset. While drawing, paint sets showMoreAbove, which
 * keyPressed reads to decide whether UP may scroll further back. paint also rebuilds listItems
 * from the active public room and the private rooms, to draw a page indicator with muted rooms
 * marked.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the messages in the current chat room.
 */
public final class ChatScreen extends UiCanvas
{
    private TextWrapper textLayout;
    private int textY;
    private int textX;
    /**
     * Lines scrolled back from the newest; 0 keeps the newest line at the bottom of the chat area.
     */
    private int scrollOffset; //up down arrow 
    /**
     * Set by paint when lines older than the top drawn line exist; keyPressed only lets UP scroll
     * back while it is true.
     */
    private boolean showMoreAbove;
    
    /**
     * Position of the current room in listItems, or -1 if absent; recomputed on each paint.
     */
    private int roomIndex;
    private int roomCount; //paging numbers
    
    private Vector listItems;
    private boolean menuOpen;
    private String[] menuItems;
    private int menuSelection;
    
    public ChatScreen(MainCanvas owner) {
        super(owner);
        this.textLayout = new TextWrapper(this, owner.getSmileys());
        this.scrollOffset = 0;
        this.showMoreAbove = true;
        this.roomIndex = 0;
        this.roomCount = 0;
        this.listItems = new Vector();
        this.menuItems = new String[]{
            "Main Menu",
            "Close"
        };
        this.menuOpen = false;
    }
    
    public final void paint(Graphics g)
    {
        // Bottom reference: line n, counted up from the newest, is drawn at textY - n * font
        // height. With height 200 this is 10 + 25 + 200 - 50 - 18 = 167.
        textY =10+(height/8) + height-(height << 1)/8- 15 - 3;
        textX = 13;

        // chat background
        g.setColor(0xFFFFFF);
        // The background image is clipped to the chat area, then the clip is reset to the whole
        // screen.
        g.setClip(10, 12 + height/10, width - 20, height - height/5 - 17);
        g.drawImage(ImageStore.alphaIcon, 10, 12 + height/10, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, width, height);

        g.setColor(0);
        Font normal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(normal);

        Vector messages = ChatController.currentRoom.getMessages();
        Vector stack = new Vector();
        Vector attribs = new Vector();
        Vector colors = new Vector();

        String sender= "";
        // Each message is a String array: sender or "Act", text, and a color code as decimal text.
        // Stack, attribs and colors stay parallel, one entry per drawn line.
        for(int i = 0; i < messages.size(); i++)
        {

            //if not an act line construct a Message header
            if(!((String[])messages.elementAt(i))[0].equals("Act"))
            {
                // if this line has not the same sender as the previous
                if (!((String[])messages.elementAt(i))[0].equals(sender)) {
                    // get the name of the sender of the current msg
                    sender =((String[])messages.elementAt(i))[0];
                    // Consecutive messages from one sender share a single header. "Act" lines
                    // leave sender unchanged, so a message from the same sender after an action
                    // gets no new header.
                    stack.addElement(sender + ":");

                    colors.addElement(new Integer(Integer.parseInt(((String[])messages.elementAt(i))[2])));
                    attribs.addElement("Bold");
                }
            }
            // The draw loop below handles each wrapped line either as a String or as a Vector of
            // String and Image pieces.
            Vector sentence = textLayout.wrap(normal, width - 20 - 10, ((String[])messages.
                                                                              elementAt(i))[1]);
            sentence = textLayout.wrapAll(sentence);

            for(int x = 0; x < sentence.size(); x++) {
                stack.addElement(sentence.elementAt(x));
                if (!((String[])messages.elementAt(i))[0].equals("Act")) {
                    attribs.addElement("Plain");
                } else {
                    attribs.addElement("Italic");
                }
                // Body lines get code 4, which the draw loop maps to a white band.
                colors.addElement(new Integer(0x000004));
            }
        }


        // Nothing drawn leaves nothing more above.
        showMoreAbove = false;
        // Draws from newest to oldest, starting scrollOffset lines back, while the next line still
        // fits. E.g. height 200 and font height 12 give a limit of 200 - 15 - 50 = 135, so
        // distances 1 to 11 are drawn.
        for (int i = ((stack.size()- 1) - scrollOffset); i >= 0
                && (stack.size()- i - scrollOffset) * normal.getHeight() <((height - 15) -(height << 1)/8); i--) {

            // An unknown tag keeps the previous line's font.
            if(((String)attribs.elementAt(i)).equals("Bold"))
            {
                normal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }
            else if(((String)attribs.elementAt(i)).equals("Italic"))
            {
                normal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
            }
            else if(((String)attribs.elementAt(i)).equals("Plain"))
            {
                normal = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            }

            g.setFont(normal);
                // Pieces of a Vector line are laid out left to right, each advancing by its width
                // plus one space.
                if (stack.elementAt(i) instanceof Vector) {

                    int locX= textX;
                    for(int j = 0; j < ((Vector)stack.elementAt(i)).size(); j++)
                    {
                        if(((Vector)stack.elementAt(i)).elementAt(j) instanceof String )
                        {
                            g.drawString((String)((Vector)stack.elementAt(i)).elementAt(j),locX,textY -(((stack.size()- i - scrollOffset) * normal.getHeight())),Graphics.TOP | Graphics.LEFT);
                            locX+=normal.stringWidth((String)((Vector)stack.elementAt(i)).elementAt(j));
                        }
                        else if(((Vector)stack.elementAt(i)).elementAt(j) instanceof Image)
                        {
                            g.drawImage((Image)((Vector) stack.elementAt(i)).elementAt(j),locX, textY -(((stack.size()- i - scrollOffset) * normal.getHeight())), Graphics.TOP | Graphics.LEFT);
                            locX+=((Image)((Vector) stack.elementAt(i)).elementAt(j)).getWidth();
                        }
                    locX += normal.stringWidth(" "); // put space in between
                    }
                    
                } else
                if (stack.elementAt(i) instanceof String) {

                    // Header codes 0, 1 and 2 get gray, blue and pink bands; any other code,
                    // including the body lines' 4, gets white.
                    int colorCode = ((Integer)colors.elementAt(i)).intValue();
                    if(colorCode == 0)
                    {
                        g.setColor(0xcccccc);
                    }
                    else if(colorCode == 1)
                    {
                        g.setColor(0x66CCFF);
                    }
                    else if(colorCode == 2)
                    {
                        g.setColor(0xFF87A3);
                    }
                    else
                    {
                        g.setColor(0xFFFFFF);
                    }
                    g.fillRect(10, textY -(((stack.size()- i - scrollOffset) * normal.getHeight())), (width- 20), normal.getHeight() );

                    g.setColor(0);
                    g.drawString((String)stack.elementAt(i), textX, textY -  (((stack.size()- i - scrollOffset) * normal.getHeight())), Graphics.TOP | Graphics.LEFT);
                }

                // Ends true unless the loop reached line 0.
                if (i == 0) {
                    showMoreAbove = false;
                } else {
                    showMoreAbove = true;
                }

        }

        // frame around the messages
        g.setColor(0);
        g.drawRect(10, 12 + height/10, (width - 20), height - 17 - (height << 1)/10);

        if (menuOpen) {
            drawLeftButton(g, "Select");
            drawRightButton(g, "Cancel");
        }
        else {
            drawLeftButton(g, "Write");
            drawRightButton(g, "Menu");
        }

        // draw Room name
        if(ChatController.currentRoom == theme.getPublicRoom())
        {
            drawTitleBar(g, "Public Room");
        }
        else
        {
            drawTitleBar(g, "Private Room");
        }

        // Indices in listItems of muted rooms. Private room i sits at i + 1 when the active public
        // room is first, e.g. a muted rooms[0] gives 1.
        Vector mutedRooms = new Vector();

        listItems.removeAllElements();
        if (theme.getPublicRoom().isActive()) {
            listItems.addElement(theme.getPublicRoom());
            if (((ChatRoom)listItems.lastElement()).isMuted()) {
                mutedRooms.addElement(new Integer(0));
            }
        }

        for (int i = 0; i < theme.getRooms().size(); i++) {
            listItems.addElement(theme.getRooms().elementAt(i));
            if(((ChatRoom)listItems.lastElement()).isMuted()) {
                if (theme.getPublicRoom().isActive()) {
                    mutedRooms.addElement(new Integer(i + 1));
                }
                else {
                    mutedRooms.addElement(new Integer(i));
                }
            }
        }

        roomIndex = listItems.indexOf(ChatController.currentRoom);
        roomCount = listItems.size();

        // With a single room no page indicator is drawn.
        if (roomCount > 1) {
            drawPageIndicator(g, roomCount, roomIndex, mutedRooms);
        }

        if (menuOpen) {
            drawBottomMenu(g, menuItems, menuSelection);
        }

         if (showMoreAbove) {
             drawPrevArrow(g);
         }

        // The down arrow shows that newer lines are hidden below.
        if (scrollOffset != 0) {
            drawNextArrow(g);
        }
    }
    
    /**
     * UP and DOWN step the menu selection when the menu is open and otherwise scroll. LEFT and
     * RIGHT reset scrolling and switch rooms. Key code -7 toggles the menu; any other key runs the
     * selected menu item if the menu is open, or else opens message writing.
     */
    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
           case Canvas.UP:
                if (menuOpen) {
                    // In the menu UP raises the selection and wraps to 0 past the last item; DOWN
                    // mirrors it.
                    menuSelection++;
                    if (menuSelection > (menuItems.length - 1)) {
                        menuSelection = 0;
                    }
                }
                else {
                    if (showMoreAbove) {
                        scrollOffset++;
                    }
                }
                break;
           case Canvas.DOWN:
                if (menuOpen) {
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = menuItems.length - 1;
                    }
                }
                else {
                    if (scrollOffset != 0) {
                        scrollOffset--;
                    }
                }
                break;
           case Canvas.RIGHT:
                // Scrolling restarts at the newest line in the new room.
                scrollOffset = 0;
                ChatController.nextRoom();
                break;
           case Canvas.LEFT:
                scrollOffset = 0;
                ChatController.previousRoom();
                break;
           default:
                if (keyCode == -7) {
                    menuOpen = !menuOpen;
                    menuSelection = 0;
                }
                else {
                    if (menuOpen) {
                        menuOpen = false;
                        switch (menuSelection) {
                            case 0:
                                app.returnToMenu();
                                break;
                            case 1:
                                app.leaveRoom();

                                // After Close, returnToMenu also runs when no private rooms remain
                                // and the public room is inactive.
                                if (theme.getRooms().isEmpty()) {
                                    if (!theme.getPublicRoom().isActive()) {
                                        app.returnToMenu();
                                    }
                                }

                                menuOpen = false;
                                break;
                        }
                    }
                    else {
                        ChatController.state = 8;
                        app.showScreen(6);
                    }
                }
                break;
        }
        // Every key repaints, so paint refreshes showMoreAbove and the room list after each press.
        app.repaint();
    }
}
