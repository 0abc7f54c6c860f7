/*
 * A Cursor that also keeps where its first cell is drawn: the constructor copies x and y into
 * offsetX and offsetY, and index starts at -1, pointing at no cell.
 */
package game;

/**
 * The grid list under the name the reward pages (InventoryScreen) give it: a Cursor.
 */
public class ItemSlot extends Cursor {

    /** The cell a popup points at. */
    public int index = -1;
    /** Where the grid's first cell is drawn in its window. */
    public int offsetX;
    public int offsetY;

    public ItemSlot(byte orientation, int x, int y, int width, int height, int cell, int rows, int columns) {
        super(orientation, x, y, width, height, cell, rows, columns);
        this.offsetX = x;
        this.offsetY = y;
    }
}
