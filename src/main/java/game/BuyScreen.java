/*
 * Builds a result panel titled for buying. The world's result handlers fill its contents.
 */
package game;

import com.game.text.Strings;

/**
 * The window of buying an item: a result window (see ResultPanel) the world's result handlers fill.
 */
public final class BuyScreen extends ResultPanel {

    public BuyScreen(Base game) {
        super(game, Strings.buyTitle);
    }
}
