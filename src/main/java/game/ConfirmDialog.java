/*
 * Draws the party roster as a scrollable box 110 pixels wide. Each paint reads the world's roster
 * list again and resizes the ScrollBar to its count, then draws the name and level of each row
 * that is visible. update animates the scroll, and getEvents exposes the list's scroll event.
 */
package game;

import java.util.Vector;

/**
 * The party box of the HUD, shown in place of the quest tracker when the HUD's task menu picks
 * the roster entry: the members of the player's party (the world's roster list) with their
 * levels, in a box that scrolls when they do not fit.
 */
public final class ConfirmDialog extends Component {

    /**
     * Height of one member row in pixels; it is used both for the ScrollBar rows and for the text
     * positions.
     */
    private static final int ROW = 12;
    private final ScrollBar list;

    public ConfirmDialog(int x, int y, int height, GameWorld world) {
        setPosition(x, y);
        setSize(110, height);
        // The world is set as parent, so the box's x and y are taken relative to the world.
        this.parent = world;
        list = new ScrollBar((byte) 1, 0, 0, 110, height, ROW, 0);
    }

    private Vector members() {
        RosterList roster = GameWorld.getInstance().inventory2;
        // With no roster, an empty list is painted, so the box shows no rows and nothing fails.
        return roster == null ? new Vector() : roster.entries;
    }

    @Override
    public void paint(Graphics g) {
        Vector members = members();
        // The row count is set again on every paint, so members who join or leave show up without
        // any other notice.
        list.setItems(1, ROW, members.size());
        Graphics.drawBox(g, 0, 0, width, height, 0x801C2836, 0xFF0A1018, 0xFF5A7090);
        g.save();
        // Rows are clipped to the box at its absolute origin, so a partly scrolled row is cut at
        // the edge.
        list.drawClipped(g, g.originX, g.originY, width, height);
        for (int i = 0; i < members.size(); ++i) {
            if (list.isVisibleIndex(i)) {
                Member m = (Member) members.elementAt(i);
                // Each row's text is centred one pixel below the middle of its row; for example,
                // member 2 is drawn at y 2*12+6+1 = 31.
                TextRenderer.drawText(TextRenderer.fontSmall, g, m.name, 4, i * ROW + ROW / 2 + 1, 0, -1, -16777216);
                // The level is drawn at width minus 4 with a text anchor that differs from the
                // name's.
                TextRenderer.drawText(TextRenderer.fontSmall, g, String.valueOf(m.level), width - 4, i * ROW + ROW / 2 + 1, 1, -3089954, -16777216);
            }
        }
        g.restore();
    }

    @Override
    public void update() {
        list.animate();
    }

    @Override
    public Vector getEvents() {
        Vector events = new Vector();
        // The list's event is the only one this box exposes.
        events.addElement(list.newEvent(1, this));
        return events;
    }
}
