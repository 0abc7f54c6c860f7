/*
 * Opens the crafting window as a ResultPanel with the craft title; the filling is done by the
 * world's result handlers.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the crafting the server opens (UI code 82): a result window (see ResultPanel) the world's result handlers fill.
 */
public final class CraftScreen extends ResultPanel {

    public CraftScreen(Base game) {
        super(game, Strings.craftTitle);
    }
}
