/*
 * Base class for list rows: a rectangle with a position, a size and a focus flag, whose paint
 * draws a one-pixel black border only while focused. paintBackground and paintFrame work as a pair
 * on the same Graphics. The first saves the clip into fields and fills the area white, and the
 * second restores the clip. The clip is kept per widget, so a second paintBackground on the same
 * widget before paintFrame overwrites the saved clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int clipHeight = 0;
    /**
     * Stored as 1 or 0 by setFocused, and paint checks for exactly 1.
     */
    public int focused = 0;

    public Widget() {
    }
    public Widget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    public final void setFocused(boolean focus) {
        this.focused = (focus ? 1 : 0);
    }
    public int getWidth() {
        return this.width;
    }
    public int getHeight() {
        return this.height;
    }
    public void paint(Graphics g) {
        if (this.focused == 1) {
            g.setColor(0);
            // Subtracting 1 keeps the outline inside the widget. For example, a 240 by 22 widget
            // at 0,0 draws its border to pixels 239 and 21.
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        }
    }
    public final void saveClip(Graphics g) {
        this.clipWidth = g.getClipWidth();
        this.clipHeight = g.getClipHeight();
        this.clipX = g.getClipX();
        this.clipY = g.getClipY();
    }
    public final void restoreClip(Graphics g)
    {
        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
    /**
     * Saves the clip and fills the widget's area white; paintFrame restores the clip.
     */
    public final void paintBackground(Graphics g) {
        saveClip(g);
        g.setColor(0xffffff);
        g.fillRect(this.x, this.y, this.width, this.height);
    }
    public final void paintFrame(Graphics g) {
        restoreClip(g);
    }
}
