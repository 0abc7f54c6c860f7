/*
 * Builds the third storage window entirely through HostPanel, passing its title and four fixed
 * numbers that HostPanel interprets.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the third costume storage: a piece in the special slot, the rest in the list. Both the special slot (stage 1) and the list (stage 2) can be emptied
 * again through the item menu.
 */
public final class ThirdStoragePanel extends HostPanel {

    public ThirdStoragePanel(Base game) {
        super(game, Strings.thirdStorageTitle, 1, 8, 1, 2);
    }
}
