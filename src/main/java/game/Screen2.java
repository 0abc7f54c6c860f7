/*
 * Builds a tabbed window whose last tab shows a grid of the player's items. setTabs adds that tab
 * after the window's own tabs and moves the close and back buttons onto it, so inventoryTab always
 * equals the number of own tabs. While the inventory tab is shown, update lists the items again
 * each frame, paint draws the cells, getEvents adds the grid's click region, and onAction turns a
 * click into an item menu, a close or a switch to tab 0. Subclasses replace loadItems to filter
 * the list and returnItems to give back held items, which onClose calls.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * A tabbed window whose last tab is the inventory (getInventoryTab, which is also the number of
 * the window's own tabs). That tab shows the items of the list items, which loadItems fills (the
 * player's inventory unless a window filters it), as a grid of cells: a tapped item opens its item
 * menu, and the close button there (id 0) closes the window. Windows that hold items taken from
 * the inventory give them back in returnItems.
 */
public abstract class Screen2 extends Panel {

    /** Id of the inventory grid's click region. */
    public static final int INVENTORY_EVENT = -1001;
    /** Id of the inventory tab's back button, which shows the first tab. */
    public static final int BACK_EVENT = -1002;

    /**
     * Starts as an empty array, so grid() and paint have a list before the first loadItems.
     */
    public Item[] items = new Item[0];
    /** The inventory tab's buttons: close (id 0) and back to the first tab. */
    public Button2 closeButton;
    public Button2 backButton;
    /**
     * -1 until setTabs runs; after that it is the inventory tab's index, which is also the number
     * of the window's own tabs.
     */
    private int inventoryTab = -1;
    /**
     * Cached by grid() and rebuilt only when the row count changes, so the same Cursor object is
     * kept between frames otherwise.
     */
    private Cursor grid;

    public Screen2(Base game, String[] tabs) {
        super(game);
        // The buttons are made before setTabs runs, so setTabs finds them and puts them on the
        // inventory tab.
        closeButton = newButton(width - 70, height - 33, Strings.closeLabel, this, 0, -8);
        backButton = newButton(width - 136, height - 33, Strings.backLabel, this, BACK_EVENT, -8);
        // tabs.length becomes the inventory tab's index: a single title gives tab 0 and the
        // inventory at tab 1.
        setTabs(new ListModel(TAB_EVENT, tabs), 0, tabs.length);
    }

    public Screen2(Base game, String tab) {
        this(game, new String[] {tab});
    }

    /** The window's own tabs, then the inventory tab after them. */
    @Override
    public void setTabs(ListModel model, int tabWidth, int count) {
        String[] labels = new String[count + 1];
        // Copies at most count labels and drops the rest; the loop fills any missing ones with
        // empty strings, e.g. one label with count 3 gives [label, "", "", inventory].
        System.arraycopy(model.labels, 0, labels, 0, Math.min(count, model.labels.length));
        for (int i = model.labels.length; i < count; ++i) {
            labels[i] = "";
        }
        labels[count] = Strings.inventoryTitle;
        super.setTabs(new ListModel(model.id, labels), tabWidth, count + 1);
        // The buttons move only when the inventory tab's index changes; the null check skips the
        // move while the buttons do not exist yet.
        if (closeButton != null && inventoryTab != count) {
            removeFromTab(closeButton, inventoryTab);
            removeFromTab(backButton, inventoryTab);
            addToTab(closeButton, count);
            addToTab(backButton, count);
        }
        inventoryTab = count;
    }

    /** Showing the inventory tab lists the items anew. */
    @Override
    public void selectTab(int tab) {
        super.selectTab(tab);
        if (tab == inventoryTab) {
            loadItems();
        }
    }

    /** The index of the inventory tab. */
    public final int getInventoryTab() {
        return inventoryTab;
    }

    /** Fills items with what the inventory tab lists: here every item of the inventory. */
    public void loadItems() {
        // Copies the bag array, so later changes to the bag's slots leave this list as it is until
        // the next loadItems; null slots are kept, and onAction ignores a tap on them.
        Item[] bag = Unit.getInstance().getSlots(0);
        items = new Item[bag.length];
        System.arraycopy(bag, 0, items, 0, bag.length);
    }

    /** Gives the items the window holds back to the inventory; the base window holds none. */
    public void returnItems() {
    }

    /** However the window closes (its close button, the close mark, a tap outside), it gives its items back. */
    @Override
    public void onClose() {
        returnItems();
    }

