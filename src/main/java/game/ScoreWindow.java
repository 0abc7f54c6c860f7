/*
 * A RowsScreen filled from packets: both the constructor and update read a short count and that
 * many strings with readRows. Each one replaces every row and scrolls back to the top.
 */
package game;

import com.game.text.Strings;

/**
 * The score table the server opens (UI 57): one line per row, as a short count and that many
 * strings. The world keeps one open and refreshes it with update when a new table arrives.
 */
public final class ScoreWindow extends RowsScreen {

    public ScoreWindow(Base game, Packet packet) {
        super(game, Strings.scoreTitle, 280, 200);
        update(packet);
    }

    /** Shows the table of this packet instead. */
    public void update(Packet packet) {
        setRows(readRows(packet));
    }
}
