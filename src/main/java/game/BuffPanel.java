/*
 * Wraps the template description once at construction and sizes the popup from it. Each frame it
 * paints the name, the wrapped lines and the seconds left. update hides it when the buff expires
 * or the map changes. Its single event covers the whole host, so any tap reaches onAction.
 */
package game;

import java.util.Vector;

/**
 * The popup of one of the player's buffs, opened by a tap on its icon in the HUD: its name, its
 * description and the time it has left. It closes on a tap, on it or beside it, when the buff runs
 * out and when the world goes to another map.
 */
public final class BuffPanel extends ScrollPage {

    private final Buff buff;
    private final String[] lines;
    /** The map it was opened on. */
    private final int level;

    public BuffPanel(int x, int y, GameWorld world, Buff buff) {
        this.host = world;
        this.buff = buff;
        this.level = world.levelId;
        setPosition(x, y);
        ItemData data = buff.getTemplate();
        // A missing template gives an empty description, so the popup still builds, and the height
        // grows by 12 for each wrapped line.
        lines = TextRenderer.wrap(TextRenderer.fontSmall, data == null ? "" : data.description, 150);
        setSize(160, 40 + lines.length * 12);
    }

    @Override
    public void paint(Graphics g) {
        Graphics.drawBox(g, 0, 0, width, height, 0xF01C2836, 0xFF0A1018, 0xFF5A7090);
        ItemData data = buff.getTemplate();
        TextRenderer.drawText(TextRenderer.boldFont, g, data == null ? "" : data.name, 5, 10, 0, -2560, -16777216);
        for (int i = 0; i < lines.length; ++i) {
            TextRenderer.drawText(TextRenderer.fontSmall, g, lines[i], 5, 24 + i * 12, 0, -1, -16777216);
        }
        // Clamped at zero, so a buff just past its end shows no negative time before update hides
        // the popup.
        long left = Math.max(0L, buff.endTime - Util.now()) / 1000L;
        TextRenderer.drawText(TextRenderer.fontSmall, g, Util.formatDuration(left), 5, height - 8, 0, -3089954, -16777216);
    }

    @Override
    public void update() {
        if (Util.now() >= buff.endTime || GameWorld.getInstance().levelId != level) {
            hide();
        }
    }

    @Override
    public Vector getEvents() {
        Vector events = new Vector();
        // Event regions are relative to this popup, so offsetting by -x and -y makes the box start
        // at the host's origin and span the host.
        events.addElement(new Event2(0, -x, -y, host.width - x, host.height - y, null, this)); // the whole world
        return events;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        hide();
    }
}
