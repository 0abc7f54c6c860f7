/*
 * A paged panel that shows one unit. Pages 0, 1, 2 and 4 list items in one shared grid Cursor.
 * Page 3 (STATS_PAGE) draws the values the world writes into the public fields, together with four
 * number fields, an auto toggle and a class list. showPage and refresh size the grid again from
 * pageItems whenever the page or the unit's items change, and they clear the selection. A tap on a
 * grid cell opens the item menu, and Enter in a stat field sends a points request to the server.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The character screen (the world shows it with a unit's profile): its pages are the unit's bag,
 * costume, worn equipment, stats and scrolls. The page shown is also the item category the item
 * menu offers its actions for (0 the bag: open, use, level up, add a point; 1 the costume and
 * the equipment: take off; 4 the scrolls: cast). Mode 0 is the player's own character, the only
 * one whose items can be used. While loading is set the screen waits for the server's answer to
 * an action.
 */
public final class Layout extends Panel {

    private static final int LIST_EVENT = 1000;

    /** The character shown. */
    public final Unit equipped;
    /** Its skills, in skill-bar order. */
    public final ItemOrder[] orders;
    /** The player's skill tiles, handed over again when the world rebuilds them. */
    public ItemOrder[] tiles;
    public boolean loading;
    /** The item last tapped, or null. */
    public Item selection;
    /** The attribute values of the stats page, as the server sends them. */
    public int baseValue;
    public int bonusValue;
    public int firstIconId;
    public int lastIconId;
    public int totalValue;
    /** The four icons of the profile's slots and its main and side icons (the profile packet). */
    public int[] slotIds = new int[4];
    public int mainIconId;
    public int sideIconId;
    private final Cursor list;

    // ---- the stats page: the world fills these from the character stats packets while the screen
    // is on top (loaded once they arrived), then shows the page again (showPage(page)).
    /** The world's name for the character shown (the same unit as equipped). */
    public final Unit character;
    public int skillPoints;
    /** Free attribute points, and their number when the packet came (what can be spent back). */
    public int statPoints;
    public int statPointsStart;
    public int strength;
    public int dexterity;
    public int intelligence;
    public int vitality;
    public final int[] baseStats = new int[17];
    public final int[] bonusStats = new int[18];
    /** The four attribute fields: strength, dexterity, intelligence, vitality. */
    public final Banner2[] statFields = new Banner2[4];
    /** Spend new points by itself. */
    public final ToggleButton autoButton;
    /** The class the points are spent for. */
    public final ListPanel classSelector;
    public boolean loaded;
    /** The page to show again once the stats arrived: the stats page. */
    public int page = STATS_PAGE;
    /** The detailed info of the character, wrapped to the page (wrapText). */
    public String[] infoText = new String[0];
    private int infoX;
    private int infoY;

    /**
     * This is a compile-time constant, so the page field above can use it before this declaration.
     */
    private static final int STATS_PAGE = 3;

    public Layout(GameWorld world, Unit unit, ItemOrder[] orders) {
        super(world, 2, Strings.layoutPages);
        this.equipped = unit;
        this.character = unit;
        this.orders = orders;
        this.tiles = world.tiles;
        // One Cursor serves every item page: 9 columns of 32-pixel cells fill the 288-pixel width,
        // and refresh sets the row count.
        this.list = new Cursor((byte) 1, 6, getHeaderHeight() + 3, 288, 160, 32, 0, 9);
        for (int i = 0; i < statFields.length; ++i) {
            // The fields are stacked 22 pixels apart, starting 8 pixels below the header, and each
            // starts at 0. They belong only to the stats tab.
            statFields[i] = newInput(150, getHeaderHeight() + 8 + i * 22, 50, "0", this, 1);
            addToTab(statFields[i], STATS_PAGE);
        }
        this.autoButton = newToggle(150, getHeaderHeight() + 98, Strings.autoPointsLabel, this, 1001);
        addToTab(autoButton, STATS_PAGE);
        // The model id 1002 is the id reported when a class is chosen.
        this.classSelector = new ListPanel(new ListModel(1002, Strings.classNames), 87, getHeaderHeight(), height - getHeaderHeight() - 8, this);
        classSelector.setPosition(206, getHeaderHeight()); // on the stats page, right of the fields
        showPage(0);
    }

