package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Panel with items in horizontal/vertical list. */
public final class ListPanel extends Widget {
	private int selected = 0;
	private int firstVisible = 0;
	private Vector items = new Vector(10,10);
	private int viewLength = 0;
	private boolean vertical = true;
	private int spacing = 0;
	/**
	 * Room reserved at each end for the page arrows; it is set to 10 when items overflow the view
	 * and 0 otherwise.
	 */
	private int margin = 10;

	/** Constructs panel with the given orientation and view length. */
	public ListPanel(boolean vert, int len) {
		this.vertical = vert;
        this.viewLength = len;
		width = computeWidth();
    	height = computeHeight();
	}

	/** Sums (vertical list) or maxes (horizontal list) items widths,
	 * then takes view width into account. */
	public final int computeWidth() {
		// For a vertical list the widths are summed, so the list runs along the x axis.
		width = vertical ? sumItemSizes() : maxItemSize();
		return width;
	}

	/** Maxes (vertical list) or sums (horizontal list) items heights,
	 * then takes view height into account. */
	public final int computeHeight() {
		height = !vertical ? sumItemSizes() : maxItemSize();
		return height;
	}

	/**
	 * Total length along the list axis, capped at viewLength. Side effect: sets margin to 10 on
	 * overflow and to 0 otherwise.
	 */
	private int sumItemSizes() {
        int s = 0;
        for (int i = 0; i < items.size(); i++) {
            s += getItemSize(i) + spacing;
        }
        // With no items this yields -spacing, which is 0 while spacing stays 0.
        s -= spacing;
        if (s > viewLength) {
            margin = 10;
            s = viewLength;
        } else {
            margin = 0;
        }
        return s;
    }
    
    private int maxItemSize() {
        int res = 0;
        for (int i = 0; i < items.size(); i++) {
            if (getCrossItemSize(i) > res) {
                res = getCrossItemSize(i);
            }
        }
        return res;
    }
    
    private int getItemSize(int index) {
        return vertical ? 
                ((Widget)items.elementAt(index)).getWidth() : 
                ((Widget)items.elementAt(index)).getHeight();
    }
    
    private int getCrossItemSize(int index) {
        return !vertical ? 
                ((Widget)items.elementAt(index)).getWidth() : 
                ((Widget)items.elementAt(index)).getHeight();
    }

	public final void addItem(Widget item) {
		items.addElement(item);
		width = computeWidth();
		height = computeHeight();
	}

    public final void insertItem(final Widget item) {
        // Inserts after the selected item; on an empty list that is index 1, which is out of
        // range.
        items.insertElementAt(item, selected + 1);
        width = computeWidth();
        height = computeHeight();
    }

    public final Widget getSelected() {
        Widget result;
        if (items.size() > 0) {
            result = (Widget) items.elementAt(selected);
        } else {
            result = null;
        }
        return result;
    }

	public final void removeSelected() {
        if (items.size() == 0) {
            return;
        }
        items.removeElementAt(selected);
        // After removal the previous item is selected, or index 0 if the first item was removed.
        selected--;
        if (selected < 0) {
            selected = 0;
        }
        width = computeWidth();
        height = computeHeight();
        // Once everything fits, the view is scrolled back to the start.
        if (margin == 0) {
            firstVisible = 0;
        }
    }

	/** Increments current, if possible, then adjusts 
	 * starting position of the view. */
	public final boolean selectNext() {
		if (selected < items.size() - 1) {
		    selected++;
		    // Scrolls forward one item at a time until the selection and the items before it from
		    // firstVisible fit.
		    while (!fitsInView()) {
		    	firstVisible++;
		    }
    		return true;
    	} else {
    		return false;
    	}
	}
	
	/** Decrements current, if possible, then adjusts starting position 
	 * of the view. */
	public final boolean selectPrevious() {
		if (selected > 0) {
		    selected--;
	    	while (!fitsInView()) {
	    		firstVisible--;
	    	}
        	return true;
		} else {
			return false;
		}
	}

    private boolean fitsInView() {
        if (selected < firstVisible) {
            return false;
        }
        // Example: margin 10, two items of 30 and spacing 0 need 80, which must be at most
        // viewLength.
        int s = 2 * margin;
        for (int index = firstVisible; index <= selected; index++) {
            s += getItemSize(index) + spacing;
        }
        s -= spacing;
        return s <= viewLength;
    }

    /** Paints items, and indicates whether there's more 
     * pages available <em>before</em> first visible item
     * or <em>after</em> last visible item. */
    public final void paintItems(Graphics graphics) {
        paintBackground(graphics);
        // default clip
        if (vertical) {
            graphics.setClip(x + margin, y, width - 2 * margin, height);
        } else {
            graphics.setClip(x, y + margin, width, height - 2 * margin);
        }
        int offset = margin;
        int index = firstVisible;
        // Stops at the end of the view or of the items; the last painted item may reach past the
        // clip.
        while (offset < viewLength - margin && index < items.size()) {
            Widget item = (Widget) items.elementAt(index);
            if (vertical) {
                item.setPosition(x + offset, y);
            } else {
                item.setPosition(x, y + offset);
            }
            item.setFocused(index == selected);
            item.paint(graphics);
            int itemSize = this.getItemSize(index);
			offset += itemSize + this.spacing;
			index++;
		}

		// draw frame to prevent overflow
		paintFrame(graphics);

		// show indicator for previous page
		if (firstVisible != 0) {
			if (vertical) {
				drawSideArrow(0, x + 8, x + 1, graphics);
			} else {
				drawUpDownArrow(0, y + 8, y + 1, graphics);
			}
		}

        // indicate possible following content after last visible item.
        // arrow not needed if all items are visible in view.
		if (index == items.size() && offset - spacing > viewLength - margin
			|| index < items.size()) {
            if (vertical) {
                drawSideArrow(0, x + width - 8, x + width - 1, graphics);
            } else {
                drawUpDownArrow(0, y + height - 8, y + height - 1, graphics);
            }
        }
    }

	/** Draws arrow, that consists of 3 lines, at the vertical 
	 * centre of the panel. 
	 * @param xmax Position of outer web of the arrow.
	 * @param xmin Position of inner web of the arrow.
	 */
    private void drawSideArrow(final int colour, final int xmax, 
                final int xmin, final Graphics graphics) {
        // Arrow tip at xmin, base of height 2 * size at xmax, centred vertically.
        int yc = y + height / 2;
        int size = 5;
        graphics.setColor(colour);
        graphics.drawLine(xmin, yc, xmax, yc - size);
        graphics.drawLine(xmin, yc, xmax, yc + size);
        graphics.drawLine(xmax, yc + size, xmax, yc - size);
    }
    
    /** Draws up/down arrow at given position. */
    private void drawUpDownArrow(final int colour, final int ymin, 
    		final int ymax, final Graphics graphics) {
        int xc = x + width / 2;
        int size = 5;
        graphics.setColor(colour);
        graphics.drawLine(xc, ymax, xc - size, ymin);
        graphics.drawLine(xc, ymax, xc + size, ymin);
        graphics.drawLine(xc + size, ymin, xc - size, ymin);
    }
}
