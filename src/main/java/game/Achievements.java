/*
 * Keeps one shared count of the player's titles. Each refresh shows a notice for every title at an
 * index at or past the previous count, then stores the new count.
 */
package game;

import com.game.text.Strings;

/**
 * The titles the player has earned (Unit.titles), as last looked at: refresh looks again and
 * shows a notice for every title earned since. The world refreshes it while only the map is on
 * screen.
 */
public final class Achievements {

    private static Achievements instance;
    /** How many titles the player had when last looked at; -1 before the first look. */
    private int seen = -1;

    public static Achievements getInstance() {
        if (instance == null) {
            instance = new Achievements();
        }
        return instance;
    }

    /** Shows a notice for each title earned since the last look (none on the first look). */
    public void refresh() {
        PlayerTitle[] titles = Unit.getPlayer().titles;
        int count = titles == null ? 0 : titles.length;
        // While seen is -1 the loop never runs, so the first refresh only records the count. For
        // example, seen 3 with 5 titles shows indexes 3 and 4. If the array shrinks, nothing is
        // shown and seen falls to the new length.
        for (int i = Math.max(seen, 0); seen >= 0 && i < count; ++i) {
            if (titles[i] != null && titles[i].text != null && titles[i].text.trim().length() > 0) {
                Toaster.getInstance().show(Strings.achievementTitle + ": " + titles[i].text.trim(), TextRenderer.regular, -2560);
            }
        }
        seen = count;
    }
}
