/*
 * Runs a three-slot combine screen: two upgradable items from the player's inventory plus a
 * material go into the slots, and the result is sent to the server. The inventory tab fills the
 * item list through loadItems. Mode 0 shows the slots, and clicks on them arrive in onAction with
 * ids 1001 to 1003. The combine button first runs tryCombine(true), which checks the slots and
 * asks for confirmation. The confirmation comes back as event 2001, which runs tryCombine(false)
 * to send the packet. The combined flag blocks a second combine until selectTab(int) clears it
 * together with the slots.
 */
package game;

import com.game.text.Strings;

import java.util.Vector;



public final class CombineDialog extends InventoryScreen2 {
    /**
     * Index 0 and 1 hold the two items, index 2 the material. The paint and tryCombine code reads
     * them in this order.
     */
    public Item[] slots = new Item[3];
    /** The item menu's name for slots (the same array). */
    public final Item[] specialSlots = this.slots;

    /**
     * Hit and hover areas for the three slots. The two item slots sit side by side at x 94 and
     * 174, and the material slot is centred between them at x 134, 45 pixels lower.
     */
    private Cursor[] slotViews = new Cursor[3];

    private Button2 confirmButton;

    /**
     * One-based: 1003 sets it to 3, even though that is slots[2].
     */
    private int selectedSlot;

    /**
     * Counts down by one each update while it is above zero.
     */
    private int cooldown;

    public boolean combined;

    /**
     * Played over the second item slot. It is dropped once it reports that it is finished.
     */
    public Animation2 effect;

