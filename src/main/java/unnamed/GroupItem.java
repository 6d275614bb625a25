/*
 * One collapsible group row in the contact list. It is a Widget as wide as the screen, and its
 * status, 100 closed or 101 open, chooses its icon from AppUtil.groupIcons. Row height is the
 * taller of the font and the first icon plus 6 pixels, and icon and text are each centred in it.
 * For example, a 13-pixel font and a 16-pixel icon give a height of 22, an icon offset of 3 and a
 * text offset of 4.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GroupItem
                extends Widget
        implements Dimensions
{
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int itemHeight = Math.max(font.getHeight(), AppUtil.groupIcons[0]
                    .getHeight()) + 6;
    private static final int iconOffsetY = (itemHeight - AppUtil.groupIcons[0].getHeight()) / 2;
    private static final int textOffsetY = (itemHeight - font.getHeight()) / 2;
    public int status = 100;
    public String name;
    public Vector members = new Vector(10, 10);

    public GroupItem(String n) {
        super(0, 0, AppUtil.screenWidth, itemHeight);
        this.name = n;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int s)
            throws Exception
    {
        // Only the closed and open values are accepted, which keeps paint's icon index at 0 or 1.
        Assert.check((s == 100) || (s == 101), "Internal error 200402261138");
        this.status = s;
    }

    public final int getKind() {
        // Kind 0 marks a group row; MainScreen treats kind 1 as a contact row.
        return 0;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        int xp = this.x + 2;
        // Status 100 uses icon 0 and 101 uses icon 1.
        int idx = this.status - 100;
        g.drawImage(AppUtil.groupIcons[idx], xp, this.y + iconOffsetY, Graphics.TOP | Graphics.LEFT);
        xp += AppUtil.groupIcons[idx].getWidth() + 2;
        g.setColor(0);
        g.drawString(this.name, xp, this.y + textOffsetY, Graphics.TOP | Graphics.LEFT);
    }
}
