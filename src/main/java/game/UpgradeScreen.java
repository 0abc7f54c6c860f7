/*
 * A ResultPanel that moves a pending result item into the result slot at the start of each update.
 */
package game;

import com.game.text.Strings;

/**
 * The upgrade of an item: a result window (see ResultPanel). One of the world's handlers leaves
 * the upgraded item in result instead of the result slot; the window moves it there.
 */
public final class UpgradeScreen extends ResultPanel {

    public Item result;

    public UpgradeScreen(Base game) {
        super(game, Strings.upgradeTitle);
    }

    @Override
    public void update() {
        if (result != null) {
            // Moved before super.update and cleared, so the move happens once and the base update
            // sees the item.
            items[1] = result;
            result = null;
        }
        super.update();
    }
}
