/*
 * Opens the costume trade window as a HostPanel with the costume trade title. All its behaviour,
 * including the item menu that empties the slot and the list, lives in HostPanel.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the costume trade: the costume piece in the special slot and what is given for it in the list. Both the special slot (stage 1) and the list (stage 2) can be emptied
 * again through the item menu.
 */
public final class CostumeTradePanel extends HostPanel {

    public CostumeTradePanel(Base game) {
        // The numeric arguments are passed to HostPanel unchanged.
        super(game, Strings.costumeTradeTitle, 1, 8, 1, 2);
    }
}
