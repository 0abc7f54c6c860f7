/*
 * A HostPanel for the element upgrade that keeps its mode and lists the unit's equipment instead
 * of the panel's own list.
 */
package game;

import com.game.text.Strings;

/**
 * The element upgrade: the list shows the worn equipment, of which Select opens the upgrade
 * window of one piece with this panel's mode (32 fire, 33 lightning, 34 ice, 35 poison); on the
 * inventory tab Choose hands an item to the world's selection (GameWorld.selectItem) after a
 * confirmation.
 */
public final class UpgradePanel extends HostPanel {

    public final int mode;

    public UpgradePanel(Base game, int mode) {
        super(game, new String[] {Strings.upgradeTitle}, 0, 0, 19, 0, 1);
        this.mode = mode;
    }

    @Override
    protected Item[] shownList() {
        // No copy is made, so changes to the unit's equipment array show on the list's next read.
        return Unit.getInstance().equipment;
    }
}
