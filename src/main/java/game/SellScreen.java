/*
 * Supplies only the sell title; all behaviour is inherited from ResultPanel.
 */
package game;

import com.game.text.Strings;

/**
 * The window of selling an item: a result window (see ResultPanel) the world's result handlers fill.
 */
public final class SellScreen extends ResultPanel {

    public SellScreen(Base game) {
        super(game, Strings.sellTitle);
    }
}
