package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A bare canvas, built only to read the screen size from. */
public final class ScreenProbe extends Canvas {
	/**
	 * Nothing is drawn; the canvas exists for its width and height.
	 */
	protected void paint(Graphics g) {
	}
}
