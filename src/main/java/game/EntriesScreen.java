package game;

import java.util.Vector;

/**
 * A ranking the world fills from the server: one row per entry with its rank, name, level, the
 * percent when there is one, the value and the note.
 */
public abstract class EntriesScreen extends RowsScreen {

    public SaveSlot[] entries = new SaveSlot[0];

    protected EntriesScreen(Base game, String title) {
        super(game, title, 300, 210);
    }

    /** Shows the entries as they are now. */
    protected final void showEntries() {
        Vector lines = new Vector();
        for (int i = 0; i < entries.length; ++i) {
            SaveSlot e = entries[i];
            StringBuilder line = new StringBuilder().append(e.slot).append(". ").append(e.title)
                    .append("  Lv ").append(e.level);
            if (e.playerName != null && e.playerName.length() > 0) {
                line.append("  ").append(e.playerName);
            }
            line.append("  ").append(Util.formatNumber(e.timestamp));
            if (e.savedAt != null && e.savedAt.length() > 0) {
                line.append("  ").append(e.savedAt);
            }
            lines.addElement(line.toString());
        }
        setRows(lines);
    }
}
