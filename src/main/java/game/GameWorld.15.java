package game;

import com.badlogic.gdx.Gdx;
import com.game.text.Strings;
import java.util.Vector;

public final class GameWorld extends Base {
  public Vector messages = new Vector();
  private Vector removedEntities = new Vector();
  public Sprite2[] layers;
  private Bone[] bones;
  public Screen3 map;
  public Vector effects = new Vector();
  public Vector items;
  public ItemOrder[] tiles;
  public long startTime2;
  public long lastTick;
  public int frameCounter;
  public short mapWidth;
  public short mapHeight;
  public Vector sprites;
  public Vector particles;
  public Vector buildings;
  public Vector actors;
  public WidgetGroup leftPanel;
  public WidgetGroup rightPanel;
  public WidgetGroup bottomBar;
  public WidgetGroup toolbar;
  public ScrollWidget board;
  public Button2 headSprite;
  public Button2 activeUnit;
  public PuzzleScreen activeEnv;
  public boolean alertFlag;
  public SaveRecord[] rightSlots;
  public int cursorY;
  public Panel2 battle2;
  public int damage;
  private Binding[] bindings;
  public byte flags;
  public String mapName = "";
  public int selectedId = -1;
  public String lastSender = "";
  public Settings settings = new Settings();
  public boolean active2;
  public boolean isDirty;
  public byte speedLevel;
  public byte attackMode;
  public byte defaultCode = 0x11;
  public Vector effectLists;
  public AnimatedEffect selectedUnit = null;

  public static long startTime;

