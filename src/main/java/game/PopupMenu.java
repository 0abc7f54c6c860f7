/*
 * Sizes the menu to its labels and shows at most six rows, scrolling the rest. A tap on a row
 * hides the menu, records the selection and calls the host's handleCommand.
 */
package game;

import java.util.Vector;

/**
 * A popup menu of a ListModel's rows at a place of its window. A tapped row closes the menu, is
 * stored in the model's selected and is reported to the window as handleCommand(id, model, menu),
 * where id is the row's entry of the model's icons (the row ids) or, without those, the model's
 * id.
 */
public final class PopupMenu extends ScrollPage {

    private static final int ROW = 22;
    private final ListModel model;
    private final ScrollBar rows;

    public PopupMenu(Screen host, int x, int y, ListModel model) {
        this.host = host;
        this.layout = host;
        this.model = model;
        int w = 80;
        for (int i = 0; i < model.labels.length; ++i) {
            // The width is the widest label plus 20, never less than 80.
            w = Math.max(w, TextRenderer.measureText(TextRenderer.font, model.labels[i]) + 20);
        }
        // Example: 9 labels give 6 visible rows, a height of 6 * 22 + 6 = 138, and a list of 9
        // rows to scroll. No labels give an empty box 6 pixels high.
        int shown = Math.min(model.labels.length, 6);
        setPosition(x, y);
        setSize(w, shown * ROW + 6);
        rows = new ScrollBar((byte) 1, 3, 3, w - 6, shown * ROW, ROW, model.labels.length);
    }

    @Override
    public void update() {
        rows.animate();
    }

    @Override
    public void paint(Graphics g) {
        drawFrame(g, 0, 0, width, height, -11, 55, 56);
        drawScrollbar(g, rows);
        for (int i = 0; i < model.labels.length; ++i) {
            if (rows.isVisibleIndex(i)) {
                // hitIndex is the row drawn highlighted.
                if (i == rows.hitIndex) {
                    drawFrame(g, 1, i * ROW + 1, rows.width - 2, ROW - 2, 4, 4, 7);
                }
                TextRenderer.drawText(TextRenderer.font, g, model.labels[i], 8, i * ROW + ROW / 2, 0, -1, -16777216);
            }
        }
        // The overlay is drawn last so it sits on top of the rows.
        paintOverlay(g);
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        v.addElement(rows.newEvent(model.id, this));
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        int row = event.source.hoveredIndex;
        // A hover outside the rows is ignored and the menu stays open.
        if (row < 0 || row >= model.labels.length) {
            return;
        }
        // Hiding comes first, so the host's handler runs with the menu already closed.
        hide();
        model.selected = row;
        // Example: with icons {5, 9}, row 1 reports 9. Row 2 of a three-row model has no icon
        // entry and falls back to model.id.
        int id = model.icons != null && row < model.icons.length ? model.icons[row] : model.id;
        host.handleCommand(id, model, this);
    }
}
