/*
 * A two-page window over the player's Unit. refresh builds the title line from name and level,
 * rebuild fills the rows for the current mode, and the two buttons switch the mode and rebuild. A
 * static field holds the window last opened until that window closes, which is how other code
 * finds it through getInstance.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the player's status, with two pages: its stats as the character sheet sent them
 * (mode 0, Unit.stats) and its summary (mode 1: level, hp, mp, experience). Unit refreshes it when
 * new stats arrive. At most one is open; getInstance is null while none is.
 */
public final class StatusWindow extends BaseScreen {

    /**
     * The window registered by the latest constructor call. onClose clears it only if it is still
     * this one.
     */
    private static StatusWindow open;

    /** The page shown: 0 stats, 1 summary. */
    public int mode;
    private String[] rows = new String[0];
    private String header = "";

    public StatusWindow(Base game) {
        this.game = game;
        resizeAndCenter(240, 220);
        addLeftButton(Strings.statusStatsLabel, 1);
        addRightButton(Strings.statusSummaryLabel, 2);
        // Registering happens before the content is built, so getInstance already returns this
        // window while it is filled.
        open = this;
        refresh();
        rebuild();
    }

    public static StatusWindow getInstance() {
        return open;
    }

    /** Takes the player's name and level again for the title line. */
    public void refresh() {
        Unit player = Unit.getPlayer();
        header = player.name + " (Lv " + player.getLevel() + ")";
    }

    /** Lays out the rows of the page shown. */
    public void rebuild() {
        Unit player = Unit.getPlayer();
        if (mode == 0) {
            // The array is rebuilt at the stats list's current size on every call, so a changed
            // stat count is picked up.
            rows = new String[player.stats.size()];
            for (int i = 0; i < rows.length; ++i) {
                rows[i] = ((ItemStat) player.stats.elementAt(i)).getValueText();
            }
        } else {
            rows = new String[] {player.getLabel(), "HP " + player.getSound(), "MP " + player.getIcon(),
                    Util.formatNumber(player.experience)};
        }
    }

    @Override
    public void onAction(Event2 e, int x, int y) {
        if (e.id == 1 || e.id == 2) {
            // Button id 1 selects page 0 and id 2 selects page 1. Other ids leave the page
            // unchanged.
            mode = e.id - 1;
            rebuild();
        }
    }

    @Override
    public void onClose() {
        // If a newer window has replaced this one, closing the older window must not clear the
        // newer registration.
        if (open == this) {
            open = null;
        }
    }

    @Override
    public void paint(Graphics g) {
        drawPanel(g, 0, 0, width, height, Strings.statusTitle, (byte) 0, true);
        TextRenderer.drawText(TextRenderer.font, g, header, width / 2, getHeaderHeight() + 10, 2, -1, -16777216);
        for (int i = 0; i < rows.length; ++i) {
            // Rows start 30 pixels below the header and are 14 pixels apart.
            TextRenderer.drawText(TextRenderer.fontSmall, g, rows[i], 10, getHeaderHeight() + 30 + i * 14, 0, -1, -16777216);
        }
    }
}
