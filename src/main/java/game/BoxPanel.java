/*
 * Builds a host panel for opening a box, with one special slot. refresh reloads the bag's items
 * through HostPanel.loadItems.
 */
package game;

import com.game.text.Strings;

/**
 * The open-box window: the box in its special slot (stage 1). Placing a box lists the bag anew
 * (refresh), so the box no longer shows there.
 */
public final class BoxPanel extends HostPanel {

    public BoxPanel(Base game) {
        super(game, Strings.boxTitle, 1, 0, 1, 0);
    }

    public final void refresh() {
        loadItems();
    }
}
