/*
 * Shows a main-item cell and a six-cell ingredient grid, previews the level text of the chosen
 * stat, and sends a combine request built from the filled slots. tick and paint do slot work only
 * while state.mode is 0; in any other state tick just rebuilds the list of combinable items.
 * getEvents reports clicks on the two slot areas as events 1001 and 1002, and onAction answers
 * them by opening a picker and recording the targeted slot kind in mode. The confirm button (event
 * 0) sends packet 106. The other button (event 2002) moves matching inventory items into empty
 * ingredient cells. returnItems puts whatever the slots hold back into the unit's inventory.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class ItemCombineWindow extends InventoryScreen2 {

    /**
     * items is only used at index 0, the main item. ingredients is filled by the picker or by
     * auto-add, and empty cells stay null.
     */
    public Item[] items = new Item[2];
    public Item[] ingredients = new Item[6];
    /** The item menu's names for items and ingredients (the same arrays). */
    public final Item[] specialSlots = this.items, itemSlots = this.ingredients;
    /** The world's names for ingredients and items (the same arrays). */
    public final Item[] materials = this.ingredients, results = this.items;
    
    /**
     * slots[0] is the single main-item cell and slots[1] is the ingredient grid, whose cells map
     * onto ingredients in row-major order. A cursor's hoveredIndex at or above 0 marks it as the
     * selected slot.
     */
    private Cursor[] slots = new Cursor[2];
    private Button[] buttons = new Button[2];
    private Button2 okButton;
    private Button2 cancelButton;

    /**
     * Set to 1 when the picker is opened for the main item and 2 when it is opened for an
     * ingredient. This field is separate from state.mode, which gates tick, paint and events.
     */
    public int mode;
    /**
     * Both toggle buttons share this toggle, so its selected value is the stat index used for the
     * preview text and written first into packet 106.
     */
    private Toggle selection;
    /**
     * Decremented once per tick down to 0. While it is positive, paint blinks flashMessage.
     */
    public int flashTimer = 0;
    /**
     * Advanced every tick and dropped once finished, so paint stops drawing it; it is drawn
     * centred on the main-item cell.
     */
    public Animation2 popup;	

    /**
     * Its selected index decides which items auto-add takes: index 0 takes locked items, and any
     * other index takes unlocked ones.
     */
    private DropdownList slider;
        
    public ItemCombineWindow(GameWorld worldScreen) { 
        super(worldScreen, new String[] { Strings.screenTitles[2], Strings.itemLabel });
        this.slots[0] = new Cursor((byte) 1, 124, contentTop() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new Cursor((byte) 1, 14, contentTop() + 20, 64, 96, 32, 3, 2);

        // Event id 0 makes this the confirm button handled in onAction. The second button's id
        // 2002 triggers auto-add.
        okButton = addButton(width - 70, height - 33, Strings.confirmLabel, this, 0, -8);
        addWidget(okButton, 0);
        cancelButton = addButton(139, height - 33, Strings.autoAddLabel, this, 2002, -8);
        addWidget(cancelButton, 0);

        ListModel command = new ListModel(2000, Strings.optionLabels);
        slider = addDropdown(14, height - 32, 120, command.labels.length, command, this, 1);
        slider.setSelected(0);
        addWidget(slider, 0);

        selection = new Toggle(0);
        // buttons[k] shows the text of stats[k] in tick, so the toggles pick stat index 0 or 1.
        buttons[0] = addToggleButton(89, contentTop() + 77, "", this, selection);
        buttons[1] = addToggleButton(89, contentTop() + 97, "", this, selection);
        addWidget(buttons[0], 0);
        addWidget(buttons[1], 0);
    }

    @Override
    public final void loadItems() {
        // Combinable items are packed to the front of an array as long as the inventory, so the
        // array can never overflow and the tail stays null. For example, inventory [A comb, null,
        // B not, C comb] gives [A, C, null, null].
        super.items = new Item[Unit.getInstance().items.length];
        int i = 0;
        for (int index = 0; index < Unit.getInstance().items.length; index++) {
            if (Unit.getInstance().items[index] != null && Unit.getInstance().items[index].isCombinable()) {
                 super.items[i] = Unit.getInstance().items[index];
                 i++;
            }
        }
    }

    @Override
    public final void tick() {
        super.tick();

        ItemCombineWindow y = this;
        if (state.mode == 0) {
            // The total count of all ingredients is the level previewed on the checked stat. With
            // counts 3 and 1 the checked button shows the text for level 4, and the unchecked one
            // shows the text for level 0.
            int itemCount = 0;
            for (int index = 0; index < ingredients.length; index++) {
                if (ingredients[index] != null) {
                    itemCount += ingredients[index].getCount();
                }
            }

            if (items[0] != null) {
                // stats must have at least as many entries as buttons (two), because stats[k] is
                // read for each button.
                ItemStat[] stats = items[0].getStats();
                for (int k = 0; k < buttons.length; k++) {
                    buttons[k].disabled = false;
                    if (buttons[k].checked) {
                        buttons[k].setText(stats[k].getLevelText(itemCount));
                    } else {
                        buttons[k].setText(stats[k].getLevelText(0));
                    }
                }
            } else {
                // Without a main item there is no stat to show, so both toggles are disabled.
                for (int k = 0; k < buttons.length; k++) {
                    buttons[k].disabled = true;
                }
            }

            for (int index = 0; index < slots.length; index++) {
                slots[index].tick();
            }
        } else {
            // Outside state 0, the list is reloaded every tick so it follows inventory changes.
            filterItems();
        }

        if (popup != null) {
            popup.update();
            if (popup.isFinished()) {
                popup = null;
            }
        }

        if (flashTimer > 0) {
            flashTimer--;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // With no tabs, the window draws its own frame instead of the parent's tabbed paint.
        if (getTabCount() <= 0) {
            drawFrame(g, x, y, width, height, Strings.frameTitle, (byte) 2, closing);
        } else {
            super.paint(g);
        }

        ItemCombineWindow worldScreen = this;
        if (state.mode == 0) {
            TextRenderer.drawText(TextRenderer.font, g, Strings.combineHeader, 14, contentTop() + 9, 0, -10831436, -16777216);

            if (items[0] != null) {
                TextRenderer.drawText(TextRenderer.font, g, Strings.statsHeader, 89, contentTop() + 65, 0, -10831436, -16777216);
            }

            drawItemSlot(g, slots[0].x, slots[0].y, items[0], slots[0].hoveredIndex >= 0, Strings.mainSlotLabel);
            // The x position steps back one pixel every 3 ticks on a 3-step cycle: ticks 0–2 give
            // 92, ticks 3–5 give 91, ticks 6–8 give 90, then it repeats.
            IconRenderer.drawIcon(g, 95, 0, 92 - (Game.getInstance().tick / 3) % 3, contentTop() + 25, 20);

            // Hidden for 3 of every 14 ticks, so it blinks. flashTimer 15 gives remainder 1 and is
            // hidden; 17 gives 3 and is shown.
            if (flashTimer > 0 && (flashTimer % 14) > 2) {
                TextRenderer.drawText(TextRenderer.font, g, Strings.flashMessage, 89, contentTop() + 125, 0, -2560, -16777216);
            }

            drawScrollBar(g, slots[1]);

            int i = 0;
            // i counts cells in the same row-major order as the ingredients index, so it can be
            // compared with hoveredIndex. Even columns use cellLabels[0] and odd columns use
            // cellLabels[1].
            for (int index = 0; index < slots[1].rows; index++) {
                for (int j2 = 0; j2 < slots[1].columns; j2++) {
                    if (j2 % 2 == 0) {
                        drawCell(g, j2 * slots[1].itemSize, index * slots[1].itemSize, ingredients[index * slots[1].columns + j2], i == slots[1].hoveredIndex, Strings.cellLabels[0]);
                    } else {
                        drawCell(g, j2 * slots[1].itemSize, index * slots[1].itemSize, ingredients[index * slots[1].columns + j2], i == slots[1].hoveredIndex, Strings.cellLabels[1]);
                    }
                    i++;
                }
            }
            // Child widgets are drawn after the cells so they sit on top, and the popup is drawn
            // last.
            drawChildren(g);

            if (popup != null) {
                popup.draw(g, slots[0].x + slots[0].itemSize / 2, slots[0].y + slots[0].itemSize / 2);
            }
        }
    }

    @Override
    public final Vector getEvents() {
        Vector v = super.getEvents();

        ItemCombineWindow screen = this;
        if (state.mode == 0) {
            for (int i = 0; i < slots.length; i++) {
                // The main cell reports as event 1001 and the ingredient grid as 1002, matching
                // the cases in onAction.
                v.addElement(slots[i].newEvent(i + 1001, this));
            }
        }
        return v;
    }

    @Override
    public final void onAction(Event2 event, int i, int j) {
        ItemCombineWindow worldScreen = this;
        // An id-0 event while state.mode equals the tab count returns all slot contents to the
        // inventory before the parent handles the event.
        if (state.mode == getTabCount() && event.id == 0) {
            returnItems();
        }

        super.onAction(event, i, j);

        ItemCombineWindow window = this;
        if (state.mode == 0) {
            switch (event.id) {
                case 0: {
                    try {
                        // The number of filled cells must be written before the per-ingredient
                        // slot bytes, and a count of zero is rejected below.
                        int filled = 0;
                        for (int k = 0; k < ingredients.length; k++) {
                            if (ingredients[k] != null) {
                                filled++;
                            }
                        }
                        if (items[0] != null && filled != 0) {
                            ItemStat stat;
                            // only request a combine while the chosen stat is below its maximum
                            if ((stat = items[0].getStats()[selection.selected]).values[1] < stat.getMaxLevel()) {
                                Packet packet;
                                (packet = new Packet((byte) 106)).writeInt(selection.selected);
                                packet.writeInt(items[0].bag);
                                packet.writeByte(items[0].slot);
                                packet.writeInt(filled);
                                for (int k = 0; k < ingredients.length; k++) {
                                    if (ingredients[k] != null) {
                                        packet.writeByte(ingredients[k].slot);
                                    }
                                }
                                packet.send();
                                break;
                            }
                            // Reached only when the chosen stat's values[1] has reached its
                            // maximum level.
                            Game.getInstance().screens.showStatusMessage(Strings.statMaxedMessage, -2560);
                        } else {
                            Game.getInstance().screens.showStatusMessage(Strings.missingItemsMessage, -65536);
                        }
                        return;
                    } catch (Exception e) {
                        Util.logError(e);
                        return;
                    }
                }

                case 1001:
                    mode = 1;
                    selectTab(event.source, event.source.hoveredIndex);
                    // The picker opens preset with the current main item. When the cell is empty,
                    // a pending selection of 2 and noItemMessage follow.
                    super.popup = openPicker(event, this, items[0]);
                    if (items[0] == null) {
                        setPendingSelection(2);
                        Game.getInstance().screens.showStatusMessage(Strings.noItemMessage, -1);
                        return;
                    }
                    break;

                case 1002:
                    mode = 2;
                    selectTab(event.source, event.source.hoveredIndex);
                    // The grid's hoveredIndex indexes ingredients directly.
                    super.popup = openPicker(event, this, ingredients[event.source.hoveredIndex]);
                    return;

                case 2002:
                    // Only items of type 160 whose locked flag equals needMore are moved. Each one
                    // fills the first empty ingredient cell and leaves the inventory. Once all six
                    // cells are full, further matches stay where they are.
                    boolean needMore = slider.listData.selected == 0;
                    for (int k = 0; k < Unit.getInstance().items.length; k++) {
                        if (Unit.getInstance().items[k] != null &&
                            Unit.getInstance().items[k].typeId == 160 &&
                            Unit.getInstance().items[k].locked == needMore) {
                            for (int m = 0; m < ingredients.length; m++) {
                                if (ingredients[m] == null) {
                                    ingredients[m] = Unit.getInstance().items[k];
                                    Unit.getInstance().items[k] = null;
                                    break;
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every slot's highlight is cleared before the source is marked, so at most one slot shows as
     * selected.
     */
    private void selectTab(ScrollBar source, int tabIndex) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].hoveredIndex = -1;
        }
        source.hoveredIndex = tabIndex;
    }

    @Override
    public final void returnItems() {
        super.returnItems();

        if (items[0] != null) {
            // The main item goes back through its bag lookup. Ingredients below are put back into
            // the unit's items by slot alone.
            Unit.getInstance().getItemArray(items[0].bag)[items[0].slot] = items[0];
            items[0] = null;
        }

        for (int i = 0; i < ingredients.length; i++) {
            if (ingredients[i] != null) {
                int slot = ingredients[i].slot;
                Unit.getInstance().items[slot] = ingredients[i];
                ingredients[i] = null;
            }
        }
    }

    /**
     * Rebuilds the combinable list; called every tick outside state 0.
     */
    public final void filterItems() {
        loadItems();
    }
}
