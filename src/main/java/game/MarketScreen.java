/*
 * A result panel with the market screen title; all of its behaviour comes from ResultPanel.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the market's exchange of an item: a result window (see ResultPanel) the world's result handlers fill.
 */
public final class MarketScreen extends ResultPanel {

    public MarketScreen(Base game) {
        super(game, Strings.marketScreenTitle);
    }
}
