/*
 * Draws the outline of an ellipse that fits the box spanned by the start and end points, once the
 * shape has left state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CircleShape extends Shape {
	public CircleShape(final int x, final int y, final int color, final int size, final int maxX, final int maxY) throws Exception {
		super(2, "/icons/circle.png", x, y, color, size, maxX, maxY);
	}

	public final void drawAt(final Graphics g, final int x, final int y) {
		if(state != 0) {
			// min and abs normalise the box, so an end point left of or above the start still
			// gives a positive width and height.
			g.drawArc(Math.min(this.x, endX) + x, Math.min(this.y, endY) + y, Math.abs(this.x - endX), Math.abs(this.y - endY), 0, 360);
		}
	} 	
}
