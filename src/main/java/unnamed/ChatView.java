package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class displays a conversation history
 */
public final class ChatView extends Widget {

	// font used
	public Font font = Font.getDefaultFont();
	// row height
	private final int rowHeight = Math.max(font.getHeight(), AppUtil.emoticons.maxHeight);
	// text padding
	private final int textPadding = (rowHeight - font.getHeight()) / 2;
	// icon padding
	private final int iconPadding = (rowHeight - AppUtil.emoticons.maxHeight) / 2;
	// top row shown
	private int rowTop = 0;
	// is displayed conversation at end
	private boolean atEnd = true;
	// text line buffer
	private Vector lines = new Vector(35);
	// what color new text will be drawn in
	private char colorChar = COLOR_BLACK;
	/**
	 * left and right bound the current word in the text being wrapped. scanWord sets them, and
	 * wrapText moves left past consumed text.
	 */
	private int left = 0;
	private int right = 0;

	// how many text lines to buffer
	private final int KEEPMAX = 35;
	// margin size
	private final int MARGIN = 3;
	// text reserved codes
	public static final char COLOR_BLACK = 0xfffe;
	/**
	 * These two values are stored in line buffers as colour markers. drawGlyph switches colour on
	 * them and gives them no width. Icon codes stop at 0xfffd, so the two never clash.
	 */
	public static final char COLOR_BLUE = 0xffff;

	// constructor
	public ChatView(int x, int y, int width, int height, String text) throws Exception {
		// create widget
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

		// set text
		setMessage(text);
	}

	// clear display
	public final synchronized void clear() {
		rowTop = 0;
		atEnd = true;
		lines = new Vector(KEEPMAX);
	}

	// set text
	public final synchronized void setMessage(String input)
			throws Exception {
		// replace emoticons with their glyph codes
		String text = AppUtil.emoticons.replaceCodes(input);

		// change contents
		wrapText(text);

		// if in endmode, we have changed content, update scroll anyway
		updateScroll();
	}

	// text wrap-around
	private void startNewLine() {
		// start new line, and add current color code to it
		StringBuffer buf = new StringBuffer();
		// Each line begins with the colour in effect, so drawing it on its own restores that
		// colour.
		buf.append(colorChar);
		lines.addElement(buf);

		// At most KEEPMAX (35) lines are kept; the oldest line is dropped first.
		if (lines.size() > KEEPMAX)
			lines.removeElementAt(0);
	}

	/**
	 * Appends text as new lines. It always starts a fresh black line, so each message begins on
	 * its own row.
	 */
	private void wrapText(String text) {
		// current x position on the line, starts at the margin
		int lineX = MARGIN;
		// MARGIN is also the left margin that drawLine starts at, so lineX == MARGIN is the test
		// for an empty line.
		colorChar = COLOR_BLACK;
		startNewLine();

		// parse message
		int type;
		right = 0;
		left = 0;
		while ((type = scanWord(text)) != 2) {
			String newWord = text.substring(left, right);
			if (type == 1) {
				lineX = MARGIN;
				startNewLine();
			}

			// The separating space counts toward the width check, except at the start of a line.
			String tmpword = (lineX == MARGIN) ? newWord :
							 " " + newWord;
			if (fitsOnLine(tmpword, lineX)) {
				lineX = advanceText(tmpword, lineX, (StringBuffer) lines.lastElement());
				left = right;
			}
			else {
				// A word wider than an empty line is split: takeChars fills this line and the rest
				// continues on the next. Otherwise only a new line is started; left stays put, so
				// the same word is tried again there.
				if (lineX == MARGIN) {
					right = takeChars(left, text, (StringBuffer) lines.lastElement());
					lineX = MARGIN;
					startNewLine();
					left = right;
				}
				else {
					lineX = MARGIN;
					startNewLine();
				}
			}
		}
	}

	// find next word; returns 0 = word, 1 = word after a line break, 2 = end of text
	private int scanWord(String bodyText) {
		int endpos = 0;
		int i = this.left;
		try {
			// Reading past the end throws, which is taken as end of text (2). Empty or
			// all-whitespace text therefore returns 2 at once.
			while (bodyText.charAt(i) == ' ' || bodyText.charAt(i) == '\n' || bodyText.charAt(i) == '\t' ||
				   bodyText.charAt(i) == '\r') {
				if (bodyText.charAt(i) == '\n' || bodyText.charAt(i) == '\r')
					endpos = 1;
				++i;
			}
		}
		catch (Exception ex) {
			return 2;
		}

		this.left = i;

		try {
			while (bodyText.charAt(i) != ' ' && bodyText.charAt(i) != '\n' && bodyText.charAt(i) != '\t' &&
				   bodyText.charAt(i) != '\r') {
				++i;
			}
		}
		catch (Exception ex1) {
			// The word runs to the end of the text.
			i = bodyText.length();
		}

		this.right = i;
		return endpos;
	}

