/*
 * Lists entries under the group title; refresh shows them again through showEntries.
 */
package game;

import com.game.text.Strings;

/**
 * The group ranking the server sends (GameWorld.openGroupDialog), shown as it arrives.
 */
public final class GroupDialog extends EntriesScreen {

    public GroupDialog(Base game) {
        super(game, Strings.groupTitle);
    }

    public void refresh() {
        showEntries();
    }
}
