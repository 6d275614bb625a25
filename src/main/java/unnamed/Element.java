/*
 * Holds the position, colour, pen size and clamp limits that every drawing tool shares, and loads
 * the tool's icon image on construction. Subclasses supply key handling, drawing at one offset,
 * and serialization. draw builds a thick stroke by calling drawAt once for each offset in a
 * size-by-size square. accelerate turns held keys into larger steps, and clampX and clampY keep
 * coordinates on the canvas.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for drawable elements
 */
abstract public class Element {
	public Image    image;
	public int      x, y, color, size;
	public int      maxX, maxY;
	/**
	 * Counts consecutive repeated steps; it resets to 0 on any non-repeated key.
	 */
	private int     stepCount;
	// pairs of (step count threshold, speed)
    private int[]   speedTable   = { 0, 4, 3, 8, 12, 16 };
	public int      state;
	public boolean  changed      = false; 
	
	public Element(final int x, final int y, final int color, final int size, final String file, final int maxX, final int maxY) throws Exception {
		this.x = x;
		this.y = y;
		this.color = color;
		this.size = size;
		this.maxX = maxX;
		this.maxY = maxY;
		state = 0;
		image = Image.createImage(file); 
	}

	/**
	 * Reports a change flagged by a subclass and clears the flag, so each change is reported only
	 * once.
	 */
	public final boolean consumeChanged() {
		final boolean changed = this.changed;
		this.changed = false;
		return changed;
	}

	abstract public int handleKey(int action, int key, boolean repeat);
	
	public boolean isEditing() {
		return false;
	}
	
	abstract public void drawAt(Graphics g, int x, int y);

	/**
	 * With size 3 the offsets run from -1 to 1, giving 9 calls; with size 4 they run from -2 to 1;
	 * with size 0 nothing is drawn.
	 */
	public void draw(final Graphics g) {
		g.setColor(color);
		for(int xx = -size / 2, xEnd = xx + size; xx < xEnd; ++xx) {
			for(int yy = -size / 2, yEnd = yy + size; yy < yEnd; ++yy) {
				drawAt(g, xx, yy);
			}
		}
	}
	
	/**
	 * Every table threshold the count exceeds overwrites speed, so the first repeat already gives
	 * 4: counts 1 to 3 give 4, 4 to 12 give 8, 13 and above give 16.
	 */
	public final int accelerate(final boolean fast) {
		if(fast) {
			++stepCount;
			int speed = 1;
			for(int ix = 0; ix < speedTable.length; ix += 2) {
				if(stepCount > speedTable[ix]) {
					speed = speedTable[ix + 1];
				}
			}
			return speed;
		} else {
			stepCount = 0;
			return 1;
		}
	}

	/**
	 * Limits a coordinate to 0..maxX-1, so a step of 16 left from x 5 stops at 0.
	 */
	public final int clampX(int x) {
		if(x < 0) {
			x = 0;
		}
		if(x >= maxX) {
			x = maxX - 1;
		}
		return x;
	}

	public final int clampY(int y) {
		if(y < 0) {
			y = 0;
		}
		if(y >= maxY) {
			y = maxY - 1;
		}
		return y;
	} 

	/**
	 * The field order here must match readBounds: size, color, x, y.
	 */
	public final void writeBounds(final DataOutputStream dos) throws Exception {
		dos.writeInt(size);
		dos.writeInt(color);
		dos.writeInt(x);
		dos.writeInt(y);
	}

	public final void readBounds(final DataInputStream dis) throws Exception {
		// State 3 is past the range that the handleKey methods act on, so a loaded element no
		// longer responds to keys.
		state = 3;
		size = dis.readInt();
		color = dis.readInt();
		x = dis.readInt();
		y = dis.readInt();
	}

	abstract public void writeData(DataOutputStream dos) throws Exception;

	abstract public void readData(DataInputStream dis) throws Exception;	

	public void save(final DataOutputStream dos) throws Exception {
		writeData(dos);
	}
	
	public final void setStyle(final int color, final int size) {
		this.color = color;
		this.size = size;
	}
	
	abstract public int getX();
	abstract public int getY();
}
