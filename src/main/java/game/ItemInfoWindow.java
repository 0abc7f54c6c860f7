/*
 * Adds nothing to ItemViewWindow but its fixed title, Strings.itemInfoTitle; layout and drawing
 * come from the superclass.
 */
package game;

import com.game.text.Strings;

/**
 * The details of a stack of items (offered for stacks of two or more): the item, how many the
 * stack holds and its description.
 */
public final class ItemInfoWindow extends ItemViewWindow {

    public ItemInfoWindow(Base game, Item item) {
        super(game, Strings.itemInfoTitle, item);
    }
}
