/*
 * Draws the outline of the rectangle spanned by the start and end points, once the shape has left
 * state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RectShape extends Shape {
	public RectShape(final int x, final int y, final int color, final int size, final int maxX, final int maxY) throws Exception {
		super(3, "/icons/rect.png", x, y, color, size, maxX, maxY);
	}
	
	public final void drawAt(final Graphics g, final int x, final int y) {
		if(state != 0) {
			// Normalised with min and abs, so the end point may sit on any side of the start.
			g.drawRect(Math.min(this.x, endX) + x, Math.min(this.y, endY) + y, Math.abs(this.x - endX), Math.abs(this.y - endY));
		}
	} 		
}
