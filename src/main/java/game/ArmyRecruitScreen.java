/*
 * Gathers up to 16 units into a 4 by 4 grid, shows which level their combined cost reaches, and
 * sends the chosen world slots to the server. refillUnits fills the grid through addUnit, which
 * takes each unit out of the world item array. A separately held selectedUnit goes back through
 * restoreItem. On tab 0, update recomputes unitCount, totalCost and priceLevel every frame, and
 * paint and sendLaunchRequest read those fields, so both reflect the grid as of the last update. A
 * launch may first pass through a confirm dialog, which re-enters onAction with id 2001.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * Recruit screen. Tab 0 holds a single slot and a grid of up to 16 picked units. While a unit sits
 * in units it is removed from Unit items, and onClose puts it back by its slot.
 */
public final class ArmyRecruitScreen extends Screen2
{
   /**
    * Unit shown in the single-slot panel; it is handed back through restoreItem and cleared when a
    * refill runs or tab 1 is opened.
    */
   public Item selectedUnit;
   public Item[]        units;
   /** The unit slots under the name ItemMenu uses (the same array). */
   public Item[] itemSlots;
   private Cursor[]          panels;
   private Button2                 confirmButton, cancelButton;
   /**
    * Sum of per-unit costs over the grid, rebuilt in update; 0 when the grid is empty.
    */
   private long                    totalCost;
   /**
    * priceLevel is the highest threshold index strictly below totalCost, -1 if there is none, and
    * 0 when totalCost is 0; unitCount is the number of filled grid cells.
    */
   private int               priceLevel, unitCount;
   private Button[]                tierButtons;
   private Toggle                  modeToggle;
   /**
    * Frames left of the blinking max-level notice; sendLaunchRequest sets it to 50 and update
    * counts it down once per frame.
    */
   private int               messageTimer;
   /**
    * Animation drawn over the single slot; it hides the inherited popup field, which onAction
    * reaches as super.popup for item menus.
    */
   public Animation2      popup;
   private DropdownList slider;

   public ArmyRecruitScreen(GameWorld client)
   {
      super(client, new String[] { Strings.tabTitles[0] });
      // Both names refer to one 16-cell array, so writes through either are seen by the other; 16
      // matches the 4 by 4 grid of panels[1].
      this.units = this.itemSlots = new Item[16];
      this.panels = new Cursor[2];
      this.totalCost = 0L;
      this.priceLevel = 0;
      this.unitCount = 0;
      this.tierButtons = new Button[2];
      this.messageTimer = 0;
      // panels[0] is a 1 by 1 cursor with 30 px cells; panels[1] is 4 by 4 with 32 px cells, one
      // cell per units entry.
      this.panels[0] = new Cursor((byte) 1, 193, this.getHeight() + 20, 30, 30, 30, 1, 1);
      this.panels[1] = new Cursor((byte) 1, 14, this.getHeight() + 20, 128, 128, 32, 4, 4);
      this.confirmButton = this.addButton(this.width - 70, this.height - 33, Strings.launchLabel, this, 0, -8);
      this.addToTab(this.confirmButton, 0);
      // Its id 2002 runs refillUnits in onAction.
      this.cancelButton = this.addButton(109, this.height - 33, Strings.refillLabel, this, 2002, -8);
      this.addToTab(this.cancelButton, 0);
      final ListModel l = new ListModel(2000, Strings.levelOptions);
      int length = l.labels.length;
      // small screens offer fewer level choices
      if (Game.getInstance().screenHeight <= 240) {
         // Dropping the last three labels also lowers the highest level cap a refill can use; with
         // 8 labels, for example, only indexes 0 to 4 remain.
         length -= 3;
      }
      this.slider = this.addSelector(14, this.height - 32, 90, length, l, this, 1);
      // Restores the level saved under feature 7 by onValueChanged, so the choice survives
      // reopening the screen.
      this.slider.setSelected(Features.getInstance().getInt(7));
      this.addToTab(this.slider, 0);
      this.modeToggle = new Toggle(0, 1);
      this.tierButtons[0] = this.addRadioButton(149, this.getHeight() + 58, Strings.firstModeLabel, this, this.modeToggle);
      this.tierButtons[1] = this.addRadioButton(149, this.getHeight() + 78, Strings.secondModeLabel, this, this.modeToggle);
      this.addToTab(this.tierButtons[0], 0);
      this.addToTab(this.tierButtons[1], 0);
      // The flag is cleared before refilling, so only one screen construction acts on it.
      if (Session.autoRefill) {
         Session.autoRefill = false;
         this.refillUnits();
      }
   }
   
