/*
 * A host panel for fuel items; entries is a second name for the inherited itemSlots array, not a
 * copy.
 */
package game;

import com.game.text.Strings;

/**
 * The fuel window: a list of fuel items (type 310) in its entries.
 */
public final class FuelPanel extends HostPanel {

    /** The item menu's name for the list (the same array). */
    public final Item[] entries = this.itemSlots;

    public FuelPanel(Base game) {
        super(game, Strings.fuelTitle, 0, 16, 0, 1);
    }
}
