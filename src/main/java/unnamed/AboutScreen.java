/*
 * Draws a scrollable about page in a framed box under the title bar, and handles keys that scroll
 * it or leave it. Each paint wraps a fixed text to the box width and stores the line count and
 * page size in fields. keyPressed reads those fields to limit scrollIndex, so scrolling down does
 * nothing until paint has run at least once. resetScroll zeroes both the count and the offset,
 * which blocks downward scrolling until the next paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends UiCanvas {
    /**
     * Text starts below a margin of 5 plus 5 and an eighth of the height; with height 160 this
     * gives 5 + (5 + 20) = 30.
     */
    private final int startY = 5 + (5 + this.height / 8);
    /**
     * paint sets currentY back to startY and moves it down one line at a time.
     */
    private int currentY = this.startY;
    private int scrollIndex = 0;
    private int linesPerPage;

    private int lineCount = 0;

    public AboutScreen(MainCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics g) {
        this.drawTitleBar(g, "About");

        g.setClip(10, 10 + this.height / 10, this.width - 20, this.height - this.height / 5 - 15);
        g.drawImage(ImageStore.alphaIcon, 10, 10 + this.height / 10, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, this.width, this.height);
        g.setColor(0x000000);
        g.drawRect(10, 10 + this.height / 10, this.width - 20, this.height - this.height / 5 - 15);


        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        int LINE_HEIGHT = font.getHeight() + 5;
        // startY is kept free at both the top and the bottom. For example, height 160, startY 30
        // and a font height of 12 give LINE_HEIGHT 17, so (160 - 60) / 17 = 5 lines.
        this.linesPerPage = (this.height - this.startY * 2) / LINE_HEIGHT;

        String ABOUT_TEXT = "FreeChat is an application that uses bluetooth so you can use your mobile phone to chat with your friends for free. Invite a friend in your private room, or join the public chat in the lounge.";

        TextWrapper wrapper = new TextWrapper(this, this.app.getSmileys());
        // The wrap width is the box width less 36 and 10, and the lines are drawn from x = 18.
        Vector lines = wrapper.wrap(font, this.width - 36 - 10, ABOUT_TEXT);

        this.lineCount = lines.size();

        int idx = 0;

        this.currentY = this.startY;
        // Draws at most one page. Because DOWN keeps scrollIndex at or below lineCount -
        // linesPerPage, i + scrollIndex stays within the wrapped lines.
        for (int i = 0; (i < this.lineCount) && (i < this.linesPerPage); i++) {
            g.drawString(lines.elementAt(i + this.scrollIndex).toString(), 18, this.currentY, Graphics.TOP | Graphics.LEFT);
            this.currentY += LINE_HEIGHT;
        }

        // Draw scrolling up arrow if we are scrolling the list
        if (this.scrollIndex != 0)
            this.drawPrevArrow(g);

        // Draw scrolling down arrow if there are more items in the list below
        if (this.scrollIndex < this.lineCount - this.linesPerPage)
            this.drawNextArrow(g);

        this.drawRightButton(g, "Back");
    }

    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);

        switch (action) {

            case Canvas.UP:
                if (this.scrollIndex > 0) {
                    this.scrollIndex--;
                    this.app.repaint();
                }
                break;

            case Canvas.DOWN:
                // Scrolling stops when the last line reaches the bottom of the page; with 8 lines
                // and 5 per page, scrollIndex tops out at 3.
                if (this.scrollIndex < this.lineCount - this.linesPerPage) {
                    this.scrollIndex++;
                    this.app.repaint();
                }
                break;

            case Canvas.FIRE:
                this.app.handleBack();
                break;
        }

        // Key code -7 also goes back, whatever game action it maps to.
        if (keyCode == -7) {
            this.app.handleBack();
        }
    }

    /**
     * Zeroing lineCount as well as the offset makes DOWN a no-op until paint recomputes the count.
     */
    public final void resetScroll() {
        this.lineCount = 0;
        this.scrollIndex = 0;
    }
}
