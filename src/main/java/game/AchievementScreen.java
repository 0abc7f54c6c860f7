/*
 * The constructor builds the rows once, from the player's titles at that moment: each title is
 * trimmed and null or blank titles are skipped. When none remain, the empty-list text becomes the
 * only row. Titles earned later do not change an open screen.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The titles the player has earned (UI 97), as the full player record lists them.
 */
public final class AchievementScreen extends RowsScreen {

    public AchievementScreen(GameWorld world) {
        super(world, Strings.achievementTitle, 240, 200);
        Vector lines = new Vector();
        PlayerTitle[] titles = Unit.getPlayer().titles;
        for (int i = 0; titles != null && i < titles.length; ++i) {
            if (titles[i] != null && titles[i].text.trim().length() > 0) {
                lines.addElement(titles[i].text.trim());
            }
        }
        if (lines.size() == 0) {
            lines.addElement(Strings.emptyListText);
        }
        setRows(lines);
    }
}
