/*
 * Base for text-list windows. Subclasses hand a Vector of strings to setRows, which sets the
 * scroll list's count and returns to the top. paint draws only the rows the list reports as
 * visible, each at its index times ROW. A tap on the list's region goes first to the parent's
 * handling, then to onRow with the hovered row index.
 */
package game;

import java.util.Vector;

/**
 * A window of the world with its title as its one tab, rows of text in a scrolled list and the
 * close mark. The windows that show what the server or the world hands them are this with their
 * own rows; a tapped row goes to onRow.
 */
public class RowsScreen extends Panel {

    /** The height of one row. */
    public static final int ROW = 16;
    /** The id of the list's click region. */
    private static final int LIST = 1000;

    /** The rows shown, as String. */
    public Vector rows = new Vector();
    protected final ScrollBar list;

    public RowsScreen(Base game, String title, int width, int height) {
        super(game, 2, title);
        setSize(width, height);
        // The list sits under the header with no items until setRows gives it a count.
        list = new ScrollBar((byte) 1, 8, getHeaderHeight() + 4, width - 24, height - getHeaderHeight() - 12, ROW, 0);
    }

    /** Reads the rows a server window sends: short n, then n strings. */
    public static Vector readRows(Packet packet) {
        Vector rows = new Vector();
        // The count is read with packet.readShort, but the strings through packet.reader; a count
        // of 0 or less reads no strings.
        for (int n = packet.readShort(), i = 0; i < n; ++i) {
            rows.addElement(packet.reader.readString());
        }
        return rows;
    }

    /** Shows these rows (String), from the top of the list. */
    public void setRows(Vector rows) {
        this.rows = rows;
        // The list's count is taken from rows.size() at this moment; adding to the Vector later
        // without calling setRows leaves that count behind.
        list.setItems(1, ROW, rows.size());
        list.setPage(0);
        list.reset();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.save();
        // Called between save and restore, so whatever the list sets for drawing its rows does not
        // carry over to the scrollbar or the caller.
        list.drawClipped(g, g.originX, g.originY, list.width, list.height);
        for (int i = 0; i < rows.size(); ++i) {
            if (list.isVisibleIndex(i)) {
                // Tops are in list coordinates: row 3 starts at 48, and the list's scroll position
                // decides which rows are visible.
                drawRow(g, i, i * ROW);
            }
        }
        g.restore();
        // The scrollbar is drawn after restore, outside the state the rows were drawn in.
        list.drawScrollbar(g);
    }

    /** Draws row index with its top at top, in the list's coordinates. */
    protected void drawRow(Graphics g, int index, int top) {
        TextRenderer.drawText(TextRenderer.font, g, String.valueOf(rows.elementAt(index)), 0, top + ROW / 2, 0, -1, -16777216);
    }

    @Override
    public void update() {
        super.update();
        list.animate();
    }

    @Override
    public Vector getEvents() {
        Vector events = super.getEvents();
        // The parent's regions are kept, and the list's region is added after them.
        events.addElement(list.newEvent(LIST, this));
        return events;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        // The parent's handling runs for every event, including list taps.
        super.onAction(event, x, y);
        // A hovered index outside the rows, whether negative or past the end, is ignored.
        if (event.id == LIST && list.hoveredIndex >= 0 && list.hoveredIndex < rows.size()) {
            onRow(list.hoveredIndex);
        }
    }

    /** A row was tapped. */
    protected void onRow(int index) {
    }
}
