/*
 * Adds only the reforge title to ResultPanel; the slots, effect, note and list refresh all come
 * from the parent.
 */
package game;

import com.game.text.Strings;

/**
 * The window of reforging an item: a result window (see ResultPanel) the world's result handlers fill.
 */
public final class ReforgeScreen extends ResultPanel {

    public ReforgeScreen(Base game) {
        super(game, Strings.reforgeTitle);
    }
}