   @Override
   public final void loadItems() {
      // Compacts the non-null, available world items to the front of an array as long as the
      // world's: world [a, null, b unavailable, c] gives [a, c, null, null]. Units held in the
      // grid are null in the world, so they do not appear here.
      this.items = new Item[World.getInstance().items.length];
      int i = 0;
      for (int j = 0; j < World.getInstance().items.length; ++j) {
         if (World.getInstance().items[j] != null && World.getInstance().items[j].isAvailable()) {
            this.items[i++] = World.getInstance().items[j];
         }
      }
   }
   
   private void refillUnits() {
      // The selected unit is handed back first so it is not lost when selectedUnit is cleared.
      if (this.selectedUnit != null) {
         this.restoreItem(this.selectedUnit.slot);
      }
      this.selectedUnit = null;
      // The slider's selected index serves as the level cap, and the toggle decides whether locked
      // (1) or unlocked (0) units qualify.
      final int maxLevel = this.slider.listData.selected;
      int count = 0;
      final boolean bound = this.modeToggle.selected != 0;
      // count caps the additions at 16, but units already in the grid keep their cells, so once
      // the grid fills, addUnit leaves further matches in the world. Removing a match nulls only
      // its own world entry, so the forward scan is not disturbed.
      for (int i = 0; i < World.getInstance().items.length && count < this.units.length; ++i) {
         if (World.getInstance().items[i] != null && World.getInstance().items[i].locked == bound && World.getInstance().items[i].isAvailable() && World.getInstance().items[i].getLevel() <= maxLevel) {
            this.addUnit(World.getInstance().items[i]);
            ++count;
         }
      }
      // Recomputes the totals at once so the next paint shows the new grid.
      this.update();
   }
   
