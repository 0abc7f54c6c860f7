/*
 * Shows a ranked list of SaveSlot rows with a category tab bar and, on the first tab, a dropdown
 * that filters rows by score. applyFilter builds filteredItems from allItems and rebuilds the
 * scrollbar to match, so paint and the row menu index the same array. Choosing a tab or a filter
 * sends both current selections to the server. Clicking a row opens a three-option menu that
 * carries the row index. onValueChanged uses that index to add the player as a friend, show their
 * info, or open a chat with them.
 */
package game;

import com.game.text.Strings;

import java.util.Vector;

public final class FilteredItemDialog extends BaseScreen {
    /**
     * Starts empty, so the filter that the constructor runs yields no rows.
     */
    public SaveSlot[] allItems = new SaveSlot[0];
    /**
     * With filter 0 this is the same array as allItems, not a copy.
     */
    private SaveSlot[] filteredItems = new SaveSlot[0];

    private ListPanel2 tabBar;

    private ScrollBar scrollbar;
    private DropdownList filterSelector;
    /**
     * Static, so the chosen tab carries over to the next instance of this dialog. The constructor
     * restores it.
     */
    private static int lastSelectedIndex;

    public FilteredItemDialog(GameWorld world) {
        this.game = world;
        this.setSize(316, 213);

        this.closing = false;

        this.tabBar = new ListPanel2(new ListModel(1001, Strings.listTabs), 4, this.getContentTop(), this.width - 8, 76, this);

        this.filterSelector = this.createDropdown(225, this.tabBar.getBottom() + 4, 80, 3, new ListModel(1002, Strings.filterOptions), this, 0);

        // Must run after filterSelector exists, because it reads the dropdown's selection. It also
        // creates the scrollbar that update and paint use.
        this.applyFilter();

        this.onTabSelected(FilteredItemDialog.lastSelectedIndex);
    }

    public final void applyFilter() {
        // Filter 0 keeps every row. Filter 1 keeps rows with score 6, and filter 2 keeps rows with
        // score 7. Any other selection leaves the previous filteredItems unchanged.
        if (this.filterSelector.listData.selected == 0) {
            this.filteredItems = this.allItems;
        } else if (this.filterSelector.listData.selected == 1) {
            Vector vector = new Vector();
            for (int i = 0; i < this.allItems.length; i++) {
                if (this.allItems[i].score == 6) {
                    vector.add(this.allItems[i]);
                }
            }
            this.filteredItems = new SaveSlot[vector.size()];
            for (int i = 0; i < this.filteredItems.length; i++) {
                this.filteredItems[i] = (SaveSlot) vector.get(i);
            }
        } else if (this.filterSelector.listData.selected == 2) {
            Vector vector = new Vector();
            for (int i = 0; i < this.allItems.length; i++) {
                if (this.allItems[i].score == 7) {
                    vector.add(this.allItems[i]);
                }
            }
            this.filteredItems = new SaveSlot[vector.size()];
            for (int i = 0; i < this.filteredItems.length; i++) {
                this.filteredItems[i] = (SaveSlot) vector.get(i);
            }
        }

        // Rebuilt on every filter change, with one row per filtered item, so scrolling and hover
        // reset with it.
        this.scrollbar = new ScrollBar((byte) 1, 4, this.tabBar.getBottom() + 28, this.width - 8, 126, 18, this.filteredItems.length);
    }

    private void onTabSelected(int tabIndex) {
        this.tabBar.selectCategory(tabIndex);
        switch (tabIndex) {
            case 0:
                // The filter dropdown is only shown on the first tab.
                this.filterSelector.hidden = false;
                break;
            default:
                this.filterSelector.hidden = true;
                break;
        }
        this.sendSelection();
    }

