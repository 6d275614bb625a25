package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Filled rectangle shape.
 */
public final class FillRectTool extends Shape {

	/** Constructs rectangle. */
	public FillRectTool(final int x, final int y, final int color,
			final int size, final int maxX, final int maxY)
			throws Exception {
		// 5 is the type id handed to the Shape base class.
		super(5, "/icons/fillrect.png", x, y,
				color, size, maxX, maxY);
	}

	/** Displays rectangle. */
	public final void draw(final Graphics graphics) {
		graphics.setColor(color);
		drawAt(graphics, 0, 0);
	}

	public final void drawAt(final Graphics graphics, final int dx,
			final int dy) {
		// Nothing is drawn while state is 0.
		if (state != 0)  {
			// Normalises the corners, so dragging in any direction gives a positive width and
			// height.
			graphics.fillRect(Math.min(x, endX) + dx, Math.min(y, endY)
					+ dy, Math.abs(x - endX), Math.abs(y - endY));
		}
	}
}
