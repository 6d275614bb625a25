/*
 * Shows the emoticons in a scrollable grid, and waitForSelection blocks until one is picked or the
 * picker is left. Key events only store the last key in keyPressed. The waiting loop takes the
 * latest command from AppUtil.controller and the stored key, moves the cursor, and shifts firstRow
 * so the cursor stays within the visible rows before repainting. paint draws the cells from
 * firstRow down, with a black box behind the cursor cell.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A simple grid-based browser, used for the list of emoticons
 */
public final class GridCanvas extends Canvas {
	/**
	 * Index of the top visible row; it changes by one whenever the cursor leaves the visible band.
	 */
	private int      firstRow = 0;
	private int      cursorCol = 0, cursorRow = 0;
	private int      columns, rowCount, visibleRows;
	private int      cellWidth, cellHeight;
	private static final Command selectCommand = new Command("Select", Command.OK, 1);
	private static final Command exitCommand   = new Command("Exit",   Command.EXIT, 2); 
	/**
	 * Written on the UI thread and read by the waiting loop; 9999 means no key is pending.
	 */
	private volatile int keyPressed = -1;

	public GridCanvas() {
		cellHeight = AppUtil.emoticons.maxHeight + 2;
		cellWidth  = AppUtil.emoticons.maxWidth  + 2;
		// Example: a screen width of 176 and emoticons up to 20 wide give a cell width of 22 and
		// 174 / 22 = 7 columns.
		columns    = (AppUtil.screenWidth  - 2) / cellWidth;
		visibleRows = (AppUtil.screenHeight - 2) / cellHeight;
		// Rounds up, so 30 emoticons in 7 columns make 5 rows, and the last row holds only 2
		// cells.
		rowCount   = (AppUtil.emoticons.getCount() + columns - 1) / columns;
		super.setCommandListener(AppUtil.controller);
		super.addCommand(selectCommand);
		super.addCommand(GridCanvas.exitCommand);
	}
	
	public final String waitForSelection() throws Exception {
		for(;;) {
			final Command cmd = AppUtil.controller.takeCommand();
			final int action = takeAction();
			// Leaving the picker returns null, and so does a session status of 0.
			if(cmd == GridCanvas.exitCommand || AppUtil.session.status == 0) {
				return null;
			}
			if(cmd == selectCommand || action == FIRE) {
				// The cursor's row-major index selects the emoticon code.
				return AppUtil.emoticons.getCode(columns * cursorRow + cursorCol);
			}
			switch(action) {
			case UP:
				if(cursorRow > 0) {
					--cursorRow;
					if(cursorRow < firstRow) {
						--firstRow;
					}
					repaint();
				}
				break;
			case DOWN:
				// Moving down is refused when the cell below lies past the last emoticon in a
				// partly filled final row.
				if(cursorRow < rowCount - 1 && isValidCell(cursorCol, cursorRow + 1)) {
					++cursorRow;
					if(cursorRow > firstRow + visibleRows - 1) {
						++firstRow;
					}
					repaint();	
				}
				break;
			case LEFT:
				if(cursorCol > 0) {
					--cursorCol;
					repaint();
				}
				break;
			case RIGHT:
				if(cursorCol < columns - 1 && isValidCell(cursorCol + 1, cursorRow)) {
					++cursorCol;
					repaint();
				}
				break;
			}
			AppUtil.messenger.poll();
			AppUtil.messenger.sync();
			AppUtil.messenger.process();

			// The loop runs about five times a second, so only the latest key in each interval is
			// acted on.
			Thread.sleep(200L);
		}
	}
	private boolean isValidCell(final int col, final int row) {
		if(row * columns + col < AppUtil.emoticons.getCount()) {
			return true;
		}
		return false;
	}

	public final void keyPressed(final int key) {
		keyPressed = key;
	}
	public final void keyRepeated(final int key) {
		keyPressed = key;
	}
	/**
	 * Any exception from getGameAction gives 0, which matches no direction.
	 */
	private int toGameAction(final int key) {
		int action = 0;
		try {
			action = super.getGameAction(key);
		} catch(Exception ex) {
		}
		return action;
	}
	private int takeAction() {
		// With no pending key, 9999 is returned, which matches no direction or FIRE, so the loop
		// only polls.
		if(keyPressed == 9999) {
			return 9999;
		} else {
			final int action = toGameAction(keyPressed);
			keyPressed = 9999;
			return action;
		}
	}
	public final void paint(final Graphics g) {
		int col = 0, row = 0;
		int index = columns * firstRow;
		g.setColor(0xffffff);
		g.fillRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
		g.setColor(0x000000);
		// The box is 2 pixels larger than the cell, framing the icon that is drawn 2 pixels in.
		g.fillRect(cursorCol * cellWidth, (cursorRow - firstRow) * cellHeight, cellWidth + 2, cellHeight + 2);

		while(index < AppUtil.emoticons.getCount() && row < visibleRows) {
			AppUtil.emoticons.paintEmoticon(index, g, 2 + col * cellWidth, 2 + row * cellHeight);
			++index;
			++col;
			
			if(col >= columns) {
				col = 0;
				++row;
			}
		}
	}
}