    private void sendSelection() {
        try {
            Packet msg = new Packet((byte) -53);
            // Sends the tab index and the filter index, in that order, one byte each.
            msg.writeByte(this.tabBar.model.selected);
            msg.writeByte(this.filterSelector.listData.selected);
            msg.send();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void update() {
        this.tabBar.resetScroll();
        this.scrollbar.animate();
    }

    @Override
    public final void onValueChanged(int id, Object data, Listener sender) {
        switch (id) {
            case 1002:
                this.applyFilter();
                break;
            case 2002:
                // The ListModel's id is the row index that onAction put into the menu. It is used
                // to look up the row in filteredItems. An out-of-range row or any failure is
                // silently ignored.
                ListModel items = (ListModel) data;
                FilteredItemDialog menuDialog = this;
                try {
                    GameWorld.getInstance();
                    GameWorld.addFriend(menuDialog.filteredItems[items.id].title);
                } catch (Exception ex) {
                }
                break;
            case 2003:
                items = (ListModel) data;
                menuDialog = this;
                try {
                    GameWorld.getInstance();
                    GameWorld.showPlayerInfo(menuDialog.filteredItems[items.id].title);
                } catch (Exception ex) {
                }
                break;
            case 2004:
                items = (ListModel) data;
                menuDialog = this;
                try {
                    // Sets the chat target before opening the chat window for the same player.
                    ChatState.target = menuDialog.filteredItems[items.id].title;
                    Chat chat = new Chat(GameWorld.getInstance(), 6);
                    GameWorld.getInstance().openChat(menuDialog.filteredItems[items.id].title, chat);
                } catch (Exception ex2) {
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void onPageChanged(int newPage) {
    }

    @Override
    public final Vector getEvents() {
        Vector components = super.getEvents();
        components.addElement(this.tabBar.hitRegion());
        components.addElement(this.scrollbar.newEvent(1003, this));
        int selectedIndex = this.tabBar.model.selected;
        return components;
    }

    @Override
    public final void paint(Graphics g) {
        this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.listTitle, (byte) 2, this.closing);

        this.tabBar.drawContent(g);

        drawListBox(g, this.scrollbar);

        // Column headers go in a 28-pixel bar at y -28, directly above the list rows. The value
        // column is drawn only on tab 0, the same as in the rows.
        drawHeaderBar(g, 0, -28, this.scrollbar.width, 28, -11, 55, 56);
        TextRenderer.drawText(TextRenderer.headerFont, g, Strings.rankColumn, 20, -15, 2, -6488, -10275328);
        TextRenderer.drawText(TextRenderer.headerFont, g, Strings.nameColumn, 70, -15, 2, -6488, -10275328);
        if (this.tabBar.model.selected == 0) {
            TextRenderer.drawText(TextRenderer.headerFont, g, Strings.valueColumn, 130, -15, 2, -6488, -10275328);
        }
        TextRenderer.drawText(TextRenderer.headerFont, g, Strings.infoColumn, 190, -15, 2, -6488, -10275328);
        beginList(g, this.scrollbar);
        for (int i = 0; i < this.scrollbar.itemCount; i++) {
            // Only visible rows are drawn. Each row is itemSize tall, and its text sits 8 pixels
            // below the row's top.
            if (this.scrollbar.isVisibleIndex(i)) {
                if (i == this.scrollbar.hoveredIndex) {
                    g.setColor(0xC8722A);
                    g.fillRect(0, i * this.scrollbar.itemSize, this.scrollbar.width, this.scrollbar.itemSize);
                }
                SaveSlot item = this.filteredItems[i];
                // The rank is the position in the filtered list plus one, not a stored value.
                // Filtering therefore renumbers the rows.
                TextRenderer.drawText(TextRenderer.normalFont, g, (i + 1) + "", 20, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                TextRenderer.drawText(TextRenderer.normalFont, g, item.title, 70, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                if (this.tabBar.model.selected == 0) {
                    TextRenderer.drawText(TextRenderer.normalFont, g, Util.formatNumber(item.timestamp), 130, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                }
                TextRenderer.drawText(TextRenderer.normalFont, g, item.savedAt, 190, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                // Score 6 or 7 adds a label in a fifth column. Other scores leave it blank.
                if (item.score == 6) {
                    TextRenderer.drawText(TextRenderer.normalFont, g, Strings.scoreSixLabel, 255, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                } else if (item.score == 7) {
                    TextRenderer.drawText(TextRenderer.normalFont, g, Strings.scoreSevenLabel, 255, 8 + i * this.scrollbar.itemSize, 2, -3604601, -16777216);
                }
            }
        }

        this.endList(g);
    }

    @Override
    public final void onAction(Event2 event, int x, int y) {
        switch (event.id) {
            case 1001:
                if (event.source.hoveredIndex >= 0) {
                    // A tab click is remembered for the next dialog and then applied, which also
                    // sends the selection.
                    FilteredItemDialog.lastSelectedIndex = event.source.hoveredIndex;
                    this.onTabSelected(event.source.hoveredIndex);
                    return;
                }
                break;
            case 1003:
                if (event.source.hoveredIndex >= 0) {
                    int y2 = y;
                    int x2 = x;
                    int i = event.source.hoveredIndex;
                    Vector vector = new Vector();
                    vector.addElement(new ListEntry(2002, Strings.addFriendOption));
                    vector.addElement(new ListEntry(2003, Strings.playerInfoOption));
                    vector.addElement(new ListEntry(2004, Strings.chatOption));
                    if (vector.size() > 0) {
                        String[] names = new String[vector.size()];
                        short[] values = new short[vector.size()];
                        ListEntry e;
                        for (int i2 = 0; i2 < vector.size(); ++i2) {
                            e = (ListEntry) vector.elementAt(i2);
                            names[i2] = e.text;
                            values[i2] = (short) e.kind;
                        }
                        // The menu's ListModel is built with the clicked row index as its id, and
                        // each option's kind (2002 to 2004) comes back through onValueChanged.
                        this.popup = this.showMenu(this, x2 + 25, y2, new ListModel(i, values, names));
                    }
                }
                break;
            default:
                break;
        }
    }
}