	private int advanceText(String text, int lineX, StringBuffer line) {
		int wordlen = lineX;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// With null g and null line this only measures, but colour markers still update
			// colorChar as a side effect.
			wordlen = drawGlyph(c, wordlen, 0, null, false);
			if (line != null)
				line.append(c);
		}
		return wordlen;
	}

	private boolean fitsOnLine(String text, int lineX) {
		return advanceText(text, lineX, null) < width - MARGIN;
	}

	private int takeChars(int left, String text, StringBuffer line) {
		int lenOut = MARGIN;
		int i = left;
		while (i < text.length() && lenOut < width - MARGIN) {
			char c = text.charAt(i);
			int tmp = drawGlyph(c, lenOut, 0, null, false);
			// A character is kept only if it ends before width - MARGIN. The first one that would
			// reach the margin ends the line.
			if (tmp < width - MARGIN && line != null)
				line.append(c);
			if (tmp < width - MARGIN)
				++i;
			lenOut = tmp;
		}
		return i;
	}

	private void drawLine(StringBuffer line, int y, Graphics g) {
		int dx = MARGIN;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			dx = drawGlyph(c, dx, y, g, true);
		}
	}

	/**
	 * Lays characters out right to left from width - MARGIN, so the first character ends up
	 * rightmost.
	 */
	private void drawLineRight(StringBuffer line, int y, Graphics g) {
		int dx = width - MARGIN;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// measured as drawGlyph advances: markers take no width and emoticons their own
			dx -= drawGlyph(c, 0, 0, null, false);
			drawGlyph(c, dx, y, g, true);
		}
	}

	// draw a text character or an emoticon
	private int drawGlyph(char c, int x, int y, Graphics g, boolean draw) {
		// blue color coding
		if (c == COLOR_BLUE) {
			colorChar = COLOR_BLUE;
			if (g != null)
				g.setColor(0xff);
			return x;
		}

		// black color coding
		if (c == COLOR_BLACK) {
			colorChar = COLOR_BLACK;
			if (g != null)
				g.setColor(0);
			return x;
		}

		int lenOut = x;
		// print emoticons as their glyphs
		if (c <= 0xfffd && c >= (char) (-3 - AppUtil.emoticons.getImageCount())) {
			// Icon codes count down from 0xfffd. For example 0xfffd gives icon 0 and 0xfffc gives
			// icon 1, because -(c+1)-2 wraps into the char range.
			lenOut += AppUtil.emoticons.drawEmoticon((char) (-(c + 1) - 2), g, lenOut, y + iconPadding, draw);
		}
		else {
			// normal text character
			// draw vertically centered
			if (draw) {
				g.drawChar(c, x, y + textPadding, Graphics.LEFT | Graphics.TOP);
			}

			// return increased position
			lenOut += font.charWidth(c);
		}
		return lenOut;
	}

	// update scroll position into end
	private synchronized void updateScroll() {
		// Rows start at y = 2, so (height-2)/rowHeight rows are visible. For example, height 162
		// and rowHeight 16 give 10 rows; with 35 lines, rowTop becomes 25.
		if (this.atEnd) {
			// check if we have too many rows hidden
			rowTop = lines.size() - (height - 2) / rowHeight;
			if (rowTop < 0)
				rowTop = 0;
		}
	}

	// scroll to end
	public final synchronized void scrollToEnd() {
		// enable endmode
		atEnd = true;
		updateScroll();
	}

	// scroll to 1 row up in history
	public final synchronized void scrollUp() {
		// disable endmode
		atEnd = false;
		// Scrolling up leaves end mode until scrollToEnd is called. Scrolling down always jumps
		// straight to the end.
		rowTop--;
		if (rowTop < 0)
			rowTop = 0;
	}

	// Widget
	public final synchronized void paint(Graphics g) {
		super.paint(g);

		// draw background
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// set drawing font
		g.setFont(font);

		// keep in Y
		int y = 2;
		int row = rowTop;
		g.setColor(0);

		// draw text rows
		while (y < height && row < lines.size()) {
			if (AppUtil.rightToLeft)
				drawLineRight((StringBuffer) lines.elementAt(row), y, g);
			else
				drawLine((StringBuffer) lines.elementAt(row), y, g);
			y += rowHeight;
			row++;
		}
	}
}
