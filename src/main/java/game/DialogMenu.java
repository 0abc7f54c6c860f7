/*
 * A list screen over the world's shared effects vector. selectTab copies every element as an Item
 * and shows it as a row of "name xcount", so the world must fill effects before this is built or
 * retabbed. A row tap branches on the UI code: a shop code pushes a BuyPage with the item and the
 * code cast to a byte, and any other code opens the item popup at that row.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The shop or item list the server opens by UI code (0-5, 18, 19, 30, 37, 38 shops; 8-17, 20-29,
 * 32-36 item categories). The world reads the list into its effects before it opens this or,
 * when this is already on top, before selectTab; the list shows each item with its count. A
 * tapped shop item opens the buy dialog (BuyPage, with the code as its page); a tapped item of a
 * category opens its item popup.
 */
public final class DialogMenu extends RowsScreen {

    /** The UI code that opened the list. */
    public final int code;
    /** The page of the shop or category shown. */
    public int tab;
    private Item[] items = new Item[0];

    public DialogMenu(GameWorld world, int code, String title, int tab) {
        // A null or empty title falls back to the shop title, and the window is 280 by 210.
        super(world, title == null || title.length() == 0 ? Strings.shopTitle : title, 280, 210);
        this.code = code;
        // The constructor fills the rows at once through selectTab.
        selectTab(tab);
    }

    /** Shows the list the world holds now as page tab. */
    @Override
    public void selectTab(int tab) {
        this.tab = tab;
        Vector effects = GameWorld.getInstance().effects;
        // items is replaced whole and kept index-aligned with the rows, so onRow's index reads the
        // item of the tapped row.
        items = new Item[effects.size()];
        Vector lines = new Vector();
        for (int i = 0; i < items.length; ++i) {
            items[i] = (Item) effects.elementAt(i);
            lines.addElement(items[i].getTemplate().name + " x" + items[i].count);
        }
        setRows(lines);
    }

    /** True for the codes of the shops, whose items are bought. */
    private boolean isShop() {
        // Every code below 8 counts as a shop, negative codes included, as do 18, 19, 30, 37 and
        // 38. Code 12, for example, takes the popup branch.
        return code < 8 || code == 18 || code == 19 || code == 30 || code == 37 || code == 38;
    }

    @Override
    protected void onRow(int index) {
        if (isShop()) {
            game.pushScreen(new BuyPage(game, items[index], (byte) code));
        } else {
            // The popup is placed at the list's horizontal centre and at the row's top, minus the
            // scroll offset, so it sits on the row as it is scrolled.
            popup = openItemMenu(this, list.x + list.width / 2, list.y + index * ROW - list.offset, ROW, items[index]);
        }
    }
}
