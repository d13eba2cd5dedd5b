/*
 * Lets the user pick a smiley from a three-column grid and passes its text code on to message
 * writing. The constructor copies the Hashtable's key order into smileyKeys. paint lays cells out
 * in the keys' enumeration order, and keyPressed moves selectedSmiley by its index in smileyKeys,
 * three per row. The drawn grid and the navigation agree only while both orders are the same.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a grid containing several smiley icons. One of which will be chosen
 * for transmission.
 */
public final class SmileyPicker extends UiCanvas
{
    private Hashtable smileys;
    /**
     * Keys in enumeration order; for navigation, position i is row i / 3, column i % 3.
     */
    private Vector smileyKeys;
    private String selectedSmiley;
    private int cursorY;
    private int cursorX;
    
    public SmileyPicker(MainCanvas owner, SmileyTable source)
    {
        super(owner);

        // The key order is captured once here from the table returned by source.
        this.smileyKeys = new Vector();
        this.smileys = source.getSmileyImages();
        selectedSmiley = ":-)";
        
        Enumeration keys = smileys.keys();

        while(keys.hasMoreElements())
        {
            String current =(String)keys.nextElement();

            this.smileyKeys.addElement(current);
        }
    }
    
    public final void paint(Graphics g)
    {
        drawTitleBar(g, "Smiley");
        this.cursorX = 10;
        this.cursorY = 10+(height/8);

        Enumeration keys = smileys.keys();

        while(keys.hasMoreElements())
        {
            String current =(String)keys.nextElement();
            // Compared by reference; after any arrow key selectedSmiley holds one of the same key
            // objects taken from the table.
            boolean focus =(this.selectedSmiley == current);
            
            drawCell(g, focus, current, this.cursorX, this.cursorY, (this.width-30)/3, height/8);
            
            // A cell left of mid-screen is followed by one to its right; otherwise the next row
            // starts. Width 240 gives cells 70 wide at x 10, 85 and 160, and 160 is past 120, so
            // rows hold three.
            if(this.cursorX < width/2)
            {
                this.cursorX+= 5+(width-30)/3;
            }
            else
            {
                this.cursorY+= 5+(height/8);
                this.cursorX= 10;
            }
        }
        
        drawLeftButton(g, "Select");
        drawRightButton(g, "Cancel");
        
    }

    // draws one grid cell: smiley image on the left, its text code on the right
    private void drawCell(Graphics g, boolean focus, String key, int x, int y, int w, int h)
    {
        // Color and font are saved and restored so paint's later drawing is unaffected.
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        if(focus)
        {
            g.setColor(0x66CCFF);
        }
        else
        {
            g.setColor(0xFFFFFF);
        }
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
        // The image is centered at 30% of the cell width and the text code at 70%, both vertically
        // centered.
        g.drawImage((Image)this.smileys.get(key), x + w*3/10, y + h/2, Graphics.HCENTER | Graphics.VCENTER);
        Font small = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(small);
        g.drawString(key, x + w*7/10, y + h/2 - small.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }
    
    public final void keyPressed(int keyCode)
    {
        // Every move works on the index of selectedSmiley in smileyKeys and repaints.
        switch(this.getGameAction(keyCode))
        {
            case Canvas.RIGHT:   
                int rightIndex;
                // RIGHT wraps within the row: from the last column (index+1 divisible by 3), or
                // the last smiley, it moves back to the row's start, e.g. 5 goes to 3.
                if((this.smileyKeys.indexOf(selectedSmiley) + 1)%3 == 0
                    || this.smileyKeys.indexOf(selectedSmiley) + 1 == this.smileyKeys.size())
                {
                    rightIndex =
                        (this.smileyKeys.indexOf(selectedSmiley)
                            - this.smileyKeys.indexOf(selectedSmiley)%3);
                }
                else
                {
                    rightIndex =
                        (this.smileyKeys.indexOf(selectedSmiley)+1);
                }
                selectedSmiley =(String)smileyKeys.elementAt(rightIndex);
                app.repaint();
                break;
                    
            case Canvas.LEFT:   
                int leftIndex;
                // LEFT from the first column jumps two to the right, e.g. 3 goes to 5, or to the
                // last smiley in a shorter last row.
                if(this.smileyKeys.indexOf(selectedSmiley)%3 == 0)
                {
                    leftIndex = Math.min(
                        this.smileyKeys.indexOf(selectedSmiley)+2, this.smileyKeys.size()-1);
                }
                else
                {
                    leftIndex =
                        (this.smileyKeys.indexOf(selectedSmiley)-1);
                }
                selectedSmiley =(String)smileyKeys.elementAt(leftIndex);
                app.repaint();
                break;
                    
            case Canvas.UP: 
                int upIndex;
                // UP stays put in the top row, indices 0 to 2.
                if(this.smileyKeys.indexOf(selectedSmiley) <= 2)
                {
                    upIndex = this.smileyKeys.indexOf(selectedSmiley);
                }
                else
                {
                    upIndex =
                        (this.smileyKeys.indexOf(selectedSmiley)-3);
                }
                selectedSmiley =(String)smileyKeys.elementAt(upIndex);
                app.repaint();
                break;
                    
            case Canvas.DOWN:
                int downIndex;
                // DOWN moves three places only if that index exists; e.g. with 7 smileys, index 4
                // stays since 7 is out of range.
                if(this.smileyKeys.indexOf(selectedSmiley) + 3  < this.smileyKeys.size())
                {
                    downIndex = this.smileyKeys.indexOf(selectedSmiley) + 3;
                }
                else
                {
                    downIndex = this.smileyKeys.indexOf(selectedSmiley);
                }
                selectedSmiley =(String)smileyKeys.elementAt(downIndex);
                app.repaint();
                break;

            // FIRE and key code -6 both hand the selected code to message writing; key code -7
            // goes back.
            case Canvas.FIRE:
                app.showWriteMessage(selectedSmiley);
                break;
            
        }
        if (keyCode == -7) {
          app.handleBack();
          return;
        } else if (keyCode == -6) {
          app.showWriteMessage(selectedSmiley);
        }
    }
}
