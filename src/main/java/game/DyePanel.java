/*
 * Passes the dye title and the fixed values 1, 8, 1, 2 to HostPanel; all of its behaviour comes
 * from HostPanel.
 */
package game;

import com.game.text.Strings;

/**
 * The window of the costume dye: an equipped piece in the special slot and the dyes in the list. Both the special slot (stage 1) and the list (stage 2) can be emptied
 * again through the item menu.
 */
public final class DyePanel extends HostPanel {

    public DyePanel(Base game) {
        super(game, Strings.dyeTitle, 1, 8, 1, 2);
    }
}
