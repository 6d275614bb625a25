/*
 * Maps a numeric tool code to a new drawing element, passing width and height on as the element's
 * maxX and maxY clamp limits.
 */
package unnamed;

/**
 * Construct the various draw tools that are supported
 */
public final class ElementFactory {
	public static Element create(final int code, final int x, final int y, final int color, final int size, final int width, final int height) throws Exception {
		Element element = null;
		// Codes 0 to 3 match the kind values that LineShape, TextElement, CircleShape and
		// RectShape write first in writeData. If Assert.check returns on an unknown code, null is
		// returned.
		switch(code) {
		case 0:
			element = new LineShape(x, y, color, size, width, height);
			break;
		case 1:
			element = new TextElement(x, y, color, size, width, height);
			break;
		case 2:
			element = new CircleShape(x, y, color, size, width, height);
			break;
		case 3:
			element = new RectShape(x, y, color, size, width, height);
			break;
		case 4:
			element = new FilledCircle(x, y, color, size, width, height);
			break;
		case 5:
			element = new FillRectTool(x, y, color, size, width, height);
			break;
		default:
			Assert.check(false, "unknown object code");
		}
		return element;
	}
}
