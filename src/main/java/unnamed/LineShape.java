/*
 * Draws a straight segment from the start point to the end point, shifted by the stroke offset,
 * once the shape has left state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineShape extends Shape {
	public LineShape(final int x, final int y, final int color, final int size, final int maxX, final int maxY) throws Exception {
		super(0, "/icons/line.png", x, y, color, size, maxX, maxY);
	}
	
	public final void drawAt(final Graphics g, final int x, final int y) {
		if(state != 0) {
			g.drawLine(this.x + x, this.y + y, endX + x, endY + y);
		}
	}
}