    /** The inventory grid: 9 columns of 32 px cells, 4 rows shown, as many as items needs. */
    private Cursor grid() {
        int rows = Util.ceilDiv(items.length, 9);
        if (grid == null || grid.rows != rows) {
            // 288 x 128 is 9 x 4 cells of 32 px; e.g. 20 items give 3 rows, all within the four
            // rows shown.
            grid = new Cursor((byte) 1, 6, getHeaderHeight() + 3, 288, 128, 32, rows, 9);
        }
        return grid;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Only the inventory tab draws the grid; the return comes before save, so save and restore
        // stay paired.
        if (state.mode != inventoryTab) {
            return;
        }
        Cursor list = grid();
        g.save();
        g.setOrigin(x, y);
        drawScrollbar(g, list);
        for (int row = 0; row < list.rows; ++row) {
            // Rows scrolled out of view are skipped; item i sits at column i % 9 and row i / 9, so
            // item 10 is drawn at (32, 32).
            if (list.isVisibleIndex(row)) {
                for (int column = 0; column < list.columns; ++column) {
                    int i = row * list.columns + column;
                    if (i < items.length) {
                        drawSlot(g, column * list.itemSize, row * list.itemSize, items[i], i == list.hoveredIndex);
                    }
                }
            }
        }
        // The overlay and the grid's scrollbar come after the cells, so they are drawn over them.
        paintOverlay(g);
        list.drawScrollbar(g);
        g.restore();
    }

    /** The inventory tab follows the bag: the items are listed anew each frame it is shown. */
    @Override
    public void update() {
        super.update();
        if (state.mode == inventoryTab) {
            // Listing the items every frame can change the row count, in which case grid() makes a
            // new Cursor.
            loadItems();
            grid().animate();
        }
    }

    @Override
    public Vector getEvents() {
        Vector v = super.getEvents();
        if (state.mode == inventoryTab) {
            v.addElement(grid().newEvent(INVENTORY_EVENT, this));
        }
        return v;
    }

    /** On the inventory tab: a tapped item opens its menu, close (0) closes, back shows tab 0. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        if (state.mode != inventoryTab) {
            return;
        }
        switch (event.id) {
        case INVENTORY_EVENT:
            // The index is the grid region's hovered cell; an index outside items or an empty slot
            // opens nothing.
            int i = event.source.hoveredIndex;
            if (i >= 0 && i < items.length && items[i] != null) {
                Cursor list = grid();
                // The cell's corner on the window, less the scroll offset: for i = 10, cx = list.x
                // + 32 and cy = list.y + 32 - offset, and the menu opens just to the right of the
                // cell.
                int cx = list.x + i % list.columns * list.itemSize, cy = list.y + i / list.columns * list.itemSize - list.offset;
                popup = openItemMenu(this, cx + list.itemSize, cy, list.itemSize, items[i]);
            }
            break;
        case 0:
            close();
            break;
        case BACK_EVENT:
            // selectTab(0) loads no items unless tab 0 is itself the inventory tab.
            selectTab(0);
            break;
        }
    }

    // ---- the names the windows use for the members above

    public final int getInventoryTabIndex() {
        return getInventoryTab();
    }

    public final int lastTabIndex() {
        return getInventoryTab();
    }

    public final int getDefaultMode() {
        return getInventoryTab();
    }

    public final int getClosedMode() {
        return getInventoryTab();
    }

    /**
     * Unlike the aliases above it, this one is not final, so a window may override it.
     */
    public int getState() {
        return getInventoryTab();
    }

    /** The number of the window's own tabs: the inventory tab comes after them. */
    @Override
    public final int getTabCount() {
        return getInventoryTab();
    }

    public final void flushSlots() {
        returnItems();
    }

    /**
     * The bag the item lies in, where a window puts it back: here its own bag of the player's
     * (Unit.getSlots(item.bag)).
     */
    public Item[] getSourceBag(Item item) {
        return Unit.getInstance().getSlots(item.bag);
    }

    /** The tab shown counted from the inventory tab: 0 while the inventory is shown. */
    public int getSubTab() {
        // Negative on the window's own tabs: with two own tabs, showing tab 0 gives -2.
        return state.mode - inventoryTab;
    }

    /** The number of pages of 4 rows the inventory grid has. */
    public int getPageCount() {
        // E.g. 13 rows give 4 pages, the last of which holds one row.
        return Util.ceilDiv(grid().rows, 4);
    }

    // ---- lead (the crafting results the world applies to the open window)

    /** The window's item grids, for the world to point a popup at a cell; none by default. */
    public ItemSlot[] itemSlots = new ItemSlot[0];

    /** Lists the inventory tab's items again. */
    public void refresh() {
        loadItems();
    }
}