    /**
     * The text wrapped to width for the screen's info area at x, y (the detailed info the world
     * builds from its packet; lines break at '\n' first).
     */
    public static String[] wrapText(String text, Layout screen, int width, int x, int y) {
        // Besides returning the lines, this records where paint draws infoText. The returned lines
        // are not stored here.
        screen.infoX = x;
        screen.infoY = y;
        Vector lines = new Vector();
        String[] parts = Util.split(text, "\n");
        // Each part between '\n' breaks is wrapped on its own, and the results are joined in
        // order.
        for (int i = 0; i < parts.length; ++i) {
            String[] wrapped = TextRenderer.wrap(TextRenderer.fontSmall, parts[i], width);
            for (int j = 0; j < wrapped.length; ++j) {
                lines.addElement(wrapped[j]);
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** 0 for the player's own character, 1 for another's. */
    public final int getMode() {
        return equipped == Unit.getPlayer() ? 0 : 1;
    }

    /** The item category shown: the page; both pages of worn items (costume, equipment) are 1. */
    public final int getCategory() {
        // Tab 2 maps to 1, so the costume and equipment pages share one category; e.g. tab 4 stays
        // 4 and tab 3 stays 3.
        return getActiveTab() == 2 ? 1 : getActiveTab();
    }

    /** Shows the page with its items listed anew. */
    public final void showPage(int page) {
        selectTab(page);
        refresh();
        classSelector.makeTarget().source.setPage(classSelector.model.selected); // the class in view
    }

    /** Lists the items of the page shown again (after the unit's items changed). */
    public final void refresh() {
        // The row count is the item count divided by the columns, rounded up; e.g. 20 bag items
        // over 9 columns give 3 rows. The stats page has no items and gets 0 rows.
        list.setItems(1, list.itemSize, Util.ceilDiv(pageItems().length, list.columns));
        list.rows = list.itemCount;
        // The selection is cleared because the items behind the grid cells may have changed.
        selection = null;
    }

    /** The items of the page shown: the bag, costume, equipment, none (stats) or the bag's scrolls. */
    private Item[] pageItems() {
        // A unit with a null item array gets an empty page instead of null.
        switch (getActiveTab()) {
            case 0:
                return orEmpty(equipped.inventory);
            case 1:
                return orEmpty(equipped.costume);
            case 2:
                return orEmpty(equipped.equipment);
            case 4: {
                // The scrolls page is built fresh from the bag on each call. It keeps only
                // non-null castable items, in bag order, so its indexes differ from the bag's.
                Vector scrolls = new Vector();
                Item[] bag = orEmpty(equipped.inventory);
                for (int i = 0; i < bag.length; ++i) {
                    if (bag[i] != null && bag[i].isCastable()) {
                        scrolls.addElement(bag[i]);
                    }
                }
                Item[] out = new Item[scrolls.size()];
                scrolls.copyInto(out);
                return out;
            }
            default:
                return new Item[0];
        }
    }

    private static Item[] orEmpty(Item[] items) {
        return items == null ? new Item[0] : items;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.save();
        g.setOrigin(x, y);
        if (getActiveTab() == STATS_PAGE) {
            String[] labels = Strings.layoutStatLabels;
            // The three values pair with the first three stat labels. The loop stops at the
            // shorter of the two arrays.
            int[] values = {baseValue, bonusValue, totalValue};
            TextRenderer.drawText(TextRenderer.boldFont, g, equipped.name + " (Lv " + equipped.getLevel() + ")", 14, getHeaderHeight() + 14, 0, -2560, -16777216);
            for (int i = 0; i < values.length && i < labels.length; ++i) {
                TextRenderer.drawText(TextRenderer.font, g, labels[i] + " " + Util.formatNumber(values[i]), 14, getHeaderHeight() + 36 + i * 18, 0, -1, -16777216);
            }
            for (int i = 0; i < statFields.length && i < Strings.attributeLabels.length; ++i) {
                // Each label sits at x 146, just before the fields at x 150, and 9 pixels below
                // its field's top.
                TextRenderer.drawText(TextRenderer.font, g, Strings.attributeLabels[i], 146, statFields[i].y + 9, 1, -1, -16777216);
            }
            if (loaded) {
                TextRenderer.drawText(TextRenderer.font, g, Strings.freePointsLabel + " " + statPoints + "  " + Strings.skillPointsLabel + " " + skillPoints, 14, getHeaderHeight() + 96, 0, -2560, -16777216);
            }
            for (int i = 0; i < infoText.length; ++i) {
                TextRenderer.drawText(TextRenderer.fontSmall, g, infoText[i], infoX, infoY + i * 12, 0, -1, -16777216);
            }
            if (firstIconId > 0) {
                Drawing.drawIcon(g, firstIconId, 0, 200, getHeaderHeight() + 36, 3);
            }
            if (lastIconId > 0) {
                Drawing.drawIcon(g, lastIconId, 0, 240, getHeaderHeight() + 36, 3);
            }
            classSelector.draw(g, -11);
        } else {
            Item[] items = pageItems();
            // Grid drawing is bracketed: drawScrollbar saves the state and clips, and paintOverlay
            // restores it before the scrollbar is drawn outside the clip.
            drawScrollbar(g, list);
            for (int i = 0; i < items.length; ++i) {
                // Only rows inside the scrolled view are drawn, and a cell's position is its
                // column and row times itemSize; e.g. index 10 with 9 columns sits at column 1,
                // row 1, which is 32, 32.
                if (list.isVisibleIndex(i / list.columns)) {
                    drawSlot(g, i % list.columns * list.itemSize, i / list.columns * list.itemSize, items[i], items[i] != null && items[i] == selection);
                }
            }
            paintOverlay(g);
            list.drawScrollbar(g);
        }
        if (loading) {
            TextRenderer.drawText(TextRenderer.font, g, Strings.waitMessage, width / 2, height - 14, 2, -2560, -16777216);
        }
        g.restore();
    }

    @Override
    public void update() {
        super.update();
        list.animate();
        classSelector.update();
    }

    @Override
    public Vector getEvents() {
        Vector v = super.getEvents();
        // Only one area is clickable at a time: the grid on item pages, or the class list on the
        // stats page.
        if (getActiveTab() != STATS_PAGE) {
            v.addElement(list.newEvent(LIST_EVENT, this));
        } else {
            v.addElement(classSelector.makeTarget()); // the class list scrolls
        }
        return v;
    }

    /**
     * Enter in an attribute field raised above its value spends the difference on that attribute:
     * the points request (-21, as the item menu's add point) with the attribute and the points.
     */
    @Override
    public void onValueChanged(int id, Object value, Listener source) {
        // Each field is compared with the attribute value last received, not with the field's
        // previous text.
        int[] values = {strength, dexterity, intelligence, vitality};
        for (int i = 0; i < statFields.length; ++i) {
            // Only a raise sends anything, and an equal or lower value is ignored; e.g. strength
            // 10 with the field at 13 sends attribute 0 with 3 points.
            if (source == statFields[i] && statFields[i].getNumber() > values[i]) {
                try {
                    Packet p = Packet.create((byte) -21);
                    p.writeByte(i);
                    p.writeShort(statFields[i].getNumber() - values[i]);
                    p.send();
                } catch (Exception e) {
                    Util.logError(e);
                }
            }
        }
    }

    /** A tapped item opens the item menu; a tapped tab shows its page. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        // The page is read before super handles the tap, so a tab switch can be detected
        // afterwards.
        int page = getActiveTab();
        super.onAction(event, x, y);
        if (getActiveTab() != page) {
            // A tab switch only lists the grid again; the same tap is not also treated as a cell
            // tap.
            refresh();
        } else if (event.id == LIST_EVENT && event.source != null) {
            Item[] items = pageItems();
            // hoveredIndex indexes pageItems in the grid's order. The bounds check covers taps on
            // empty cells past the end of the list.
            int i = event.source.hoveredIndex;
            if (i >= 0 && i < items.length && items[i] != null) {
                selection = items[i];
                popup = openItemMenu(event, this, items[i]);
            }
        }
    }
}
