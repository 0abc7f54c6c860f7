/*
 * Extends HostPanel with an offer list sent by the server and a reward animation. shownList feeds
 * the offers to the list, and update lists the bag again once after a result sets dirty. update
 * also plays the animation until it ends, and paint draws it over the first tab.
 */
package game;

import com.game.text.Strings;

/**
 * The item shop the server opens (UI code 65): the list shows the offers the server sends
 * (items), the special slot the item received (panelSlots[0]) with its effect (animation), and
 * slots holds what is given for it. dirty is set when a result arrives: the bag is listed anew.
 */
public final class ShopScreen extends HostPanel {

    /** The offers shown; hides Screen2's inventory list, which this window keeps under super.items. */
    public Item[] items;
    /** The screen's names for the list and the special slot (the same arrays). */
    public final Item[] slots = this.itemSlots, panelSlots = this.specialSlots;
    public boolean dirty;
    public Animation2 animation;

    public ShopScreen(Base game) {
        super(game, new String[] {Strings.specialShopTitle}, 1, 8, 16, 1, 2);
    }

    @Override
    protected Item[] shownList() {
        // Null offers show as an empty list.
        return items == null ? new Item[0] : items;
    }

    @Override
    public void update() {
        super.update();
        if (dirty) {
            // Cleared first, so each result lists the inventory again only once; loadItems fills
            // super.items, not the offers.
            dirty = false;
            loadItems();
        }
        if (animation != null) {
            animation.advance();
            if (animation.isFinished()) {
                animation = null;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Drawn after super.paint so it lies on top, and only on tab 0.
        if (animation != null && state.mode == 0) {
            animation.draw(g, x + 29, y + getHeaderHeight() + 27);
        }
    }
}
