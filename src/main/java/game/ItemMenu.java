/*
 * Builds and runs a pop-up menu for one item. buildMenu picks which action buttons to offer from
 * the host screen's type and state, then fills infoLines with coloured text rows that describe the
 * item. paint draws the frame, the title, the refine icons and the visible rows. update animates
 * those icons, enables buttons and places the tutorial pointer, and getEvents exposes hit areas
 * whose ids come back through onAction. For button ids, onAction first calls release, then moves
 * the item between the player's bags and the host's slot arrays, opens another window, or sends a
 * packet; dialog answers re-enter onAction through handleCommand with ids from 2000 up.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class ItemMenu extends ScrollPage
{
  private int menuStyle;
  /**
   * Action buttons in display order. Index 0 is the close button, created first in buildMenu and
   * placed at the top-right corner; the others sit in a row along the bottom edge. getEvents pairs
   * each button with the hit area at the same index.
   */
  Button2[] buttons;
  /**
   * Built from buttons by buildHitList in the same order. update and getEvents index both arrays
   * with the same i, so the two must stay the same length and order once buildMenu has finished.
   */
  private ScrollBar[] hitAreas;
  /**
   * Scroll state for the description rows. Its row count is infoLines.size() plus one, which
   * leaves the top row free for the title that drawInfo writes. showDetails rebuilds it after
   * resizing.
   */
  private ScrollBar infoBox;
  /**
   * The item this menu acts on. Its bag and slot are the indices onAction uses to take it out of
   * the player's bags and to put it back.
   */
  Item target;
  /**
   * Set only by the SaveRecord constructor. When present it adds the select button with id 134,
   * the price row built from owner.price, and the item slot that paint draws near the top right.
   */
  private SaveRecord owner;
  /**
   * Badge rows in top-to-bottom order. paint draws row i one item height below row i - 1, with the
   * first row sitting one row below the title.
   */
  private Vector infoLines = new Vector();
  /**
   * Set by showDetails. From then on, update enables every button after the close button and
   * getEvents offers only the close button's hit area.
   */
  private boolean detailed;
  /**
   * Index of the refine icon currently highlighted. It starts at -1 so no icon is highlighted
   * until update first advances it.
   */
  private int selectedLine = -1;
  /**
   * The shortcut button that addOwnerButtons creates, kept so buildMenu can drop this one entry
   * when the list grows past six.
   */
  private Button2 shortcutButton;
  /**
   * When set, release removes it from the host together with this menu.
   */
  public ContextMenu handler;

  /**
   * Menu for an item with no sale record. owner stays null, so no buy button and no owner price
   * row appear.
   */
  public ItemMenu(int x, int y, Screen parent, Item item)
  {
    buildMenu(x, y, 1044, parent, item);
  }

  public ItemMenu(int x, int y, Screen parent, SaveRecord owner)
  {
    // owner must be assigned before buildMenu runs, because buildMenu reads it to add the select
    // button and the owner price row.
    this.owner = owner;
    buildMenu(x, y, 1044, parent, owner.item);
  }

  /**
   * Runs in one pass: buttons chosen from the host's type and state, then button layout and size,
   * then the description rows, then the info box. Everything sits in one try block, so an
   * exception is logged and stops the build partway.
   */
  private void buildMenu(int x, int y, int style, Screen parent, Item item)
  {
    // With a null item nothing is built, and target, buttons and infoBox stay null. paint, update
    // and getEvents read all three, so callers are expected to pass an item.
    if (item == null) {
      return;
    }
    try {
      this.menuStyle = 1044;
      this.host = parent;
      this.target = item;
      setPosition(x, y);
      // Default size is 250 by 142. Further down it shrinks to 220 by 120 for UpgradeWindow hosts,
      // or when only the close button is offered and the item is neither equippable nor typeId
      // 435.
      setSize(250, 142);

      Vector b = new Vector();
      // Entry 0 is the close button with action id 100. The layout loop skips it, and it is placed
      // only after the final width is known.
      b.add(new Button2(0, 3, "", parent, 100, 52));

      // Owner buttons are offered only on the inventory tab of a Screen2 host. The instanceof
      // chain further down is checked separately, so a host that is also one of those panels can
      // get buttons from both.
      if (parent instanceof Screen2) {
        Screen2 sp = (Screen2)parent;
        if (sp.getActiveTab() == sp.getInventoryTab()) {
          addOwnerButtons(b, parent, sp);
        }
      }

      // EquipPanel is tested on its own, outside the else-if chain that follows, so its use button
      // (108) can combine with a match in that chain.
      if ((parent instanceof EquipPanel)) {
        b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 108, 15));
      }

      // From here one else-if chain picks the host type. Most panels follow one pattern: on active
      // tab 0, which shows the panel's own slots, a remove id is offered; on another tab with sub
      // tab 0, a place id is offered if the item passes that panel's check. Each id matches a case
      // in onAction.
      if ((parent instanceof UpgradePanel)) {
        UpgradePanel c = (UpgradePanel)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelSelect, parent, 101, 15));
        } else if (c.getSubTab() == 0)
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelChoose, parent, 103, 15));

      }
      else if ((parent instanceof CraftPanel)) {
        b.add(new Button2(this.width - 51, this.height - 26, Strings.labelSelect, parent, 101, 15));
      } else if ((parent instanceof Layout)) {
        Layout c = (Layout)parent;
        // Layout buttons appear only in mode 0 with the equipped unit ready. In category 0, typeId
        // 788 or options containing ";333,0" give open-box (170). The four pack typeIds, or
        // options starting with "340," followed by one of them, give open-pack, which also uses id
        // 170.
        if ((c.getMode() == 0) && (c.equipped.isReady()))
        {
          if ((c.getCategory() == 0) && (
            (item.typeId == 788) || ((item.options != null) && (item.options.contains(";333,0")))))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelOpenBox, parent, 170, 15));
          else if ((c.getCategory() == 0) && (
            (item.typeId == 789) || (item.typeId == 812) || (item.typeId == 855) || (item.typeId == 880) || (
            ((item.options != null) && (item.options.startsWith("340,789"))) || ((item.options != null) && 
            (item.options.startsWith("340,812"))) || ((item.options != null) && (item.options.startsWith("340,855"))) || 
            ((item.options != null) && (item.options.startsWith("340,880"))))))
          {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelOpenPack, parent, 170, 15));
          }
          // This chain is separate from the open checks above, so one item can get an open button
          // and a use button. In category 0, equippable items get use 105; otherwise a unit level
          // above 17 adds level-up 167 and add-point 168. Category 1 gets use 128, and category 4
          // with a castable item gets use 5000.
          if ((c.getCategory() == 0) && (item.isEquippable()))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 105, 15));
          else if ((c.getCategory() == 0) && (c.equipped.getLevel() > 17)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelLevelUp, parent, 167, 15));

            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelAddPoint, parent, 168, 15));

          }
          else if (c.getCategory() == 1) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 128, 15));
          } else if ((c.getCategory() == 4) && 
            (item.isCastable()))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 5000, 15));
        }
      } else if ((parent instanceof StatsWindow)) {
        StatsWindow c = (StatsWindow)parent;
        // On view 0 the window offers remove 107. On any other view with sub tab 0 it offers use
        // 106, with no further item check.
        if (c.getActiveView() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 107, 15));
        } else if (c.getSubTab() == 0)
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 106, 15));

      }
      else if ((parent instanceof PetPanel)) {
        PetPanel c = (PetPanel)parent;
        // Only page 0 offers anything. Slot tab 0 offers remove 126, but only while the panel's
        // state is 1. Other tabs with sub tab 0 offer place 125 for unlocked items.
        if (c.page == 0) {
          if (c.getSlotTab() == 0) {
            if (c.state == 1)
              b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 126, 15));
          }
          else if ((c.getSubTab() == 0) && (!item.locked))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 125, 15));
        }
      }
      else if ((parent instanceof ArmyRecruitScreen)) {
        ArmyRecruitScreen c = (ArmyRecruitScreen)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 111, 15));
        } else if ((c.getSubTab() == 0) && (item.canTrade()))
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 110, 15));

      }
      else if ((parent instanceof ForgePanel)) {
        ForgePanel c = (ForgePanel)parent;
        if (c.getActiveTab() == 0) {
          // Remove is offered only when the forge's selected index is 1, 3 or 4.
          if ((c.selectedIndex == 1) || (c.selectedIndex == 3) || (c.selectedIndex == 4)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 113, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canCraft())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 112, 15));
        }

      }
      else if ((parent instanceof EmbellishPanel)) {
        EmbellishPanel c = (EmbellishPanel)parent;
        if (c.getActiveTab() == 0) {
          if (c.stage == 1) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 115, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canEmbellish())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 114, 15));
        }

      }
      else if ((parent instanceof BoxPanel)) {
        BoxPanel c = (BoxPanel)parent;
        if (c.getActiveTab() == 0) {
          if (c.stage == 1) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 148, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canBox())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 147, 15));
        }

      }
      else if ((parent instanceof CombineDialog)) {
        CombineDialog c = (CombineDialog)parent;
        if (c.getActiveTab() == 0)
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 117, 15));
        else if ((c.getSubTab() == 0) && (item.canAttachJewelry()))
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 116, 15));
      }
      else if ((parent instanceof ItemFusionWindow)) {
        ItemFusionWindow c = (ItemFusionWindow)parent;
        if (c.getActiveTab() == 0)
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 166, 15));
        else if ((c.getSubTab() == 0) && (item.canFuse()))
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 165, 15));
      }
      else if ((parent instanceof ItemCombineWindow)) {
        ItemCombineWindow c = (ItemCombineWindow)parent;
        if (c.getActiveTab() == 0) {
          // Remove is offered only in combine modes 1 and 2.
          if ((c.mode == 1) || (c.mode == 2)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 119, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canForge())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 118, 15));
        }

      }
      else if ((parent instanceof BoxAttachPanel)) {
        BoxAttachPanel c = (BoxAttachPanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 3)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 146, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canAttachBox())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 145, 15));
        }

      }
      else if ((parent instanceof DyePanel)) {
        DyePanel c = (DyePanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 2)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 172, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (item.canDye())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 171, 15));
        }

      }
      else if ((parent instanceof CostumeTradePanel)) {
        CostumeTradePanel c = (CostumeTradePanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 2))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 144, 15));
        }
        else if ((c.getSubTab() == 0) && (item.canTradeCostume())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 143, 15));
        }

      }
      else if ((parent instanceof StoragePanel)) {
        StoragePanel c = (StoragePanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 2))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 158, 15));
        }
        else if ((c.getSubTab() == 0) && (item.canStore())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 157, 15));
        }

      }
      else if ((parent instanceof SecondStoragePanel)) {
        SecondStoragePanel c = (SecondStoragePanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 2))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 160, 15));
        }
        else if ((c.getSubTab() == 0) && (item.canStoreSecond())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 159, 15));
        }

      }
      else if ((parent instanceof ThirdStoragePanel)) {
        ThirdStoragePanel c = (ThirdStoragePanel)parent;
        if (c.getActiveTab() == 0) {
          if ((c.stage == 1) || (c.stage == 2))
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 162, 15));
        }
        else if ((c.getSubTab() == 0) && (item.canStoreThird())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 161, 15));
        }

      }
      else if ((parent instanceof QueueScreen)) {
        QueueScreen c = (QueueScreen)parent;
        // Queue modes 1 and 2 offer select 122, plus auto-use 132 when getAutoMode() is 1. Mode 3
        // offers remove 121. Place 120 needs an unlocked item whose expiry is exactly -1, the same
        // value the expiry rows below treat as having no expiry.
        if (c.getActiveTab() == 0) {
          if ((c.mode == 1) || (c.mode == 2)) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelSelect, parent, 122, 15));
            if (c.getAutoMode() == 1)
              b.add(new Button2(this.width - 51, this.height - 26, Strings.labelAutoUse, parent, 132, 15));
          }
          else if (c.mode == 3)
          {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 121, 15));
          }
        }
        else if ((c.getSubTab() == 0) && (!item.locked) && (item.expiry == -1L)) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 120, 15));
        }

      }
      else if ((parent instanceof MailInbox)) {
        MailInbox c = (MailInbox)parent;
        // Tab 1 holds the attachment and offers remove 124. The inventory tab with sub tab 0
        // offers place 123 for unlocked items.
        if (c.getActiveTab() == 1) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 124, 15));
        } else if ((c.getActiveTab() == c.getInventoryTab()) && (c.getSubTab() == 0) && (!item.locked)) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 123, 15));
        }

      }
      else if ((parent instanceof InventoryPanel)) {
        InventoryPanel c = (InventoryPanel)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 130, 15));
        } else if (c.getSubTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 129, 15));
        }
      }
      else if ((parent instanceof InventoryPanel)) {
        InventoryPanel c = (InventoryPanel)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 156, 15));
        } else if (c.getSubTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 155, 15));
        }
      }
      else if ((parent instanceof PauseMenu)) {
        PauseMenu c = (PauseMenu)parent;
        // Both place cases use id 135. Kind 78 accepts any item with a bonus above 0. Kinds 61 and
        // 69 take items for which isRing() is true, 60 and 68 isNecklace(), 62 and 71 isEarring(),
        // and 63 and 70 isBracelet().
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 136, 15));
        } else if ((c.kind == 78) && (c.getSubTab() == 0) && (item.getBonus() > 0)) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 135, 15));
        }
        else if ((((c.kind == 61) || (c.kind == 69)) && (c.getSubTab() == 0) && (item.isRing())) || 
          (((c.kind == 60) || (c.kind == 68)) && (c.getSubTab() == 0) && (item.isNecklace())) || 
          (((c.kind == 62) || (c.kind == 71)) && (c.getSubTab() == 0) && (item.isEarring())) || 
          (((c.kind == 63) || (c.kind == 70)) && (c.getSubTab() == 0) && (item.isBracelet()))) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 135, 15));
        }

      }
      else if ((parent instanceof FuelPanel)) {
        FuelPanel c = (FuelPanel)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 142, 15));
        } else if ((c.getSubTab() == 0) && (item.typeId == 310)) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 141, 15));
        }

      }
      else if ((parent instanceof BufferPanel)) {
        BufferPanel c = (BufferPanel)parent;
        if (c.getActiveTab() == 0) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 164, 15));
        } else if ((c.getSubTab() == 0) && (item.canBuffer())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 163, 15));
        }

      }
      else if ((parent instanceof SecretPanel)) {
        SecretPanel c = (SecretPanel)parent;
        if (c.getActiveTab() == 0) {
          if (c.stage == 1) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 139, 15));
          }
        } else if ((c.getSubTab() == 0) && (item.canInsertSecret())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 138, 15));
        }

      }
      else if ((parent instanceof LoadoutPanel)) {
        LoadoutPanel c = (LoadoutPanel)parent;
        if (c.getActiveTab() == 0) {
          // In stage 0 the loadout offers both remove 151 and apply 152 for the same item.
          if (c.stage == 0) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 151, 15));
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelApply, parent, 152, 15));
          }
        } else if ((c.getSubTab() == 0) && (item.canLoadout())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 150, 15));
        }

      }
      else if ((parent instanceof AltarPanel)) {
        AltarPanel c = (AltarPanel)parent;
        if (c.getActiveTab() == 0) {
          if (c.state == 1)
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelRemove, parent, 154, 15));
        }
        else if ((c.getSubTab() == 0) && (item.canOffer())) {
          b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPlace, parent, 153, 15));
        }

      }
      else if (((parent instanceof ExchangePanel)) && 
        (((ExchangePanel)parent).mode == 5)) {
        b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUseOnTarget, parent, 140, 15));
      }

      // Any menu built from a SaveRecord also gets select 134, whatever the host.
      if (this.owner != null) {
        b.add(new Button2(this.width - 51, this.height - 26, Strings.labelSelect, parent, 134, 15));
      }
      // The limit counts the close button too, so this fires from seven entries upward. Only the
      // shortcut button is dropped, and only if addOwnerButtons created one. On a 250-wide menu,
      // button i sits at x = 247 - 47i, so index 5 is at 12 and index 6 would start at -35.
      if ((b.size() > 6) && (this.shortcutButton != null)) {
        b.remove(this.shortcutButton);
      }
      this.buttons = new Button2[b.size()];
      for (int i = 0; i < b.size(); i++) {
        this.buttons[i] = (Button2)b.elementAt(i);
        // Index 0 keeps its own size. The others are 42 by 22 and are laid out right to left, 47
        // pixels apart, at x = width - 3 - 47i. On a 250-wide menu, button 1 is at 200 and button
        // 2 at 153.
        if (i > 0) {
          this.buttons[i].setSize(42, 22);
          this.buttons[i].setPosition(this.width - 3 - i * 47, this.height - 26);
        }
      }
      if (((parent instanceof UpgradeWindow)) || ((this.buttons.length <= 1) && (!item.isEquippable()) && (item.typeId != 435)))
      {
        setSize(220, 120);
      }
      // Placed after the possible shrink, so the close button follows the final width and sits 17
      // pixels in from the right edge.
      this.buttons[0].setPosition(this.width - 17, 3);

      this.hitAreas = buildHitList(this.buttons);

      // Adds a blank first row under the same condition paint uses to draw the row of refine
      // icons, which keeps text from starting on that row.
      if ((item.isEquippable()) || (item.refineLevel > 0))
        this.infoLines.addElement(new Badge("", -1, -16777216));
      // An expiry of 0 or more adds one expiry row. Whether its text comes from getExpiryText or
      // getRemainingText depends on the host.
      if (item.expiry >= 0L) {
        if ((parent instanceof UpgradePanel)) {
          // The UpgradePanel host is read through Screen2 here. Tab 0 shows the expiry text and
          // the other tabs show the remaining text.
          if (((Screen2)parent).getActiveTab() == 0)
            this.infoLines.addElement(new Badge(Strings.expiryPrefix + item.getExpiryText(), -2560, -16777216));
          else
            this.infoLines.addElement(new Badge(Strings.expiryPrefix + item.getRemainingText(), -2560, -16777216));
        }
        else if (((parent instanceof UpgradeWindow)) || ((parent instanceof CraftPanel)) || ((parent instanceof AuctionPanel))) {
          this.infoLines.addElement(new Badge(Strings.expiryPrefix + item.getExpiryText(), -2560, -16777216));
        }
        else if ((parent instanceof ExchangePanel)) {
          // In an ExchangePanel the row is added only when expiry is above 2592000000. Smaller
          // expiries add no row at all.
          if (item.expiry > 2592000000L)
          {
            this.infoLines.addElement(new Badge(Strings.expiryPrefix + item.getRemainingText(), -2560, -16777216));
          }
        }
        else {
          this.infoLines.addElement(new Badge(Strings.expiryPrefix + item.getRemainingText(), -2560, -16777216));
        }
      }

      // The class row appears only when the template requires a class above 0 that differs from
      // the current unit's class. The class name is looked up in Context.get().classes by that
      // number.
      if ((item.getTemplate().requiredClass > 0) && (item.getTemplate().requiredClass != Unit.get().characterClass)) {
        this.infoLines.addElement(new Badge(Strings.classPrefix + Context.get().classes[item.getTemplate().requiredClass].name, -65536, -16777216));
      }

      if (item.getTemplate().requiredLevel > 0) {
        // The row is always shown when a level is required. Only its colour changes: one colour
        // while the unit's level is below the requirement, -1 once it is met.
        if (Unit.get().getLevel() < item.getTemplate().requiredLevel)
          this.infoLines.addElement(new Badge(Strings.levelPrefix + item.getTemplate().requiredLevel, -65536, -16777216));
        else {
          this.infoLines.addElement(new Badge(Strings.levelPrefix + item.getTemplate().requiredLevel, -1, -16777216));
        }
      }
      // Element rows are added only for UpgradeWindow and UpgradePanel hosts. For any other host,
      // elementPower produces no row.
      if (item.elementPower > 0) {
        String elementname = "";
        if ((parent instanceof UpgradeWindow)) {
          UpgradeWindow c = (UpgradeWindow)parent;
          // Modes 32 to 35 name the element directly. Any other mode falls back to
          // categoryElementNames indexed by the template category. A category outside 0 to 9
          // leaves the name empty, so the row reads prefix + ": " + the formatted power.
          if (c.mode == 32)
            elementname = Strings.elementFire;
          else if (c.mode == 34)
            elementname = Strings.elementIce;
          else if (c.mode == 33)
            elementname = Strings.elementLightning;
          else if (c.mode == 35) {
            elementname = Strings.elementPoison;
          }
          else
            switch (item.getTemplate().category) {
            case 0:
              elementname = Strings.categoryElementNames[0];
              break;
            case 1:
              elementname = Strings.categoryElementNames[1];
              break;
            case 2:
              elementname = Strings.categoryElementNames[2];
              break;
            case 3:
              elementname = Strings.categoryElementNames[3];
              break;
            case 4:
              elementname = Strings.categoryElementNames[4];
              break;
            case 5:
              elementname = Strings.categoryElementNames[5];
              break;
            case 6:
              elementname = Strings.categoryElementNames[6];
              break;
            case 7:
              elementname = Strings.categoryElementNames[7];
              break;
            case 8:
              elementname = Strings.categoryElementNames[8];
              break;
            case 9:
              elementname = Strings.categoryElementNames[9];
            }
          this.infoLines.addElement(new Badge(Strings.elementPrefix + elementname + ": " + ErrorLogger.formatNumber(item.elementPower), -16711681, -16777216));
        }
        else if ((parent instanceof UpgradePanel)) {
          UpgradePanel c = (UpgradePanel)parent;
          if (c.mode == 32)
            elementname = Strings.elementFire;
          else if (c.mode == 34)
            elementname = Strings.elementIce;
          else if (c.mode == 33)
            elementname = Strings.elementLightning;
          else if (c.mode == 35) {
            elementname = Strings.elementPoison;
          }
          else
            switch (item.getTemplate().category) {
            case 0:
              elementname = Strings.categoryElementNames[0];
              break;
            case 1:
              elementname = Strings.categoryElementNames[1];
              break;
            case 2:
              elementname = Strings.categoryElementNames[2];
              break;
            case 3:
              elementname = Strings.categoryElementNames[3];
              break;
            case 4:
              elementname = Strings.categoryElementNames[4];
              break;
            case 5:
              elementname = Strings.categoryElementNames[5];
              break;
            case 6:
              elementname = Strings.categoryElementNames[6];
              break;
            case 7:
              elementname = Strings.categoryElementNames[7];
              break;
            case 8:
              elementname = Strings.categoryElementNames[8];
              break;
            case 9:
              elementname = Strings.categoryElementNames[9];
            }
          this.infoLines.addElement(new Badge(Strings.elementPrefix + elementname + ": " + ErrorLogger.formatNumber(item.elementPower), -16711681, -16777216));
        }
      }

      if (item.getTemplate().wealthNeed > 0) {
        // Same pattern as the level row: the rank row is always shown when a rank is required, and
        // its colour depends on whether the unit's rank reaches it.
        if (Unit.get().rank < item.getTemplate().wealthNeed)
          this.infoLines.addElement(new Badge(Strings.rankPrefix + item.getTemplate().wealthNeed, -65536, -16777216));
        else {
          this.infoLines.addElement(new Badge(Strings.rankPrefix + item.getTemplate().wealthNeed, -1, -16777216));
        }
      }
      // Only a template gender below 2 that differs from the unit's gender adds the row.
      // addOwnerButtons treats gender 2 as fitting any unit.
      if ((item.getTemplate().gender < 2) && (item.getTemplate().gender != Unit.get().gender)) {
        this.infoLines.addElement(new Badge(Strings.genderPrefix + Strings.genderNames[item.getTemplate().gender], -65536, -16777216));
      }
      // Grades 1 to 5 each add one row with the matching tier label plus getGradeText. Any other
      // grade adds nothing.
      switch (item.grade) {
      case 1:
        this.infoLines.addElement(new Badge(Strings.gradePrefix + Labels.tierOneName() + item.getGradeText(), -1, -16777216));
        break;
      case 2:
        this.infoLines.addElement(new Badge(Strings.gradePrefix + Labels.tierTwoName() + item.getGradeText(), -1, -16777216));
        break;
      case 3:
        this.infoLines.addElement(new Badge(Strings.gradePrefix + Labels.tierThreeName() + item.getGradeText(), -1, -16777216));
        break;
      case 4:
        this.infoLines.addElement(new Badge(Strings.gradePrefix + Labels.tierFourName() + item.getGradeText(), -1, -16777216));
        break;
      case 5:
        this.infoLines.addElement(new Badge(Strings.gradePrefix + Labels.tierFiveName() + item.getGradeText(), -1, -16777216));
      default:
      }

      // Exactly one of the locked or tradable rows is added for every item.
      if (item.locked)
        this.infoLines.addElement(new Badge(Strings.lockedText, -1, -16777216));
      else {
        this.infoLines.addElement(new Badge(Strings.tradableText, -1, -16777216));
      }
      // The base text formats getBonus. Items with a tier bonus or a double bonus get an extra
      // part computed from the template's required level.
      if (item.getBonus() > 0) {
        String bonusText = ErrorLogger.format(Strings.bonusFormat, ErrorLogger.formatNumber(item.getBonus()));
        if ((item.hasTierBonus()) || (item.hasDoubleBonus())) {
          // Worked example: requiredLevel 45 gives 45 / 10 * 100 - 100 = 300. Levels 60 to 69
          // would give 500 but are set to 600 just below. A double bonus shifts left once, so 600
          // becomes 1200. Levels below 10 give -100.
          int bonus = item.getTemplate().requiredLevel / 10 * 100 - 100;
          if (item.getTemplate().requiredLevel / 10 == 6) {
            bonus = 600;
          }
          if (item.hasDoubleBonus()) {
            bonus <<= 1;
          }
          // The extra part ends with an item definition name chosen by equipment type: weapon,
          // shield, helmet or boots. Other types keep only the base text even though bonus was
          // computed.
          if (item.isWeapon()) {
            bonusText = bonusText + ErrorLogger.format(Strings.bonusExtraFormat, ErrorLogger.formatNumber(bonus)) + Context.get().itemDefs[353].name; } else {
            if (item.isShield()) {
              bonusText = bonusText + ErrorLogger.format(Strings.bonusExtraFormat, ErrorLogger.formatNumber(bonus)) + Context.get().itemDefs[565].name; } else {
              if (item.isHelmet()) {
                bonusText = bonusText + ErrorLogger.format(Strings.bonusExtraFormat, ErrorLogger.formatNumber(bonus)) + Context.get().itemDefs[563].name; } else {
                if (item.isBoots()) {
                  bonusText = bonusText + ErrorLogger.format(Strings.bonusExtraFormat, ErrorLogger.formatNumber(bonus)) + Context.get().itemDefs[567].name;
                }
              }
            }
          }
        }
        this.infoLines.addElement(new Badge(bonusText + Strings.bonusSuffix, -4675551, -16777216));
      }
      if (item.getTemplate().stackable) {
        this.infoLines.addElement(new Badge(Strings.stackableText, -1, -16777216));
      }
      // The price row shows the owner's sale price when there is an owner. Otherwise it shows
      // getPrice for items whose price type is above 0, and the buy price for the rest.
      if (this.owner != null) {
        this.infoLines.addElement(new Badge(Strings.pricePrefix + ErrorLogger.formatNumber(this.owner.price), -2560, -16777216));
      }
      else if (item.getPriceType() > 0)
        this.infoLines.addElement(new Badge(Strings.pricePrefix + ErrorLogger.formatPrice(item.getPrice()), -1, -16777216));
      else {
        this.infoLines.addElement(new Badge(Strings.buyPricePrefix + ErrorLogger.formatPrice(item.getBuyPrice()), -1, -16777216));
      }
      // Detail text is wrapped with the small font to width - 30 pixels, one row per wrapped line.
      // Category 10 templates never show it, and category 34 shows sourcePrefix plus the template
      // name in place of the detail.
      if ((item.getTemplate().detail.length() > 0) && 
        (item.getTemplate().category != 10)) {
        String[] lines;
        if (item.getTemplate().category == 34) {
          lines = TextRenderer.wrap(TextRenderer.smallFont, Strings.sourcePrefix + " " + 
            item.getTemplate().name, this.width - 30);
        }
        else
          lines = TextRenderer.wrap(TextRenderer.smallFont, item.getTemplate().detail, this.width - 30);
        for (int i = 0; 
          i < lines.length; i++) {
          this.infoLines.addElement(new Badge(lines[i], -1, -16777216));
        }
      }
      ItemStat[] stats = item.getStats();
      // Numbering for category 14 stats. It starts at 1 and counts only those stats, whatever
      // stands between them.
      int questIndex = 1;
      if (stats != null) {
        // Number of category 2 stats to highlight. It is non-zero only on a Layout host in mode 0,
        // where countActiveSets is given the current category and the equipped unit.
        int activeSets = 0;
        if (this.host instanceof Layout) {
          Layout c = (Layout)this.host;
          if (c.getMode() == 0) {
            activeSets = item.countActiveSets(c.getCategory(), c.equipped);
          }
        }
        // Each group header is added once, just before the first stat of its group, in whatever
        // order the stats arrive.
        boolean setHeaderShown = false;
        boolean elementHeaderShown = false;

        for (int i = 0; i < stats.length; i++) {
          // Categories 3 to 7, 10, 11, 15 and 16 share one header. Category 11 templates get the
          // set-bonus header and everything else gets the refine-bonus header.
          if (((stats[i].getDef().category >= 3) && (stats[i].getDef().category <= 7)) || 
            (stats[i].getDef().category == 10) || (stats[i].getDef().category == 11) || 
            (stats[i].getDef().category == 15) || (stats[i].getDef().category == 16)) {
            if (!setHeaderShown) {
              setHeaderShown = true;

              if (item.getTemplate().category == 11)
                this.infoLines.addElement(new Badge(Strings.setBonusHeader, -1, -11184811));
              else {
                this.infoLines.addElement(new Badge(Strings.refineBonusHeader, -1, -11184811));
              }
            }
            // Each category unlocks at its own refine level: 15 at 2, 3 at 4, 4 at 8, 5 at 12, 6
            // at 14, 7 at 16, 10 at 17, 11 at 18, 16 at 19. Unlocked stats get the bright colour
            // and locked ones the dim -7631732. For example, refineLevel 12 lights categories 15,
            // 3, 4 and 5.
            if (((stats[i].getDef().category == 15) && (item.refineLevel >= 2)) || 
              ((stats[i].getDef().category == 3) && (item.refineLevel >= 4)) || 
              ((stats[i].getDef().category == 4) && (item.refineLevel >= 8)) || 
              ((stats[i].getDef().category == 5) && (item.refineLevel >= 12)) || 
              ((stats[i].getDef().category == 6) && (item.refineLevel >= 14)) || 
              ((stats[i].getDef().category == 7) && (item.refineLevel >= 16)) || 
              ((stats[i].getDef().category == 10) && (item.refineLevel >= 17)) || 
              ((stats[i].getDef().category == 11) && (item.refineLevel >= 18)) || 
              ((stats[i].getDef().category == 16) && (item.refineLevel >= 19))) {
              // Category 16 stats with ids 374 to 394 need more refine. Ids 374 and 381 light at
              // 20, 375 and 382 at 22, and so on in pairs up to 388 and 394 at 34. Ids in the
              // range that belong to no pair always take the dim colour. Example: refineLevel 23
              // lights 374, 381, 375 and 382, but not 376.
              if ((stats[i].getDef().category == 16) && (stats[i].getDef().id >= 374) && 
                (stats[i].getDef().id <= 394))
              {
                if ((item.refineLevel >= 20) && ((stats[i].getDef().id == 374) || (stats[i].getDef().id == 381))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 22) && ((stats[i].getDef().id == 375) || (stats[i].getDef().id == 382))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 24) && ((stats[i].getDef().id == 376) || (stats[i].getDef().id == 383))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 26) && ((stats[i].getDef().id == 377) || (stats[i].getDef().id == 384))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 28) && ((stats[i].getDef().id == 378) || (stats[i].getDef().id == 385))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 30) && ((stats[i].getDef().id == 386) || (stats[i].getDef().id == 392))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 32) && ((stats[i].getDef().id == 387) || (stats[i].getDef().id == 393))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else if ((item.refineLevel >= 34) && ((stats[i].getDef().id == 388) || (stats[i].getDef().id == 394))) {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
                }
                else {
                  this.infoLines.addElement(new Badge(stats[i].getText(), -7631732, -16777216));
                }
              }
              else
                this.infoLines.addElement(new Badge(stats[i].getText(), -2560, -16777216));
            }
            else
            {
              this.infoLines.addElement(new Badge(stats[i].getText(), -7631732, -16777216));
            }

          }
          else if (stats[i].getDef().category == 2) {
            if (!elementHeaderShown) {
              elementHeaderShown = true;

              // The element header is followed by describeStat for the template category and the
              // item grade.
              this.infoLines.addElement(new Badge(Strings.elementBonusHeader + describeStat(item.getTemplate().category, item.grade), -1, -11184811));
            }
            // The first activeSets category 2 stats in array order get the highlight colour and
            // the rest get the dim one. With activeSets 2 and four such stats, the first two are
            // lit.
            if (activeSets > 0) {
              this.infoLines.addElement(new Badge(stats[i].getText(), -7812062, -16777216));
              activeSets--;
            } else {
              this.infoLines.addElement(new Badge(stats[i].getText(), -7631732, -16777216));
            }

          }
          else if (stats[i].getDef().category == 8) {
            // Category 8 rows start with the referenced item definition's name and the amount in
            // parentheses, followed by the stat text.
            this.infoLines.addElement(new Badge("(" + Context.get().itemDefs[stats[i].getItemId()].name + " " +
              Strings.amountSeparator + " " + 
              stats[i].getAmount() + ") " + stats[i].getText(), -7340813, -16777216));
          }
          else if (stats[i].getDef().category == 14) {
            this.infoLines.addElement(new Badge(questIndex + ". " + stats[i].getText(), -16742145, -16777216));
            questIndex++;
          } else if ((stats[i].getDef().id >= 53) && (stats[i].getDef().id <= 62)) {
            this.infoLines.addElement(new Badge(stats[i].getShortText(), -10831436, -16777216));
          }
          else if ((stats[i].getDef().id == 128) || (stats[i].getDef().id == 305)) {
            this.infoLines.addElement(new Badge(stats[i].getShortText(), -2560, -16777216));
          }
          else if (stats[i].getDef().id == 336) {
            this.infoLines.addElement(new Badge(stats[i].getShortText(), -623877, -16777216));
          }
          else if (stats[i].getDef().id == 337) {
            // Reads the value of the stat just before it, so this stat relies on not being first
            // in the array. Worked example: a previous value of 3 gives (3 + 1) * 5000000 =
            // 20000000.
            this.infoLines.addElement(new Badge(stats[i].getText() + 
              ErrorLogger.formatNumber((stats[(i - 1)].getValue() + 1) * 5000000), -2560, -16777216));
          }
          else if (stats[i].getEffectId() == 105) {
            // params[1] of the stat indexes Context.get().maps. A fixed note row always follows
            // the map row.
            this.infoLines.addElement(new Badge(Strings.mapPrefix + 
              Labels.mapLabel() + Context.get().maps[stats[i].params[1]].name, -1, -16777216));
            this.infoLines.addElement(new Badge(Strings.mapNote, -1, -16777216));
          }
          else if (stats[i].getEffectId() == 148) {
            this.infoLines.addElement(new Badge(stats[i].getText(), -3407617, -16777216));
          }
          else if (stats[i].getEffectId() == 159) {
            this.infoLines.addElement(new Badge(stats[i].getText(), -196483, -16777216));
          }
          else if (stats[i].getEffectId() == 163)
          {
            this.infoLines.addElement(new Badge(stats[i].getText(), -48128, -16777216));
          }
          else if ((stats[i].getEffectId() == 164) || (stats[i].getDef().id == 340))
          {
            this.infoLines.addElement(new Badge(stats[i].getText(), -4588032, -16777216));
          } else if (stats[i].getEffectId() == 165) {
            this.infoLines.addElement(new Badge(stats[i].getText(), -16712186, -16777216));
          } else if (stats[i].getEffectId() == 361) {
            this.infoLines.addElement(new Badge(stats[i].getText(), -13176412, -16777216));
          } else if (stats[i].getEffectId() == 379) {
            this.infoLines.addElement(new Badge(stats[i].getText(), -18377, -16777216));
          }
          else if ((stats[i].getEffectId() == 380) || (stats[i].getEffectId() == 389) || (stats[i].getEffectId() == 390) || (stats[i].getEffectId() == 391))
          {
            this.infoLines.addElement(new Badge(stats[i].getText(), -13313, -16777216));
          }
          else
          {
            this.infoLines.addElement(new Badge(stats[i].getText(), -10831436, -16777216));
          }
        }
      }

      // two empty lines leave room for the image drawn below the text
      if ((item.getTemplate().category == 99) && (item.options != null) && (item.options.length() > 0)) {
        this.infoLines.addElement(new Badge("", -10831436, -16777216));
        this.infoLines.addElement(new Badge("", -10831436, -16777216));
      }

      // Built last so it sees both the final width and every row. showDetails rebuilds it the same
      // way after resizing.
      this.infoBox = new ScrollBar((byte)1, 4, 4, this.width - 25, 105, 15, 1 + this.infoLines.size());
    }
    catch (Exception e) {
      // A failure anywhere above ends the build here. Fields assigned before the failure keep
      // their values, and later ones keep their defaults.
      ErrorLogger.log(e);
    }
  }

  /**
   * Switches to the detailed view: update then enables the bottom buttons, and getEvents offers
   * only the close button. Category 100 items get a 220-wide menu and the others 250, both 120
   * high. The info box must be rebuilt because its width follows the menu width.
   */
  public final void showDetails()
  {
    this.detailed = true;
    if (this.target.getTemplate().category == 100) {
      setSize(220, 120);
    }
    else {
      setSize(250, 120);
    }

    this.infoBox = new ScrollBar((byte)1, 4, 4, this.width - 25, 105, 15, 1 + this.infoLines.size());
  }

  @Override
  public final void paint(Graphics g)
  {
    // Read before any drawing, so both button draws at the end receive the offsets that were in
    // effect when paint began.
    int ox = g.offsetX;
    int oy = g.offsetY;

    drawPanel(g, 0, 0, this.width, this.height, -11, 55, 56);

    // The scroll area is drawn before the rows and icons, so those appear on top of it.
    drawChild(g, this.infoBox);
    if (this.owner != null) {
      drawItemSlot(g, this.width - 58, 3, this.owner.item, false);
    }
    // Title at (5, 7), above the first text row.
    drawInfo(g, 5, 7);

    if ((this.target.isEquippable()) || (this.target.refineLevel > 0)) {
      // Draws eight icons by default. From refine 17 the count is refineLevel - 8, so refine 20
      // draws 12. Icon i goes at x 15 + 20i, y 22.
      int gemCount = 8;

      if (this.target.refineLevel >= 17)
        gemCount = this.target.refineLevel - 8;
      for (int i = 0; i < gemCount; i++) {
        // Every position first gets the base icon 420, and the level-specific icon is drawn over
        // it.
        IconRenderer.drawIcon(g, 420, 0, 15 + i * 20, 22, 3);
        // From refine 18, the highlighted index gets icon 827 and the others an animated icon. The
        // glow strength steps with the level: none at 18, 10 at 19, 50 at 20-21, 300 at 22-23, 600
        // at 24-25, 900 at 26-27, and 1300 from 28.
        if (this.target.refineLevel >= 18)
        {
          if (i == this.selectedLine) {
            IconRenderer.drawIcon(g, 827, 0, 15 + i * 20, 22, 3);
          }
          else {
            if (this.target.refineLevel == 19) {
              g.setGlow(10.0F);
            }

            if ((this.target.refineLevel >= 20) && (this.target.refineLevel <= 21)) {
              g.setGlow(50.0F);
            }
            if ((this.target.refineLevel >= 22) && (this.target.refineLevel <= 23)) {
              g.setGlow(300.0F);
            }
            if ((this.target.refineLevel >= 24) && (this.target.refineLevel <= 25)) {
              g.setGlow(600.0F);
            }
            if ((this.target.refineLevel >= 26) && (this.target.refineLevel <= 27)) {
              g.setGlow(900.0F);
            }
            if (this.target.refineLevel >= 28) {
              g.setGlow(1300.0F);
            }
            // tick / 3 % 5 selects frames 0 to 4, moving one frame every three ticks. Example:
            // tick 17 gives 17 / 3 = 5 and 5 % 5 = 0.
            IconRenderer.drawIcon(g, 545 + Context.get().tick / 3 % 5, 0, 15 + i * 20, 22, 3);

            // Glow is only set from 19 upward, so it is only cleared from 19 upward.
            if (this.target.refineLevel >= 19)
              g.clearGlow();
          }
        }
        else if (this.target.refineLevel >= 17) {
          // At refine 17 the animation uses five frames from 822, moving one frame every five
          // ticks, with no glow.
          if (i == this.selectedLine) {
            IconRenderer.drawIcon(g, 827, 0, 15 + i * 20, 22, 3);
          }
          else IconRenderer.drawIcon(g, 822 + Context.get().tick / 5 % 5, 0, 15 + i * 20, 22, 3);

        }
        else if (this.target.refineLevel > 0) {
          // Below 17, icons fill in half steps. Indexes below refineLevel / 2 get the first icon
          // of the tier's pair, and on odd levels index refineLevel / 2 gets the second. Refine 9
          // draws first icons at 0 to 3 and a second icon at 4.
          if ((this.target.refineLevel >= 2) && (this.target.refineLevel / 2 > i)) {
            if (this.target.refineLevel >= 16) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 430, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            }
            else if (this.target.refineLevel >= 14) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 428, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            }
            else if (this.target.refineLevel >= 12) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 424, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            }
            else if (this.target.refineLevel >= 8) {
              // In the 8 to 11 tier the icon is tinted, with one tint from 10 and another for 8
              // and 9. Highlighting applies only from tier 8 up; levels below 8 draw no highlight.
              if (this.target.refineLevel >= 10) {
                g.setTint(-184786);
              }
              else {
                g.setTint(-93738);
              }
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 426, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
              g.clearTint();
            } else if (this.target.refineLevel >= 4) {
              IconRenderer.drawIcon(g, 422, 0, 15 + i * 20, 22, 3);
            } else {
              IconRenderer.drawIcon(g, 47, 0, 15 + i * 20, 22, 3);
            }
          }
          if ((this.target.refineLevel % 2 > 0) && (this.target.refineLevel / 2 == i)) {
            if (this.target.refineLevel >= 16) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 431, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            }
            else if (this.target.refineLevel >= 14) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 429, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            }
            else if (this.target.refineLevel >= 12) {
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 425, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
            } else if (this.target.refineLevel >= 8) {
              if (this.target.refineLevel >= 10)
                g.setTint(-184786);
              else {
                g.setTint(-93738);
              }
              if (i == this.selectedLine) {
                g.highlight();
              }
              IconRenderer.drawIcon(g, 427, 0, 15 + i * 20, 22, 3);
              g.clearHighlight();
              g.clearTint();
            } else if (this.target.refineLevel >= 4) {
              IconRenderer.drawIcon(g, 423, 0, 15 + i * 20, 22, 3);
            } else {
              IconRenderer.drawIcon(g, 48, 0, 15 + i * 20, 22, 3);
            }
          }
        }
      }
    }

    // Only rows the scroll box reports as visible are drawn. Row i goes at y itemSize + 8 + i *
    // itemSize, one item height below the title.
    for (int i = 0; i < this.infoLines.size(); i++) {
      if (this.infoBox.isRowVisible(i)) {
        Badge b;
        // Three badge colours get a two-pass draw: first a copy one pixel lower in a fixed colour,
        // then the text in the badge colour. All other rows use the outlined draw with the badge's
        // own shadow colour.
        if ((b = (Badge)this.infoLines.elementAt(i)).color == -13176412) {
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 9 + i * this.infoBox.itemSize, 0, -15106770, 2, 1);
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 8 + i * this.infoBox.itemSize, 0, b.color, 2, 1);
        }
        else if ((b = (Badge)this.infoLines.elementAt(i)).color == -18377) {
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 9 + i * this.infoBox.itemSize, 0, -18377, 2, 1);
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 8 + i * this.infoBox.itemSize, 0, b.color, 2, 1);
        }
        else if ((b = (Badge)this.infoLines.elementAt(i)).color == -13313) {
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 9 + i * this.infoBox.itemSize, 0, -30080, 2, 1);
          TextRenderer.drawStyled(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 8 + i * this.infoBox.itemSize, 0, b.color, 2, 1);
        }
        else {
          TextRenderer.drawOutlined(TextRenderer.smallFont, g, b.text, 5, this.infoBox.itemSize + 8 + i * this.infoBox.itemSize, 0, b.color, b.shadowColor);
        }
      }
    }
    // The image is placed at row infoLines.size() - 2, the first of the two blank rows buildMenu
    // adds for this case. It is drawn only when the first stat has at least five params, and
    // params[4] is passed as the image.
    if ((this.target.getTemplate().category == 99) && (this.target.options != null) && (this.target.options.length() > 0)) {
      ItemStat s = this.target.getStats()[0];
      if ((s.params != null) && (s.params.length > 4))
        Drawing.drawImage(g, s.params[4], 0, 40, (this.infoLines.size() - 2) * this.infoBox.itemSize, 0);
    }
    // Overlay, buttons, scroll bar and button row are drawn after the text so they sit above it.
    drawOverlay(g);
    drawButtons(g, ox, oy);

    this.infoBox.draw(g);

    drawButtonRow(g, this.buttons, ox, oy);
  }

  /**
   * Draws the title. It is the template name, with " (+level)" added for refined items except
   * templates of category 11, 12 or 13. Refine 20 and up get an extra pass one pixel lower and to
   * the right in colour 0, and refine 19 gets one in a fixed colour. The main pass uses levelColor
   * with style 2 from 15 up and style 3 for 8 to 14; below 8 it is a plain shadowed draw.
   */
  public final void drawInfo(Graphics g, int x, int y)
  {
    if (this.target.refineLevel > 0) {
      String str = this.target.getTemplate().name + " (+" + this.target.refineLevel + ")";
      if ((this.target.getTemplate().category == 11) || (this.target.getTemplate().category == 12) || (this.target.getTemplate().category == 13)) {
        str = this.target.getTemplate().name;
      }
      if (this.target.refineLevel >= 20) {
        TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x + 1, y + 1, 0, 0, 1, 0);
      }

      if (this.target.refineLevel == 19) {
        TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x + 1, y + 1, 0, -14915496, 1, 0);
      }

      if (this.target.refineLevel >= 18) {
        TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x, y, 0, levelColor(this.target.refineLevel), 2, 0);
      }
      else if (this.target.refineLevel == 17) {
        TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x, y, 0, levelColor(this.target.refineLevel), 2, 0);
      }
      else {
        if (this.target.refineLevel >= 15) {
          TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x, y, 0, levelColor(this.target.refineLevel), 2, 0);
        }
        else if (this.target.refineLevel >= 8) {
          TextRenderer.drawStyled(TextRenderer.titleFont, g, str, x, y, 0, levelColor(this.target.refineLevel), 3, 0);
        }
        else
          TextRenderer.drawShadowed(TextRenderer.titleFont, g, str, x, y, 0, levelColor(this.target.refineLevel), 0);
      }
    }
    else
    {
      TextRenderer.drawShadowed(TextRenderer.titleFont, g, this.target.getTemplate().name, x, y, 0, -1, -16777216);
    }
  }

  /**
   * Adds the inventory-tab buttons for the target. The level and gender test gates the activate,
   * evolve, hatch and use buttons. Discard, info and shortcut are added whether or not that test
   * passes.
   */
  private void addOwnerButtons(Vector b, Screen parent, Screen2 sp)
  {
    // Level and gender requirement, where template gender 2 fits any unit.
    if ((this.target.getTemplate().requiredLevel <= Unit.get().getLevel()) && (
      (this.target.getTemplate().gender == 2) || (this.target.getTemplate().gender == Unit.get().gender)))
    {
      if (sp.getSubTab() == 0)
      {
        // A rank requirement must either be absent or met by the unit's rank.
        if ((!this.target.hasRankRequirement()) || (Unit.get().rank >= this.target.getTemplate().wealthNeed)) {
          if (this.target.isUsable()) {
            // Category 99 items with empty options, other than typeId 791, get evolve 131 in place
            // of activate.
            if ((this.target.getTemplate().category == 99) && ((this.target.options == null) || (this.target.options.length() == 0)) && (this.target.typeId != 791))
            {
              b.add(new Button2(this.width - 51, this.height - 26, Strings.labelEvolve, parent, 131, 15));
            }
            else if ((!this.target.isEquippable()) || (!(parent instanceof ShopScreen)))
            {
              b.add(new Button2(this.width - 51, this.height - 26, Strings.labelActivate, parent, 104, 15));
              // Extras need a stackable template, a category other than 24, and a count above 1.
              // typeId 435 gets pose 169, three other typeIds get nothing, and the rest get
              // add-to-list 149.
              if (
                (this.target.getTemplate().stackable) && (this.target.getTemplate().category != 24) && (this.target.getCount() > 1)) {
                if (this.target.typeId == 435)
                  b.add(new Button2(this.width - 51, this.height - 26, Strings.labelPose, parent, 169, 15));
                else if ((this.target.typeId != 763) && (this.target.typeId != 864) && (this.target.typeId != 868))
                {
                  b.add(new Button2(this.width - 51, this.height - 26, Strings.labelAddToList, parent, 149, 15));
                }
              }
            }
          }

          // Offered for equippable items outside a ShopScreen, even when the item is also usable
          // and already has an activate button.
          if ((this.target.isEquippable()) && (!(parent instanceof ShopScreen))) {
            b.add(new Button2(this.width - 51, this.height - 26, Strings.labelHatch, parent, 127, 15));
          }
        }
      } else if (sp.getSubTab() == 1) {
        b.add(new Button2(this.width - 51, this.height - 26, Strings.labelUse, parent, 108, 15));
      }
    }

    // Locked items cannot be discarded from this menu.
    if (!this.target.locked) {
      b.add(new Button2(this.width - 51, this.height - 26, Strings.labelDiscard, parent, 109, 15));
    }
    // The info window (102) is offered only for a count of two or more.
    if (this.target.getCount() >= 2) {
      b.add(new Button2(this.width - 51, this.height - 26, Strings.labelInfo, parent, 102, 15));
    }

    // Not offered for the type that is already the shortcut, so case 137 only ever switches to a
    // new type.
    if ((this.target.isUsable()) && (this.target.typeId != GameWorld.get().shortcutItem)) {
      this.shortcutButton = new Button2(this.width - 51, this.height - 26, Strings.labelShortcut, parent, 137, 15);

      b.add(this.shortcutButton);
    }
  }

  @Override
  public final void update()
  {
    if (this.detailed) {
      // Starts at 1 so the close button keeps its own state.
      for (int i = 1; i < this.buttons.length; i++) {
        this.buttons[i].setEnabled(true);
      }
    }

    drawButtonsState(this.buttons, this.hitAreas);

    this.infoBox.update();

    // Advances the highlighted refine icon. Refine 8 to 11 moves every fifth tick and 12 to 16
    // every fourth, wrapping to 0 after refineLevel / 2; refine 10 runs 0 to 5 and back to 0.
    // Below 8, selectedLine keeps its starting -1.
    if (((this.target.refineLevel >= 8) && (this.target.refineLevel <= 11) && (Context.get().tick % 5 == 0)) || (
      (this.target.refineLevel >= 12) && (this.target.refineLevel <= 16) && (Context.get().tick % 4 == 0)))
    {
      this.selectedLine += 1;
      if (this.selectedLine > this.target.refineLevel / 2) {
        this.selectedLine = 0;
      }
    }
    else if ((this.target.refineLevel >= 17) && (Context.get().tick % 3 == 0)) {
      this.selectedLine += 1;
      if (this.selectedLine > this.target.refineLevel - 8) {
        this.selectedLine = 0;
      }
    }

    // GameWorld.cursorX is read as the tutorial step and cursorY as its sub-step. The pointer is
    // handled only for steps up to 12, and only while this menu is the host's current popup.
    int step = GameWorld.get().cursorX;
    Context.get();
    // tutorial pointer next to the button the current step asks for
    if ((step <= 12) && 
      (this.host.popup.equals(this))) {
      Action action = GameWorld.get().getTutorialTarget();
      // Bottom-right corner of the menu, with the host's offset added. Buttons sit at x = width -
      // 3 - 47i and are 42 wide, so anchorX - 35 lands on button 1 and anchorX - 70 on button 2.
      // anchorY - 12 falls inside the bottom row, which spans height - 26 to height - 4.
      int anchorX = this.host.x + this.x + this.width;
      int anchorY = this.host.y + this.y + this.height;

      // Every case returns, so a matched step ends update. Steps 4, 5, 7 and 12 match no case and
      // leave the pointer alone.
      switch (GameWorld.get().cursorX) {
      case 0:
        if ((GameWorld.get().cursorY == 0) && 
          (this.target.typeId == 28)) {
          Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
          Context.get().pointer.visible = true;
        }

        return;
      case 1:
        if ((GameWorld.get().cursorY == 1) && 
          (this.target.typeId == 378)) {
          Context.get().pointer.moveTo(anchorX - 70, anchorY - 12);
          Context.get().pointer.visible = true;
        }

        return;
      case 2:
        if ((GameWorld.get().cursorY == 1) && 
          (this.target.typeId == 194)) {
          Context.get().pointer.moveTo(anchorX - 70, anchorY - 12);
          Context.get().pointer.visible = true;
        }

        return;
      case 3:
        if (GameWorld.get().cursorY == 1) {
          Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
          Context.get().pointer.visible = true;
        }
        else if ((GameWorld.get().cursorY == 4) && 
          (this.target.typeId == 379)) {
          Context.get().pointer.moveTo(anchorX - 70, anchorY - 12);
          Context.get().pointer.visible = true;
        }

        return;
      case 6:
        // Step 6 also requires the unit to be standing on the tile of the current tutorial action.
        if ((GameWorld.get().cursorY >= 0) && 
          (this.target.typeId == 380) && (action != null)) {
          if ((Unit.get().x == action.tileX) && (Unit.get().y == action.tileY)) {
            Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
            Context.get().pointer.visible = true;
          }
        }

        return;
      case 8:
      {
        // Step 8 matches by the homunculus's typeId, so any item of that type shows the pointer.
        Item homunculus = Unit.get().getHomunculus();
        if ((GameWorld.get().cursorY == 9) && (homunculus != null) && 
          (this.target.typeId == homunculus.typeId)) {
          Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
          Context.get().pointer.visible = true;
        }

        return;
      }
      case 9:
        if ((GameWorld.get().cursorY == 10) && ((this.host instanceof ForgePanel))) {
          // In step 9 the pointer is made visible whichever branch ran. When the host is on its
          // inventory tab and the item is neither category 1 nor 21, no move happens and the
          // pointer appears at its earlier position.
          if (((ForgePanel)this.host).state.mode != ((ForgePanel)this.host).getInventoryTab())
          {
            Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
          } else if ((this.target.getTemplate().category == 1) || (this.target.getTemplate().category == 21)) {
            if (this.target.locked)
            {
              Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
            } else {
              Context.get().pointer.moveTo(anchorX - 70, anchorY - 12);
            }
          }
          Context.get().pointer.visible = true;
        }
        return;
      case 10:
        if ((GameWorld.get().cursorY == 5) && ((this.host instanceof InventoryPanel)))
        {
          Context.get().pointer.moveTo(anchorX - 70, anchorY - 12);

          Context.get().pointer.visible = true;
        }

        return;
      case 11:
        // Step 11 ignores cursorY and needs a Layout host, typeId 383, and the unit on the
        // tutorial action's tile.
        if (((this.host instanceof Layout)) && (this.target.typeId == 383) && (action != null)) {
          if ((Unit.get().x == action.tileX) && (Unit.get().y == action.tileY)) {
            Context.get().pointer.moveTo(anchorX - 35, anchorY - 12);
            Context.get().pointer.visible = true;
          }
        }
        return;
      default:
      }
    }
  }

  @Override
  public final Vector getEvents()
  {
    Vector children = new Vector();

    // The detailed view exposes only the close button, so the row buttons cannot be clicked there.
    if (this.detailed) {
      children.addElement(this.hitAreas[0].toEvent(this.buttons[0].actionId, this));
    }
    else {
      for (int i = 0; i < this.hitAreas.length; i++) {
        children.addElement(this.hitAreas[i].toEvent(this.buttons[i].actionId, this));
      }
    }

    // Id 1010 covers the scroll box's own rectangle and 1011 covers the whole menu. Both events
    // carry infoBox as their target.
    children.addElement(new Event2(1010, this.infoBox.x, this.infoBox.y, this.infoBox.x + this.infoBox.width, this.infoBox.y + 
      this.infoBox.height, this.infoBox, this));

    children.addElement(new Event2(1011, 0, 0, this.width, this.height, this.infoBox, this));

    return children;
  }

  @Override
  public final void onAction(Event2 event, int mx, int my)
  {
    // The label lets case 138 leave the whole switch from inside its loop. Button actions start
    // with release, so the menu is gone before the action runs. Dialog answers 2000 to 2006 do not
    // call it, because the menu was already released when the dialog was asked.
    actions:
    switch (event.id) {
    case 100:
      release();
      break;
    case 101:
      release();
      // UpgradePanel opens an UpgradeWindow with the panel's own mode. CraftPanel uses mode 40
      // when the entry kind is 3, and mode 6 otherwise.
      if ((this.host instanceof UpgradePanel)) {
        Screen2 sp = (Screen2)this.host;
        sp.windowManager.open(new UpgradeWindow(sp.windowManager, this.target, ((UpgradePanel)this.host).mode));
      }
      else if ((this.host instanceof CraftPanel)) {
        CraftPanel sp = (CraftPanel)this.host;
        if (sp.entry.kind == 3) {
          sp.windowManager.open(new UpgradeWindow(sp.windowManager, this.target, (byte)40));
        }
        else {
          sp.windowManager.open(new UpgradeWindow(sp.windowManager, this.target, (byte)6));
        }
      }
      break;
    case 102:
    {
      release();
      Screen2 sp = (Screen2)this.host;
      sp.windowManager.open(new ItemInfoWindow(sp.windowManager, this.target));

      break;
    }
    case 103:
      release();

      // Refined weapons, armour or accessories are refused with a message. Anything else needs
      // confirmation, whose answer arrives as 2000.
      if ((this.target.refineLevel > 0) && (
        (this.target.isWeapon()) || (this.target.isArmor()) || (this.target.isAccessory()))) {
        Context.get().dialog.showMessage(Strings.cannotChooseRefined, -65536);
      }
      else {
        Context.get().dialog.confirm(Strings.confirmChoose, 2000, this);
      }
      break;
    case 104:
      release();
      // typeId 791 and unlocked equippable items go through a confirmation answered as 2001. Every
      // other item is used at once.
      if (this.target.typeId == 791) {
        Context.get().dialog.confirm(Strings.confirmUseSpecial, 2001, this);
      } else {
        if ((this.target.isEquippable()) && (!this.target.locked)) {
          Context.get().dialog.confirm(Strings.confirmUseEquip, 2001, this);
          return;
        }
        GameWorld.get();
        GameWorld.useItem(this.target);
      }
      break;
    case 105:
      release();
      try {
        Packet p = new Packet((byte)113);
        p.write((int)this.target.getTemplate().category);
        // The bag slot names the item chosen, as 112 sends it.
        p.write(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 106:
      release();
      try {
        Packet p = new Packet((byte)115);
        p.writeShort(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 107:
      release();
      try {
        Packet p = new Packet((byte)114);
        p.writeShort(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 108:
      release();
      // The EquipPanel is refreshed before the request goes out.
      if (this.host instanceof EquipPanel) {
        ((EquipPanel)this.host).refresh();
      }
      try {
        Packet p = new Packet((byte)112);
        p.write(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 109:
      release();
      // These typeIds get an extra named warning first. Its answer 2005 runs confirmDiscard, which
      // may ask again. Trace: typeId 5, then confirm 2005, then confirmDiscard, then choose 2006
      // when confirmations are enabled, then sendDiscard.
      if ((((this.target.typeId >= 5) && (this.target.typeId <= 11)) || (this.target.typeId == 231) || 
        (this.target.typeId == 176) || (this.target.typeId == 160) || (this.target.typeId == 161) || (this.target.typeId == 169) || 
        (this.target.typeId == 170) || (this.target.typeId == 156) || (this.target.typeId == 157) || (this.target.typeId == 158) || (this.target.typeId == 159) || 
        (this.target.typeId == 162) || (this.target.typeId == 166) || (this.target.typeId == 168) || (this.target.typeId == 182) || 
        (this.target.typeId == 183) || (this.target.typeId == 184) || (this.target.typeId == 177))) {
        Context.get().dialog.confirm(Strings.discardWarningPrefix + this.target.getTemplate().name + Strings.questionSuffix, 2005, this);
      }
      else {
        confirmDiscard();
      }
      break;
    case 110:
      release();
      try
      {
        // The item goes into the first empty slot of the host. When none is free a message is
        // shown and the inventory cell is left untouched, so the item stays in the bag.
        boolean slotOpen = false;
        ArmyRecruitScreen sp = (ArmyRecruitScreen)this.host;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.listFull, -65536);
          return;
        }

        // The inventory cell is cleared only after a slot was taken, leaving the item held only by
        // the host's slot array.
        Unit.get().inventory[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 111:
    {
      release();
      ArmyRecruitScreen sp = (ArmyRecruitScreen)this.host;
      // When the target is the host's selected unit, returnItem handles it. Otherwise the item is
      // found with equals in the slot array and written back to its inventory cell.
      if ((sp.selectedUnit != null) && (this.target.equals(sp.selectedUnit))) {
        sp.returnItem(this.target.slot);
        sp.selectedUnit = null;
      }
      else {
        Item[] b = sp.itemSlots;
        for (int i = 0; i < b.length; i++) {
          if ((b[i] != null) && (b[i].equals(this.target))) {
            Unit.get().inventory[this.target.slot] = this.target;
            b[i] = null;
            break;
          }
        }
      }
      break;
    }
    case 112:
      release();
      try {
        boolean slotOpen = false;
        ForgePanel sp = (ForgePanel)this.host;
        // getSourceBag returns the bag array the item came from. Its cell at target.slot is
        // cleared at the end of the case.
        Item[] b = sp.getSourceBag(this.target);
        // typeId 162 goes to special slot 2, non-equippable items to the first free item slot, and
        // equippable items to special slot 0. An item displaced from slot 2 returns to its cell in
        // b; one displaced from slot 0 returns through its own bag index.
        if (this.target.typeId == 162) {
          if (sp.specialSlots[2] != null) {
            b[sp.specialSlots[2].slot] = sp.specialSlots[2];
          }
          sp.specialSlots[2] = this.target;
        }
        else if (!this.target.isEquippable()) {
          for (int i = 0; i < sp.itemSlots.length; i++) {
            if (sp.itemSlots[i] == null) {
              sp.itemSlots[i] = this.target;
              slotOpen = true;
              break;
            }
          }

          if (!slotOpen) {
            Context.get().dialog.showMessage(Strings.listFull, -65536);
            return;
          }
        }
        else {
          if (sp.specialSlots[0] != null) {
            Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
        }
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 113:
    {
      release();
      ForgePanel sp = (ForgePanel)this.host;
      Item[] a = sp.specialSlots;
      // Both arrays are searched. Special-slot items return to their own bag, and item-slot items
      // return to the inventory.
      for (int i = 0; i < a.length; i++) {
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
      }

      Item[] b = sp.itemSlots;
      for (int i = 0; i < b.length; i++) {
        if ((b[i] != null) && (b[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          b[i] = null;
          break;
        }
      }

      break;
    }
    case 114:
      release();
      try {
        EmbellishPanel sp = (EmbellishPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Swap: an item already in special slot 0 goes back to its cell in the same source bag
        // before the new one takes the slot.
        if (sp.specialSlots[0] != null) {
          b[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 115:
    {
      release();
      Item[] a = ((EmbellishPanel)this.host).specialSlots;
      for (int i = 0; i < a.length; i++) {
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
      }

      break;
    }
    case 116:
      release();
      try
      {
        CombineDialog sp = (CombineDialog)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Category 25 items go to special slot 2, refined items to slot 0, and the rest to slot 1.
        // Each displaces any current occupant back to its cell in b.
        if (this.target.getTemplate().category == 25) {
          if (sp.specialSlots[2] != null) {
            b[sp.specialSlots[2].slot] = sp.specialSlots[2];
          }
          sp.specialSlots[2] = this.target;
          b[this.target.slot] = null;
          return;
        }
        if (this.target.refineLevel > 0) {
          if (sp.specialSlots[0] != null) {
            b[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
          b[this.target.slot] = null;
        }
        else {
          if (sp.specialSlots[1] != null) {
            b[sp.specialSlots[1].slot] = sp.specialSlots[1];
          }
          sp.specialSlots[1] = this.target;
          b[this.target.slot] = null;
        }
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 117:
    {
      release();
      Item[] a2 = ((CombineDialog)this.host).specialSlots;
      for (int i = 0; i < a2.length; i++) {
        if ((a2[i] != null) && (a2[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a2[i] = null;
          break;
        }
      }

      break;
    }
    case 118:
      release();
      try {
        ItemCombineWindow sp = (ItemCombineWindow)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Items outside category 13 take the first free item slot, and category 13 items take
        // special slot 0.
        if (this.target.getTemplate().category != 13) {
          boolean slotOpen = false;
          for (int i = 0; i < sp.itemSlots.length; i++) {
            if (sp.itemSlots[i] == null) {
              sp.itemSlots[i] = this.target;
              slotOpen = true;
              break;
            }
          }

          if (!slotOpen) {
            Context.get().dialog.showMessage(Strings.forgeFull, -65536);
            return;
          }
        }
        else {
          if (sp.specialSlots[0] != null) {
            b[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
          b[this.target.slot] = null;
        }

        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 119:
    {
      release();
      ItemCombineWindow sp = (ItemCombineWindow)this.host;
      Item[] a = sp.specialSlots;
      for (int i = 0; i < a.length; i++) {
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
      }

      Item[] b = sp.itemSlots;
      for (int i = 0; i < b.length; i++) {
        if ((b[i] != null) && (b[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          b[i] = null;
          break;
        }
      }

      break;
    }
    case 120:
      release();
      try
      {
        QueueScreen sp = (QueueScreen)this.host;
        // Only one pending item is held. A previous one goes back to its inventory cell before the
        // new one is stored.
        if (sp.pendingItem != null) {
          Unit.get().inventory[sp.pendingItem.slot] = sp.pendingItem;
        }
        sp.pendingItem = this.target;
        Unit.get().inventory[this.target.slot] = null;

        // Tab and page changes around rebuild: tab 0 at page 1 for the rebuild, then the inventory
        // tab set to page 1, and finally back to tab 0.
        sp.selectTab(0);
        sp.pager.setPage(1);

        sp.rebuild();

        sp.selectTab(sp.getInventoryTab());
        sp.pager.setPage(1);
        sp.selectTab(0);
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 121:
    {
      release();
      QueueScreen sp = (QueueScreen)this.host;
      // Expects pendingItem to be set, because its slot is read directly.
      Unit.get().inventory[sp.pendingItem.slot] = sp.pendingItem;
      sp.pendingItem = null;

      break;
    }
    case 122:
    {
      release();
      QueueScreen sp = (QueueScreen)this.host;
      // Acts on the queue entry at the host's selected index, which need not be target.
      sp.useItem(true, sp.queue[sp.selectedIndex]);

      break;
    }
    case 123:
      release();
      try
      {
        // Same single-slot swap as the queue: a previous attachment goes back to the inventory
        // before the new one is stored.
        MailCompose sp = (MailInbox)this.host;
        if (sp.attachment != null) {
          Unit.get().inventory[sp.attachment.slot] = sp.attachment;
        }
        sp.attachment = this.target;
        Unit.get().inventory[this.target.slot] = null;
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 124:
    {
      release();
      MailCompose sp = (MailInbox)this.host;
      // Expects an attachment to be present, because its slot is read directly.
      Unit.get().inventory[sp.attachment.slot] = sp.attachment;
      sp.attachment = null;

      break;
    }
    case 125:
      release();
      try {
        boolean slotOpen = false;
        PetPanel sp = (PetPanel)this.host;
        // First free pet slot. When all slots are full, a message is shown and the item stays in
        // the inventory.
        for (int i = 0; i < sp.slots.length; i++) {
          if (sp.slots[i] == null) {
            sp.slots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.petSlotsFull, -65536);
          return;
        }

        Unit.get().inventory[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 126:
    {
      release();
      PetPanel sp = (PetPanel)this.host;
      Item[] e = sp.slots;
      for (int i = 0; i < e.length; i++) {
        if ((e[i] != null) && (e[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          e[i] = null;
          break;
        }
      }

      break;
    }
    case 127:
      release();
      // Unlocked equippable items are confirmed first, with the answer arriving as 2002. Others
      // are sent at once through hatchEgg.
      if ((this.target.isEquippable()) && (!this.target.locked)) {
        Context.get().dialog.confirm(Strings.confirmHatch, 2002, this);
      }
      else {
        hatchEgg();
      }
      break;
    case 128:
      release();
      try {
        Packet p = new Packet((byte)37);
        // Sends only the template category, not the slot.
        p.write((int)this.target.getTemplate().category);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 129:
      release();
      try
      {
        boolean slotOpen = false;
        InventoryPanel sp = (InventoryPanel)this.host;
        for (int i = 0; i < sp.entries.length; i++) {
          if (sp.entries[i] == null) {
            sp.entries[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.slotsFull, -65536);
          return;
        }

        Unit.get().inventory[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 130:
      release();
      try
      {
        InventoryPanel sp = (InventoryPanel)this.host;
        Item[] a8 = sp.entries;
        for (int j = 0; j < a8.length; j++) {
          if ((a8[j] != null) && (a8[j].equals(this.target))) {
            Unit.get().inventory[this.target.slot] = this.target;
            a8[j] = null;
            break;
          }
        }

      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 131:
      release();
      try {
        Packet p = new Packet((byte)-3);
        p.writeShort(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 132:
    {
      release();
      QueueScreen sp = (QueueScreen)this.host;
      // Toggles auto-use based on the unit's current flag.
      if (Unit.get().autoUse) {
        sp.setAutoUse(false);
      }
      else {
        sp.setAutoUse(true);
      }
      break;
    }
    case 134:
      release();
      // Offers buy, answered as 2003, and a second answer 2004 that no case handles, so choosing
      // it only closes the dialog.
      Context.get().dialog.chooseWithTitle(Strings.buyConfirmPrefix + ErrorLogger.formatNumber(this.owner.price) + Strings.questionSuffix, Strings.buyTitle, 2003, 2004, this);
      break;
    case 135:
      release();
      try
      {
        boolean slotOpen = false;
        PauseMenu sp = (PauseMenu)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Kinds 68 to 71 use special slot 0 alone and send a displaced item back to its own bag.
        // Other kinds fill the first free special slot or show a full message.
        if ((sp.kind != 68) && (sp.kind != 69) && 
          (sp.kind != 70) && (sp.kind != 71)) {
          for (int i = 0; i < sp.specialSlots.length; i++) {
            if (sp.specialSlots[i] == null) {
              sp.specialSlots[i] = this.target;
              slotOpen = true;
              break;
            }
          }

          if (!slotOpen) {
            Context.get().dialog.showMessage(Strings.slotsFull, -65536);
            return;
          }
        }
        else {
          if (sp.specialSlots[0] != null) {
            Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
        }

        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 136:
      release();
      try
      {
        Item[] a2 = ((PauseMenu)this.host).specialSlots;
        for (int j = 0; j < a2.length; j++) {
          if ((a2[j] != null) && (a2[j].equals(this.target))) {
            Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
            a2[j] = null;
            break;
          }
        }

      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 137:
      release();
      try {
        GameWorld gw = GameWorld.get();
        int typeId = this.target.typeId;
        // Stores the shortcut type in GameWorld, refreshes the HUD, shows a notice, and saves the
        // type under "shortcutItem" so it persists.
        gw.shortcutItem = typeId;
        gw.hud.refresh(false);
        gw.showNotice(Context.get().itemDefs[typeId].name + Strings.shortcutSetSuffix, -1);
        Prefs.putInt("shortcutItem", typeId);
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 138:
      release();
      try {
        SecretPanel sp = (SecretPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        for (int i = 0; i < sp.itemSlots.length; i++) {
          // An item of the same type already in a slot is swapped out: it returns to its cell in
          // b, the new item takes its place, and break actions leaves the switch.
          if ((sp.itemSlots[i] != null) && (sp.itemSlots[i].typeId == this.target.typeId)) {
            b[sp.itemSlots[i].slot] = sp.itemSlots[i];
            sp.itemSlots[i] = this.target;
            b[this.target.slot] = null;
            break actions;
          }
        }

        boolean slotOpen = false;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.secretSlotsFull, -65536);
          return;
        }
        b[this.target.slot] = null;
      }
      catch (Exception e)
      {
      }
      break;
    case 139:
    {
      release();
      Item[] b = ((SecretPanel)this.host).itemSlots;
      for (int i = 0; i < b.length; i++) {
        if ((b[i] != null) && (b[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          b[i] = null;
          break;
        }
      }

      break;
    }
    case 140:
      release();
      try {
        ExchangePanel re = (ExchangePanel)this.host;
        Packet p = Packet.create((byte)-90);
        // Sends the position of the target in the host's items, not its bag slot.
        p.writeShort(re.items.indexOf(this.target));
        p.send();
      }
      catch (Exception e) {
      }
      break;
    case 141:
      release();
      try
      {
        // First free fuel slot. When none is free, a message is shown and the item stays in the
        // inventory.
        boolean slotOpen = false;
        FuelPanel sp = (FuelPanel)this.host;
        for (int i = 0; i < sp.entries.length; i++) {
          if (sp.entries[i] == null) {
            sp.entries[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.slotsFull, -65536);
          return;
        }

        Unit.get().inventory[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 142:
      release();
      try
      {
        FuelPanel sp = (FuelPanel)this.host;
        Item[] a8 = sp.entries;
        for (int i = 0; i < a8.length; i++) {
          if ((a8[i] != null) && (a8[i].equals(this.target))) {
            Unit.get().inventory[this.target.slot] = this.target;
            a8[i] = null;
            break;
          }
        }

      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 143:
      release();
      try
      {
        CostumeTradePanel sp = (CostumeTradePanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Non-equippable items fill the first free item slot, and equippable items take special
        // slot 0 with a swap.
        if (!this.target.isEquippable()) {
          boolean slotOpen = false;
          for (int i = 0; i < sp.itemSlots.length; i++) {
            if (sp.itemSlots[i] == null) {
              sp.itemSlots[i] = this.target;
              slotOpen = true;
              break;
            }
          }

          if (!slotOpen) {
            Context.get().dialog.showMessage(Strings.costumeSlotsFull, -65536);
            return;
          }
        }
        else {
          if (sp.specialSlots[0] != null) {
            Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
        }
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 144:
    {
      release();
      CostumeTradePanel sp = (CostumeTradePanel)this.host;
      Item[] a2 = sp.specialSlots;
      for (int i = 0; i < a2.length; i++) {
        if ((a2[i] != null) && (a2[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a2[i] = null;
          break;
        }
      }

      Item[] b = sp.itemSlots;
      for (int i = 0; i < b.length; i++) {
        if ((b[i] != null) && (b[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          b[i] = null;
          break;
        }
      }
      break;
    }
    case 145:
      release();
      try {
        BoxAttachPanel sp = (BoxAttachPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        boolean slotOpen = false;
        // Box keys go to special slot 0. Other items go into the list, which the earlier loop may
        // clear first.
        if (!this.target.isBoxKey()) {
          // a different item type already in the list clears it first
          for (int i = 0; i < sp.itemSlots.length; i++) {
            if ((sp.itemSlots[i] != null) && 
              (sp.itemSlots[i].typeId != this.target.typeId)) {
              sp.clearSlots();
              break;
            }
          }
          for (int i = 0; i < sp.itemSlots.length; i++) {
            if (sp.itemSlots[i] == null) {
              sp.itemSlots[i] = this.target;
              slotOpen = true;
              break;
            }
          }

          if (!slotOpen) {
            Context.get().dialog.showMessage(Strings.listFull, -65536);
            return;
          }
        }
        else {
          if (sp.specialSlots[0] != null) {
            Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
          }
          sp.specialSlots[0] = this.target;
        }
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 146:
    {
      release();
      BoxAttachPanel sp = (BoxAttachPanel)this.host;
      Item[] a2 = sp.specialSlots;
      for (int i = 0; i < a2.length; i++) {
        if ((a2[i] != null) && (a2[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a2[i] = null;
          break;
        }
      }

      Item[] b = sp.itemSlots;
      for (int i = 0; i < b.length; i++) {
        if ((b[i] != null) && (b[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          b[i] = null;
          break;
        }
      }
      break;
    }
    case 147:
      release();
      try {
        BoxPanel sp = (BoxPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        if (sp.specialSlots[0] != null) {
          b[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
        b[this.target.slot] = null;
        // Placement is followed by a refresh of the box panel.
        sp.refresh();
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 148:
    {
      release();
      Item[] a = ((BoxPanel)this.host).specialSlots;
      for (int i = 0; i < a.length; i++) {
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
      }

      break;
    }
    case 149:
    {
      release();
      Screen2 sp = (Screen2)this.host;
      sp.windowManager.open(new QuantityDialog(sp.windowManager, this.target));

      break;
    }
    case 150:
      release();
      addToLoadout();

      break;
    case 151:
    {
      release();
      LoadoutPanel sp = (LoadoutPanel)this.host;
      Item[] a = sp.itemSlots;
      for (int i = 0; i < a.length; i++) {
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
      }

      // After removal the host reselects its current entry.
      sp.select(sp.current);

      break;
    }
    case 152:
      release();
      ((LoadoutPanel)this.host).select(this.target);

      break;
    case 153:
      release();
      try
      {
        AltarPanel sp = (AltarPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // Any previous offering returns to its own bag. The placement is then reported with packet
        // -52, carrying the bag as a byte and the slot as a short. The inner catch swallows a send
        // failure, so the bag cell is cleared either way.
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
        try {
          Packet p = new Packet((byte)-52);
          p.write(sp.specialSlots[0].bag);
          p.writeShort(sp.specialSlots[0].slot);
          p.send();
        } catch (Exception e) {
        }
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 154:
      release();
      removeFromListA();
      break;
    case 155:
      release();
      placeInListX();
      break;
    case 156:
      release();
      moveInListX();
      break;
    case 157:
      release();
      addToStorage();
      break;
    case 158:
      release();
      removeFromStorage();
      break;
    case 159:
      release();
      addToSecondStorage();
      break;
    case 160:
      release();
      removeFromSecondStorage();
      break;
    case 161:
      release();
      addToThirdStorage();
      break;
    case 162:
      release();
      removeFromThirdStorage();
      break;
    case 163:
      release();
      try
      {
        BufferPanel sp = (BufferPanel)this.host;
        Item[] b = sp.getSourceBag(this.target);
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
        b[this.target.slot] = null;
      }
      catch (Exception e) {
        ErrorLogger.log(e);
      }
      break;
    case 164:
      release();
      removeFromBuffer();
      break;
    case 165:
      release();
      try
      {
        ItemFusionWindow sp = (ItemFusionWindow)this.host;
        Item[] b = sp.getSourceBag(this.target);
        // typeId 658 goes to item slot 2 and returns without a refresh. Other items take slot 0
        // and trigger a refresh.
        if (this.target.typeId == 658) {
          if (sp.itemSlots[2] != null) {
            b[sp.itemSlots[2].slot] = sp.itemSlots[2];
          }
          sp.itemSlots[2] = this.target;
          b[this.target.slot] = null;
          return;
        }
        if (sp.itemSlots[0] != null) {
          b[sp.itemSlots[0].slot] = sp.itemSlots[0];
        }
        sp.itemSlots[0] = this.target;
        b[this.target.slot] = null;
        sp.refresh();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 166:
      release();
      removeFromListA2();
      break;
    case 167:
      release();
      try
      {
        Packet.create((byte)-20).send();
      }
      catch (Exception e)
      {
      }
      break;
    case 168:
    {
      release();
      // Worked example: attributeLevel 14 gives 100 + 4 * 50 = 300, and attributeLevel 10 gives
      // 100. Values below 10 lower the cost, so 8 gives 0.
      int cost = 100 + (Unit.get().attributeLevel - 10) * 50;
      Context.get().dialog.choose(ErrorLogger.format(Strings.attributeCostFormat, ErrorLogger.formatNumber(cost)), 2007, 2008, this);

      break;
    }
    case 169:
    {
      release();
      Vector v = new Vector();
      // A two-entry menu with kinds 30000 and 30001. It replaces the host's popup at this menu's
      // position and carries the item's slot.
      v.addElement(new ListEntry(30000, Strings.poseBook));
      v.addElement(new ListEntry(30001, Strings.poseCapture));
      if (v.size() > 0) {
        String[] menu_text = new String[v.size()];
        short[] menu_texts = new short[v.size()];
        for (int i = 0; i < v.size(); i++) {
          ListEntry me = (ListEntry)v.elementAt(i);
          menu_text[i] = me.text;
          menu_texts[i] = (short)me.kind;
        }
        this.host.popup = Panel.openMenu(this.host, this.x, this.y, new ListModel(this.target.slot, menu_texts, menu_text));
      }

      break;
    }
    case 170:
      release();
      GameWorld.get();
      // Opens the view for the item template's category.
      GameWorld.openCategory(this.target.getTemplate().category);

      break;
    case 171:
      release();
      addToFourthStorage();

      break;
    case 172:
      release();
      removeFromFourthStorage();

      break;
    // Answer to the choose confirmation from case 103.
    case 2000:
      GameWorld.get();
      GameWorld.selectItem(this.target, false);
      break;
    // Answer to the use confirmation from case 104.
    case 2001:
      GameWorld.get();
      GameWorld.useItem(this.target);
      break;
    case 2002:
      hatchEgg();
      break;
    case 2003:
      try
      {
        Packet p = new Packet((byte)98);
        // Buys by the sale record's id, not by slot.
        p.write(this.owner.id);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    case 2005:
      confirmDiscard();
      break;
    case 2006:
      sendDiscard();
      break;
    case 2007:
      release();
      try
      {
        // Answer to the attribute cost question from case 168, which then sends packet -21.
        Packet.create((byte)-21).send();
      }
      catch (Exception e) {
      }
      break;
    case 2008:
      release();
      break;
    case 5000:
      release();
      try {
        // Castable use sends the slot as a byte.
        Packet p = new Packet((byte)-116);
        p.write(this.target.slot);
        p.send();
      }
      catch (Exception e)
      {
        ErrorLogger.log(e);
      }
      break;
    default:
      break;
    }
    if (event.id != 1010) {
      int id = event.id;
    }
  }

  /**
   * Clears the game's busy flag, then sends discard request 111 with the slot as a short.
   */
  private void sendDiscard()
  {
    Game.get().setBusy(false);
    try {
      Packet p = new Packet((byte)111);
      p.writeShort(this.target.slot);
      p.send();
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Colour for a refine level, checked from the top down so the first matching threshold wins. The
   * order is 28 and up, then 26-27, 24-25, 22-23, 20-21, then 19, 18, 17, 16, then 14-15, 12-13,
   * 10-11, 8-9, 4-7 and 1-3. Level 0 or below returns -1. Example: 21 fails the first four tests
   * and returns the 20-21 colour.
   */
  static int levelColor(int level)
  {
    if (level >= 28)
      return -3407668;
    if ((level >= 26) && (level <= 27))
      return -13816531;
    if ((level >= 24) && (level <= 25))
      return -16776961;
    if ((level >= 22) && (level <= 23))
      return -8388480;
    if ((level >= 20) && (level <= 21))
      return -25600;
    if (level >= 19)
      return -13333639;
    if (level >= 18)
      return -7995113;
    if (level >= 17)
      return -720386;
    if (level >= 16)
      return -2560;
    if (level >= 14)
      return -10618832;
    if (level >= 12)
      return -16551185;
    if (level >= 10)
      return -65024;
    if (level >= 8)
      return -391263;
    if (level >= 4)
      return -1602278;
    if (level > 0)
      return -16609665;
    return -1;
  }

  /**
   * Builds the suffix for the element header: two stat names, each followed by the grade name in
   * parentheses. The pair is chosen by stat, a template category from 0 to 9. elem indexes
   * gradeNames at elem - 1, so grade 0 throws; the exception is logged and "" is returned, just as
   * for any stat outside 0 to 9. Case 1 uses the separate attack and defense names and has no
   * comma.
   */
  private static String describeStat(int stat, int elem)
  {
    try {
      switch (stat) {
      case 0:
        return Strings.statNames[3] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[4] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 1:
        return Strings.statAttack + " (" + Strings.gradeNames[(elem - 1)] + ") " + Strings.statDefense + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 2:
        return Strings.statNames[7] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[8] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 3:
        return Strings.statNames[0] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[4] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 4:
        return Strings.statNames[0] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[3] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 5:
        return Strings.statNames[6] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[9] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 6:
        return Strings.statNames[5] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[9] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 7:
        return Strings.statNames[2] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[8] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 8:
        return Strings.statNames[2] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[7] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      case 9:
        return Strings.statNames[6] + " (" + Strings.gradeNames[(elem - 1)] + "), " + Strings.statNames[5] + " (" + Strings.gradeNames[(elem - 1)] + ")";
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
    return "";
  }

  /**
   * With confirmations turned off the discard is sent at once. Otherwise the choice answers 2006
   * to send, or 2004, which does nothing.
   */
  private void confirmDiscard()
  {
    if (!Game.get().isConfirmEnabled()) {
      sendDiscard();
      return;
    }
    Context.get().dialog.choose(Strings.confirmDiscard, 2006, 2004, this);
  }

  /**
   * Removes this menu, and its handler if one is set, from the host. It runs before each button
   * action, so the menu is gone by the time the action opens a dialog or another popup.
   */
  private void release()
  {
    this.host.removeChild(this);
    if (this.handler != null)
      this.host.removeChild(this.handler);
  }

  /**
   * Adds the target to the first free loadout slot. It refuses an item whose type is already in
   * the loadout, and also refuses when no slot is free or the occupied count has reached the
   * world's limit. On success it reselects the entry in special slot 0 and clears the item's cell
   * in its source bag.
   */
  private void addToLoadout()
  {
    try
    {
      LoadoutPanel sp = (LoadoutPanel)this.host;
      Item[] b = sp.getSourceBag(this.target);
      // Counts occupied slots while checking for a duplicate type. The duplicate check returns
      // before the count is used.
      int counter = 0;
      for (int j = 0; j < sp.itemSlots.length; j++) {
        if (sp.itemSlots[j] != null) {
          counter++;
          if (sp.itemSlots[j].typeId == this.target.typeId) {
            Context.get().dialog.showMessage(this.target.getTemplate().name + " " + Strings.alreadyEquipped, -65536);
            return;
          }
        }
      }

      boolean slotOpen = false;
      for (int j = 0; j < sp.itemSlots.length; j++) {
        if (sp.itemSlots[j] == null) {
          slotOpen = true;
          break;
        }
      }

      // The limit can stop placement even when slots are free. With maxLoadoutSlots 3 and three of
      // six slots filled, the item is refused.
      if ((!slotOpen) || (counter >= GameWorld.get().maxLoadoutSlots)) {
        Context.get().dialog.showMessage(Strings.loadoutFull, -65536);
        return;
      }

      for (int j = 0; j < sp.itemSlots.length; j++) {
        if (sp.itemSlots[j] == null) {
          sp.itemSlots[j] = this.target;
          break;
        }
      }

      sp.select(sp.specialSlots[0]);

      b[this.target.slot] = null;
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Returns the altar's special-slot item to its own bag. Only the special slots are searched.
   */
  private void removeFromListA() {
    AltarPanel sp = (AltarPanel)this.host;
    Item[] a = sp.specialSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }
  }

  /**
   * Returns a fusion item to its own bag, searching only the item slots.
   */
  private void removeFromListA2() {
    ItemFusionWindow sp = (ItemFusionWindow)this.host;
    Item[] a = sp.itemSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }
  }

  /**
   * Dye placement: non-equippable items fill the first free item slot, or show a full message and
   * stay in the bag; equippable items take special slot 0, and any previous item there returns to
   * its own bag.
   */
  private void addToFourthStorage() {
    try {
      DyePanel sp = (DyePanel)this.host;
      Item[] b = sp.getSourceBag(this.target);
      if (!this.target.isEquippable()) {
        boolean slotOpen = false;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.costumeSlotsFull, -65536);
          return;
        }
      }
      else {
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
      }
      b[this.target.slot] = null;
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * The special-slot loop only breaks, while the item-slot loop returns on its first match, so
   * both arrays are searched. Item-slot matches go back to the inventory.
   */
  private void removeFromFourthStorage() {
    DyePanel sp = (DyePanel)this.host;
    Item[] a = sp.specialSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }

    Item[] b = sp.itemSlots;
    for (int i = 0; i < b.length; i++)
      if ((b[i] != null) && (b[i].equals(this.target))) {
        Unit.get().inventory[this.target.slot] = this.target;
        b[i] = null;
        return;
      }
  }

  /**
   * Same placement rules as the dye panel, applied to StoragePanel slots.
   */
  private void addToStorage() {
    try {
      StoragePanel sp = (StoragePanel)this.host;
      Item[] b = sp.getSourceBag(this.target);
      if (!this.target.isEquippable()) {
        boolean slotOpen = false;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.costumeSlotsFull, -65536);
          return;
        }
      }
      else {
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
      }
      b[this.target.slot] = null;
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Same removal as for the dye panel: special slots return items to their own bag, and item slots
   * return them to the inventory.
   */
  private void removeFromStorage() {
    StoragePanel sp = (StoragePanel)this.host;
    Item[] a = sp.specialSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }

    Item[] b = sp.itemSlots;
    for (int i = 0; i < b.length; i++)
      if ((b[i] != null) && (b[i].equals(this.target))) {
        Unit.get().inventory[this.target.slot] = this.target;
        b[i] = null;
        return;
      }
  }

  /**
   * Same placement rules, applied to SecondStoragePanel slots.
   */
  private void addToSecondStorage() {
    try {
      SecondStoragePanel sp = (SecondStoragePanel)this.host;
      Item[] b = sp.getSourceBag(this.target);
      if (!this.target.isEquippable()) {
        boolean slotOpen = false;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.costumeSlotsFull, -65536);
          return;
        }
      }
      else {
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
      }
      b[this.target.slot] = null;
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Same two-array removal, applied to SecondStoragePanel.
   */
  private void removeFromSecondStorage() {
    SecondStoragePanel sp = (SecondStoragePanel)this.host;
    Item[] a = sp.specialSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }

    Item[] b = sp.itemSlots;
    for (int i = 0; i < b.length; i++)
      if ((b[i] != null) && (b[i].equals(this.target))) {
        Unit.get().inventory[this.target.slot] = this.target;
        b[i] = null;
        return;
      }
  }

  /**
   * Same placement rules, applied to ThirdStoragePanel slots.
   */
  private void addToThirdStorage() {
    try {
      ThirdStoragePanel sp = (ThirdStoragePanel)this.host;
      Item[] b = sp.getSourceBag(this.target);
      if (!this.target.isEquippable()) {
        boolean slotOpen = false;
        for (int i = 0; i < sp.itemSlots.length; i++) {
          if (sp.itemSlots[i] == null) {
            sp.itemSlots[i] = this.target;
            slotOpen = true;
            break;
          }
        }

        if (!slotOpen) {
          Context.get().dialog.showMessage(Strings.costumeSlotsFull, -65536);
          return;
        }
      }
      else {
        if (sp.specialSlots[0] != null) {
          Unit.get().getBag(sp.specialSlots[0].bag)[sp.specialSlots[0].slot] = sp.specialSlots[0];
        }
        sp.specialSlots[0] = this.target;
      }
      b[this.target.slot] = null;
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Same two-array removal, applied to ThirdStoragePanel.
   */
  private void removeFromThirdStorage() {
    ThirdStoragePanel sp = (ThirdStoragePanel)this.host;
    Item[] a = sp.specialSlots;
    for (int i = 0; i < a.length; i++) {
      if ((a[i] != null) && (a[i].equals(this.target))) {
        Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
        a[i] = null;
        break;
      }
    }

    Item[] b = sp.itemSlots;
    for (int i = 0; i < b.length; i++)
      if ((b[i] != null) && (b[i].equals(this.target))) {
        Unit.get().inventory[this.target.slot] = this.target;
        b[i] = null;
        return;
      }
  }

  /**
   * Sends request 36 with the slot as a short. A send failure is only logged.
   */
  private void hatchEgg() {
    try {
      Packet p = new Packet((byte)36);
      p.writeShort(this.target.slot);
      p.send();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Returns the buffer's special-slot item to its own bag.
   */
  private void removeFromBuffer() {
    try {
      BufferPanel sp = (BufferPanel)this.host;
      Item[] a = sp.specialSlots;
      for (int i = 0; i < a.length; i++)
        if ((a[i] != null) && (a[i].equals(this.target))) {
          Unit.get().getBag(this.target.bag)[this.target.slot] = this.target;
          a[i] = null;
          break;
        }
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Fills the first free entry, or shows a full message and leaves the item in the inventory; the
   * inventory cell is cleared only on success.
   */
  private void placeInListX() {
    try {
      boolean slotOpen = false;
      InventoryPanel sp = (InventoryPanel)this.host;
      for (int i = 0; i < sp.entries.length; i++) {
        if (sp.entries[i] == null) {
          sp.entries[i] = this.target;
          slotOpen = true;
          break;
        }
      }

      if (!slotOpen) {
        Context.get().dialog.showMessage(Strings.slotsFull, -65536);
        return;
      }

      Unit.get().inventory[this.target.slot] = null;
    }
    catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Finds the target among the entries with equals and writes it back to its inventory cell.
   */
  private void moveInListX() {
    try {
      InventoryPanel sp = (InventoryPanel)this.host;
      Item[] a8 = sp.entries;
      for (int i = 0; i < a8.length; i++) {
        if ((a8[i] != null) && (a8[i].equals(this.target))) {
          Unit.get().inventory[this.target.slot] = this.target;
          a8[i] = null;
          break;
        }
      }

    }
    catch (Exception e)
    {
      ErrorLogger.log(e);
    }
  }

  /**
   * The answer of a dialog this menu asked (confirm, choose) comes as a command: it is handled as
   * an action of that id.
   */
  @Override
  public void handleCommand(int id, Object data, Listener source)
  {
    // onAction reads only the event id, so zero coordinates and a null target are enough. data is
    // passed along but not read there.
    onAction(new Event2(id, 0, 0, 0, 0, null, this, data), 0, 0);
  }

  /** The compact menu's names for getEvents and onAction. */
  public final Vector getComponents()
  {
    return getEvents();
  }

  /**
   * Forwards events to onAction together with their coordinates.
   */
  public final void onEvent(Event2 event, int x, int y)
  {
    onAction(event, x, y);
  }
}