  public final void refreshObservers() {
    try {
      // Walking from the top down means removing entry i never shifts an entry still to be
      // visited. BaseScreens are closed, ScreenManagers are kept, and everything else is removed.
      for (int i = screenStack.size() - 1; i >= 0; --i) {
        if (screenStack.get(i) instanceof BaseScreen) {
          ((BaseScreen) screenStack.get(i)).close();
        } else if (!(screenStack.get(i) instanceof Base)) {
          screenStack.remove(i);
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void updateCurrentScene() {
    try {
      GameWorld b = this;
      if (b.topScreen instanceof BaseScreen) {
        ((BaseScreen) b.topScreen).close();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void showCombatText(Packet packet) {
    try {
      Unit playerEntity;
      if ((playerEntity = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        FloatingText.add("", playerEntity, 40, 14);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void showNameList(Packet packet) {
    try {
      ItemInstance item = new ItemInstance();
      item.readItem(packet);
      if (this.topScreen instanceof EquipScreen) {
        EquipScreen equipScreen = (EquipScreen) this.topScreen;
        equipScreen.item = item;
        ItemStat[] stats = equipScreen.item.getStats();
        Vector statList = new Vector();
        for (int idx = 0; idx < stats.length; ++idx) {
          // Only stats whose template type is 2 or less are listed.
          if (stats[idx] != null && stats[idx].getTemplate().type <= 2) {
            statList.add(stats[idx]);
          }
        }
        String[] statLabels = new String[statList.size()];
        for (int idx = 0; idx < statList.size(); ++idx) {
          statLabels[idx] = ((ItemStat) statList.get(idx)).getRangeText();
        }
        ListModel model2 = new ListModel(2000, statLabels);
        // At most 5 rows are shown, even when more stats qualify.
        equipScreen.list.setItems(model2, statList.size() > 5 ? 5 : statList.size());
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyItemSlot(Packet packet) {
    try {
      ItemInstance item = new ItemInstance();
      item.readItem(packet);
      item.location = packet.reader.input.readByte();
      // For locations 2 and 3 the slot comes from the template's equipSlot, not from the index
      // read with the item.
      if (item.location == 2 || item.location == 3) {
        item.index = item.getTemplate().equipSlot;
      }
      Unit.get().getSlots(item.location)[item.index] = item;
      // This short names the inventory slot being emptied, and it is read after the location byte.
      Unit.get().itemSlots[packet.reader.input.readShort()] = null;
      if (this.topScreen instanceof EquipScreen) {
        EquipScreen equipScreen = (EquipScreen) this.topScreen;
        equipScreen.changed = true;
        for (int idx = 0; idx < equipScreen.slots.length; ++idx) {
          equipScreen.slots[idx] = null;
        }
        // All slots on the equip screen are cleared, and only slot 1 holds the new item.
        equipScreen.slots[1] = item;
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void queueAction(Packet packet) {
    try {
      pushScreen(new ActionScreen(this, packet));
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyEntryList(Packet packet) {
    try {
      boolean flag = packet.reader.input.readBoolean();
      // The count is an unsigned byte, 0 to 255. Fields must be read in wire order: rank byte,
      // name, level short, value long, kind byte, note.
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].rank = packet.reader.input.readByte();
        entries[idx].name = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].value = packet.reader.input.readLong();
        entries[idx].kind = packet.reader.input.readByte();
        entries[idx].note = packet.reader.readString();
      }
      GameWorld b = this;
      if (b.topScreen instanceof MarketPanel) {
        MarketPanel marketPanel = (MarketPanel) topScreen;
        marketPanel.hasMore = flag;
        marketPanel.entries = entries;
        marketPanel.createList();
      } else if (topScreen instanceof EntryListScreen) {
        EntryListScreen entryListScreen = (EntryListScreen) topScreen;
        entryListScreen.entries = entries;
        entryListScreen.createList();
      } else if (topScreen instanceof FilteredItemDialog) {
        FilteredItemDialog filteredItemDialog = (FilteredItemDialog) topScreen;
        filteredItemDialog.entries = entries;
        filteredItemDialog.applyFilter();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void openListDialog(Packet packet) {
    try {
      // The leading boolean is read and dropped, only to reach the entry list.
      packet.reader.input.readBoolean();
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].rank = packet.reader.input.readByte();
        entries[idx].name = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].value = packet.reader.input.readLong();
        entries[idx].kind = packet.reader.input.readByte();
        entries[idx].note = packet.reader.readString();
      }
      FilteredItemDialog filteredItemDialog = new FilteredItemDialog(this);
      filteredItemDialog.entries = entries;
      filteredItemDialog.applyFilter();
      pushScreen(filteredItemDialog);
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void openGroupDialog(Packet packet) {
    try {
      packet.reader.input.readBoolean();
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].rank = packet.reader.input.readByte();
        entries[idx].name = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].value = packet.reader.input.readLong();
        entries[idx].kind = packet.reader.input.readByte();
        entries[idx].note = packet.reader.readString();
      }
      GroupDialog groupDialog = new GroupDialog(this);
      groupDialog.entries = entries;
      groupDialog.refresh();
      pushScreen(groupDialog);
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void updateEntryList(Packet packet) {
    try {
      GameWorld b = this;
      if (b.topScreen instanceof MarketPanel) {
        MarketPanel marketPanel = (MarketPanel) b.topScreen;
        // This layout differs from applyEntryList: level, percent, value and kind are ints. Rank
        // is not sent but taken from position, starting at 1.
        marketPanel.hasMore = packet.reader.input.readBoolean();
        SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
        for (int idx = 0; idx < entries.length; ++idx) {
          entries[idx] = new SaveSlot();
          entries[idx].rank = idx + 1;
          entries[idx].name = packet.reader.readString();
          entries[idx].level = packet.reader.input.readInt();
          entries[idx].percentText = new StringBuilder().append(packet.reader.input.readInt()).append("%").toString();
          entries[idx].value = packet.reader.input.readInt();
          entries[idx].kind = packet.reader.input.readInt();
          entries[idx].note = packet.reader.readString();
        }
        marketPanel.entries = entries;
        marketPanel.createList();
      } else if (b.topScreen instanceof ScoreScreen) {
        ScoreScreen scoreScreen = (ScoreScreen) b.topScreen;
        // The flag is read only to keep the offsets right; ScoreScreen does not use it.
        packet.reader.input.readBoolean();
        SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
        for (int idx = 0; idx < entries.length; ++idx) {
          entries[idx] = new SaveSlot();
          entries[idx].rank = idx + 1;
          entries[idx].name = packet.reader.readString();
          entries[idx].level = packet.reader.input.readInt();
          entries[idx].percentText = new StringBuilder().append(packet.reader.input.readInt()).append("%").toString();
          entries[idx].value = packet.reader.input.readInt();
          entries[idx].kind = packet.reader.input.readInt();
          entries[idx].note = packet.reader.readString();
        }
        scoreScreen.entries = entries;
        scoreScreen.updateList();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyGoldGain(Packet packet) {
    try {
      int previousGold = Unit.get().gold;
      Unit.get().gold = packet.reader.input.readInt();
      // Text is shown only on a rise. A drop or no change just updates gold silently. Example: 100
      // to 250 shows "+150".
      if (previousGold < Unit.get().gold) {
        String goldMessage = new StringBuilder().append(Strings.goldGainPrefix).append(" ").append(Util.formatNumber(Unit.get().gold - previousGold)).append(" ").append(Strings.goldGainSuffix).toString();
        ChatState.addMessage(7, Strings.goldGainTitle, goldMessage);
        Game.get().screens.showStatusMessage(goldMessage, -1);

        FloatingText.add(new StringBuilder().append("+").append(Util.formatNumber(Unit.get().gold - previousGold)).toString(), Unit.get(), Unit.get().y, 12);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyCraftingSelection(Packet packet) {
    try {
      // The slot short is read before the screen check. If the slot is empty, the exception is
      // dropped without logging.
      ItemInstance item = Unit.get().itemSlots[packet.reader.input.readShort()];
      if (this.topScreen instanceof PopupMenuScreen) {
        PopupMenuScreen popupMenuScreen = (PopupMenuScreen) this.topScreen;
        String itemNames = packet.reader.readString();
        ListModel model = new ListModel(item.index);
        String[] itemsList = Util.split(itemNames, ";");
        model.labels = new String[itemsList.length];
        model.values = new short[itemsList.length];
        for (int idx = 0; idx < itemsList.length; ++idx) {
          model.labels[idx] = itemsList[idx];
          // Choice values start at 30000, so the third name gets 30002. ChoiceMenu below is given
          // the same base.
          model.values[idx] = (short) (30000 + idx);
        }
        ItemSlot itemSlot = popupMenuScreen.itemSlots[0];
        itemSlot.index = item.index;
        // The popup opens only when the slot index falls inside the rows * columns grid.
        if (itemSlot.index >= 0 && itemSlot.index < itemSlot.rows * itemSlot.columns) {
          itemSlot.update();
          // With orientation 0 the grid is filled column by column and scrolling shifts i.
          // Otherwise it is filled row by row and scrolling shifts j. Example: 4 columns, index 6,
          // scrollOffset 1 gives i = 2, j = 1 - 1 = 0.
          int i = itemSlot.index % itemSlot.columns;
          int j = itemSlot.index / itemSlot.columns - (itemSlot.scrollOffset >= 0 ? itemSlot.scrollOffset : 0);
          if (itemSlot.orientation == 0) {
            i = itemSlot.index % itemSlot.rows - (itemSlot.scrollOffset >= 0 ? itemSlot.scrollOffset : 0);
            j = itemSlot.index / itemSlot.rows;
          }
          // The x position adds one extra cellSize, so the popup opens one cell to the right of
          // the slot.
          popupMenuScreen.popup = PopupMenuScreen.createPopup(popupMenuScreen, itemSlot.cellSize + i * itemSlot.cellSize + itemSlot.offsetX, j * itemSlot.cellSize + itemSlot.offsetY, model);
        }
      } else if (this.topScreen instanceof GameWorld) {
        String itemNames = packet.reader.readString();
        String[] itemsList = Util.split(itemNames, ";");
        pushScreen(new ChoiceMenu(this, "", itemsList, 30000));
      }
    } catch (Exception exception) {
    }

  }

  public final void applyStateUpdate(Packet packet) {
    try {
      Unit.get().secondaryCurrency = packet.reader.input.readInt();
      Unit.get().gold = packet.reader.input.readInt();
      short itemCount = packet.reader.input.readShort();
      for (int idx = 0; idx < itemCount; ++idx) {
        ItemInstance item = new ItemInstance();
        item.readItem(packet);
        // An expireTime of 0 means the slot is emptied instead of filled.
        if (item.expireTime == 0L) {
          Unit.get().itemSlots[item.index] = null;
        } else {
          Unit.get().itemSlots[item.index] = item;
        }
      }
      // Only the first RefreshableScreen from the bottom of the stack is refreshed.
      for (int idx = 0; idx < this.screenStack.size(); ++idx) {
        Screen screen;
        if ((screen = (Screen) this.screenStack.get(idx)) instanceof RefreshableScreen) {
          ((RefreshableScreen) screen).refresh();
          return;
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }
  }

  public static void applyItemUpdates(Packet packet) {
    try {
      short itemCount = packet.reader.input.readShort();
      for (int idx = 0; idx < itemCount; ++idx) {
        ItemInstance item = new ItemInstance();
        item.readItem(packet);
        if (item.expireTime == 0L) {
          Unit.get().itemSlots[item.index] = null;
        } else {
          Unit.get().itemSlots[item.index] = item;
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  // Starts a path from the edge (newNode, parent) unless both ends already touch other edges.
  private void addPathSegment(Label newNode, Label parent, Vector adjacency, Vector paths) {
    boolean hasNew = false;
    boolean hasParent = false;
    for (int idx = 0; idx < adjacency.size(); ++idx) {
      Label a = ((Label[]) adjacency.get(idx))[0];
      Label b = ((Label[]) adjacency.get(idx))[1];
      // The edge being added is skipped in both orientations, so only other edges count as
      // touching it.
      if ((!a.equals(newNode) || !b.equals(parent)) && (!b.equals(newNode) || !a.equals(parent))) {
        if (a.equals(newNode) || b.equals(newNode)) {
          hasNew = true;
        }
        if (a.equals(parent) || b.equals(parent)) {
          hasParent = true;
        }
        // Once both ends are known to touch other edges, no path starts from this edge.
        if (hasNew && hasParent) {
          return;
        }
      }
    }
    Vector vector = new Vector();
    // The path is laid out so that the end touching other edges comes last, because extendPaths
    // only grows from the last node. If newNode touches other edges the path runs parent to
    // newNode; otherwise it runs newNode to parent.
    if (hasNew) {
      vector.add(parent);
      vector.add(newNode);
    } else if (hasParent) {
      vector.add(newNode);
      vector.add(parent);
    } else {
      // An edge with neither end shared is stored as a two-node path at once. The vector stays
      // empty, so the extendPaths call below adds nothing.
      GraphPath path = new GraphPath();
      path.nodes = new Label[2];
      path.nodes[0] = newNode;
      path.nodes[1] = parent;
      paths.add(path);
    }
    extendPaths(adjacency, vector, paths);
  }

  // Extends the path through every other edge at its last node; a path that cannot go on is stored.
  private void extendPaths(Vector adjacency, Vector path, Vector result) {
    // A path needs at least two nodes to have a direction; shorter lists are ignored.
    if (path.size() > 1) {
      Label second = (Label) path.get(path.size() - 2);
      Label last = (Label) path.get(path.size() - 1);
      Vector vector = new Vector();
      for (int idx = 0; idx < adjacency.size(); ++idx) {
        Label a = ((Label[]) adjacency.get(idx))[0];
        Label b = ((Label[]) adjacency.get(idx))[1];
        // The edge just walked (second to last, in either orientation) is excluded. Every other
        // edge at the last node gives the node at its far end as a next step.
        if ((!a.equals(second) || !b.equals(last)) && (!b.equals(second) || !a.equals(last)) && (a.equals(last) || b.equals(last))) {
          if (b.equals(last)) {
            vector.add(a);
          } else {
            vector.add(b);
          }
        }
      }
      // A dead end ends the walk, and the node list is stored as an array in result.
      if (vector.size() == 0) {
        GraphPath path2 = new GraphPath();
        path2.nodes = new Label[path.size()];
        for (int idx = 0; idx < path.size(); ++idx) {
          path2.nodes[idx] = (Label) path.get(idx);
        }
        result.add(path2);
        return;
      }
      try {
        for (int idx = 0; idx < vector.size(); ++idx) {
          // Each branch gets its own copy, so sibling branches never see each other's added nodes.
          Vector vector2 = new Vector();
          vector2.addAll(path);
          vector2.add(vector.get(idx));
          extendPaths(adjacency, vector2, result);
        }
        return;
      } catch (Exception exception) {
        return;
      }

    }

  }

  public static void sendRequest(int request, int param) {
    try {
      Packet packet = new Packet((byte) 53);
      // Wire layout: one request byte, then a four-byte param.
      packet.writeByte(request);
      packet.writeInt(param);
      packet.send();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final boolean hasEdge(Label nodeA, Label nodeB) {
    if (findEdge(nodeA, nodeB) != null) {
      return true;
    }
    return false;
  }

  public final Label findEdge(Label nodeA, Label nodeB) {
    // The first segment that matches wins, and later segments are not checked.
    for (int i = 0; i < this.map.segments.length; ++i) {
      Label edge;
      if ((edge = this.map.segments[i].match(nodeA, nodeB)) != null) {
        return edge;
      }
    }
    return null;
  }

  public final boolean hasRestrictedType() {
    try {
      // Any failure while reading the entry counts as not restricted.
      if (getEntry().kind == 4 || getEntry().kind == 14 || getEntry().kind == 15 || getEntry().kind == 5 || getEntry().kind == 7 || getEntry().kind == 8 || getEntry().kind == 6 || getEntry().kind == 9 || getEntry().kind == 10 || getEntry().kind == 12 || getEntry().kind == 13 || getEntry().kind == 16 || getEntry().kind == 17 || getEntry().kind == 18) {
        return true;
      }
    } catch (Exception exception) {
    }

    return false;
  }

  public final void applyUnitUpdate(Packet packet) {
    try {
      Unit playerEntity;
      if ((playerEntity = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        int previousCount = 0;
        if (playerEntity.isPlayer()) {
          GameWorld b = this;
          if (b.topScreen instanceof Layout) {
            // The buff count is taken before readState, so the Layout refreshes only when the
            // count actually changes.
            previousCount = playerEntity.buffs.length;
          }
        }
        playerEntity.readState(packet);
        // The grade stored is one above the wire byte, so 0 becomes 1.
        playerEntity.grade = (byte) (packet.reader.input.readByte() + 1);
        if (playerEntity.isPlayer()) {
          GameWorld b2 = this;
          if (b2.topScreen instanceof Layout && previousCount != playerEntity.buffs.length) {
            GameWorld b = this;
            ((Layout) b.topScreen).refresh();
          }
        }
      }
    } catch (Exception exception) {
    }

  }

  public final void applyUnitFlag(Packet packet) {
    try {
      Unit playerEntity;
      (playerEntity = getEntityOrSelf(packet.reader.input.readInt())).status = packet.reader.input.readByte();
      if (playerEntity.isPlayer()) {
        // The shared texture is disposed before the reference is dropped, and this happens only
        // for the player's own unit.
        WidgetGroup.sharedTexture.dispose();
        WidgetGroup.sharedTexture = null;
        Session.setCurrent((Session) null);
      }
    } catch (Exception exception) {
    }

  }

  public static void removeTileMarker(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        short tileId = packet.reader.input.readShort();
        InventoryScreen inv = (InventoryScreen) world.topScreen;
        for (int i = 0; i < inv.items.length; ++i) {
          for (int j = 0; j < inv.items[i].length; ++j) {
            for (int k = 0; k < inv.items[i][j].length; ++k) {
              // Only the first tile with a matching id is deactivated. The flags are then updated
              // once and the search stops.
              if (inv.items[i][j][k].id == tileId) {
                inv.items[i][j][k].active = false;
                inv.updateFlags();
                return;
              }
            }
          }
        }
      } else if (Chance.inventory != null) {
        InventoryScreen inventory = Chance.inventory;
        short tileId = packet.reader.input.readShort();
        InventoryScreen inv = (InventoryScreen) inventory;
        for (int i = 0; i < inv.items.length; ++i) {
          for (int j = 0; j < inv.items[i].length; ++j) {
            for (int k = 0; k < inv.items[i][j].length; ++k) {
              if (inv.items[i][j][k].id == tileId) {
                inv.items[i][j][k].active = false;
                inv.updateFlags();
                return;
              }
            }
          }
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void forwardTileUpdate(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        ((InventoryScreen) world.topScreen).applyUpdate(packet);
      } else if (Chance.inventory != null) {
        Chance.inventory.applyUpdate(packet);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyTileFlags(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        InventoryScreen invScreen = (InventoryScreen) world.topScreen;
        // A short packet still triggers updateFlags, with whatever fields were read before it
        // ended.
        try {
          invScreen.pageIndex = packet.reader.input.readByte();
          invScreen.tabIndex = packet.reader.input.readByte();
          invScreen.counter = packet.reader.input.readInt();
        } catch (Exception exception) {
        }
        invScreen.updateFlags();
      } else if (Chance.inventory != null) {
        InventoryScreen invScreen = Chance.inventory;
        try {
          invScreen.pageIndex = packet.reader.input.readByte();
          invScreen.tabIndex = packet.reader.input.readByte();
          invScreen.counter = packet.reader.input.readInt();
        } catch (Exception exception) {
        }
        invScreen.updateFlags();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyCameraLock(Packet packet) {
    try {
      this.alertFlag = packet.reader.input.readBoolean();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyModeByte(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof SkillScreen) {
        ((SkillScreen) world.topScreen).mode = packet.reader.input.readByte();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void sendHeartbeat() {
    try {
      // Desktop builds never send the heartbeat.
      if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
        return;
      }
      boolean debug = Game.get().debug;

      Packet.create((byte) 0x8D).send();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyItemCount(Packet packet) {
    try {
      int itemId = packet.reader.input.readInt();
      int quantity = packet.reader.input.readInt();
      // The first effect with a matching itemId takes the new quantity. If none matches, the
      // packet has no effect.
      for (int idx = 0; idx < GameWorld.current().effects.size(); ++idx) {
        ItemInstance item;
        if ((item = (ItemInstance) GameWorld.current().effects.get(idx)).itemId == itemId) {
          item.quantity = quantity;
          return;
        }
      }
    } catch (Exception exception) {
    }

  }

  // Among the ready skills that the unit's level allows, picks the one with the shortest path.
  public static void pickBestSkill(Input input) {
    Vector bestPath = null;
    for (int idx = 0; idx < Game.get().skills.length; ++idx) {
      // A skill is considered only when it is ready and the unit meets its level. Skill 102 needs
      // 60, 68 needs 50, 59 needs 40, 85 needs 30, 69 needs 20 and 60 needs 10. Any other id is
      // always skipped.
      if (!Game.get().skills[idx].isReady() || (Game.get().skills[idx].id != 102 || Unit.get().getLevel() < 60) && (Game.get().skills[idx].id != 68 || Unit.get().getLevel() < 50) && (Game.get().skills[idx].id != 59 || Unit.get().getLevel() < 40) && (Game.get().skills[idx].id != 85 || Unit.get().getLevel() < 30) && (Game.get().skills[idx].id != 69 || Unit.get().getLevel() < 20) && (Game.get().skills[idx].id != 60 || Unit.get().getLevel() < 10)) {
        continue;
      }

      Vector path = current().findPath(Game.getMap(), current().levelId, Game.get().skills[idx].id, true);

      // A later skill replaces the current choice only when its path is non-empty and strictly
      // shorter. On a tie the earlier skill in Game.get().skills stays chosen.
      if (bestPath == null || path.size() > 0 && path.size() < bestPath.size()) {
        input.skillId = Game.get().skills[idx].id;
        bestPath = path;
      }
    }
  }
}
