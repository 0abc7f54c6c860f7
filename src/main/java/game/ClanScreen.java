/*
 * Opens the server's clan window as a 280 by 200 rows screen whose rows are read from the packet
 * while it is being constructed.
 */
package game;

import com.game.text.Strings;

/**
 * The clan window the server opens (UI 74) with the lines it sends about the clan. The packet holds a short count and that many strings.
 */
public final class ClanScreen extends RowsScreen {

    public ClanScreen(Base game, Packet packet) {
        super(game, Strings.clanTitle, 280, 200);
        // The packet must already be positioned at the count of strings when this constructor
        // runs.
        setRows(readRows(packet));
    }
}