   /**
    * Puts the unit in the first empty slot and clears its world slot. Its slot number is what
    * onClose uses to put it back. With no empty slot the unit stays in the world.
    */
   private void addUnit(final Item unit) {
      try {
         for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] == null) {
               this.units[i] = unit;
               World.getInstance().items[unit.slot] = null;
               break;
            }
         }
      }
      catch (Exception e) {
         Util.logError(e);
      }
   }
   
   @Override
   public final void selectTab(final int i) {
      super.selectTab(i);
      // Opening tab 1 hands the selected unit back through restoreItem and clears it.
      if (i == 1 && this.selectedUnit != null) {
         this.restoreItem(this.selectedUnit.slot);
         this.selectedUnit = null;
      }
   }
   
   @Override
   public final void update() {
      try {
         super.update();
         final ArmyRecruitScreen screen = this;
         if (this.state.mode == 0) {
            // Totals are rebuilt from zero each frame rather than adjusted, so any change to units
            // shows up on the next update.
            this.unitCount = 0;
            this.priceLevel = 0;
            this.totalCost = 0L;
            for (int i = 0; i < screen.units.length; ++i) {
               if (screen.units[i] != null) {
                  ++screen.unitCount;
                  final Item unit;
                  // Codes above 11 index from 12 on by subtracting 993, so code 1005 reads
                  // levelThresholds[12] and code 1006 reads [13]; codes of 11 and below index
                  // directly, so code 3 reads [3].
                  if ((unit = screen.units[i]) != null && unit.code > 11) {
                     screen.totalCost += Game.getInstance().levelThresholds[unit.code - 1005 + 12];
                  }
                  else {
                     screen.totalCost += Game.getInstance().levelThresholds[unit.code];
                  }
               }
            }
            if (screen.totalCost > 0L) {
               // Scans down from the top threshold while the total is at or below it, stopping on
               // the highest index whose threshold is below the total: with thresholds [10, 50,
               // 100], a total of 60 stops at 1 and a total of 5 ends at -1.
               screen.priceLevel = Game.getInstance().levelThresholds.length - 1;
               while (screen.priceLevel >= 0 && screen.totalCost <= Game.getInstance().levelThresholds[screen.priceLevel]) {
                  --screen.priceLevel;
               }
            }
            for (int i = 0; i < screen.panels.length; ++i) {
               screen.panels[i].update();
            }
         }
         else {
            // Other tabs get a freshly compacted item list each frame.
            this.loadItems();
         }
         if (screen.popup != null) {
            screen.popup.update();
            // A finished animation is dropped so paint stops drawing it.
            if (screen.popup.isFinished()) {
               screen.popup = null;
            }
         }
         if (screen.messageTimer > 0) {
            --screen.messageTimer;
         }
      }
      catch (Exception e) {
         Util.logError(e);
      }
   }
   
   @Override
   public final void paint(final Graphics g) {
      try {
         // Without tabs the frame is drawn directly under the recruit window title.
         if (this.getTabCount() <= 0) {
            this.drawWindow(g, this.x, this.y, this.width, this.height, Strings.recruitWindowTitle, (byte)2, this.closing);
         }
         else {
            super.paint(g);
         }
         final ArmyRecruitScreen screen = this;
         if (this.state.mode == 0) {
            TextRenderer.drawString(TextRenderer.smallFont, g, Strings.recruitTitle, 14, this.getHeight() + 9, 0, -10831436, -16777216);
            this.drawItemSlot(g, this.panels[0].x, this.panels[0].y, this.selectedUnit, this.panels[0].hoveredIndex >= 0, Strings.slotLabel);
            // The x offset steps through 158, 157, 156 and repeats, one step every three ticks.
            Drawing.drawImage(g, 95, 0, 158 - Game.getInstance().tick / 3 % 3, this.getHeight() + 25, 20);
            // Level information needs at least two units, the same minimum sendLaunchRequest
            // enforces.
            if (this.totalCost > 0L && this.unitCount > 1) {
               // When priceLevel + 1 runs past the last threshold, no next level exists.
               if (screen.priceLevel + 1 >= Game.getInstance().levelThresholds.length) {
                  // While messageTimer runs, the notice shows only when the count mod 10 is 6 to
                  // 9, so it blinks 4 frames in 10; at 0 it stays on.
                  if (screen.messageTimer == 0 || screen.messageTimer % 10 > 5) {
                     TextRenderer.drawString(TextRenderer.smallFont, g, Strings.maxLevelMessage, 149, this.getHeight() + 108, 0, -30976, -16777216);
                  }
               }
               else {
                  // The next level is index priceLevel + 1 shown counting from 1, hence + 2; a
                  // priceLevel of -1 shows level 1.
                  TextRenderer.drawString(TextRenderer.smallFont, g, Strings.nextLevelPrefix + " " + (screen.priceLevel + 2), 149, this.getHeight() + 108, 0, -30976, -16777216);
                  // Percentage of the next threshold reached: a total of 60 against a threshold of
                  // 100 shows 60%.
                  TextRenderer.drawString(TextRenderer.smallFont, g, Strings.progressPrefix + " " + screen.totalCost * 100L / Game.getInstance().levelThresholds[screen.priceLevel + 1] + "%", 149, this.getHeight() + 124, 0, -30976, -16777216);
                  TextRenderer.drawString(TextRenderer.smallFont, g, ((screen.modeToggle.selected == 0) ? Strings.firstCostLabel : Strings.secondCostLabel) + " " + Util.formatNumber(Game.getInstance().levelCosts[screen.priceLevel + 1]), 149, this.getHeight() + 140, 0, -30976, -16777216);
               }
            }
            this.beginList(g, this.panels[1]);
            for (int i = 0; i < this.panels[1].rows; ++i) {
               for (int j = 0; j < this.panels[1].columnCount; ++j) {
                  // Cell (i, j) shows units[i * columnCount + j]. The hover test multiplies by
                  // rows instead, which gives the same index only while the grid is square, as the
                  // 4 by 4 panel is.
                  if (j % 2 == 0) {
                     this.drawItemSlot(g, j * this.panels[1].itemSize, i * this.panels[1].itemSize, screen.units[i * this.panels[1].columnCount + j], i * this.panels[1].rows + j == this.panels[1].hoveredIndex, "");
                  }
                  else if (j % 2 == 1) {
                     this.drawItemSlot(g, j * this.panels[1].itemSize, i * this.panels[1].itemSize, screen.units[i * this.panels[1].columnCount + j], i * this.panels[1].rows + j == this.panels[1].hoveredIndex, "");
                  }
                  else {
                     this.drawItemIcon(g, j * this.panels[1].itemSize, i * this.panels[1].itemSize, screen.units[i * this.panels[1].columnCount + j], i * this.panels[1].rows + j == this.panels[1].hoveredIndex);
                  }
               }
            }
            this.endList(g);
            if (screen.popup != null) {
               // Centred on the single slot.
               screen.popup.draw(g, screen.panels[0].x + screen.panels[0].itemSize / 2, screen.panels[0].y + screen.panels[0].itemSize / 2);
            }
         }
      }
      catch (Exception e) {
         Util.logError(e);
      }
   }
   
   @Override
   public final Vector getEvents() {
      final Vector clickables;
      final Vector vector = clickables = super.getEvents();
      final ArmyRecruitScreen screen = this;
      if (this.state.mode == 0) {
         for (int i = 0; i < screen.panels.length; ++i) {
            // The single slot gets id 1001 and the grid 1002, the ids onAction handles.
            clickables.addElement(screen.panels[i].toClickable(i + 1001, screen));
         }
      }
      return vector;
   }
   
   @Override
   public final void onValueChanged(final int n, final Object o, final Listener listener) {
      if (n == 2000) {
         // Persisted so the constructor can restore it.
         Features.getInstance().setInt(7, this.slider.listData.selected);
      }
   }
   
   @Override
   public final void onAction(final Event2 event, final int pointerX, final int pointerY) {
      // When the mode equals the tab count and id 0 arrives, onClose returns the units before the
      // base class handles the event.
      if (this.state.mode == this.getTabCount() && event.id == 0) {
         this.onClose();
      }
      super.onAction(event, pointerX, pointerY);
      if (this.state.mode == 0) {
         switch (event.id) {
            case 0: {
               // Launches with the mixed-mode check enabled.
               this.sendLaunchRequest(true);
               break;
            }
            case 1001: {
               this.resetSelection(event.source, event.source.hoveredIndex);
               // super.popup is the inherited menu field, not this class's Animation2 popup.
               super.popup = createItemMenu(event, this, this.selectedUnit);
               // With no selected unit the screen switches to tab 1 and shows a message.
               if (this.selectedUnit == null) {
                  this.setTab(1);
                  Game.getInstance().dialogs.showMessage(Strings.noItemMessage, -1);
                  break;
               }
               break;
            }
            case 1002: {
               this.resetSelection(event.source, event.source.hoveredIndex);
               // hoveredIndex, set by resetSelection just above, picks the grid cell, which may
               // hold null.
               super.popup = createItemMenu(event, this, this.units[event.source.hoveredIndex]);
               break;
            }
            case 2001: {
               // 2001 is the id given to the mixed-mode confirmation in sendLaunchRequest; here it
               // launches with the check skipped, so the dialog is not raised again.
               this.sendLaunchRequest(false);
               break;
            }
            case 2002: {
               this.refillUnits();
               break;
            }
         }
      }
   }
   
   private void resetSelection(final ScrollBar list, final int index) {
      // Clears the hover in both panels before marking the clicked one, so only one cell is
      // highlighted across the slot and the grid.
      for (int j = 0; j < this.panels.length; ++j) {
         this.panels[j].hoveredIndex = -1;
      }
      list.hoveredIndex = index;
   }
   
   @Override
   public final void onClose() {
      super.onClose();
      // Held units are absent from Unit items, so closing without this would leave their world
      // slots null.
      for (int i = 0; i < this.units.length; ++i) {
         if (this.units[i] != null) {
            final int slot = this.units[i].slot;
            World.getInstance().items[slot] = this.units[i];
            this.units[i] = null;
         }
      }
   }
   
   /** Puts the single selected unit back into the inventory at the slot. */
   public final void restoreItem(final int slot) {
      Unit.getInstance().inventory[slot] = this.selectedUnit;
   }

   public final void returnItem(final int slot) {
      // Delegates to restoreItem, so it too writes selectedUnit at the given slot.
      this.restoreItem(slot);
   }

   private void sendLaunchRequest(final boolean confirm) {
      try {
         // At least two units are required; -65536 is opaque red as an ARGB int.
         if (this.unitCount < 2) {
            Game.getInstance().dialogs.showMessage(Strings.notEnoughUnitsMessage, -65536);
            return;
         }
         if (this.priceLevel + 1 >= Game.getInstance().levelThresholds.length) {
            // At the top level nothing is sent; instead paint blinks the max-level notice for 50
            // frames.
            this.messageTimer = 50;
            return;
         }
         int mismatch = 0;
         // A mismatch is any unit whose locked flag differs from the chosen mode: a locked unit
         // under mode 0, or an unlocked one under mode 1.
         if (this.modeToggle.selected == 0) {
            for (int i = 0; i < this.units.length; ++i) {
               if (this.units[i] != null && this.units[i].locked) {
                  mismatch = 1;
                  break;
               }
            }
         }
         else {
            for (int j = 0; j < this.units.length; ++j) {
               if (this.units[j] != null && !this.units[j].locked) {
                  mismatch = 1;
                  break;
               }
            }
         }
         if (confirm && mismatch != 0) {
            // The dialog reports with id 2001, which calls back here with confirm false.
            Game.getInstance().dialogs.confirm(Strings.mixedModeWarning, 2001, this);
            return;
         }
         final Packet packet;
         (packet = new Packet((byte)108)).writeBoolean(this.modeToggle.selected != 0);
         int count = 0;
         for (int k = 0; k < this.units.length; ++k) {
            if (this.units[k] != null) {
               ++count;
            }
         }
         packet.writeInt(count);
         for (int l = 0; l < this.units.length; ++l) {
            if (this.units[l] != null) {
               packet.writeShort(this.units[l].slot);
            }
         }
         packet.send();
      }
      catch (Exception e) {
         Util.logError(e);
      }
   }
}
