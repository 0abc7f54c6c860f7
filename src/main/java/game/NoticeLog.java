/*
 * Keeps one shared log screen whose rows are gathered from the Task entries of the world's active
 * list. clearEntries rebuilds the rows; layout pushes them into the list with the saved scroll
 * position and mark. clearEntries must therefore run before layout for new dialogues to show.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The log of the world's dialogues not yet read (toolbar 1088): their lines in one list. Opening
 * it takes the queued dialogues out of the world.
 */
public final class NoticeLog extends RowsScreen {

    private static NoticeLog instance;
    /** The list's first row shown, and the row marked. */
    public int scrollY;
    public int selectedIndex;

    private NoticeLog(GameWorld world) {
        super(world, Strings.noticeLogTitle, 300, 220);
    }

    public static NoticeLog getInstance() {
        // The screen is created on first use with the world instance of that moment; later calls
        // return the same screen.
        if (instance == null) {
            instance = new NoticeLog(GameWorld.getInstance());
        }
        return instance;
    }

    /** Takes the lines of the world's queued dialogues. */
    public void clearEntries() {
        Vector lines = new Vector();
        Vector active = GameWorld.getInstance().active;
        for (int i = 0; i < active.size(); ++i) {
            // Only Task entries give lines; anything else in active is skipped.
            if (active.elementAt(i) instanceof Task) {
                lines.addAll(((Task) active.elementAt(i)).texts());
            }
        }
        // The rows are replaced, not added to, so each call shows only what active holds at that
        // moment.
        rows = lines;
    }

    /** Lays the rows out in the list, from scrollY, with selectedIndex marked. */
    public void layout() {
        setRows(rows);
        // The page and the mark are set after setRows so that they apply to the new rows.
        list.setPage(scrollY);
        list.hoveredIndex = selectedIndex;
    }
}
