/*
 * Drives two-point tools through a key-controlled state machine. In state 0 arrows move the start
 * point and the end point follows it. In state 1 only the end point moves. In state 2 both points
 * move together, keeping their offset. FIRE advances the state, and from state 3 on keys are
 * ignored. getX and getY report whichever point is currently being moved.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

/**
 * Base class for drawing shapes
 */
abstract public class Shape extends Element {
	public int  endX, endY;
	/**
	 * Written first by writeData, so the element's type comes before its bounds in the stream.
	 */
	private int kind;

	public Shape(final int kind, final String file, final int x, final int y, final int color, final int size, final int maxX, final int maxY) throws Exception {
		super(x, y, color, size, file, maxX, maxY);
		this.endX = x;
		this.endY = y;
		this.kind = kind;
	}

	public final int handleKey(int action, int key, boolean repeat) {
		if(state == 0 || state == 1 || state == 2) {
			final int speed = accelerate(repeat);
			// State 0 works on the start point; later states work on the end point.
			int tempX      = (state == 0 ? x : endX);
			int tempY      = (state == 0 ? y : endY);

			changed   = true;
			switch(action) {
			case Canvas.UP:
				tempY = clampY(tempY - speed);
				break;
			case Canvas.DOWN:
				tempY = clampY(tempY + speed);
				break;
			case Canvas.LEFT:
				tempX = clampX(tempX - speed);
				break;
			case Canvas.RIGHT:
				tempX = clampX(tempX + speed);
				break;
			case Canvas.FIRE:
				// The state rises before the write-back below, which then stores the unchanged
				// coordinates, so FIRE never moves a point.
				++state;
				break;
			default:
				changed = false;
				break;
			}
			if(state == 0) {
				x      = tempX;
				y      = tempY;
				endX = x;
				endY = y;
			} 
			else if(state == 2) {
				// Example: start x 10 and end x 30 with a step of 1 to the right give dx -20, end
				// x 31 and start x 11.
				final int dx = x - endX;
				final int dy = y - endY;
				endX = tempX;
				endY = tempY;
				x      = endX + dx;
				y      = endY + dy; 
			} 
			else {
				endX = tempX;
				endY = tempY;
			}
		}
		return state;
	}
	
	public final int getX() { return (state == 0 ? x : endX); }
	public final int getY() { return (state == 0 ? y : endY); }

	public final void writeData(final DataOutputStream dos) throws Exception {
		dos.writeInt(kind);
		writeBounds(dos);
		dos.writeInt(endX);
		dos.writeInt(endY);
	}

	/**
	 * Reads everything writeData writes except the leading kind, which must already have been
	 * read.
	 */
	public final void readData(final DataInputStream dis) throws Exception {
		readBounds(dis);
		endX = dis.readInt();
		endY = dis.readInt();
	}
}
