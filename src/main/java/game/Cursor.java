/*
 * A scrolling grid of square cells built on ScrollBar. A press records the cell under the pointer.
 * On release, the cell is picked only when the page has not changed since the press and the
 * pointer is still over the same cell; scrolling clears the pick instead.
 */
package game;

/**
 * A scrolled grid of equal square cells (callers also call it ItemSlot): rows of columns cells,
 * itemSize pixels each, scrolling by whole rows (or by columns when horizontal). A tap on a cell
 * leaves its index, row * columns + column, in hoveredIndex.
 */
public class Cursor extends ScrollBar {

    public int rows;
    public int columns;
    /** Second names of columns (set with it). */
    public int cols;
    public int columnCount;

    public Cursor(byte orientation, int x, int y, int width, int height, int cell, int rows, int columns) {
        // The scrolled unit count is rows when vertical (orientation 1) and columns otherwise.
        super(orientation, x, y, width, height, cell, orientation == 1 ? rows : columns);
        this.rows = rows;
        // columns, cols and columnCount start equal, but each is its own field and can drift apart
        // if one alone is changed later.
        this.columns = this.cols = this.columnCount = columns;
    }

    /** The cell under the point of the grid's box, or -1 outside the cells. */
    public final int cellAt(int boxX, int boxY) {
        // A cell size of zero would divide by zero below, so every point is treated as outside the
        // cells.
        if (itemSize == 0) {
            return -1;
        }
        // The scroll offset is added only along the scrolling axis. For example, with itemSize 20,
        // offset 30 and boxY 15 vertically, the row is 45/20 = 2; with boxX 25 the column is 1,
        // and with 4 columns the cell is 9.
        int row = orientation == 1 ? (offset + boxY) / itemSize : boxY / itemSize;
        int column = orientation == 1 ? boxX / itemSize : (offset + boxX) / itemSize;
        // Negative coordinates are checked on their own, because integer division rounds -5/20 to
        // 0 and would otherwise land in cell 0.
        if (boxX < 0 || boxY < 0 || row >= rows || column >= columns) {
            return -1;
        }
        return row * columns + column;
    }

    @Override
    public void onPress(int boxX, int boxY) {
        super.onPress(boxX, boxY);
        // The pressed cell is kept to be compared on release; -1 means the press began outside the
        // cells.
        hitIndex = cellAt(boxX, boxY);
        pressedIndex = pointerId = hitIndex;
    }

    /** A tap (no scrolling since the press) that ends on the pressed cell picks it. */
    @Override
    public void onRelease(int boxX, int boxY) {
        clampPage();
        // A page change between press and release means the gesture scrolled, so nothing is
        // picked.
        if (lastPage != page) {
            hoveredIndex = -1;
        } else if (hitIndex >= 0 && hitIndex == cellAt(boxX, boxY)) {
            hoveredIndex = hitIndex;
        }
        if (hoveredIndex >= 0) {
            // The click plays whenever hoveredIndex holds a cell after the release.
            SoundManager.instance().playClick();
        }
    }
}
