/*
 * Extends HostPanel with an int state that mirrors HostPanel's stage after every action, and with
 * a second name for the item slots.
 */
package game;

import com.game.text.Strings;

/**
 * The pet window: page 0 holds the pets placed in its slots (stage 1 when one is tapped).
 * getSlotTab is the tab shown, 0 for the slots.
 */
public final class PetPanel extends HostPanel {

    /** The item menu's name for the list (the same array). */
    public final Item[] slots = this.itemSlots;
    public int page;

    public PetPanel(Base game) {
        super(game, Strings.petTitle, 0, 8, 0, 1);
    }

    public final int getSlotTab() {
        return getActiveTab();
    }

    /**
     * The item menu reads the slot group tapped last as state (set with stage); within this class
     * it hides the window's tab state, which only the window classes above use.
     */
    public int state;

    @Override
    public void onAction(Event2 event, int x, int y) {
        // The stage is copied only after the superclass has handled the tap, so state holds the
        // stage that this tap set.
        super.onAction(event, x, y);
        state = stage;
    }
}
