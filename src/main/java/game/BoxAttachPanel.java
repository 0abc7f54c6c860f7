/*
 * Builds a host panel titled for box attaching, with a special slot and a list. clearSlots hands
 * every listed item back to its bag through HostPanel.giveBack.
 */
package game;

import com.game.text.Strings;

/**
 * The box window: the key in the special slot (stage 1) and the boxes it opens in the list
 * (stage 3), all of one type; a box of another type first sends the list back (clearSlots).
 */
public final class BoxAttachPanel extends HostPanel {

    public BoxAttachPanel(Base game) {
        super(game, Strings.boxAttachTitle, 1, 8, 1, 3);
    }

    /** Gives every item of the list back to its bag. */
    public final void clearSlots() {
        giveBack(itemSlots);
    }
}
