/*
 * Keeps one chosen loadout item in current, set by select. The host panel asks isCurrent about
 * each entry, and the matching one is drawn lit.
 */
package game;

import com.game.text.Strings;

/**
 * The loadout window: the items set for use in the list (stage 0; at most GameWorld's
 * maxLoadoutSlots, one per type) and the item they serve in the special slot. current is the
 * entry chosen with select, drawn lit.
 */
public final class LoadoutPanel extends HostPanel {

    public Item current;

    public LoadoutPanel(Base game) {
        super(game, Strings.loadoutTitle, 1, 8, 1, 0);
    }

    public final void select(Item item) {
        current = item;
    }

    @Override
    protected boolean isCurrent(Item item) {
        // Null never counts as current, even while nothing is selected. The test is by identity,
        // so an equal but different Item object is not lit.
        return item != null && item == current;
    }
}
