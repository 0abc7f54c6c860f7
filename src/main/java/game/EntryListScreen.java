package game;

import com.game.text.Strings;

/**
 * A ranking list that the entry list the server sends while it is on top fills
 * (GameWorld.applyEntryList).
 */
public final class EntryListScreen extends EntriesScreen {

    public EntryListScreen(Base game) {
        super(game, Strings.rankingTitle);
    }

    public void createList() {
        showEntries();
    }
}
