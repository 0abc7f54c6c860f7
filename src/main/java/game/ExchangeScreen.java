/*
 * A result window for a timed exchange that adds a countdown to its parent's painting: while a
 * deadline lies ahead, each paint draws the seconds left near the right edge, below the header.
 */
package game;

import com.game.text.Strings;

/**
 * The timed exchange: a result window (see ResultPanel) whose list the server fills with the
 * items it offers (mode 1 from then on); while a deadline is set the seconds left to it show.
 * The world sets the deadline when slotCount equals mode (nothing in the client sets slotCount).
 */
public final class ExchangeScreen extends ResultPanel {

    public int mode;
    public int slotCount;
    /** Util.now() time the offer ends, 0 for none. */
    public long deadline;

    public ExchangeScreen(Base game) {
        super(game, Strings.exchangeTitle);
    }

    /** The list is emptied (the world then lists the bag anew from the server). */
    public final void clearSlots() {
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = null;
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        long left = deadline - Util.now();
        if (deadline > 0 && left > 0 && state.mode == 0) {
            // The origin is moved for this text only; restore puts back the caller's.
            g.save();
            g.setOrigin(x, y);
            // left / 1000 + 1 rounds up, so 2500 ms left shows 3, exactly 1000 ms shows 2 and 1 ms
            // shows 1.
            TextRenderer.drawText(TextRenderer.font, g, Util.formatDuration(left / 1000 + 1), width - 14, getHeaderHeight() + 27, 1, -1, -16777216);
            g.restore();
        }
    }
}
