package game;

import com.game.text.Strings;

/**
 * The worn equipment: the list shows Unit.equipment. The item menu offers to take a piece off
 * (packet 112 with its equipment slot) after refresh lists the bag anew.
 */
public final class EquipPanel extends HostPanel {

    public EquipPanel(Base game) {
        super(game, new String[] {Strings.equipTitle}, 0, 0, 19, 0, 1);
    }

    @Override
    protected Item[] shownList() {
        return Unit.getInstance().equipment;
    }

    public final void refresh() {
        loadItems();
    }
}
