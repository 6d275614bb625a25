/*
 * Draws a filled ellipse in the box between the start point (x, y) and the end point (endX, endY),
 * passing type 4 and its toolbar icon to Shape.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// a filled circle.
public final class FilledCircle extends Shape {
	public FilledCircle(
		int x, int y, int color, int size, 
		int maxX, int maxY) throws Exception {		
			
		super(4, "/icons/fillcircle.png", 
			x, y, color, size, maxX, maxY);
	}
	
	public final void draw(Graphics g) {
		g.setColor(color);
		drawAt(g, 0, 0);
	}
	
	public final void drawAt(Graphics g, int dx, int dy) {
		// Nothing is drawn while state is 0.
		if (state != 0) {
			// min and abs keep the box positive when dragged up or left: x=30, endX=10 gives left
			// 10 and width 20.
			g.fillArc(
				Math.min(x, endX) + dx, Math.min(y, endY) + dy,
				Math.abs(x - endX), Math.abs(y - endY), 0, 360);
		}
	}
	
}