    public CombineDialog(GameWorld world) {
        super(world, new String[]{Strings.combineTab, Strings.itemLabel});

        this.slotViews[0] = new Cursor((byte) 1, 94, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.slotViews[1] = new Cursor((byte) 1, 174, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.slotViews[2] = new Cursor((byte) 1, 134, this.getContentTop() + 65, 30, 30, 30, 1, 1);

        this.confirmButton = this.createButton(this.width - 70, this.height - 33, Strings.combineTab, this, 0, -8);
        this.addButton(this.confirmButton, 0);
    }

    /**
     * Rebuilds the list from the player's inventory, keeping only upgradable items. They are
     * packed at the front of an array as long as the inventory, so the tail stays null. For
     * example, an inventory of 20 with 3 upgradable items gives 3 items followed by 17 nulls.
     */
    @Override
    public final void loadItems() {
        this.items = new Item[Unit.getPlayer().inventory.length];
        int count = 0;
        for (int i = 0; i < Unit.getPlayer().inventory.length; i++) {
            if (Unit.getPlayer().inventory[i] != null && Unit.getPlayer().inventory[i].isUpgradable()) {
                this.items[count] = Unit.getPlayer().inventory[i];
                count++;
            }
        }
    }

    @Override
    public final void update() {
        try {
            super.update();
            // Mode 0 only animates the slot views. Any other mode rebuilds the item list on every
            // update, so it follows inventory changes.
            if (this.state.mode == 0) {
                for (int i = 0; i < this.slotViews.length; i++) {
                    this.slotViews[i].animate();
                }
            } else {
                this.refreshItems();
            }

            if (this.effect != null) {
                this.effect.update();
                if (this.effect.isFinished()) {
                    this.effect = null;
                }
            }

            if (this.cooldown > 0) {
                this.cooldown--;
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public final void paint(Graphics g) {
        try {
            // At a tab index of 0 or below, only this dialog's own frame is drawn. Above that, the
            // parent draws its inventory view.
            if (this.getInventoryTabIndex() <= 0) {
                this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.combineTitle, (byte) 2, this.closing);
            } else {
                super.paint(g);
            }
            if (this.state.mode == 0) {
                TextRenderer.drawText(TextRenderer.normalFont, g, Strings.combineHeader, 4 + (this.width - 8) / 2, this.getContentTop() + 9, 2, -10831436, -16777216);
                this.drawItemSlot(g, this.slotViews[0].x, this.slotViews[0].y, this.slots[0], this.slotViews[0].hoveredIndex >= 0, Strings.itemLabel);
                this.drawItemSlot(g, this.slotViews[1].x, this.slotViews[1].y, this.slots[1], this.slotViews[1].hoveredIndex >= 0, Strings.itemLabel);
                this.drawItemSlot(g, this.slotViews[2].x, this.slotViews[2].y, this.slots[2], this.slotViews[2].hoveredIndex >= 0, Strings.materialLabel);

                // The sprite's x cycles through 142, 141 and 140, changing every three frames. For
                // example, frameCount 7 gives 7 / 3 = 2, and 2 % 3 = 2, so x is 140.
                Drawing.drawSprite(g, 95, 0, 142 - Game.getInstance().frameCount / 3 % 3, this.getContentTop() + 25, 20);

                // Shows each item's current refine level under its slot. The material slot gets no
                // label.
                if (this.slots[0] != null) {
                    TextRenderer.drawText(TextRenderer.normalFont, g, "(+" + this.slots[0].refineLevel + ")", 101, this.getContentTop() + 60, 33, -1, -16777216);
                }
                if (this.slots[1] != null) {
                    TextRenderer.drawText(TextRenderer.normalFont, g, "(+" + this.slots[1].refineLevel + ")", 181, this.getContentTop() + 60, 33, -1, -16777216);
                }


                if (this.combined) {
                    TextRenderer.drawWrapped(TextRenderer.normalFont, g, Strings.combinedNoteTop, 24, this.getContentTop() + 108, 0, -2560, -16777216);
                    TextRenderer.drawWrapped(TextRenderer.normalFont, g, Strings.combinedNoteBottom, 24, this.getContentTop() + 124, 0, -2560, -16777216);
                } else {
                    TextRenderer.drawWrapped(TextRenderer.normalFont, g, Strings.hintTop, 24, this.getContentTop() + 108, 0, -1, -16777216);
                    TextRenderer.drawWrapped(TextRenderer.normalFont, g, Strings.hintBottom, 24, this.getContentTop() + 124, 0, -1, -16777216);
                }

                if (this.effect != null) {
                    // Centres the effect on the second item slot by adding half of itemSize to its
                    // corner.
                    this.effect.draw(g, this.slotViews[1].x + this.slotViews[1].itemSize / 2, this.slotViews[1].y + this.slotViews[1].itemSize / 2);
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public final Vector getEvents() {
        Vector buttons = super.getEvents();
        // Slot events are only offered in mode 0. Their ids are 1001 plus the slot index, which
        // onAction decodes.
        if (this.state.mode == 0) {
            for (int i = 0; i < this.slotViews.length; i++) {
                buttons.addElement(this.slotViews[i].newEvent(1001 + i, this));
            }
        }
        return buttons;
    }

    @Override
    public final void onAction(Event2 event, int x, int y) {
        // Closing on the inventory tab first puts every slotted item back into the player's
        // containers before the parent handles the event. Otherwise the items would stay only in
        // slots.
        if (this.state.mode == this.getInventoryTabIndex() && event.id == 0) {
            this.returnItems();
        }
        super.onAction(event, x, y);
        if (this.state.mode == 0) {
            switch (event.id) {
                case 0:
                    this.tryCombine(true);
                    break;
                case 1001:
                    this.selectedSlot = 1;
                    // Highlights only the clicked slot, then opens a hint if the slot is empty or
                    // the item's info popup if it is filled.
                    this.selectTab(event.source, event.source.hoveredIndex);
                    if (this.slots[0] == null) {
                        this.popup = this.showHint(Strings.emptyFirstSlotHint, this, event.source.x + 32, event.source.y, 100);
                    } else {
                        this.popup = this.showItemInfo(event, this, this.slots[0]);
                    }
                    break;
                case 1002:
                    this.selectedSlot = 2;
                    this.selectTab(event.source, event.source.hoveredIndex);
                    if (this.slots[1] == null) {
                        this.popup = this.showHint(Strings.emptySecondSlotHint, this, event.source.x + 32, event.source.y, 100);
                    } else {
                        this.popup = this.showItemInfo(event, this, this.slots[1]);
                    }
                    break;
                case 1003:
                    this.selectedSlot = 3;
                    this.selectTab(event.source, event.source.hoveredIndex);
                    if (this.slots[2] == null) {
                        this.popup = this.showHint(Strings.emptyMaterialSlotHint, this, event.source.x + 32, event.source.y, 100);
                    } else {
                        this.popup = this.showItemInfo(event, this, this.slots[2]);
                    }
                    break;
                // The id that tryCombine(true) registered with the confirm box. It comes back only
                // after the player accepts.
                case 2001:
                    this.tryCombine(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the hover index of all three slot views before setting the new one, so at most one
     * slot looks selected at a time.
     */
    private void selectTab(ScrollBar list, int selectedTab) {
        for (int i = 0; i < this.slotViews.length; i++) {
            this.slotViews[i].hoveredIndex = -1;
        }
        list.hoveredIndex = selectedTab;
    }

    @Override
    public final void selectTab(int mode) {
        super.selectTab(mode);
        // After a finished combine, changing tabs clears the flag and empties the slots. The slots
        // are not written back to the containers the way returnItems does.
        if (this.combined) {
            this.combined = false;
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = null;
            }
        }
    }

    @Override
    public final void returnItems() {
        super.returnItems();
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                // Each item remembers the bag and slot it came from. It is written back at that
                // exact position.
                Unit.getPlayer().getContainer(this.slots[i].bag)[this.slots[i].slot] = this.slots[i];
                this.slots[i] = null;
            }
        }
    }

    private void tryCombine(boolean confirm) {
        try {
            // The checks run in a fixed order, and the first failure shows its message and stops.
            // The order is: already combined, all three slots filled, equal template category,
            // first item's required level not above the second's, then the refine-level limits on
            // the material.
            if (this.combined) {
                Game.getInstance().messageBox.showMessage(Strings.alreadyCombinedMessage, -2560);
                return;
            }

            if (this.slots[0] == null || this.slots[1] == null || this.slots[2] == null) {
                Game.getInstance().messageBox.showMessage(Strings.missingItemsMessage, -65536);
                return;
            }
            if (this.slots[0].getTemplate().category != this.slots[1].getTemplate().category) {
                Game.getInstance().messageBox.showMessage(Strings.typeMismatchMessage, -65536);
                return;
            }
            if (this.slots[0].getTemplate().requiredLevel > this.slots[1].getTemplate().requiredLevel) {
                Game.getInstance().messageBox.showMessage(Strings.levelOrderMessage, -65536);
                return;
            }
            // The stricter limit is tested first. Refine 15 with material 157 fails here, while
            // refine 12 with material 157 passes both this check and the next. Refine 12 with any
            // other material besides 158 fails the next check.
            if (this.slots[0].refineLevel > 14 && this.slots[2].typeId != 158) {
                Game.getInstance().messageBox.showMessage(Strings.materialAbove14Message, -65536);
                return;
            }
            if (this.slots[0].refineLevel > 10 && this.slots[2].typeId != 158 && this.slots[2].typeId != 157) {
                Game.getInstance().messageBox.showMessage(Strings.materialAbove10Message, -65536);
                return;
            }
            if (confirm) {
                Game.getInstance().messageBox.showConfirm(Strings.confirmCombineMessage, 2001, this);
            } else {
                // Writes bag and slot for both items, but only the slot for the material.
                Packet msg = new Packet((byte) 104);
                msg.writeByte(this.slots[0].bag);
                msg.writeShort(this.slots[0].slot);
                msg.writeByte(this.slots[1].bag);
                msg.writeShort(this.slots[1].slot);
                msg.writeShort(this.slots[2].slot);
                msg.send();
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * Only reloads the list. update calls it every frame outside mode 0.
     */
    public final void refreshItems() {
        loadItems();
    }
}
