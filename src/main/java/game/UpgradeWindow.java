/*
 * An ItemViewWindow for one item that also stores the upgrade mode as a byte.
 */
package game;

import com.game.text.Strings;

/**
 * The upgrade of one item, opened from the upgrade or craft panel's Select: mode is what the
 * upgrade does (32 fire, 33 lightning, 34 ice, 35 poison element; 40 and 6 the craft panel's two
 * kinds), by which the item menu names the element of the item's power.
 */
public final class UpgradeWindow extends ItemViewWindow {

    public final byte mode;

    public UpgradeWindow(Base game, Item item, byte mode) {
        super(game, Strings.upgradeTitle, item);
        this.mode = mode;
    }

    public UpgradeWindow(Base game, Item item, int mode) {
        // The int overload narrows to byte; 32 to 40 fit, while values above 127 would wrap
        // negative.
        this(game, item, (byte) mode);
    }
}
