/*
 * Runs a forging screen: one item goes in the first forge slot, up to 16 materials fill a 4 by 4
 * grid, and an optional extra item goes in the third slot. recalculate reads the game's cost
 * tables to get the material total, the target total, the gold cost and the success percentage,
 * and update and render read those fields every frame. In mode 0 the panel shows the slots and the
 * grid; in other modes it rebuilds its inventory list each frame. startAutoForge arms a loop
 * inside update that picks materials from the world's items, fills the grid and sends a forge
 * packet, stopping once the item reaches targetLevel or no usable step remains. returnItems and
 * onClose write held items back into their inventory arrays at their own slots.
 */
package game;

import com.game.text.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class ForgePanel
        extends InventoryScreen2
 {
    /**
     * Index 0 holds the item being forged, index 1 a preview copy that recalculate builds at the
     * next level, and index 2 an optional extra item that adds 3 to the success shown.
     */
    public Item[] forgeSlots = new Item[3];
    /**
     * The 16 cells drawn as the grid of slotViews[3]; null cells count as empty and are skipped in
     * the totals and in the forge packet.
     */
    public Item[] materials = new Item[16];
    /** The item menu's names for forgeSlots and materials (the same arrays, set together). */
    public final Item[] specialSlots = this.forgeSlots;
    public Item[] itemSlots = this.materials;
    /**
     * Cursors for the three forge slots and the material grid; getEvents turns index i into event
     * type 1001 + i, which onAction handles.
     */
    private Cursor[] slotViews = new Cursor[4];
    private Button2 cancelButton;
    private Button2 autoFillButton;
    /**
     * Set to 1 through 4 by onAction to record which slot view was clicked last.
     */
    public int selectedIndex;
    /**
     * Sum of itemCosts over the non-null materials, rebuilt from zero by every recalculate.
     */
    private long materialTotal = 0L;
    /**
     * Table value for the preview level; zero when no tier matches, which leaves successPercent at
     * 0.
     */
    private long targetTotal = 0L;
    /**
     * Integer percentage materialTotal * 100 / targetTotal, for example 450 and 1000 give 45; it
     * may exceed 100, and sendForge asks for confirmation above 120.
     */
    private long successPercent = 0L;
    private int goldCost = 0;
    /**
     * Cleared when gold plus bonus coins is below goldCost or the item cannot be forged; sendForge
     * then only starts errorTimer.
     */
    private boolean canForge = false;
    private boolean busy;
    /**
     * Frames left for the blinking notice; sendForge sets 50 and update takes one away per frame
     * down to 0.
     */
    public int errorTimer = 0;
    /**
     * Picks which pair of result messages render shows while errorTimer runs with canForge true.
     */
    public int effectStage = 0;
    /**
     * Advanced once per update and dropped when finished; drawn centered on the first forge slot.
     */
    public Animation2 cursorEffect;
    private DropdownList materialList;
    private DropdownList levelList;
    /**
     * Items whose data step is 21, gathered by loadItems; the guided hint in update uses them
     * front first and removes each once it is found.
     */
    private Vector pendingItems;
    /**
     * True while auto-forge is armed; update clears it whenever the loop stops.
     */
    public boolean waiting;
    /**
     * Time in milliseconds before which an auto-forge step is skipped; set 100 ms after each forge
     * packet.
     */
    private long retryAt;
    /**
     * Refine level at which auto-forge stops, 1 to 15 from levelList.
     */
    private int targetLevel;
	
	
    /**
     * Lays out the cursors, the cancel and collect buttons and the two dropdowns; the fourth
     * cursor covers 128 by 128 pixels in 32-pixel cells, matching the 16 materials.
     */
    public ForgePanel(GameWorld gameClient) {
        super(gameClient, new String[] { Strings.titles[1], Strings.labelSlotOne });
        this.slotViews[0] = new Cursor((byte) 1, 0xA2, this.contentTop() + 20, 30, 30, 30, 1, 1);
        this.slotViews[1] = new Cursor((byte) 1, 0xF2, this.contentTop() + 20, 30, 30, 30, 1, 1);
        this.slotViews[2] = new Cursor((byte) 1, 0xCA, this.contentTop() + 65, 30, 30, 30, 1, 1);
        this.slotViews[3] = new Cursor((byte) 1, 14, this.contentTop() + 20, 128, 128, 32, 4, 4);
        // Fires event type 0, which onAction handles by returning items first and then calling
        // sendForge(true) in mode 0.
        this.addWidget(this.cancelButton = this.createButton(this.width - 70, this.height - 33, Strings.titles[1], this, 0, -8), 0);
        // Fires 2002, which moves materials whose category does not exceed the materialList
        // selection into empty cells.
        this.addWidget(this.autoFillButton = this.createButton(109, this.height - 33, Strings.labelCollect, this, 2002, -8), 0);
        ListModel list = new ListModel(2000, Strings.selectOptions);
        int n = list.labels.length;
        // Screens 240 pixels tall or less show three fewer rows in the dropdown.
        if (Context.getGame().screenHeight <= 240) {
            n -= 3;
        }
        this.materialList = this.createSelector(14, this.height - 32, 90, n, list, this, 1);
        // The initial selection comes from saved setting 7.
        this.materialList.setSelected(Settings.get().getValue(7));
        this.addWidget(this.materialList, 0);
        // The auto-forge: the level to forge up to (+1 for the first row) and the button that
        // starts it (2907, confirmed as 2908).
        String[] levels = new String[15];
        // Index i gets the label "+(i+1)", so a selection of 0 to 14 becomes a targetLevel of 1 to
        // 15 in startAutoForge.
        for (int i = 0; i < levels.length; ++i) {
            levels[i] = "+" + (i + 1);
        }
        this.levelList = this.createSelector(174, this.height - 32, 34, 5, new ListModel(2003, levels), this, 1);
        this.levelList.setSelected(0);
        this.addWidget(this.levelList, 0);
        // Fires 2907, which opens the confirmation that fires 2908.
        Button2 auto = this.createButton(238, this.contentTop() + 68, Strings.labelAutoForge, this, 2907, -8);
        auto.resize(50, auto.height);
        this.addWidget(auto, 0);
    }
    
    /**
     * Packs the inventory items from index 0 with no gaps, so index n maps to the grid cell (n %
     * 9, n / 9) that the hint code uses. It also queues step-21 items in pendingItems whether or
     * not they are in the inventory.
     */
    @Override
    public final void loadItems() {
        this.pendingItems = new Vector();
        int n = 0;
        this.items = new Item[Unit.get().activeEnv.length];
        for (int i = 0; i < World.get().activeEnv.length; ++i) {
            final Item item;
            if ((item = World.get().activeEnv[i]) != null && item.isInInventory()) {
                this.items[n++] = item;
            }
            if (item != null && item.getData().step == 21) {
                this.pendingItems.add(item);
            }
        }
    }
    
    /**
     * Each frame this runs one auto-forge step when it is due, places the guided cursor hint,
     * updates the base screen, refreshes the totals or the inventory depending on mode, and counts
     * down the effect and errorTimer. Any exception is logged and the rest of that frame is
     * skipped.
     */
    @Override
    public final void update() {
        try {
            // Auto-forge: gather enough materials for the next attempt, using item 277 when none are left
            if (this.waiting && System.currentTimeMillis() - this.retryAt >= 0L) {
                // The loop ends when no item is in slot 0 or the item has reached the target; for
                // example, a targetLevel of 5 stops at refine level 5.
                if (this.forgeSlots[0] == null || this.forgeSlots[0].refineLevel >= this.targetLevel) {
                    this.waiting = false;
                    return;
                }
                // Refreshes targetTotal and canForge for the current level, since targetTotal is
                // the divisor in every percentage below.
                this.recalculate();
                if (!this.canForge) {
                    this.waiting = false;
                    return;
                }
                final ArrayList list2 = new ArrayList();
                final Item[] activeEnv = World.get().activeEnv;
                for (int length = activeEnv.length, j = 0; j < length; ++j) {
                    final Item e;
                    if ((e = activeEnv[j]) != null) {
                        if (e.isMaterial()) {
                            list2.add(e);
                        }
                    }
                }
                // With no materials left, item 277 from onKeyAction is used instead; waiting stays
                // true and retryAt is not moved, so the next update tries again.
                if (list2.size() == 0) {
                    final Item item5;
                    if ((item5 = World.get().onKeyAction(277)) == null) {
                        this.waiting = false;
                        return;
                    }
                    GameClient.sendUseItem(item5);
                }
                else {
                    // Sorts the candidates by ascending code through ItemCodeComparator.
                    Collections.sort(list2, new ItemCodeComparator(this));
                    final ArrayList<Integer> list3 = new ArrayList<Integer>();
                    System.out.println("=================");
                    final ArrayList list4 = new ArrayList();
                    final ArrayList list5 = new ArrayList();
                    final int[] array2;
                    // Per code, the percent of the target that one item of that code supplies, or
                    // -1 when the code is not kept.
                    final int[] array = array2 = new int[Context.getGame().itemCosts.length];
                    int n = -1;
                    int n2 = -1;
                    // Keep material codes worth at least 6.5% of the target, or the low codes that exceed it alone
                    for (int k = 0; k < Context.getGame().itemCosts.length; ++k) {
                        array2[k] = -1;
                        final long n3;
                        // n3 is a long, so the test against 6.5 passes from 7 upward; with a
                        // target of 1000, a cost of 80 gives 8 and is kept, 50 gives 5 and is
                        // dropped, and 1500 gives 150 and is kept only for codes 0 to 5.
                        if (((n3 = Context.getGame().itemCosts[k] * 100L / this.targetTotal) >= 6.5 && n3 <= 100L) || (n3 > 100L && k <= 5)) {
                            list3.add(Integer.valueOf(k));
                            final Item[] array3 = World.get().activeEnv;
                            for (int length3 = array3.length, n4 = 0; n4 < length3; ++n4) {
                                final Item item;
                                if ((item = array3[n4]) != null) {
                                    if (item.code == k) {
                                        list4.add(item);
                                    }
                                }
                            }
                            System.out.println(k);
                            // n is the first kept code, where gathering starts; n2 is the first
                            // kept code at 7 percent or more.
                            if (n == -1) {
                                n = k;
                            }
                            array[k] = (int)n3;
                            if (n2 == -1 && n3 >= 6.5) {
                                n2 = k;
                            }
                        }
                    }
                    // Clears setting flag 7 and stores n2 minus 2 as a byte in flag 15; an n2 of
                    // -1 stores -3.
                    Game.getSettings().flags[7] = 0;
                    Game.getSettings().flags[15] = (byte)(n2 - 2);
                    // No kept code means no material can reach the target, so the loop stops.
                    if (n == -1) {
                        this.waiting = false;
                        return;
                    }
                    long n5 = 0L;
                    int n6 = 0;
                    // Codes are walked from n up to 11, so itemCosts must have at least 12
                    // entries; a code that was not kept holds -1 in array and fails the test
                    // below.
                    gather:
                    for (int i2 = n; i2 <= 11; ++i2) {
                        if ((array[i2] >= 6.5 && array[i2] <= 100) || (array[i2] > 100 && i2 <= 5)) {
                            final List<Item> list6 = new ArrayList<Item>();
                            final Item[] array5 = World.get().activeEnv;
                            for (int length5 = array5.length, n7 = 0; n7 < length5; ++n7) {
                                final Item item;
                                if ((item = array5[n7]) != null) {
                                    if (item.code == i2) {
                                        list6.add(item);
                                    }
                                }
                            }
                            // Items of this code are taken until the running total reaches 100
                            // percent of the target or 16 items are chosen, the size of materials;
                            // then the gathering ends, with no item of a later code.
                            while (list6.size() > 0) {
                                final Item item2;
                                if ((item2 = list6.remove(0)) != null) {
                                    list5.add(item2);
                                    n5 += Context.getGame().itemCosts[item2.code];
                                    ++n6;
                                    // Example: with a target of 1000 and items costing 300 each,
                                    // the fourth item brings n5 to 1200, which is 120 percent, and
                                    // gathering stops.
                                    if ((n5 * 100L / this.targetTotal < 100L && n6 < 16) != true) {
                                        break gather;
                                    }
                                }
                            }
                        }
                    }
                    // If the chosen items cannot reach 100 percent, item 277 is used instead and
                    // the step returns without forging, to be retried next frame.
                    if (list5.size() == 0 || n5 * 100L / this.targetTotal < 100L) {
                        final Item item6;
                        if ((item6 = World.get().onKeyAction(277)) == null) {
                            this.waiting = false;
                            return;
                        }
                        GameClient.sendUseItem(item6);
                        return;
                    }
                    if (list5.size() > 0) {
                        // toArray fills the fresh 16-cell array from index 0 and leaves the
                        // remaining cells null, since the list holds at most 16 items; itemSlots
                        // is reassigned so both names keep pointing to one array.
                        this.materials = new Item[16];
                        this.itemSlots = this.materials;
                        list5.toArray(this.materials);
                        this.recalculate();
                        // Passing false skips the confirmations for more than 120 percent and for
                        // short gold.
                        this.sendForge(false);
                        this.retryAt = System.currentTimeMillis() + 100L;
                    }
                }
            }
            // The hint steps run only while the world cursor is at (9, 10); each branch moves
            // cursorHint over the control for the next step.
            if (GameClient.getWorld().cursorX == 9 && GameClient.getWorld().cursorY == 10) {
                if (this.forgeSlots[0] == null) {
                    final Unit world = Unit.get();
                    Item item3 = null;
                    // Searches from the last entry backwards for an item whose data step is 1.
                    for (int l = World.get().chatWindow.length - 1; l >= 0; --l) {
                        if (world.chatWindow[l] != null && world.chatWindow[l].getData().step == 1) {
                            item3 = world.chatWindow[l];
                            break;
                        }
                    }
                    if (item3 != null && item3.refineLevel > 0) {
                        if (this.state.mode != this.getState()) {
                            Game.getGame().cursorHint.setPosition(this.x + 245, this.y + 15);
                        }
                        else {
                            final ForgePanel forgePanel = this;
                            int[] array6 = null;
                            for (int n8 = 0; n8 <= forgePanel.items.length - 1; ++n8) {
                                if (forgePanel.items[n8] != null) {
                                    if (forgePanel.items[n8].getData().step == 1) {
                                        if (forgePanel.items[n8].refineLevel == 0) {
                                            // Converts the item's index into a pixel offset in a
                                            // 9-column grid of 32-pixel cells; index 20 gives (64,
                                            // 64).
                                            array6 = new int[] { n8 % 9 * 32, n8 / 9 * 32 };
                                            break;
                                        }
                                    }
                                }
                            }
                            final int[] array7 = array6;
                            if (this.popup == null) {
                                Game.getGame().cursorHint.setPosition(this.x + array7[0] + 20, this.y + 30 + array7[1] + 15);
                            }
                        }
                    }
                    else if (this.state.mode != 1) {
                        Game.getGame().cursorHint.setPosition(this.x + 170, this.y + 15);
                    }
                    else if (this.popup == null) {
                        Game.getGame().cursorHint.setPosition(this.x + 270, this.y + 50);
                    }
                }
                else if (this.pendingItems.size() != 0 && this.successPercent < 100L) {
                    if (this.state.mode != this.getState()) {
                        Game.getGame().cursorHint.setPosition(this.x + 245, this.y + 15);
                    }
                    else if (this.popup == null) {
                        final ForgePanel forgePanel2 = this;
                        int[] array8 = null;
                        if (forgePanel2.pendingItems.size() != 0) {
                            // The item at the front is located in items and removed from the
                            // queue, so the next frame points at the next one.
                            final Item item4 = (Item)forgePanel2.pendingItems.elementAt(0);
                            int[] array9 = null;
                            for (int n9 = 0; n9 < forgePanel2.items.length; ++n9) {
                                if (item4.equals(forgePanel2.items[n9])) {
                                    array9 = new int[] { n9 % 9 * 32, n9 / 9 * 32 };
                                    forgePanel2.pendingItems.removeElementAt(0);
                                    break;
                                }
                            }
                            array8 = array9;
                        }
                        final int[] array10 = array8;
                        // Refreshes successPercent so the hint can point back at the panel once
                        // 100 percent is reached.
                        this.recalculate();
                        if (array10 == null && this.successPercent < 100L) {
                            Game.getGame().cursorHint.setPosition(this.x + 85, this.y + 10);
                            Context.getGame().cursorHint.visible = true;
                        }
                        else if (this.successPercent < 100L) {
                            Game.getGame().cursorHint.setPosition(this.x + array10[0] + 15, this.y + 25 + array10[1] + 15);
                        }
                        else {
                            Game.getGame().cursorHint.setPosition(this.x + 85, this.y + 10);
                        }
                    }
                }
                else if (this.state.mode != 0) {
                    Game.getGame().cursorHint.setPosition(this.x + 85, this.y + 15);
                }
                else {
                    Game.getGame().cursorHint.setPosition(this.x + 255, this.y + this.height - 15);
                }
                Context.getGame().cursorHint.visible = true;
            }
            // In mode 0 the totals are recalculated every frame so render shows current values;
            // other modes rebuild the item list instead.
            super.update();
            if (this.state.mode == 0) {
                this.recalculate();
                for (int n10 = 0; n10 < this.slotViews.length; ++n10) {
                    this.slotViews[n10].update();
                }
            }
            else {
                this.refreshInventory();
            }
            if (this.cursorEffect != null) {
                this.cursorEffect.advance();
                if (this.cursorEffect.isFinished()) {
                    this.cursorEffect = null;
                }
            }
            if (this.errorTimer > 0) {
                --this.errorTimer;
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * Rebuilds every derived field from scratch: material total, the preview copy one level up,
     * the gold cost and target for the item's tier, and the success percentage. update, the
     * auto-forge loop and the hint code call it before reading these fields.
     */
    private void recalculate() {
        this.canForge = true;
        this.goldCost = 0;
        this.successPercent = 0L;
        this.targetTotal = 0L;
        this.materialTotal = 0L;
        for (int i = 0; i < this.materials.length; ++i) {
            if (this.materials[i] != null) {
                final Item item;
                if ((item = this.materials[i]) != null) {
                    // Codes above 11 map into the table after the first 12 entries: code 1005
                    // reads index 12 and 1006 reads index 13.
                    if (item.code > 11) {
                        this.materialTotal += Context.getGame().itemCosts[item.code - 1005 + 12];
                    }
                    else {
                        this.materialTotal += Context.getGame().itemCosts[item.code];
                    }
                }
            }
        }
        if (this.forgeSlots[0] != null) {
            this.forgeSlots[1] = this.forgeSlots[0].copy();
            this.forgeSlots[1].preview = true;
            int level;
            // The preview level is one above the current level and capped at 100; refine level 7
            // gives 8, and the tier tables are indexed by that preview level, so tier A reads
            // goldCostsA[8].
            if ((level = this.forgeSlots[1].refineLevel + 1) > 100) {
                level = 100;
            }
            this.forgeSlots[1].setLevel(level);
            // When none of the three tiers matches, goldCost and targetTotal stay 0, so canForge
            // is not affected by gold and successPercent stays 0.
            if (this.forgeSlots[0].isTierA() && this.forgeSlots[1].refineLevel <= 100) {
                this.goldCost = Game.getGame().goldCostsA[this.forgeSlots[1].refineLevel];
                this.targetTotal = Game.getGame().targetsA[this.forgeSlots[1].refineLevel];
            }
            else if (this.forgeSlots[0].isTierB() && this.forgeSlots[1].refineLevel <= 100) {
                this.goldCost = Game.getGame().goldCostsB[this.forgeSlots[1].refineLevel];
                this.targetTotal = Game.getGame().targetsB[this.forgeSlots[1].refineLevel];
            }
            else if (this.forgeSlots[0].isTierC() && this.forgeSlots[1].refineLevel <= 100) {
                this.goldCost = Game.getGame().goldCostsC[this.forgeSlots[1].refineLevel];
                this.targetTotal = Game.getGame().targetsC[this.forgeSlots[1].refineLevel];
            }
            // Bonus coins count toward the cost here, but render compares goldCost with gold
            // alone.
            if (World.get().bonusCoins + World.get().gold < this.goldCost) {
                this.canForge = false;
            }
            // A zero target leaves successPercent at 0 and avoids a division by zero.
            if (this.targetTotal > 0L) {
                this.successPercent = this.materialTotal * 100L / this.targetTotal;
            }
            // An item that cannot be forged gets no preview and blocks forging; render then shows
            // the not-ready message.
            if (!this.forgeSlots[0].canBeForged()) {
                this.forgeSlots[1] = null;
                this.canForge = false;
            }
        }
        else {
            this.forgeSlots[1] = null;
        }
    }
    
    /**
     * Draws the panel background, or the base screen when its state is positive; in mode 0 it then
     * draws the three slots, the level labels, the status text, the material grid and the effect.
     */
    @Override
    public final void render(final Graphics graphics) {
        try {
            if (this.getState() <= 0) {
                this.drawPanel(graphics, this.x, this.y, this.width, this.height, Strings.background, (byte)2, this.closing);
            }
            else {
                super.render(graphics);
            }
            if (this.state.mode == 0) {
                TextRenderer.drawText(TextRenderer.font, graphics, Strings.titleText, 14, this.contentTop() + 9, 0, -10831436, -16777216);
                this.drawSlot(graphics, this.slotViews[0].x, this.slotViews[0].y, this.forgeSlots[0], this.slotViews[0].hoveredIndex >= 0, Strings.labelSlotOne);
                this.drawSlot(graphics, this.slotViews[1].x, this.slotViews[1].y, this.forgeSlots[1], this.slotViews[1].hoveredIndex >= 0, Strings.labelSlotTwo);
                this.drawSlot(graphics, this.slotViews[2].x, this.slotViews[2].y, this.forgeSlots[2], this.slotViews[2].hoveredIndex >= 0, Strings.labelSlotThree);
                // The arrow's x cycles 210, 209, 208 as tick advances, moving one step every three
                // ticks.
                Drawing.draw(graphics, 95, 0, 210 - Game.getGame().tick / 3 % 3, this.contentTop() + 25, 20);
                if (this.forgeSlots[0] != null) {
                    TextRenderer.drawText(TextRenderer.font, graphics, new StringBuilder("(+").append(this.forgeSlots[0].refineLevel).append(")").toString(), 169, this.contentTop() + 60, 33, -1, -16777216);
                    if (this.forgeSlots[1] != null) {
                        TextRenderer.drawText(TextRenderer.font, graphics, new StringBuilder("(+").append(this.forgeSlots[1].refineLevel).append(")").toString(), 249, this.contentTop() + 60, 33, -1, -16777216);
                    }
                    if (!this.canForge) {
                        // While errorTimer runs, the notice shows only when errorTimer % 10 is 6
                        // to 9, so it blinks; at 0 it stays shown.
                        if (this.errorTimer == 0 || this.errorTimer % 10 > 5) {
                            if (this.forgeSlots[0].canBeForged()) {
                                TextRenderer.drawText(TextRenderer.font, graphics, Strings.textPrefix + this.goldCost + Strings.textSuffix, 149, this.contentTop() + 108, 0, -65536, -16777216);
                            }
                            else {
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgNotReady, 149, this.contentTop() + 108, 0, -2560, -16777216);
                            }
                        }
                    }
                    else if (this.errorTimer > 0) {
                        // The result message shows when errorTimer % 14 is 8 to 13.
                        if (this.errorTimer % 14 > 7) {
                            if (this.effectStage == 1) {
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelOneA, 149, this.contentTop() + 108, 0, -2560, -16777216);
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelOneB, 149, this.contentTop() + 124, 0, -2560, -16777216);
                            }
                            else if (this.effectStage == 2) {
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelTwoA, 149, this.contentTop() + 108, 0, -1, -16777216);
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelTwoB, 149, this.contentTop() + 124, 0, -1, -16777216);
                            }
                            else if (this.effectStage == 3) {
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelTwoA, 149, this.contentTop() + 108, 0, -1, -16777216);
                                TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgLevelThreeB, 149, this.contentTop() + 124, 0, -1, -16777216);
                            }
                        }
                    }
                    else if (!this.forgeSlots[0].canBeForged()) {
                        TextRenderer.drawTextAlt(TextRenderer.font, graphics, Strings.msgNotReady, 149, this.contentTop() + 108, 0, -2560, -16777216);
                    }
                    else {
                        long successPercent = this.successPercent;
                        int n = 99;
                        // An item in the third slot adds 3 to the shown percentage and raises the
                        // displayed cap for high levels from 99 to 100.
                        if (this.forgeSlots[2] != null) {
                            successPercent += 3L;
                            n = 100;
                        }
                        if (successPercent > 100L) {
                            successPercent = 100L;
                        }
                        // Example: at preview level 12, a percentage of 98 plus a third-slot item
                        // gives 101, capped to 100, and "100 %" is shown; without that item, 100
                        // shows as "99 %".
                        if (this.forgeSlots[1].refineLevel > 10 && successPercent >= 100L) {
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelSuccess + " " + n + " %", 149, this.contentTop() + 108, 0, -30976, -16777216);
                        }
                        else {
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelSuccess + " " + successPercent + " %", 149, this.contentTop() + 108, 0, -30976, -16777216);
                        }
                        // When gold covers the cost, the cost line shows 0 and the needed line
                        // shows goldCost; otherwise, with a cost of 5000 and gold of 3000, they
                        // show 2000 and 3000.
                        if (this.goldCost <= World.get().gold) {
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelCost + " 0", 149, this.contentTop() + 124, 0, -30976, -16777216);
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelNeeded + " " + ErrorLogger.formatGold(this.goldCost), 149, this.contentTop() + 140, 0, -30976, -16777216);
                        }
                        else {
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelCost + " " + ErrorLogger.formatGold(this.goldCost - World.get().gold), 149, this.contentTop() + 124, 0, -30976, -16777216);
                            TextRenderer.drawText(TextRenderer.font, graphics, Strings.labelNeeded + " " + ErrorLogger.formatGold(World.get().gold), 149, this.contentTop() + 140, 0, -30976, -16777216);
                        }
                    }
                }
                this.drawGrid(graphics, this.slotViews[3]);
                for (int i = 0; i < this.slotViews[3].rows; ++i) {
                    for (int j = 0; j < this.slotViews[3].columns; ++j) {
                        // Cell index is row * columns + column, so row 2, column 1 reads
                        // materials[9].
                        this.drawCell(graphics, j * this.slotViews[3].itemSize, i * this.slotViews[3].itemSize, this.materials[i * this.slotViews[3].columns + j], i * this.slotViews[3].rows + j == this.slotViews[3].hoveredIndex, "");
                    }
                }
                this.drawCells(graphics);
                if (this.cursorEffect != null) {
                    this.cursorEffect.draw(graphics, this.slotViews[0].x + this.slotViews[0].itemSize / 2, this.slotViews[0].y + this.slotViews[0].itemSize / 2);
                }
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * Adds the four slot views as widgets only in mode 0, with types 1001 to 1004 matching the
     * cases in onAction.
     */
    @Override
    public final Vector getEvents() {
        final Vector buttons = super.getEvents();
        if (this.state.mode == 0) {
            for (int i = 0; i < this.slotViews.length; ++i) {
                buttons.addElement(this.slotViews[i].toWidget(1001 + i, this));
            }
        }
        return buttons;
    }
    
    /**
     * Type 0 both returns held items and, in mode 0, calls sendForge(true); 2001 comes back from
     * the confirmation dialogs; 1001 to 1004 open item popups for the clicked slot; 2002 fills the
     * grid; 2907 and 2908 confirm and arm auto-forge.
     */
    @Override
    public final void onAction(final Event2 event2, final int n, final int n2) {
        if (this.state.mode == this.getState()) {
            if (event2.type == 0) {
                this.returnItems();
            }
        }
        super.onAction(event2, n, n2);
        if (this.state.mode == 0) {
            switch (event2.type) {
                case 0: {
                    this.sendForge(true);
                    break;
                }
                case 2001: {
                    this.sendForge(false);
                    break;
                }
                case 1001: {
                    this.selectedIndex = 1;
                    this.selectTab(event2.source, event2.source.hoveredIndex);
                    // Clicking an empty first slot closes the panel and shows a status message
                    // instead of a popup.
                    if (this.forgeSlots[0] == null) {
                        this.close();
                        Context.getGame().screens.showStatusMessage(Strings.msgNoItemToForge, -1);
                        break;
                    }
                    this.popup = this.createItemDialog(event2, this, this.forgeSlots[0]);
                    break;
                }
                case 1002: {
                    this.selectedIndex = 2;
                    this.selectTab(event2.source, event2.source.hoveredIndex);
                    this.popup = this.createItemDialog(event2, this, this.forgeSlots[1]);
                    break;
                }
                case 1003: {
                    this.selectedIndex = 3;
                    this.selectTab(event2.source, event2.source.hoveredIndex);
                    // An empty third slot opens a text prompt placed 124 pixels to the left of the
                    // slot.
                    if (this.forgeSlots[2] == null) {
                        this.popup = this.createTextDialog(Strings.msgPickItem, this, event2.source.x - 124, event2.source.y, 100);
                        break;
                    }
                    this.popup = this.createItemDialog(event2, this, this.forgeSlots[2]);
                    break;
                }
                case 1004: {
                    this.selectedIndex = 4;
                    this.selectTab(event2.source, event2.source.hoveredIndex);
                    this.popup = this.createItemDialog(event2, this, this.materials[event2.source.hoveredIndex]);
                    break;
                }
                case 2002: {
                    final ForgePanel forgePanel = this;
                    // Materials whose category is at or below this selection are moved from the
                    // world's item array into empty grid cells.
                    final int maxType = forgePanel.materialList.listData.selected;
                    int n3 = 0;
                    // n3 counts every matching item, even one that finds no free cell, so at most
                    // 16 matches are tried per click.
                    for (int i = 0; i < World.get().activeEnv.length && n3 < 16; ++i) {
                        if (World.get().activeEnv[i] != null) {
                            if (World.get().activeEnv[i].isMaterial()) {
                                if (World.get().activeEnv[i].getData().category <= maxType) {
                                    final Item item = World.get().activeEnv[i];
                                    final ForgePanel forgePanel2 = forgePanel;
                                    try {
                                        for (int j = 0; j < forgePanel2.materials.length; ++j) {
                                            if (forgePanel2.materials[j] == null) {
                                                forgePanel2.materials[j] = item;
                                                // Clearing the item's own slot in activeEnv keeps it
                                                // from being listed in the inventory while it sits
                                                // in the grid.
                                                World.get().activeEnv[item.slot] = null;
                                                break;
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                    ++n3;
                                }
                            }
                        }
                    }
                    // Runs a frame of update so the totals are recalculated at once.
                    forgePanel.update();
                    break;
                }
                case 2907: {
                    this.startAutoForge(true);
                    break;
                }
                case 2908: {
                    this.startAutoForge(false);
                    break;
                }
            }
        }
    }
    
    /**
     * Clears the hover index on all four views and then sets it on the clicked one, so only one
     * highlight shows.
     */
    private void selectTab(final ScrollBar scrollBar, final int i) {
        for (int j = 0; j < this.slotViews.length; ++j) {
            this.slotViews[j].hoveredIndex = -1;
        }
        scrollBar.hoveredIndex = i;
    }
    
    /**
     * Only an item in the first slot that cannot be forged is written back here, into the array
     * sendCode122 returns for its bag, at its own slot.
     */
    @Override
    public final void onClose() {
        super.onClose();
        if (this.forgeSlots != null) {
            if (this.forgeSlots[0] != null) {
                if (!this.forgeSlots[0].canBeForged()) {
                    World.get().sendCode122(this.forgeSlots[0].bag)[this.forgeSlots[0].slot] = this.forgeSlots[0];
                    this.forgeSlots[0] = null;
                }
            }
        }
    }
    
    /**
     * Puts the first-slot item back into the array sendCode122 returns for its bag, and the
     * third-slot item and each material back into activeEnv at their own slots; slot 1 is only a
     * preview copy and is not returned.
     */
    @Override
    public final void returnItems() {
        super.returnItems();
        this.busy = false;
        if (this.forgeSlots[0] != null) {
            World.get().sendCode122(this.forgeSlots[0].bag)[this.forgeSlots[0].slot] = this.forgeSlots[0];
            this.forgeSlots[0] = null;
        }
        if (this.forgeSlots[2] != null) {
            World.get().activeEnv[this.forgeSlots[2].slot] = this.forgeSlots[2];
            this.forgeSlots[2] = null;
        }
        for (int i = 0; i < this.materials.length; ++i) {
            if (this.materials[i] != null) {
                final int slot;
                World.get().activeEnv[slot = this.materials[i].slot] = this.materials[i];
                this.materials[i] = null;
            }
        }
    }
    
    /**
     * With b true, forging more than 120 percent or with gold below goldCost opens a dialog that
     * fires 2001, which calls this again with false and skips those two checks. The packet layout
     * is: opcode 107, a byte for the bag, a short for the slot, a short for the third-slot item or
     * -1, a byte count of materials, then one short slot per material; three materials give a
     * count of 3 and three shorts.
     */
    private void sendForge(final boolean b) {
        try {
            if (!this.canForge) {
                this.errorTimer = 50;
            }
            else if (this.forgeSlots[0] == null) {
                Context.getGame().screens.showStatusMessage(Strings.msgNoItem, -65536);
            }
            else if (this.successPercent < 1L) {
                Context.getGame().screens.showStatusMessage(Strings.msgNoProgress, -65536);
            }
            else if (b && this.successPercent > 120L) {
                Context.getGame().screens.showDialog(Strings.msgTooMuch, 2001, this);
            }
            else if (b && this.goldCost > World.get().gold) {
                Context.getGame().screens.showDialog(Strings.msgTooExpensive, 2001, this);
            }
            else {
                final Packet packet;
                (packet = new Packet((byte)107)).writeByte(this.forgeSlots[0].bag);
                packet.writeShort(this.forgeSlots[0].slot);
                if (this.forgeSlots[2] != null) {
                    packet.writeShort(this.forgeSlots[2].slot);
                }
                else {
                    packet.writeShort(-1);
                }
                int n = 0;
                for (int i = 0; i < this.materials.length; ++i) {
                    if (this.materials[i] != null) {
                        ++n;
                    }
                }
                packet.writeByte(n);
                for (int j = 0; j < this.materials.length; ++j) {
                    if (this.materials[j] != null) {
                        packet.writeShort(this.materials[j].slot);
                    }
                }
                packet.send();
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    
    /**
     * With b true, it shows a confirmation dialog that fires 2908; with false, it arms the loop,
     * and retryAt keeps its last value, so the first step runs on the next update unless an
     * earlier step set it in the future.
     */
    private void startAutoForge(final boolean b) {
        try {
            if (this.forgeSlots[0] == null) {
                Context.getGame().screens.showStatusMessage(Strings.msgNoItem, -65536);
            }
            else if (b) {
                Context.getGame().screens.showDialog("X\u00e1c nh\u1eadn t\u1ef1 c\u01b0\u1eddng h\u00f3a trang b\u1ecb n\u00e0y, s\u1ebd t\u1ef1 m\u1edf r\u01b0\u01a1ng v\u00e0 gh\u00e9p \u0111\u00e1, h\u00e3y chu\u1ea9n b\u1ecb th\u1eadt nhi\u1ec1u r\u01b0\u01a1ng \u0111\u00e1,\u0111\u00e1,b\u1ea1c kh\u00f3a\nCh\u1ee9c n\u0103ng n\u00e0y t\u00f9y server s\u1ebd m\u01b0\u1ee3t hay t\u1ec7, ch\u1ee7 y\u1ebfu l\u00e0 do server code l\u1ecf, c\u00f2n code auto r\u1ea5t m\u01b0\u1ee3t.", 2908, this);
            }
            else {
                this.targetLevel = this.levelList.listData.selected + 1;
                this.waiting = true;
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Called from update in every frame outside mode 0, so the item list follows inventory
     * changes.
     */
    public final void refreshInventory() {
        loadItems();
    }
}
