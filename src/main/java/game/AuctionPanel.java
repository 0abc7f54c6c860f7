/*
 * Shows a window of tabbed item listings in which each tab holds a scrollable grid of item cells,
 * one button per item. The constructor sizes the per-tab arrays from the tab labels and selects
 * tab 0. resetSelection sends a server request for any tab that has no items yet and marks it
 * disabled; buildTab later fills that tab's items, buttons, hit frames and scroll cursor from the
 * GameWorld effects list and clears the flag. While a tab is disabled, paint, update and getEvents
 * deal only with the window frame and the tab bar. getEvents turns visible buttons and item icons
 * into Event2 regions with ids 2000+i and 3000+i, and onAction decodes them into a popup, a packet
 * or a BuyPage. Tab 2 is a single-column list of option groups, tab 3 a grid with taller cells
 * that shows stock and bid details, and the other tabs share a plain three-column grid.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class AuctionPanel extends BaseScreen {
    /**
     * Tab strip whose model index selects which slot of every per-tab array below is in use; its
     * events carry id 1001.
     */
    public ListPanel2 tabBar;
    /**
     * Items per tab, indexed [tab][cell]; a null slot means that tab has not been built yet, which
     * is what resetSelection and buildTab test.
     */
    private Item[][] items;
    /**
     * Option groups shown only by tab 2, one per item, so options[i] pairs with items[2][i] and
     * buttons[2][i].
     */
    private OptionGroup[] options;
    /**
     * Scroll cursor per tab, giving the grid's screen rectangle, row count, column count and
     * scroll offset that drawing and hit testing read.
     */
    private Cursor[] grids;
    /**
     * Per-button hit frames; getEvents moves each one to its button's on-screen position, and
     * update reads its hitIndex to set the button's active flag.
     */
    private ScrollBar[][] frames;
    /**
     * Per-tab buttons, one for each item, so buttons[t].length equals items[t].length and bounds
     * every grid loop.
     */
    private Button2[][] buttons;
    /**
     * Default cell size for the three-column grids; tab 3 overrides the height with 75 inside
     * buildTab and paint.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Row width of the single-column list in tab 2; set in the constructor to the panel width
     * minus 13.
     */
    private int listWidth;
    private int listRowHeight;
    /**
     * Item cell or option row picked with a 3000-range event, or -1; paint highlights the matching
     * cell.
     */
    private int selectedIndex;
    /**
     * Index of the item whose button fired a 2000-range event, or -1.
     */
    private int clickedIndex;
    /**
     * Entry index inside the selected option group for tab 2, or -1; it comes from the Integer
     * data attached to the entry's event.
     */
    private int clickedOption;
    /**
     * True while a tab's contents are being requested; it is set by resetSelection and cleared by
     * buildTab.
     */
    private boolean[] tabDisabled;
    /**
     * Button of the last item whose tab-2 purchase packet was sent; every onAction call resets it
     * to null first.
     */
    public Button2 selectedButton;
    /**
     * Bid bounds shown under the tab-3 grid; a negative value hides that half of the label, and
     * both start at -1.
     */
    public long minBid;
    public long maxBid;

    /**
     * Sets the layout constants, builds the tab bar and sizes every per-tab array to the number of
     * tab labels. It then selects tab 0 and calls buildTab before resetSelection; with the null
     * arguments this only works because the first tab built is tab 0, not the option-group tab 2,
     * which would dereference them.
     */
    public AuctionPanel(final GameWorld world) {
        this.cellWidth = 102;
        this.cellHeight = 50;
        this.listRowHeight = 50;
        this.selectedIndex = -1;
        this.clickedIndex = -1;
        this.clickedOption = -1;
        this.minBid = -1L;
        this.maxBid = -1L;
        this.game = world;
        this.closing = false;
        this.setSize(323, 220);
        // The panel is 323 wide, so the list row width is 323 - 8 - 5 = 310.
        this.listWidth = this.width - 8 - 5;
        this.tabBar = new ListPanel2(new ListModel(1001, Strings.tabNames), 5, this.getContentTop(), this.width - 8, 62, this);
        this.items = new Item[this.tabBar.model.labels.length][];
        this.buttons = new Button2[this.tabBar.model.labels.length][];
        this.frames = new ScrollBar[this.tabBar.model.labels.length][];
        this.grids = new Cursor[this.tabBar.model.labels.length];
        this.tabDisabled = new boolean[this.tabBar.model.labels.length];
        this.tabBar.selectCategory(0);
        this.buildTab(this.tabBar.model.selected, null, null);
        this.resetSelection();
    }

    /**
     * Builds the grid for tab n from GameWorld's effects list, taking the first items in list
     * order, and clears the tab's disabled flag. For tab 2, array and array2 must each hold at
     * least as many entries as there are items, one title source and one flag per option group;
     * otherwise the group loop or the icon loop runs past their ends or reads a null group. The
     * guard checks the currently selected tab rather than n, so nothing is built once the selected
     * tab already has items.
     */
    public final void buildTab(final int n, final Item[][] array, final boolean[] array2) {
        if (this.items[this.tabBar.model.selected] == null) {
            this.tabDisabled[n] = false;
            // The item count comes from the current size of the effects vector; with zero items
            // the grid gets no rows and the loops below do nothing.
            this.items[n] = new Item[GameWorld.getInstance().effects.size()];
            int cellWidth = this.cellWidth;
            int cellHeight = this.cellHeight;
            // Despite its name, cols is the number of visible rows, used to set the viewport
            // height: three rows of 50 (150 pixels) normally, or two rows of 75 (also 150) for tab
            // 3.
            int cols = 3;
            if (n == 3) {
                cols = 2;
                cellHeight = 75;
            }
            // Builds a three-column cursor with one row per three items, rounded up; for example,
            // 7 items give ceilDiv(7, 3) = 3 rows, a 306 by 150 viewport and 50-pixel rows.
            this.grids[n] = new Cursor((byte) 1, 7, this.getContentTop() + 3 + 22, cellWidth * 3, cellHeight * cols, cellHeight, Util.ceilDiv(this.items[n].length, 3), 3);
            this.buttons[n] = new Button2[this.items[n].length];
            this.frames[n] = new ScrollBar[this.items[n].length];
            int n2 = 0;
            // Walks the cells row by row; both breaks stop at the last item, so a partial final
            // row (7 items leaves one cell in row 3) creates no extra buttons.
            for (int i = 0; i < this.grids[n].rows; ++i) {
                final int n3 = i * cellHeight;
                for (int j = 0; j < this.grids[n].columnCount; ++j) {
                    final int n4 = j * cellWidth;
                    this.items[n][n2] = (Item) GameWorld.getInstance().effects.elementAt(n2);
                    if (n == 3) {
                        // Tab 3 cells are 75 high, so the button sits lower in the cell, at offset
                        // (38, 47), than the (40, 14) used elsewhere.
                        this.buttons[n][n2] = new Button2(n4 + 38, n3 + 47, "", this, 1000, this.items[n][n2].getIconId());
                        this.frames[n][n2] = new Cell(0, 0, this.buttons[n][i].width, this.buttons[n][i].height, this.buttons[n][i].height, this.grids[n]);
                    }
                    else {
                        this.buttons[n][n2] = new Button2(n4 + 40, n3 + 14, "", this, 1000, this.items[n][n2].getIconId());
                        this.frames[n][n2] = new Cell(0, 0, this.buttons[n][i].width, this.buttons[n][i].height, this.buttons[n][i].height, this.grids[n]);
                    }
                    if (++n2 >= this.buttons[n].length) {
                        break;
                    }
                }
                if (n2 >= this.buttons[n].length) {
                    break;
                }
            }
            // This tab lists option groups in a single column instead of the item grid
            if (n == 2) {
                // The option list is sized to the item count, and the loop copies only
                // array.length groups; a shorter array leaves trailing nulls, which the icon loop
                // below would then dereference.
                this.options = new OptionGroup[this.items[n].length];
                for (int k = 0; k < array.length; ++k) {
                    this.options[k] = new OptionGroup(Strings.optionGroupPrefix + (k + 1), array[k], array2[k]);
                }
                this.tabDisabled[n] = false;
                // Replaces the three-column cursor with a one-column list: 310 wide, three
                // 50-pixel rows visible, and one row per option group.
                this.grids[n] = new Cursor((byte) 1, 7, this.getContentTop() + 3 + 22, this.listWidth, this.listRowHeight * 3, this.listRowHeight, this.options.length, 1);
                this.frames[n] = new ScrollBar[this.options.length];
                int n5 = 0;
                for (int l = 0; l < this.grids[n].rows; ++l) {
                    final int n6 = l * this.listRowHeight;
                    for (int n7 = 0; n7 < this.grids[n].columnCount; ++n7) {
                        final int n8 = n7 * this.listWidth;
                        // Reuses the buttons created above but moves each one near the right end
                        // of its row, at x = 310 - 60 = 250 and y = row * 50 + 19, and gives it
                        // the group's icon.
                        this.buttons[n][n5].setPosition(n8 + this.listWidth - 60, n6 + 19);
                        this.buttons[n][n5].setIcon(this.options[n5].icon);
                        this.frames[n][n5] = new Cell(0, 0, this.buttons[n][l].width, this.buttons[n][l].height, this.buttons[n][l].height, this.grids[n]);
                        if (++n5 >= this.buttons[n].length) {
                            break;
                        }
                    }
                    if (n5 >= this.buttons[n].length) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears all selection indices and, if the selected tab has no items, disables it and sends
     * the server request code for that tab. Tabs 0 to 4 map to codes 6, 7, 39, 40 and 105; a
     * higher tab index is disabled but sends nothing. The tab stays disabled until buildTab runs
     * for it.
     */
    private void resetSelection() {
        this.clickedOption = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        // Tab not loaded yet: disable it and request its contents
        if (this.items[this.tabBar.model.selected] == null) {
            this.tabDisabled[this.tabBar.model.selected] = true;
            switch (this.tabBar.model.selected) {
                case 0: {
                    GameWorld.getInstance();
                    GameWorld.sendCode122(6);
                    break;
                }
                case 1: {
                    GameWorld.getInstance();
                    GameWorld.sendCode122(7);
                    break;
                }
                case 2: {
                    GameWorld.getInstance();
                    GameWorld.sendCode122(39);
                    break;
                }
                case 3: {
                    GameWorld.getInstance();
                    GameWorld.sendCode122(40);
                    break;
                }
                case 4: {
                    GameWorld.getInstance();
                    GameWorld.sendCode122(105);
                    break;
                }
            }
        }
    }

    @Override
    public final void onValueChanged(final int n, final Object o, final Listener listener) {
    }

    @Override
    public final void onKey(final int n) {
    }

    @Override
    public final void paint(final Graphics graphics) {
        // The window frame and the tab bar are always drawn; the grid beneath them is drawn only
        // once the selected tab is enabled.
        this.drawPanel(graphics, this.x, this.y, this.width, this.height, Strings.auctionTitle, (byte)2, this.closing);
        this.tabBar.drawContent(graphics);
        if (!this.tabDisabled[this.tabBar.model.selected]) {
            if (this.tabBar.model.selected == 3) {
                final Graphics graphics2 = graphics;
                final AuctionPanel auctionPanel = this;
                // An empty tab 3 shows a centred message and skips the bid label, the grid and the
                // overlay.
                if (auctionPanel.items[auctionPanel.tabBar.model.selected].length == 0) {
                    TextRenderer.draw(TextRenderer.fontLarge, graphics, Strings.emptyListMessage, this.width / 2, this.height / 2 + 10);
                    return;
                }
                String s = "";
                String s2 = "";
                if (this.minBid >= 0L) {
                    s = Strings.minBidLabel + Util.formatAmount(this.minBid);
                }
                if (this.maxBid >= 0L) {
                    s2 = Strings.maxBidLabel + Util.formatAmount(this.maxBid);
                }
                // The dash appears only when both bounds are present. For example, minBid -1 and
                // maxBid 500 give s = "" and s2 = maxBidLabel plus the formatted 500, so only the
                // maximum is shown; with both negative the label is an empty string.
                final String s3 = (this.minBid < 0L || this.maxBid < 0L) ? (s + s2) : (s + " - " + s2);
                TextRenderer.draw(graphics, s3, this.width / 2, this.height - 10, 2, -2560);
                this.drawGrid(graphics, auctionPanel.grids[auctionPanel.tabBar.model.selected]);
                int n = 0;
                final int offsetX = graphics2.offsetX;
                final int offsetY = graphics2.offsetY;
                for (int i = 0; i < auctionPanel.grids[auctionPanel.tabBar.model.selected].rows; ++i) {
                    // Tab 3 rows are a fixed 75 pixels high, matching the row height its cursor
                    // was built with in buildTab.
                    final int n2 = i * 75;
                    for (int j = 0; j < auctionPanel.grids[auctionPanel.tabBar.model.selected].columnCount; ++j) {
                        final int n3 = j * auctionPanel.cellWidth;
                        if (auctionPanel.grids[auctionPanel.tabBar.model.selected].isRowVisible(i)) {
                            auctionPanel.drawCard(graphics2, n3, n2, auctionPanel.cellWidth - 3, 72, -22, 55, 56);
                            TextRenderer.draw(TextRenderer.fontSmall, graphics2, Util.truncate(auctionPanel.items[auctionPanel.tabBar.model.selected][n].getTemplate().name, 30), n3 + 5, n2 + 8, 0, -6488, -10275328);
                            TextRenderer.draw(TextRenderer.fontSmall, graphics2, Strings.itemInfoLabels[0] + Util.formatNumber(auctionPanel.items[auctionPanel.tabBar.model.selected][n].basePrice), n3 + 38, n2 + 19, 0, -1, -10275328);
                            TextRenderer.draw(TextRenderer.fontSmall, graphics2, Strings.itemInfoLabels[1] + Util.formatNumber(auctionPanel.items[auctionPanel.tabBar.model.selected][n].getPrice()), n3 + 38, n2 + 28, 0, -1, -10275328);
                            // A stock of zero shows the sold-out label and a positive stock shows
                            // the count; a negative stock shows neither.
                            if (auctionPanel.items[auctionPanel.tabBar.model.selected][n].stock == 0) {
                                TextRenderer.draw(TextRenderer.fontBold, graphics2, Strings.itemInfoLabels[3], n3 + 38, n2 + 39, 0, -65536, -11184811);
                            }
                            else if (auctionPanel.items[auctionPanel.tabBar.model.selected][n].stock > 0) {
                                TextRenderer.draw(TextRenderer.fontSmall, graphics2, Util.formatTemplate(Strings.itemInfoLabels[2], new StringBuilder().append(auctionPanel.items[auctionPanel.tabBar.model.selected][n].stock).toString()), n3 + 38, n2 + 37, 0, -16711681, -10275328);
                            }
                            auctionPanel.drawItemCell(graphics2, n3 + 5, n2 + 15, auctionPanel.items[auctionPanel.tabBar.model.selected][n], auctionPanel.selectedIndex == n);
                            Drawing.drawIcon(graphics2, 757, 0, n3 + 9, n2 + 43, 20);
                            // Discount percentage of the current price against the base price
                            TextRenderer.draw(TextRenderer.fontSmall, graphics2, new StringBuilder("-").append(100 - auctionPanel.items[auctionPanel.tabBar.model.selected][n].getPrice() * 100 / auctionPanel.items[auctionPanel.tabBar.model.selected][n].basePrice).append("%").toString(), n3 + 18, n2 + 52, 2, -1, -10275328);
                            // drawAt moves the drawing origin to the button so the button paints
                            // at its own coordinates; the saved offsets are restored with the
                            // second drawAt call after it.
                            final int offsetX2 = graphics2.offsetX;
                            final int offsetY2 = graphics2.offsetY;
                            auctionPanel.drawAt(graphics2, offsetX2 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n].x, offsetY2 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n].y);
                            // Marking a sold-out button hidden both skips painting it and keeps
                            // getEvents from registering its press region.
                            if (auctionPanel.items[auctionPanel.tabBar.model.selected][n].stock == 0) {
                                auctionPanel.buttons[auctionPanel.tabBar.model.selected][n].hidden = true;
                            }
                            else {
                                auctionPanel.buttons[auctionPanel.tabBar.model.selected][n].paint(graphics2);
                            }
                            auctionPanel.drawAt(graphics2, offsetX2, offsetY2);
                        }
                        if (++n >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                            break;
                        }
                    }
                    if (n >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                        break;
                    }
                }
                auctionPanel.drawOverlay(graphics2);
                auctionPanel.grids[auctionPanel.tabBar.model.selected].drawWithOffset(graphics2, -10, -12);
                return;
            }
            else if (this.tabBar.model.selected == 2) {
                final Graphics graphics3 = graphics;
                final AuctionPanel auctionPanel = this;
                try {
                    auctionPanel.drawGrid(graphics3, auctionPanel.grids[auctionPanel.tabBar.model.selected]);
                    int n4 = 0;
                    final int offsetX3 = graphics3.offsetX;
                    final int offsetY3 = graphics3.offsetY;
                    // The list has a single column, so the item counter n4 also counts rows, and
                    // isRowVisible receives it as the row index.
                    for (int k = 0; k < auctionPanel.grids[auctionPanel.tabBar.model.selected].rows; ++k) {
                        final int n5 = k * auctionPanel.listRowHeight;
                        for (int l = 0; l < auctionPanel.grids[auctionPanel.tabBar.model.selected].columnCount; ++l) {
                            if (auctionPanel.grids[auctionPanel.tabBar.model.selected].isRowVisible(n4)) {
                                auctionPanel.drawCard(graphics3, 125, n5, auctionPanel.listWidth - 3 - 130, auctionPanel.listRowHeight - 3, -22, 55, 56);
                                // Each group title has its own colour
                                switch (n4 + 1) {
                                    case 1: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -3089954, 5, 0);
                                        break;
                                    }
                                    case 2: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -5389736, 5, 0);
                                        break;
                                    }
                                    case 3: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -16609665, 5, 0);
                                        break;
                                    }
                                    case 4: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -37888, 4, 0);
                                        break;
                                    }
                                    case 5: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -3407617, 5, 0);
                                        break;
                                    }
                                    case 6: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -1506443, 4, 0);
                                        break;
                                    }
                                    case 7: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -65536, 4, 0);
                                        break;
                                    }
                                    case 8: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -16733953, 3, 0);
                                        break;
                                    }
                                    case 9: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -16711774, 3, 0);
                                        break;
                                    }
                                    case 10: {
                                        TextRenderer.draw(TextRenderer.fontBig, graphics3, auctionPanel.options[n4].title, 10, n5 + 25, 0, -590080, 3, 0);
                                        break;
                                    }
                                }
                                // Entries are laid out every 35 pixels from x = 134; an entry is
                                // highlighted only when both its row and its position match the
                                // last click.
                                for (int n6 = 0; n6 < auctionPanel.options[n4].entries.length; ++n6) {
                                    auctionPanel.drawItemCell(graphics3, 134 + n6 * 35, n5 + 10, auctionPanel.options[n4].entries[n6], auctionPanel.selectedIndex == n4 && auctionPanel.clickedOption == n6);
                                }
                                final int offsetX4 = graphics3.offsetX;
                                final int offsetY4 = graphics3.offsetY;
                                auctionPanel.drawAt(graphics3, offsetX4 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n4].x, offsetY4 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n4].y);
                                // The price is drawn at (0, -8) relative to the button, since the
                                // origin has just been moved to the button's position.
                                TextRenderer.draw(TextRenderer.fontBold, graphics3, Strings.priceLabel + " " + Util.formatNumber(auctionPanel.items[auctionPanel.tabBar.model.selected][n4].getPrice()), 0, -8, 0, -1);
                                auctionPanel.buttons[auctionPanel.tabBar.model.selected][n4].paint(graphics3);
                                auctionPanel.drawAt(graphics3, offsetX4, offsetY4);
                            }
                            if (++n4 >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                                break;
                            }
                        }
                        if (n4 >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                            break;
                        }
                    }
                    auctionPanel.drawOverlay(graphics3);
                    auctionPanel.grids[auctionPanel.tabBar.model.selected].drawWithOffset(graphics3, -15, -12);
                }
                catch (Exception ex) {}
                return;
            }
            // Plain tabs: 50-pixel rows, 47-pixel cards, the item icon at the top left and the
            // name near the bottom, with the price drawn just above the button.
            final Graphics graphics4 = graphics;
            final AuctionPanel auctionPanel = this;
            auctionPanel.drawGrid(graphics4, auctionPanel.grids[auctionPanel.tabBar.model.selected]);
            int n7 = 0;
            final int offsetX5 = graphics4.offsetX;
            final int offsetY5 = graphics4.offsetY;
            for (int n8 = 0; n8 < auctionPanel.grids[auctionPanel.tabBar.model.selected].rows; ++n8) {
                final int n9 = n8 * auctionPanel.cellHeight;
                for (int n10 = 0; n10 < auctionPanel.grids[auctionPanel.tabBar.model.selected].columnCount; ++n10) {
                    final int n11 = n10 * auctionPanel.cellWidth;
                    if (auctionPanel.grids[auctionPanel.tabBar.model.selected].isRowVisible(n8)) {
                        auctionPanel.drawCard(graphics4, n11, n9, auctionPanel.cellWidth - 3, 47, -22, 55, 56);
                        auctionPanel.drawItemCell(graphics4, n11 + 5, n9 + 5, auctionPanel.items[auctionPanel.tabBar.model.selected][n7], auctionPanel.selectedIndex == n7);
                        final int offsetX6 = graphics4.offsetX;
                        final int offsetY6 = graphics4.offsetY;
                        TextRenderer.drawShadowed(TextRenderer.fontSmall, graphics4, Util.truncate(auctionPanel.items[auctionPanel.tabBar.model.selected][n7].getTemplate().name, 30), n11 + 5, n9 + 39, 0, -6488, -10275328);
                        auctionPanel.drawAt(graphics4, offsetX6 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n7].x, offsetY6 + auctionPanel.buttons[auctionPanel.tabBar.model.selected][n7].y);
                        TextRenderer.draw(TextRenderer.fontSmall, graphics4, Strings.priceLabel + " " + Util.formatNumber(auctionPanel.items[auctionPanel.tabBar.model.selected][n7].getPrice()), 0, -6, 0, -1, -11184811);
                        auctionPanel.buttons[auctionPanel.tabBar.model.selected][n7].paint(graphics4);
                        auctionPanel.drawAt(graphics4, offsetX6, offsetY6);
                    }
                    if (++n7 >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                        break;
                    }
                }
                if (n7 >= auctionPanel.buttons[auctionPanel.tabBar.model.selected].length) {
                    break;
                }
            }
            auctionPanel.drawOverlay(graphics4);
            auctionPanel.grids[auctionPanel.tabBar.model.selected].drawWithOffset(graphics4, -10, -12);
        }
    }

    @Override
    public final void update() {
        // The tab bar is updated even while the tab is disabled, so the user can still switch away
        // from a tab that is loading.
        this.tabBar.resetScroll();
        if (!this.tabDisabled[this.tabBar.model.selected]) {
            this.grids[this.tabBar.model.selected].update();
            for (int i = 0; i < this.buttons[this.tabBar.model.selected].length; ++i) {
                this.buttons[this.tabBar.model.selected][i].update();
                this.frames[this.tabBar.model.selected][i].animate();
                // A button is drawn as active only while its hit frame reports a hit.
                if (this.frames[this.tabBar.model.selected][i].hitIndex != -1) {
                    this.buttons[this.tabBar.model.selected][i].active = true;
                }
                else {
                    this.buttons[this.tabBar.model.selected][i].active = false;
                }
            }
        }
    }

    @Override
    public final Vector getEvents() {
        // While the tab is loading, only the tab bar is clickable, on top of the events from the
        // base screen.
        final Vector screenList = super.getEvents();
        if (this.tabDisabled[this.tabBar.model.selected]) {
            screenList.addElement(this.tabBar.hitRegion());
            return screenList;
        }
        int n = 0;
        for (int i = 0; i < this.buttons[this.tabBar.model.selected].length; ++i) {
            // Converts the button's grid-relative position to screen space, subtracting the scroll
            // offset; for example, grid y 40, button y 64 and offset 50 give cellY = 54.
            int cellX = this.grids[this.tabBar.model.selected].x + this.buttons[this.tabBar.model.selected][i].x;
            int cellY = this.grids[this.tabBar.model.selected].y + this.buttons[this.tabBar.model.selected][i].y - this.grids[this.tabBar.model.selected].offset;
            // Only register buttons lying fully inside the scroll area
            if (Util.inRect(this.grids[this.tabBar.model.selected].x, this.grids[this.tabBar.model.selected].y, this.grids[this.tabBar.model.selected].x + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].y + this.grids[this.tabBar.model.selected].height, cellX, cellY) && Util.inRect(this.grids[this.tabBar.model.selected].x, this.grids[this.tabBar.model.selected].y, this.grids[this.tabBar.model.selected].x + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].y + this.grids[this.tabBar.model.selected].height, cellX + this.buttons[this.tabBar.model.selected][i].width, cellY + this.buttons[this.tabBar.model.selected][i].height)) {
                // The frame is moved to the button's current screen spot every time this runs, so
                // the hit region follows scrolling.
                this.frames[this.tabBar.model.selected][i].x = (short)cellX;
                this.frames[this.tabBar.model.selected][i].y = (short)cellY;
                // The press region for a button uses id 2000 + i; disabled or hidden buttons, such
                // as sold-out tab 3 items, get none.
                if (!this.buttons[this.tabBar.model.selected][i].disabled && !this.buttons[this.tabBar.model.selected][i].hidden) {
                    screenList.addElement(new Event2(i + 2000, this.frames[this.tabBar.model.selected][i].x, this.frames[this.tabBar.model.selected][i].y, this.frames[this.tabBar.model.selected][i].x + this.frames[this.tabBar.model.selected][i].width, this.frames[this.tabBar.model.selected][i].y + this.frames[this.tabBar.model.selected][i].height, this.frames[this.tabBar.model.selected][i], this));
                }
                if (this.tabBar.model.selected == 2) {
                    // Each option entry gets its own 28 by 28 region, id 3000 + i, spaced 35
                    // pixels apart starting 105 pixels left of the button, with the entry index
                    // attached as data for onAction.
                    for (int j = 0; j < this.options[i].entries.length; ++j) {
                        screenList.addElement(new Event2(i + 3000, cellX - 35 - 70 + j * 35, cellY - 9, cellX - 35 - 70 + 28 + j * 35, cellY - 9 + 28, this.grids[this.tabBar.model.selected], this, Integer.valueOf(j)));
                    }
                }
                else {
                    if (this.tabBar.model.selected == 3) {
                        // Tab 3 buttons sit lower in their taller cells, so the icon region is
                        // shifted up 23 pixels and right 2 pixels to stay over the item icon.
                        cellX += 2;
                        cellY -= 23;
                    }
                    // The item icon region is 28 by 28, starting 35 pixels left of and 9 pixels
                    // above the button; for example, cellX 100 and cellY 54 give the box from (65,
                    // 45) to (93, 73).
                    screenList.addElement(new Event2(i + 3000, cellX - 35, cellY - 9, cellX - 35 + 28, cellY - 9 + 28, this.grids[this.tabBar.model.selected], this));
                }
            }
            ++n;
        }
        screenList.addElement(this.tabBar.hitRegion());
        // Adds an event with id 1002 covering the whole visible grid, with the cursor as its
        // listener, after the per-item regions and the tab bar.
        screenList.addElement(new Event2(1002, this.grids[this.tabBar.model.selected].x, this.grids[this.tabBar.model.selected].y, this.grids[this.tabBar.model.selected].x + this.grids[this.tabBar.model.selected].width, this.grids[this.tabBar.model.selected].y + this.grids[this.tabBar.model.selected].height, this.grids[this.tabBar.model.selected], this));
        return screenList;
    }

    @Override
    public final void onAction(final Event2 event2, final int n, final int n2) {
        this.selectedButton = null;
        this.clickedOption = -1;
        this.clickedIndex = -1;
        this.selectedIndex = -1;
        if (!this.tabDisabled[this.tabBar.model.selected]) {
            // Ids from 3000 select an item cell, ids from 2000 press its button
            if (event2.id >= 3000) {
                this.selectedIndex = event2.id - 3000;
                if (this.tabBar.model.selected == 2) {
                    // For tab 2 the event's data is the boxed entry index that getEvents attached;
                    // the popup opens near the clicked entry, using the same 35-pixel spacing as
                    // its hit region.
                    this.clickedOption = (int)event2.data;
                    if (this.clickedOption >= 0) {
                        this.popup = this.showPopup(this, this.grids[this.tabBar.model.selected].x + this.buttons[this.tabBar.model.selected][this.selectedIndex].x - 35 - 70 + this.clickedOption * 35 + 30, this.grids[this.tabBar.model.selected].y + this.buttons[this.tabBar.model.selected][this.selectedIndex].y - this.grids[this.tabBar.model.selected].offset - 9 + 5, 28, this.options[this.selectedIndex].entries[this.clickedOption]);
                    }
                }
                else {
                    this.popup = this.showPopup(this, this.grids[this.tabBar.model.selected].x + this.buttons[this.tabBar.model.selected][this.selectedIndex].x - 35 + 30, this.grids[this.tabBar.model.selected].y + this.buttons[this.tabBar.model.selected][this.selectedIndex].y - this.grids[this.tabBar.model.selected].offset - 9, 28, this.items[this.tabBar.model.selected][this.selectedIndex]);
                }
            }
            else if (event2.id >= 2000) {
                // Ids from 2000 up to 2999 are button presses; the index picks the item within the
                // current tab.
                this.clickedIndex = event2.id - 2000;
                SoundManager.getInstance().stop();
                if (this.tabBar.model.selected == 2) {
                    try {
                        // Tab 2 buys directly: a packet of type 121 carrying the item's typeId and
                        // then 1 is sent, and the pressed button is remembered in selectedButton.
                        final Packet packet = new Packet((byte)121);
                        packet.write(this.items[this.tabBar.model.selected][this.clickedIndex].typeId);
                        packet.write(1);
                        packet.send();
                        this.selectedButton = this.buttons[this.tabBar.model.selected][this.clickedIndex];
                    }
                    catch (Exception ex) {}
                }
                else if (this.tabBar.model.selected == 3) {
                    // The byte passed to BuyPage is 40 for tab 3, the same code that tab requests
                    // in resetSelection; all other tabs pass 6, the request code of tab 0.
                    this.game.pushScreen(new BuyPage(this.game, this.items[this.tabBar.model.selected][this.clickedIndex], (byte)40));
                }
                else {
                    this.game.pushScreen(new BuyPage(this.game, this.items[this.tabBar.model.selected][this.clickedIndex], (byte)6));
                }
            }
        }
        switch (event2.id) {
            case 998: {
                GameWorld.getInstance();
                GameWorld.sendCode122(86);
                break;
            }
            case 999: {
                GameWorld.getInstance();
                GameWorld.sendHeartbeat();
                break;
            }
            case 1001: {
                // Only a hovered tab index of 0 or more switches tabs; resetSelection then
                // requests the new tab's contents if it has none yet.
                if (event2.source.hoveredIndex >= 0) {
                    this.tabBar.selectCategory(event2.source.hoveredIndex);
                    this.resetSelection();
                    break;
                }
                break;
            }
        }
    }
}
