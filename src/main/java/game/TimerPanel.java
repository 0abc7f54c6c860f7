/*
 * Sizes a popup from the player's buff count, then draws one row per buff with its name and
 * remaining time, and hides on any tap through its single whole-panel event.
 */
package game;

import java.util.Vector;

/**
 * The popup under the HUD's toolbar with the player's buffs and the time each has left. It
 * closes on a tap.
 */
public final class TimerPanel extends ScrollPage {

    private static final int ROW = 14;

    public TimerPanel(int y, GameWorld world) {
        this.host = world;
        // At least one row, so with no buffs the box is still 8 + 14 = 22 high.
        int count = Math.max(1, Unit.getPlayer().buffs.size());
        setSize(160, 8 + count * ROW);
        setPosition(Game.getInstance().screenWidth - width - 4, y);
    }

    @Override
    public void paint(Graphics g) {
        Graphics.drawBox(g, 0, 0, width, height, 0xF01C2836, 0xFF0A1018, 0xFF5A7090);
        Vector buffs = Unit.getPlayer().buffs;
        for (int i = 0; i < buffs.size(); ++i) {
            Buff buff = (Buff) buffs.elementAt(i);
            ItemData data = buff.getTemplate();
            // Vertical centre of row i: row 0 at 4 + 7 = 11, row 1 at 25.
            int rowY = 4 + i * ROW + ROW / 2;
            TextRenderer.drawText(TextRenderer.fontSmall, g, data == null ? "" : data.name, 5, rowY, 0, -1, -16777216);
            // Remaining ms clamped at zero so an expired buff shows 0s, then truncated to whole
            // seconds.
            long left = Math.max(0L, buff.endTime - Util.now()) / 1000L;
            TextRenderer.drawText(TextRenderer.fontSmall, g, Util.formatDuration(left), width - 5, rowY, 1, -3089954, -16777216);
        }
    }

    @Override
    public Vector getEvents() {
        Vector events = new Vector();
        events.addElement(new Event2(0, 0, 0, width, height, null, this));
        return events;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        hide();
    }
}
