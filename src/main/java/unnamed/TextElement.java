/*
 * A text tool that is moved with the arrows, cycles through four font sizes on key 9, and gets its
 * text from a TextInput dialog when FIRE is pressed in state 0. writeData stores the text and font
 * size. save instead writes the rendered text as a 1-bit bitmap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Default text element 
 */
final public class TextElement extends Element {
	/**
	 * 0 to 3, mapped by fontFor to the default, large, medium and small fonts.
	 */
	private int     fontSize = 0;
	private String  text     = "";
	/**
	 * True only during and after the dialog opened by FIRE; every key press clears it first.
	 */
	private boolean editing  = false;
	
	public TextElement(final int x, final int y, final int color, final int size, final int maxX, final int maxY) throws Exception {
		super(x, y, color, size, "/icons/text.png", maxX, maxY);
	}

	private static Font fontFor(final int size) {
		final Font font;
		switch(size) {
		case 1:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			break;
		case 2:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			break;
		case 3:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			break;
		default:
		case 0:
			font = Font.getDefaultFont();
			break;
		}
		return font;
	}

	public final void drawAt(final Graphics g, final int x, final int y) {
		if(state != 0) {
			g.setFont(fontFor(fontSize));
			g.drawString(text, this.x + x, this.y + y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final int handleKey(int action, int key, boolean repeat) {
		editing = false;
		// Called before the state check, so the repeat count also advances in state 3.
		final int speed = accelerate(repeat);
		if(state == 0 || state == 1 || state == 2) {
			changed = true;
			if(key == Canvas.KEY_NUM9) {
				// Cycles 0, 1, 2, 3, then back to 0, whatever the action.
				fontSize = (fontSize + 1) % 4;
			} else {
				switch(action) {
				case Canvas.UP:
					y = clampY(y - speed);
					break;
				case Canvas.DOWN:
					y = clampY(y + speed);
					break;
				case Canvas.LEFT:
					x = clampX(x - speed);
					break;
				case Canvas.RIGHT:
					x = clampX(x + speed);
					break;
				case Canvas.FIRE:
					if(state == 0) {
						editing = true;
						final TextInput edit = new TextInput();
						boolean show = true;
						try {
							// On an exception, show stays true and the outcome depends on
							// edit.result.
							show = edit.runDialog();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						if(show) {
							final String entered;
							if((entered = edit.result) == null) {
								// A null result leaves the element in state 0; entered text jumps
								// straight to state 2, skipping state 1.
								state = 0;
							} else {
								text = entered;
								state = 2;
							}
						} else {
							// A dismissed dialog returns -1 and leaves the state unchanged.
							return -1;
						}
					} else {
						++state;
					}
					break;
				default:
					changed = false;
					break;
				}
			}
		}
		return state;
	} 
	
	public final boolean isEditing() {
		return editing;
	}
	
	public final int getX() { return x; }
	public final int getY() { return y; }

	public final void writeData(final DataOutputStream dos) throws Exception {
		// 1 is this element's kind code.
		dos.writeInt(1);
		writeBounds(dos);
		dos.writeInt(fontSize);
		dos.writeUTF(text);
	}

	public final void readData(final DataInputStream dis) throws Exception {
		readBounds(dis);
		fontSize = dis.readInt();
		text     = dis.readUTF();
	}

	public final void save(final DataOutputStream dos) throws Exception {	
		dos.writeInt(1);
		writeBounds(dos);
		final Font font = fontFor(fontSize);
		final char[] chars = text.toCharArray();
		final int w0 = font.charsWidth(chars, 0, chars.length);
		// Rounds up to a whole number of bytes, always adding at least 1 pixel: 37 becomes 40, 40
		// becomes 48, and empty text becomes 8.
		final int width = w0 + (8 - w0 % 8);
		final int height = font.getHeight();
		final Image im = Image.createImage(width, height);
		final Graphics g = im.getGraphics();
		g.setColor(0xffffff); g.fillRect(0, 0, width, height);
		g.setColor(0x000000); g.setFont(font);
		g.drawString(text, 0, 0, Graphics.LEFT | Graphics.TOP);
		dos.writeInt(width);
		dos.writeInt(height);
		for(int y = 0; y < height; ++y) {
			final int[] rgbData = new int[width];
			im.getRGB(rgbData, 0, width, 0, y, width, 1);
			// Packs 8 pixels into each byte, leftmost pixel in the top bit. A bit is set where the
			// low colour byte is under 128, which marks the black text on the white background.
			for(int x = 0; x < width; x += 8) {
				int p = 0;
				for(int ix = 0; ix < 8; ++ix) {
					p <<= 1;
					if((rgbData[x + ix] & 0xFF) < 128) {
						++p;
					}
				}
				dos.write(p);
			}
		}
	}
}
