/*
 * Builds a leaderboard from the world's entryCounts. refresh copies that list and sorts it by each
 * LabelInfo's offset, highest first, then turns each entry into a row of its text and that number.
 * The static board points at the open instance so the world can call refresh on it, and onClose
 * clears it again.
 */
package game;

import com.game.text.Strings;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The board of the world's stat list (GameWorld.readStatList keeps each text of the list with how
 * often it came, entryCounts): one row per text, the most frequent first. board is the board
 * shown, null while none is open; the world refreshes it when a new list arrives.
 */
public final class Ranking extends RowsScreen {

    /** The board shown, or null. */
    public static Ranking board;

    private final GameWorld world;

    public Ranking(GameWorld world) {
        super(world, Strings.rankingTitle, 240, 200);
        this.world = world;
        board = this;
        refresh();
    }

    /** Lists the world's counted texts again, the most frequent first. */
    public void refresh() {
        // The sort works on a copy, so the world's own entryCounts keeps its order.
        Vector counts = new Vector(world.entryCounts);
        Collections.sort(counts, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // b minus a puts the larger offset first: with offsets 3 and 7, the entry with 7
                // comes first.
                return ((LabelInfo) b).offset - ((LabelInfo) a).offset;
            }
        });
        Vector lines = new Vector();
        for (int i = 0; i < counts.size(); ++i) {
            LabelInfo info = (LabelInfo) counts.elementAt(i);
            lines.addElement(info.text + "  " + info.offset);
        }
        setRows(lines);
    }

    @Override
    public void onClose() {
        // The reference is cleared only while it still points at this window, so closing an older
        // board leaves a newer one registered.
        if (board == this) {
            board = null;
        }
    }
}
