/*
 * Opens the craft panel as a HostPanel whose list shows the player's worn equipment. It also
 * records the world's current map entry, which later decides the mode the upgrade window opens in.
 */
package game;

import com.game.text.Strings;

/**
 * The craft panel the world opens on a craft map: the list shows the worn equipment, and Select
 * opens the upgrade window of a piece, in mode 40 when the map entry it was opened on is of kind 3
 * and in mode 6 otherwise.
 */
public final class CraftPanel extends HostPanel {

    /** The world's map entry when the panel was opened. */
    public final UnitState entry;

    public CraftPanel(GameWorld world) {
        super(world, new String[] {Strings.craftTitle}, 0, 0, 19, 0, 1);
        // The entry is taken once at construction, so later changes to the world's entry do not
        // affect this panel.
        this.entry = world.getEntry();
    }

    @Override
    protected Item[] shownList() {
        // The list shows the Unit singleton's equipment array itself on each call, so changes to
        // that array show up in the list.
        return Unit.getInstance().equipment;
    }
}
