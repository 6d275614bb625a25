/*
 * A full-width list row that shows a status icon picked by state, followed by the display text.
 * The row height fits the taller of the small system font and the first online icon, plus 4
 * pixels. setValue replaces both the stored value and the text shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A simple UI row object, with a textual label, and an index showing its status
 */
public final class OptionItem extends Widget implements Dimensions {
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Example: a 14-pixel font and a 12-pixel icon give a row height of 18, an icon offset of 3
	 * and a text offset of 2, so both sit centred.
	 */
	private static final int rowHeight = Math.max(font.getHeight(), AppUtil.onlineIcons[0].getHeight()) + 4;
	private static final int iconOffset = (rowHeight - AppUtil.onlineIcons[0].getHeight()) / 2;
	private static final int textOffset = (rowHeight - font.getHeight()) / 2;
	public String  label, displayText, value;
	/**
	 * state indexes AppUtil.onlineIcons and is returned by getStatus.
	 */
	public int     state = 2; 

	public OptionItem(final String label, final String value) {
		super(0, 0, AppUtil.screenWidth, rowHeight);
		this.label = label;
		this.value = value;
		this.displayText = value;
	}

	/**
	 * Resets displayText to the new value along with value itself.
	 */
	public final synchronized void setValue(final String value) {
		this.value = value;
		this.displayText = value;
	}	
	public final synchronized int getStatus() {
		return state;
	}
	public final int getKind() {
		return 1;
	}
	
	public final void paint(final Graphics g) {
		super.paint(g);
		// The icon is indented by the first group icon's width plus 2, and the text follows 2
		// pixels after the icon.
		int iconX = AppUtil.groupIcons[0].getWidth() + 2;
		// state must be a valid index into onlineIcons, or this throws.
		g.drawImage(AppUtil.onlineIcons[state], iconX, y + iconOffset, Graphics.TOP | Graphics.LEFT);
		iconX += (AppUtil.onlineIcons[state].getWidth() + 2);
		
		g.setColor(0);
		g.drawString(displayText, iconX, y + textOffset, Graphics.LEFT | Graphics.TOP);
	}
}
