/*
 * Shows one item in a fixed 240 by 160 window. A one-cell Cursor below the header draws the item's
 * slot, the name goes to the right of it and the wrapped description below it. getEvents adds the
 * cell's tap region under CELL_EVENT, and onAction answers that id by opening the item menu and
 * keeping it in popup.
 */
package game;

import java.util.Vector;

/**
 * A window about one item: its cell, its name (with "x count" for a stack) and its description.
 * A tap on the cell opens the item menu with this window as its host.
 */
public abstract class ItemViewWindow extends Panel {

    private static final int CELL_EVENT = 1001;

    public final Item item;
    private final Cursor cell;
    private final String[] lines;

    protected ItemViewWindow(Base game, String title, Item item) {
        super(game, 2, title);
        this.item = item;
        setSize(240, 160);
        this.cell = new Cursor((byte) 1, 14, getHeaderHeight() + 12, 30, 30, 30, 1, 1);
        // A null detail is wrapped as no text. The width minus 28 matches the 14-pixel left margin
        // that paint uses for the lines.
        this.lines = TextRenderer.wrap(TextRenderer.fontSmall, item.getTemplate().detail == null ? "" : item.getTemplate().detail, width - 28);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.save();
        g.setOrigin(x, y);
        // The slot is drawn highlighted while the cell's hoveredIndex is zero or more.
        drawSlot(g, cell.x, cell.y, item, cell.hoveredIndex >= 0);
        String name = item.getTemplate().name;
        if (item.getCount() > 1) {
            name = name + " x" + item.getCount();
        }
        TextRenderer.drawText(TextRenderer.boldFont, g, name, cell.x + 40, cell.y + 15, 0, -1, -16777216);
        for (int i = 0; i < lines.length; ++i) {
            // Description lines start 46 pixels below the cell's top and are 14 pixels apart.
            TextRenderer.drawText(TextRenderer.fontSmall, g, lines[i], 14, cell.y + 46 + i * 14, 0, -1, -16777216);
        }
        g.restore();
    }

    @Override
    public Vector getEvents() {
        Vector v = super.getEvents();
        v.addElement(cell.newEvent(CELL_EVENT, this));
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        if (event.id == CELL_EVENT) {
            popup = openItemMenu(event, this, item);
        }
    }
}
