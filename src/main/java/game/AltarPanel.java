/*
 * Sets up HostPanel with one offering slot. After each tapped action it copies the inherited stage
 * into its own state field, which the item menu reads as the group tapped last.
 */
package game;

import com.game.text.Strings;

/**
 * The altar: one offering in its special slot (stage 1); the item menu tells the server of each
 * placed offering (packet -52).
 */
public final class AltarPanel extends HostPanel {

    public AltarPanel(Base game) {
        super(game, Strings.altarTitle, 1, 0, 1, 0);
    }

    /**
     * The item menu reads the slot group tapped last as state (set with stage); within this class
     * it hides the window's tab state, which only the window classes above use.
     */
    public int state;

    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        // Copied after the inherited handling, so any change that handling makes to stage is
        // already picked up.
        state = stage;
    }
}
