/*
 * Holds two items and one material in three cells and sends fusion requests. tick and paint do
 * slot work only while state.mode is 0, and otherwise tick reloads the fusable list. Slot clicks
 * (events 1001–1003) record the targeted cell in pendingAction and open a picker. The fuse button
 * first asks for confirmation, and the dialog's answer arrives as event 2001, which sends packet
 * -38. openItemPicker, also reached through refresh, sends packet -39 for the main item and
 * refills progressBar with the range text of its eligible stats. While awaitingTarget is true,
 * fusing is refused; the remove button, auto-add and a tab change clear it.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class ItemFusionWindow extends InventoryScreen2 {

    public Item selectedItem;
    /**
     * Index 0 is the main item, 1 the second item, and 2 the material, matching the labels drawn
     * in paint.
     */
    public Item[] fusionItems = new Item[3];
    /** The item menu's name for fusionItems (the same array). */
    public final Item[] itemSlots = this.fusionItems;
    
    /**
     * One single-cell cursor per fusionItems index; hoveredIndex at or above 0 marks the selected
     * cell.
     */
    private Cursor[] slots = new Cursor[3];
    private Button2 fuseButton;
    private Button2 removeButton;
    private Button2 addButton;

    /**
     * Holds 1, 2 or 3, naming the cell the picker was last opened for.
     */
    private int pendingAction;
    private int cooldown;
    /**
     * While true, the remove button is disabled, tryFuse refuses, and paint blinks awaitingMessage
     * instead of the help lines.
     */
    public boolean awaitingTarget;
    private Animation2 popup;
    /**
     * Lists the main item's stat ranges, and its selected index is the last int of packet -38. It
     * is enabled only while the main cell is empty.
     */
    public DropdownList progressBar;
    /** The world's name for progressBar (the same list, set with it). */
    public DropdownList list;
    
    public ItemFusionWindow(GameWorld parent) {
        super(parent, new String[]{Strings.fusionTitle, Strings.itemLabel});
        this.slots[0] = new Cursor((byte) 1, width / 2 - 79, contentTop() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new Cursor((byte) 1, (width / 2) + 60, contentTop() + 20, 30, 30, 30, 1, 1);
        this.slots[2] = new Cursor((byte) 1, (width / 2) - 15, contentTop() + 86, 30, 30, 30, 1, 1);

        // Event ids: 100 fuses, 101 removes, and 102 auto-adds a material.
        this.fuseButton = addButton(width - 70, height - 33, Strings.fuseLabel, this, 100, -8);
        addWidget(this.fuseButton, 0);
        this.removeButton = addButton(width - 135, height - 33, Strings.removeLabel, this, 101, -8);
        addWidget(this.removeButton, 0);
        addButton = addButton(slots[2].x + 35, slots[2].y + 4, Strings.autoAddLabel, this, 102, -8);
        addWidget(addButton, 0);

        ListModel list = new ListModel(2000, Strings.optionLabels);
        // Starts with the generic option labels until openItemPicker replaces them with stat
        // ranges.
        progressBar = addDropdown(width / 2 - 79, contentTop() + 60, 168, list.labels.length, list, this, 0);
        this.list = this.progressBar;
        this.progressBar.setSelected(0);
        this.progressBar.setEnabled(true);
        addWidget(progressBar, 0);
    }
    
    @Override
    public final void loadItems() {
        // Packs fusable items to the front of an inventory-length array, leaving the tail null.
        items = new Item[Unit.getInstance().items.length];
        int i = 0;
        for (int index = 0; index < Unit.getInstance().items.length; index++) {
            if (Unit.getInstance().items[index] != null && Unit.getInstance().items[index].isFusable()) {
                items[i] = Unit.getInstance().items[index];
                i++;
            }
        }
    }
    
    @Override
    public final void tick() {
        // The whole tick is wrapped so an exception is logged and the window keeps running.
        try {
            super.tick();
            removeButton.setEnabled(!awaitingTarget);
        
            ItemFusionWindow window = this;
        
            if (state.mode == 0) {
                for (int i = 0; i < slots.length; i++) {
                    slots[i].tick();
                }
                // Re-evaluated every tick, so the list unlocks as soon as the main cell empties.
                progressBar.setEnabled(fusionItems[0] == null);
            } else {
                filterItems();
            }

            Animation2 effect = popup;
            if (cooldown > 0) {
                 cooldown--;
            }        
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public final void paint(Graphics g) {
        try {
            if (getTabCount() <= 0) {
                drawFrame(g, x, y, width, height, Strings.frameTitle, (byte) 2, closing);
            } else {
                super.paint(g);
            }

            ItemFusionWindow window = this;
            if (state.mode == 0) {
                TextRenderer.drawText(TextRenderer.font, g, Strings.fusionHint, 4 + ((width - 8) / 2), contentTop() + 9, 2, -10831436, -16777216);
                drawItemSlot(g, slots[0].x, slots[0].y, fusionItems[0], slots[0].hoveredIndex >= 0, Strings.itemLabel);
                drawItemSlot(g, slots[1].x, slots[1].y, fusionItems[1], slots[1].hoveredIndex >= 0, Strings.itemLabel);
                drawItemSlot(g, slots[2].x, slots[2].y, fusionItems[2], slots[2].hoveredIndex >= 0, Strings.materialSlotLabel);
                // The x position cycles 142, 141, 140, changing every 3 ticks.
                IconRenderer.drawIcon(g, 95, 0, 142 - (Game.getInstance().tick / 3) % 3, contentTop() + 25, 20);

                if (awaitingTarget) {
                    // Visible for 8 ticks, then hidden for 8.
                    if ((Game.getInstance().tick / 8) % 2 == 0) {
                        TextRenderer.drawTextCentered(TextRenderer.font, g, Strings.awaitingMessage, 24, contentTop() + 140, 0, -2560, -16777216);
                    }
                } else {
                    TextRenderer.drawTextCentered(TextRenderer.font, g, Strings.fusionHelp1, 24, contentTop() + 127, 0, -1, -16777216);
                    TextRenderer.drawTextCentered(TextRenderer.font, g, Strings.fusionHelp2, 24, contentTop() + 142, 0, -1, -16777216);
                    TextRenderer.drawTextCentered(TextRenderer.font, g, Strings.fusionHelp3, 24, contentTop() + 157, 0, -1, -16777216);
                }

                Animation2 effect1 = popup;
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public final Vector getEvents() {
        Vector v = super.getEvents();
        ItemFusionWindow window = this;
        
        if (state.mode == 0) {          
            for (int i = 0; i < slots.length; i++) {
                v.addElement(slots[i].newEvent(i + 1001, this));
            }
        }
        return v;
    }

    @Override
    public final void onAction(Event2 event, int i, int j) {
        ItemFusionWindow worldScreen = this;
        // An id-0 event while state.mode equals the tab count returns all three cells to the
        // inventory first.
        if (state.mode == getTabCount() && event.id == 0) {
            returnItems();
        }

        super.onAction(event, i, j);

        ItemFusionWindow window = this;
        if (state.mode == 0) {
            switch (event.id) {
                case 100:
                    // tryFuse(true) only opens the confirmation dialog. Its answer, event 2001,
                    // calls tryFuse(false), which sends.
                    tryFuse(true);
                    break;
            
                case 101: 
                    // Cancels the awaiting state by moving the second item into the main cell and
                    // emptying cell 1; outside that state it does nothing.
                    if (awaitingTarget) {
                        awaitingTarget = false;
                        fusionItems[0] = fusionItems[1];
                        fusionItems[1] = null;
                    }
                    break;
                    
                case 102: 
                    if (awaitingTarget) {
                        awaitingTarget = false;
                        fusionItems[0] = fusionItems[1];
                        fusionItems[1] = null;
                    }
                    // Fills an empty material cell with the first inventory item of type 658 and
                    // removes it from the inventory.
                    if (fusionItems[2] == null) {
                         for (int i1 = 0; i1 < Unit.getInstance().items.length; i1++) {
                            if (Unit.getInstance().items[i1] != null && Unit.getInstance().items[i1].typeId == 658) {
                                fusionItems[2] = Unit.getInstance().items[i1];
                                Unit.getInstance().items[i1] = null;
                                break;
                            }
                        }
                    }
                    break;
                    
                case 1001:
                    pendingAction = 1;
                    selectTab(event.source, event.source.hoveredIndex);
                    super.popup = openPicker(event, this, fusionItems[0]);
                    break;
                    
                case 1002:
                    pendingAction = 2;
                    selectTab(event.source, event.source.hoveredIndex);
                    super.popup = openPicker(event, this, fusionItems[1]);
                    break;
                    
                case 1003:
                    pendingAction = 3;
                    selectTab(event.source, event.source.hoveredIndex);
                    super.popup = openPicker(event, this, fusionItems[2]);
                    break;
                    
                case 2001: 
                    tryFuse(false);
                    break;

                default:
                    break;
            }
        }
    }

    private void selectTab(ScrollBar source, int tabIndex) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].hoveredIndex = -1;
        }
        source.hoveredIndex = tabIndex;
    }

    @Override
    public final void selectTab(int message) {
        super.selectTab(message);

        if (awaitingTarget) {
            awaitingTarget = false;
            for (int i = 0; i < fusionItems.length; i++) {
                fusionItems[i] = null;
            }
        }
    }

    @Override
    public final void returnItems() {
        super.returnItems();

        // Each occupied cell goes back to its own bag and slot, and the cell is cleared.
        for (int i = 0; i < fusionItems.length; i++) {
            if (fusionItems[i] != null) {
                Unit.getInstance().getItemArray(fusionItems[i].bag)[fusionItems[i].slot] = fusionItems[i];
                fusionItems[i] = null;
            }
        }
    }

    /**
     * Checks run in order: the awaiting state refuses, then the main item and material are
     * required (cell 1 is not), then a true argument only opens the dialog. Only a false argument
     * reaches the send.
     */
    private void tryFuse(boolean needMore) {
        try {
            if (awaitingTarget) {
                 Game.getInstance().screens.showStatusMessage(Strings.awaitingMessage, -2560);
                 return;
            }

            if (fusionItems[0] == null || fusionItems[2] == null) {
                Game.getInstance().screens.showStatusMessage(Strings.fusionHint, -65536);
                return;
            }

            if (needMore) {
                 Game.getInstance().screens.showDialog(Strings.fusionConfirm, 2001, this);
                 return;
            }

            // Layout of packet -38: main bag (int), main slot (byte), material slot (byte),
            // selected progressBar index (int). The material's bag is not written.
            Packet command = Packet.create((byte) -38);
            command.writeInt(fusionItems[0].bag);
            command.writeByte(fusionItems[0].slot);
            command.writeByte(fusionItems[2].slot);
            command.writeInt(progressBar.listData.selected);
            command.send();
        } catch (Exception ex) {
             Util.logError(ex);
        }
    }
    
    /** The item menu's name for openItemPicker, after it placed an item in slot 0. */
    public final void refresh() {
        openItemPicker();
    }

    public final void openItemPicker() {
        // An empty main cell only unlocks the list; the packet and relabelling below need a main
        // item.
        progressBar.setEnabled(fusionItems[0] == null);

        if (fusionItems[0] != null) {
            try {
                // Send failures are ignored, so the stat list is still rebuilt.
                Packet packet = Packet.create((byte) -39);
                packet.writeInt(fusionItems[0].bag);
                packet.writeByte(fusionItems[0].slot);
                packet.send();
            } catch (Exception ex) {}

            ItemStat[] stats = fusionItems[0].getStats();
            Vector validStats = new Vector();
            for (int i = 0; i < stats.length; i++) {
                // Only non-null stats with a template category of 2 or less are kept, in order.
                // The index sent in packet -38 counts among these filtered stats, not the item's
                // full stat array.
                if (stats[i] != null && stats[i].getTemplate().category <= 2) {
                    validStats.add(stats[i]);
                }
            }

            String[] labels = new String[validStats.size()];
            for (int i = 0; i < validStats.size(); i++) {
                labels[i] = ((ItemStat) validStats.get(i)).getRangeText();
            }

            ListModel list = new ListModel(2000, labels);
            int rowCount = validStats.size();
            // At most 5 rows are visible: 7 stats give 5 rows, and 3 stats give 3.
            progressBar.setItems(list, rowCount > 5 ? 5 : rowCount);
        }
    }

    public final void filterItems() {
        loadItems();
    }
}
