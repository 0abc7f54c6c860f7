/*
 * Opens with the score title and an empty list; updateList only calls the parent's showEntries, so
 * the world can refresh it by this name.
 */
package game;

import com.game.text.Strings;

/**
 * The score ranking: it opens empty, and the ranking the server sends while it is on top fills it
 * (GameWorld.updateEntryList).
 */
public final class ScoreScreen extends EntriesScreen {

    public ScoreScreen(Base game) {
        super(game, Strings.scoreTitle);
    }

    public void updateList() {
        showEntries();
    }
}
