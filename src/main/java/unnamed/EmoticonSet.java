package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Set of emoticons, by loading emoticon set from textfile in 
 * the emoticons directory. Also provides function to 
 * replace smilie codes with emoticon codes.  */
public final class EmoticonSet {

	/** E.g. ":)". */
	private Vector shortcuts = new Vector(5,5);
	/** Images of smilies. */
	private Vector images = new Vector(5,5);
	/** Labels for images in popup list. */
	private Vector labels = new Vector(5,5);
	/**
	 * Shortcut of the first image in each run of equal image names, aligned by index with labels
	 * and uniqueImages.
	 */
	private Vector codes = new Vector(5,5);
	/** Images to show in popup list. Without duplicates by codes. */
	private Vector uniqueImages = new Vector(5,5);
	public int maxHeight = 0, maxWidth = 0;

	/** Reads emoticons from the text file, loads the actual emoticon images, 
	 * and builds the list of unique emoticons for the popup list. */
	public EmoticonSet() throws Exception {
		InputStreamReader reader = null;
		try {
			final String fname = "/emoticons/emoticon.properties";
			InputStream in = getClass().getResourceAsStream(fname);
			reader = new InputStreamReader(in);
			StringBuffer sb = new StringBuffer();
			// define line-by-line..., avoid duplicate unique images
			String previousImageName = null;
			while (true) {
				int c = reader.read();
				// End of stream ends a last line that has no line break, then the loop.
				if (c == -1 && sb.length() <= 0)
					break;
				else if (c == -1 || c == '\n' || c == '\r') {
					// A CR LF pair leaves an empty buffer at the second character, which is
					// skipped here.
					if (sb.length() <= 0) {
						continue;
					}
					if (sb.length() > 0) {
						String line = sb.toString();
						int spacePos = line.indexOf(' ');
						// Lines without a space are dropped without adding to any list.
						if (spacePos != -1) {
							String shortcut = line.substring(0, spacePos);
							shortcuts.addElement(shortcut);
							String imgName = line
									.substring(spacePos + 1, line.length());
							String imgFile = "/emoticons/" + imgName + ".png";
							// loads emoticon image
							Image e = Image.createImage(imgFile);
							images.addElement(e);
							maxHeight = Math.max(maxHeight, e.getHeight());
							maxWidth = Math.max(maxWidth, e.getWidth());
							// build popup list array
							if (!imgFile.equals(previousImageName)) {
								uniqueImages.addElement(e);
								labels.addElement(imgName.replace('_', ' '));
								codes.addElement(shortcut);
							}
							previousImageName = imgFile;
						}
					}
					sb.setLength(0);
				} else {
					sb.append((char) c);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (reader != null)
				try { reader.close(); } catch (Exception e2) { }
			// Turns any load failure into an Exception carrying this message.
			Assert.check(false, "Unable to load emoticons");
		}
	}

	/** 
     * Replaces ascii smiley shortcuts (e.g. ":)") with single-
     * character emoticon codes, for efficient storing & transmission.
     */
	public final String replaceCodes(String text) throws Exception {
		String r = text;
		for (int i = 0; i < shortcuts.size(); i++) {
			String shortcut = (String) shortcuts.elementAt(i);
			// Loops until no occurrence is left, since each pass replaces only the first one.
			while (true) {
				int pos = r.indexOf(shortcut);
				if (pos == -1) {
					break;
				}
				// Shortcut i maps to char 0xFFFF - (i + 2), e.g. i = 0 gives 0xFFFD and i = 1
				// gives 0xFFFC; the index of the shortcut in the shortcuts list is encoded from
				// the top of the char range downward.
				char code = (char) (-i - 2 - 1);
				r = replaceRange(r, pos, shortcut.length(), code);
			}
		}
		return r;
	}

	/** Replaces the given segment (range) in the given text with the given 
     * replacement code. */
	private static String replaceRange(final String text, final int pos,
			final int len, final char code) throws Exception {
		Assert.check(code <= 0xffff, "internal error 200504231025");
		// Replaces len characters at pos with the single code character, so the text gets shorter
		// by len - 1.
		return text.substring(0, pos) + code + text.substring(pos + len, text.length());
	}

	/**
     * Draws an emoticon at the given position, 
     * and returns the width of the emoticon. 
     */
	public final int drawEmoticon(int index, Graphics g, int x, int y,
			boolean paint) {
		// Index into the full image list, duplicates included, unlike paintEmoticon.
		Image e = (Image) images.elementAt(index);
		if (paint) {
			g.drawImage(e, x, y, Graphics.TOP | Graphics.LEFT);
		}
		return e.getWidth();
	}

	/**  Draws emoticon given unique-index. */
	public final void paintEmoticon(int index, Graphics graphics, int x, int y) {
		Image e = (Image) uniqueImages.elementAt(index);
		graphics.drawImage(e, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the shortcut for the emoticon at the given index --
	 * without duplicates.
	 */
	public final String getCode(final int index) {
		return (String) codes.elementAt(index);
	}

	/** Returns the number of unique emoticons in this set --
     * no duplicates. */
	public final int getCount() {
		return uniqueImages.size();
	}
    /** Returns total number of images in emoticon set --
     * including duplicates. */
	public final int getImageCount() {
		return images.size();
	}
}
