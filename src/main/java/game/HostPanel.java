/*
 * Keeps two arrays of held items: special slots drawn one per Cursor in a row, and list slots
 * drawn as an eight-column scrolling grid below them. Only tab 0 draws these slots, animates them
 * and adds their click regions to getEvents. onAction turns a tap into a selection, sets stage to
 * the group's stage value and opens the item menu for the item in that slot. The inventory tab
 * reloads its items every update so changes show at once, and returnItems writes each held item
 * back into its bag slot and empties the arrays.
 */
package game;

import java.util.Vector;

/**
 * A window that holds items taken out of the bags for an action of its own (the host panels the
 * item menu serves). Its first tab shows a row of special slots and a grid of list slots; the
 * inventory tab after it lists the bag. The item menu places items in (Place) and takes them out
 * (Remove); stage is the slot group tapped last, by which the menu decides whether it offers
 * Remove. Closing the window gives every held item back to its bag and slot.
 */
public abstract class HostPanel extends Screen2 {

    /** Click region ids of the slot groups on the first tab. */
    private static final int SPECIAL_EVENT = 1001;
    private static final int LIST_EVENT = 1000;

    public final Item[] specialSlots;
    public final Item[] itemSlots;
    /** The slot group tapped last: specialStage for a special slot, listStage for the list. */
    public int stage;
    private final int specialStage;
    private final int listStage;
    private final Cursor[] specialViews;
    private final Cursor listView;

    /**
     * A window with these tabs (the inventory tab follows them), specials special slots and a
     * list of listSize slots; a tap on a special slot sets stage to specialStage, on the list to
     * listStage.
     */
    protected HostPanel(Base game, String[] tabs, int specials, int listSize, int specialStage, int listStage) {
        this(game, tabs, specials, listSize, listSize, specialStage, listStage);
    }

    /** As above, with a list view of cells cells (for a window that lists other items, see shownList). */
    protected HostPanel(Base game, String[] tabs, int specials, int listSize, int cells, int specialStage, int listStage) {
        super(game, tabs);
        this.specialSlots = new Item[specials];
        this.itemSlots = new Item[listSize];
        this.specialStage = specialStage;
        this.listStage = listStage;
        // The slots start 12 units below the window header.
        int top = getHeaderHeight() + 12;
        this.specialViews = new Cursor[specials];
        for (int i = 0; i < specials; ++i) {
            // Special slots are 30 units wide and placed 40 apart from x 14, so slot 2 starts at x
            // 94.
            this.specialViews[i] = new Cursor((byte) 1, 14 + i * 40, top, 30, 30, 30, 1, 1);
        }
        if (specials > 0) {
            // The list moves down 44 units only when there is a row of special slots above it.
            top += 44;
        }
        // Eight cells a row, two rows shown; more rows scroll.
        this.listView = new Cursor((byte) 1, 14, top, 256, 64, 32, Util.ceilDiv(cells, 8), 8);
    }

    protected HostPanel(Base game, String title, int specials, int listSize, int specialStage, int listStage) {
        this(game, new String[] {title}, specials, listSize, specialStage, listStage);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Slots are drawn only on the first tab; other tabs draw just what the base class draws.
        if (state.mode != 0) {
            return;
        }
        g.save();
        // With the origin at the window, the slot and grid positions are relative to the window.
        g.setOrigin(x, y);
        for (int i = 0; i < specialViews.length; ++i) {
            drawSlot(g, specialViews[i].x, specialViews[i].y, specialSlots[i], specialViews[i].hoveredIndex >= 0);
        }
        Item[] list = shownList();
        if (list.length > 0) {
            drawScrollbar(g, listView);
            for (int row = 0; row < listView.rows; ++row) {
                // Rows scrolled out of view are skipped; within a row, cells past the end of the
                // list stay empty.
                if (listView.isVisibleIndex(row)) {
                    for (int column = 0; column < listView.columns; ++column) {
                        int i = row * listView.columns + column;
                        if (i < list.length) {
                            // A cell is lit when it is the hovered index or when isCurrent picks
                            // its item.
                            drawSlot(g, column * listView.itemSize, row * listView.itemSize, list[i], i == listView.hoveredIndex || isCurrent(list[i]));
                        }
                    }
                }
            }
            paintOverlay(g);
            listView.drawScrollbar(g);
        }
        g.restore();
    }

    /** The items the list shows: the list slots, unless the window lists other items. */
    protected Item[] shownList() {
        return itemSlots;
    }

    /** Whether the item is the one the window shows as chosen (drawn lit); none here. */
    protected boolean isCurrent(Item item) {
        return false;
    }

    @Override
    public void update() {
        super.update();
        if (state.mode == 0) {
            for (int i = 0; i < specialViews.length; ++i) {
                specialViews[i].animate();
            }
            listView.animate();
        } else if (state.mode == getInventoryTab()) {
            // Items placed or taken out through the item menu show at once.
            loadItems();
        }
    }

    @Override
    public Vector getEvents() {
        Vector v = super.getEvents();
        if (state.mode == 0) {
            for (int i = 0; i < specialViews.length; ++i) {
                v.addElement(specialViews[i].newEvent(SPECIAL_EVENT + i, this));
            }
            // The list's click region is added only when the list has items.
            if (shownList().length > 0) {
                v.addElement(listView.newEvent(LIST_EVENT, this));
            }
        }
        return v;
    }

    /** A tapped slot that holds an item opens the item menu for it. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        // Taps on other tabs, and events without a source, are ignored here.
        if (state.mode != 0 || event.source == null) {
            return;
        }
        Item item = null;
        if (event.id == LIST_EVENT) {
            // The hovered index is read before select; select keeps the tapped view's own index
            // anyway.
            int i = event.source.hoveredIndex;
            Item[] list = shownList();
            select(event.source);
            stage = listStage;
            // An index outside the list leaves item null, so no menu opens.
            item = i >= 0 && i < list.length ? list[i] : null;
        } else if (event.id >= SPECIAL_EVENT && event.id < SPECIAL_EVENT + specialViews.length) {
            select(event.source);
            // A special slot view holds one cell, so its selection is always index 0.
            event.source.hoveredIndex = 0;
            stage = specialStage;
            item = specialSlots[event.id - SPECIAL_EVENT];
        }
        // Tapping an empty slot still moves the selection and stage, but opens no menu.
        if (item != null) {
            popup = openItemMenu(event, this, item);
        }
    }

    /** Only one slot group shows a selection: the others are cleared. */
    private void select(ScrollBar tapped) {
        // The tapped view is one of those cleared below, so its index is kept and written back
        // afterwards.
        int keep = tapped.hoveredIndex;
        for (int i = 0; i < specialViews.length; ++i) {
            specialViews[i].hoveredIndex = -1;
        }
        listView.hoveredIndex = -1;
        tapped.hoveredIndex = keep;
    }

    /** Every held item goes back to its bag and slot. */
    @Override
    public void returnItems() {
        super.returnItems();
        giveBack(specialSlots);
        giveBack(itemSlots);
    }

    protected static void giveBack(Item[] held) {
        for (int i = 0; i < held.length; ++i) {
            if (held[i] != null) {
                // Each item goes back to the slot recorded in its own bag and slot fields. The
                // held entry is then cleared, so a second call has nothing to put back.
                Unit.getInstance().getSlots(held[i].bag)[held[i].slot] = held[i];
                held[i] = null;
            }
        }
    }
}
