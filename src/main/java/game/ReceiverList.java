/*
 * A popup page that lists names for the mail form. It shows at most five 20-pixel rows and scrolls
 * the rest, and it frames the row at the list's hitIndex. A tap hides the page and writes the
 * tapped name into the form's subjectField.
 */
package game;

import java.util.Vector;

/**
 * The popup of the recent mail receivers that the button beside the receiver field opens: a
 * tapped name is put into the receiver field of the form and the popup closes.
 */
public final class ReceiverList extends ScrollPage {

    private static final int ROW = 20;
    private final MailCompose form;
    private final Vector names;
    private final ScrollBar rows;

    public ReceiverList(int x, int y, int width, MailCompose form, Vector names) {
        this.host = form;
        this.layout = form;
        this.form = form;
        this.names = names;
        // Between one and five rows are shown: an empty list still gets one row of height, and 12
        // names show five and scroll.
        int shown = Math.max(1, Math.min(names.size(), 5));
        setPosition(x, y);
        // The height is the shown rows plus 3 px above and below, matching the list's offset of 3;
        // five rows give 5 * 20 + 6 = 106.
        setSize(width, shown * ROW + 6);
        // Sized to the shown rows but given the full name count, so the list can scroll through
        // every name.
        rows = new ScrollBar((byte) 1, 3, 3, width - 6, shown * ROW, ROW, names.size());
    }

    @Override
    public void update() {
        rows.animate();
    }

    @Override
    public void paint(Graphics g) {
        drawFrame(g, 0, 0, width, height, -11, 55, 56);
        drawScrollbar(g, rows);
        for (int i = 0; i < names.size(); ++i) {
            if (rows.isVisibleIndex(i)) {
                // The row at hitIndex gets its frame before its text is drawn, so the text stays
                // on top.
                if (i == rows.hitIndex) {
                    drawFrame(g, 1, i * ROW + 1, rows.width - 2, ROW - 2, 4, 4, 7);
                }
                TextRenderer.drawText(TextRenderer.font, g, (String) names.elementAt(i), 6, i * ROW + ROW / 2, 0, -1, -16777216);
            }
        }
        paintOverlay(g);
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        v.addElement(rows.newEvent(0, this));
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        // A row index outside the names, such as a negative one or a tap below the last name, is
        // ignored and the page stays open.
        int row = event.source.hoveredIndex;
        if (row < 0 || row >= names.size()) {
            return;
        }
        // The page is hidden first, then the chosen name goes into the field.
        hide();
        form.subjectField.setText((String) names.elementAt(row));
    }
}
