package game;

import java.util.Arrays;
import java.util.Vector;
import com.game.text.Strings;

/**
 * Packet handlers read fields strictly in wire order, so reordering any read corrupts every field
 * after it. Each handler catches its own exceptions; most log them, while the chat handlers
 * discard them.
 */
public final class GameWorld extends Base {
  public Vector messages = new Vector();
  public Sprite2[] layers;
  public Screen3 map;
  public Vector effects = new Vector();
  public Vector items;
  public Vector buddies;
  public Vector queue2;
  public ItemOrder[] tiles;
  public long startTime2;
  public int level2;
  public int frameCounter;
  public short mapHeight;
  public short speed = 4;

  public Vector actors2 = new Vector();
  public Vector effects2 = new Vector();
  public Vector actions = new Vector();
  public Vector sprites;
  public Vector buildings;
  public Vector actors;
  public Vector buildings2;
  public Vector active;

  public WidgetGroup leftPanel;
  public WidgetGroup rightPanel;
  public WidgetGroup centerPanel;

  public Button2 headSprite;
  public PuzzleScreen activeEnv;
  public ChatState camera;
  public TaskPanel chatWindow;
  public boolean connected;
  public Entity target;
  public Inventory inventory = new Inventory();
  public Vector chatLog = new Vector();
  public Event cursor2 = new Event(208, 0, 0, -1);
  public RosterList inventory2 = new RosterList();
  public static String playerName = "";
  private static String lastCommand = "";
  public BaseWindow battle;
  public boolean dirty3 = false;
  public static int frameCount;
  public Vector queue;
  public int cooldown;
  private int idleTicks = 1000;
  public long lastUpdate;
  public int gold;
  public int offsetY;
  public int resourceB;
  public int height;
  public int damage;
  public int armor;
  public int bestScore = Integer.MIN_VALUE;
  public boolean isVisible;
  public boolean busy;
  public boolean autoRefresh;

  private boolean busy2;
  public boolean hasBoss;
  public long lastActionTime;
  public short difficulty;
  public short lastY;
  public int goldCount;
  public int woodCount;
  public int foodCount;
  public int stoneCount;
  public boolean disabled;
  public boolean enabled = true;
  public boolean dirty2;
  public byte flags;

  public byte attackMode;

  public final void onRoomClosed(Packet packet) {
    try {
      Unit unit;
      if ((unit = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        unit.waitState = -1;
        // 1000 is the same value idleTicks starts with.
        idleTicks = 1000;
        if (unit.isReady()) {
          // The stack is walked from the top down, and every ProgressScreen gets a tick, not only
          // the top one.
          for (int i = GameWorld.getInstance().screenStack.size() - 1; i >= 0; --i) {
            Screen screen;
            if ((screen = (Screen)GameWorld.getInstance().screenStack.get(i)) instanceof ProgressScreen) {
              ProgressScreen progress;
              (progress = (ProgressScreen)screen).tick();
              // Only after the tick brings seconds to 4 is the waiting screen beneath finished and
              // shown again.
              if (progress.seconds == 4 && progress.previousScreen instanceof WaitingScreen) {
                WaitingScreen waiting = (WaitingScreen)progress.previousScreen;
                Game.getInstance().waiting = false;
                waiting.finish();
                showScreen(progress.previousScreen);
              }
            }
          }
          GameWorld.getInstance().updateScreens();
          // Once the unit is ready, waiting is cleared even if no progress screen matched.
          Game.getInstance().waiting = false;
        }

      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onItemRemoved(Packet packet) {
    try {
      Monster monster = findMonsterById(packet.reader.input.readShort());
      short buffId = packet.reader.input.readShort();

      // Only the first buff with the id is removed; returning at once keeps the index shift from
      // remove out of the scan.
      for (int i = 0; i < monster.buffs.size(); ++i) {
        if (((Buff) monster.buffs.elementAt(i)).id == buffId) {
          monster.buffs.remove(i);
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onPositionUpdate(Packet packet) {
    try {
      Unit unit;
      if ((unit = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        // Current and destination coordinates get the same value, so no move is left pending.
        unit.destX = packet.reader.input.readInt();
        unit.x = unit.destX;
        unit.destY = packet.reader.input.readInt();
        unit.y = unit.destY;
        unit.updateLocation();
        Screen top;
        if ((top = GameWorld.getInstance().topScreen) instanceof Listener2) {
          ((Listener2)top).refresh();
        }

      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onObjectRemoved(Packet packet) {
    try {
      Unit unit = findEntityById(packet.reader.input.readInt());
      Unit.readSlots(packet, unit.slots);
      unit.slotImage = null;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onSettingsUpdate(Packet packet) {
    try {
      int unitId = packet.reader.input.readInt();
      Layout layout;
      (layout = (Layout)this.topScreen).baseValue = packet.reader.input.readInt();
      layout.bonusValue = packet.reader.input.readInt();
      layout.firstIconId = packet.reader.input.readInt();
      layout.lastIconId = packet.reader.input.readInt();
      layout.totalValue = packet.reader.input.readInt();
      Unit unit;
      // A unit missing from the entity lookup still resolves when the id is the player's own.
      if ((unit = this.findEntityById(unitId)) == null && unitId == Unit.getPlayer().id) {
        unit = Unit.getPlayer();
      }

      Unit.readEffects(packet, unit.effects);
      // There are always four slots; any slot past slotCount stays 0.
      layout.slotIds = new int[4];
      byte slotCount = packet.reader.input.readByte();

      for (int i = 0; i < slotCount; ++i) {
        layout.slotIds[i] = packet.reader.input.readShort();
      }

      layout.mainIconId = packet.reader.input.readShort();
      layout.sideIconId = packet.reader.input.readShort();

      // The range is inclusive, so first 10 and last 12 preload three icons; if last is below
      // first, nothing is preloaded.
      for (int iconId = layout.firstIconId; iconId <= layout.lastIconId; ++iconId) {
        Drawing.preload(iconId);
      }

    } catch (Exception e) {
      Util.logError(e);
    }
  }

  /**
   * Each of these one-string senders writes the text into a packet with a fixed opcode and sends
   * it, logging any failure instead of throwing.
   */
  public static void c(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 41)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  /**
   * Shows the text in a new ItemMail screen; failures are logged.
   */
  public static void d(String text) {
    try {
      ItemMail mail;
      (mail = new ItemMail(getInstance())).setText(text);
      getInstance().showScreen((Screen)mail);
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void e(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 79)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void f(String text) {
    try {
      Packet packet;
      (packet = Packet.obtain((byte) -54)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void g(String text) {
    try {
      Packet packet;
      (packet = Packet.obtain((byte) -52)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void h(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 34)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void i(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 39)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onFilterUpdate(Packet packet) {
    try {
      // The list is cleared before reading, so a read failure leaves only the members read so far.
      this.inventory2.entries.clear();
      this.inventory2.ready = packet.reader.input.readBoolean();
      // An unsigned byte, so the count runs from 0 to 255.
      short count = packet.reader.readUByte();

      for (int i = 0; i < count; ++i) {
        Member member;
        (member = new Member()).kind = packet.reader.input.readByte();
        member.rank = packet.reader.input.readByte();
        member.iconId = packet.reader.input.readShort();
        member.label = packet.reader.readString();
        this.inventory2.entries.addElement(member);
      }

      Screen top;
      if ((top = this.topScreen) instanceof DiplomacyPanel) {
        ((DiplomacyPanel) top).refresh();
      }

      Button2 button = this.headSprite;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onDescriptionUpdate(Packet packet) {
    try {
      Unit found;
      if ((found = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      Unit unit = found;
      Packet pkt = packet;
      Unit target = unit;

      // A failure while reading the tag returns without logging and skips onTagChanged, so the
      // unit may keep a partly filled tag.
      try {
        String name;
        // An empty name means no detail or type follows in the packet and the tag is cleared.
        if ((name = pkt.reader.readString()).length() > 0) {
          target.tag = new UnitTag();
          target.tag.name = name;
          target.tag.detail = pkt.reader.readString();
          target.tag.type = pkt.reader.input.readByte();
        } else {
          target.tag = null;
        }

        target.onTagChanged();
      } catch (Exception e) {
        return;
      }

      return;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void showServerMessage(Packet packet) {
    try {
      // The sender name stays in the static field for later use and is overwritten by every invite
      // or request.
      playerName = packet.reader.readString();
      short level = packet.reader.input.readShort();
      String time = Util.formatTime(packet.reader.input.readInt());
      Game.getInstance().screens.showConfirm(playerName + Strings.inviteLevelText + level + Strings.inviteTimeText + time + Strings.inviteSuffix, Strings.systemTitle, 2987, 2988, this);
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onChatMessage(Packet packet) {
    try {
      // The request is read and shown unless all of these hold: the top screen is a
      // ProgressScreen, the last active entry is non-null with typeId 223, and the session is
      // active. In that case the packet is left unread. Vector.lastElement throws on an empty
      // vector; the exception is logged and nothing is shown.
      if (!(this.screenStack.lastElement() instanceof ProgressScreen) || this.active.lastElement() == null
          || ((Item2)this.active.lastElement()).definition.typeId != 223
          || !Session.getInstance().isActive()) {
        playerName = packet.reader.readString();
        String target = packet.reader.readString();
        byte type = packet.reader.input.readByte();
        String typeName = "";
        // Types other than 3, 4 and 5 get an empty type name.
        if (type == 5) {
          typeName = Strings.typeNameFive;
        } else if (type == 4) {
          typeName = Strings.typeNameFour;
        } else if (type == 3) {
          typeName = Strings.typeNameThree;
        }

        Game.getInstance().screens.showConfirm(playerName + Strings.requestTypeText + typeName + Strings.requestTargetText + target + Strings.requestSuffix, Strings.systemTitle, 2985, 2986, this);
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onPartnerSet(Packet packet) {
    try {
      Unit first;
      // The first unit's state is stored before the second is looked up, so a missing second unit
      // leaves the first one updated.
      if ((first = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      first.requestState = packet.reader.input.readByte();
      Unit second;
      if ((second = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      second.requestState = packet.reader.input.readByte();
      // Partner, target and connected change only when the player is one of the two. The partnerId
      // goes on the player's own unit, pointing at the other.
      if (first.id != Unit.getPlayer().id) {
        if (second.id == Unit.getPlayer().id) {
          second.partnerId = first.id;
          Game.getInstance().screens.showStatusMessage(first.name + Strings.partnerSetSuffix, -2560);
          this.target = first;
          this.connected = true;
          return;
        }
      } else {
        first.partnerId = second.id;
        Game.getInstance().screens.showStatusMessage(second.name + Strings.partnerSetSuffix, -2560);
        this.target = second;
        this.connected = true;
        return;
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onLinkChanged(Packet packet) {
    try {
      Unit first = this.getEntityOrSelf(packet.reader.input.readInt());
      Unit second = this.getEntityOrSelf(packet.reader.input.readInt());
      if (first != null && second != null) {
        String message;
        // If the player is the second unit, the first is marked as having asked. If the player is
        // the first, the link is accepted and recorded.
        if (first.id != Unit.getPlayer().id) {
          if (second.id == Unit.getPlayer().id) {
            first.requested = true;
            message = first.name + Strings.linkRequestSuffix;
            ChatState.addMessage(7, Strings.systemTitle, message);
            Game.getInstance().screens.showStatusMessage(message, -2560);
            this.target = first;
            this.connected = true;
            return;
          }
        } else {
          first.partnerId = second.id;
          message = Strings.linkAcceptedPrefix + second.name + ".";
          ChatState.addMessage(7, Strings.systemTitle, message);
          Game.getInstance().screens.showStatusMessage(message, -2560);
          this.target = second;
          this.connected = true;
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public static void onSlotUpdate(Packet packet) {
    try {
      short slotId = packet.reader.input.readShort();

      for (int i = 0; i < getInstance().chatLog.size(); ++i) {
        ItemOrder order;
        // The first order with the id is expired and the scan stops.
        if ((order = (ItemOrder)getInstance().chatLog.elementAt(i)).id == slotId) {
          order.expire();
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onRefresh(Packet packet) {
    try {
      Unit.getPlayer().readState(packet);
      // Tiles are rebuilt before the reference is handed to the Layout, so it sees the new array.
      getInstance().refreshTiles();
      Screen top;
      if ((top = this.topScreen) instanceof Layout) {
        ((Layout) top).tiles = getInstance().tiles;
      }

    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onStatusChanged(Packet packet) {
    try {
      Unit unit = this.getEntityOrSelf(packet.reader.input.readInt());
      boolean notify = packet.reader.input.readBoolean();
      // For another unit, the pending request is dropped; for the player, the partner link is
      // cleared.
      if (unit.id != Unit.getPlayer().id) {
        unit.requested = false;
        String message;
        if (notify) {
          message = unit.name + Strings.linkCancelledSuffix;
          ChatState.addMessage(7, Strings.systemTitle, message);
          this.showStatusMessage(message, -2560);
        }
      } else {
        unit.partnerId = -1;
        if (notify) {
          String message = Strings.linkCancelledText;
          ChatState.addMessage(7, Strings.systemTitle, message);
          this.showStatusMessage(message, -2560);
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onRelationChanged(Packet packet) {
    try {
      byte outcome = packet.reader.input.readByte();
      Unit first = this.getEntityOrSelf(packet.reader.input.readInt());
      Unit second = this.getEntityOrSelf(packet.reader.input.readInt());
      String message = "";
      // Outcome 1 gives both units 1, outcome 2 gives first 2 and second 3, and outcome 3 mirrors
      // that. Any other outcome sets no result and leaves the message empty, but the resets below
      // still run.
      if (outcome == 1) {
        second.result = outcome;
        first.result = outcome;
        if (first != null && second != null) {
          message = first.name + Strings.resultBothMiddle + second.name + Strings.resultBothSuffix;
        }
      } else if (outcome == 2) {
        first.result = 2;
        second.result = 3;
        if (first != null && second != null) {
          message = first.name + Strings.resultWinMiddle + second.name + ".";
        }
      } else if (outcome == 3) {
        first.result = 3;
        second.result = 2;
        if (first != null && second != null) {
          message = second.name + Strings.resultWinMiddle + first.name + ".";
        }
      }

      // Every outcome clears the request state and partner, and keeps the result for five units of
      // Util.nowSeconds.
      if (first != null) {
        first.resultExpiry = Util.nowSeconds() + 5;
        first.requestState = 0;
        first.partnerId = -1;
      }

      if (second != null) {
        second.resultExpiry = Util.nowSeconds() + 5;
        second.requestState = 0;
        second.partnerId = -1;
      }

      if (first != null && second != null) {
        ChatState.addMessage(0, Strings.systemTitle, message);
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onMenuUpdate(Packet packet) {
    try {
      Screen top;
      if ((top = this.topScreen) instanceof DiplomacyPanel) {
        DiplomacyPanel panel;
        (panel = (DiplomacyPanel)top).pendingEntries.clear();
        // The count is a signed byte, and a negative value reads no entries. The packet is read
        // only while a DiplomacyPanel is on top, and each roster gets exactly one member.
        byte count = packet.reader.input.readByte();

        for (int i = 0; i < count; ++i) {
          RosterList roster;
          (roster = new RosterList()).ready = packet.reader.input.readBoolean();
          roster.category = packet.reader.input.readByte();
          Member member;
          (member = new Member()).kind = packet.reader.input.readByte();
          member.rank = packet.reader.input.readByte();
          member.iconId = packet.reader.input.readShort();
          member.label = packet.reader.readString();
          roster.entries.addElement(member);
          panel.pendingEntries.addElement(roster);
        }

        panel.refresh();
      }
    } catch (Exception e) {
    }
  }

  public final boolean hasRelation(String name) {
    for (int i = 0; i < this.buddies.size(); ++i) {
      Buddy buddy;
      // Entries with status 2 never count, and names must match exactly, case included.
      if ((buddy = (Buddy)this.buddies.elementAt(i)).status != 2 && buddy.name.equals(name)) {
        return true;
      }
    }

    return false;
  }

  public final void onObjectAdded(Packet packet) {
    try {
      Unit unit;
      (unit = new Unit()).name = packet.reader.readString();
      unit.accountId = packet.reader.input.readLong();
      unit.type = packet.reader.input.readByte();
      unit.faction = packet.reader.input.readByte();
      unit.rank = packet.reader.input.readByte();
      unit.tier = packet.reader.input.readByte();
      unit.style = packet.reader.input.readByte();
      Unit.readSlots(packet, unit.slots);
      Unit.readSlots(packet, unit.extraSlots);
      // The count and each template index come from the packet; each order is made with copy()
      // from the shared template table.
      ItemOrder[] orders = new ItemOrder[packet.reader.input.readShort()];

      for (int i = 0; i < orders.length; ++i) {
        short templateIndex = packet.reader.input.readShort();
        orders[i] = Game.getInstance().itemTemplates[templateIndex].copy();
      }

      String tagName;
      if ((tagName = packet.reader.readString()).length() > 0) {
        unit.tag = new UnitTag();
        unit.tag.name = tagName;
        unit.tag.detail = packet.reader.readString();
        unit.tag.type = packet.reader.input.readByte();
      }

      unit.readStats(packet);
      // The wire value is one below the stored level, so 0 becomes 1. The byte cast wraps, so 127
      // becomes -128.
      unit.level = (byte)(packet.reader.input.readByte() + 1);
      unit.honor = packet.reader.input.readByte();
      unit.readDetails(packet);

      // trailing fields may be missing; read failures are ignored
      try {
        unit.option = packet.reader.input.readByte();
        unit.variant = packet.reader.input.readByte();
        unit.points = packet.reader.input.readInt();
        unit.badge = packet.reader.input.readByte();
        unit.mark = packet.reader.input.readByte();
      } catch (Exception e) {
      }

      // Effects are guarded on their own, so losing them keeps the trailing fields already read,
      // and a failure in those fields still lets effects be tried.
      try {
        Unit.readEffects(packet, unit.effects);
      } catch (Exception e) {
      }

      unit.finishLoading();
      // Orders are sorted after every read, before the Layout receives them.
      Arrays.sort(orders, ItemOrder.comparator);
      showScreen((Screen)(new Layout(this, unit, orders)));
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onUnitStats(Packet packet) {
    try {
      Unit unit;
      (unit = this.getEntityOrSelf(packet.reader.input.readInt())).status = packet.reader.input.readByte();
      unit.score = packet.reader.input.readInt();
      // Integer division truncates toward zero: 250 gives 2 and -150 gives -1.
      unit.ratio = (short)(packet.reader.input.readShort() / 100);
      unit.mood = packet.reader.input.readByte();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onSettings(Packet packet) {
    try {
      Unit player = Unit.getPlayer();
      GameWorld.getInstance().frame = packet.reader.input.readShort();
      GameWorld.getInstance().frameRate = packet.reader.input.readShort();
      player.settingMode = packet.reader.input.readByte();
      player.settingLevel = packet.reader.input.readByte();
      player.settingScale = packet.reader.input.readByte();
      player.settingFlag = packet.reader.input.readBoolean();
      GameWorld.getInstance().level2 = packet.reader.input.readInt();
      // The chat window may not exist yet.
      if (this.chatWindow != null) {
        this.chatWindow.refresh();
      }

    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onWhisper(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      ChatState.addMessage(0, sender, text);

      // find the speaking unit by name: the player or one of the known actors
      Unit speaker;
      // The player is matched first, then the first actor with the exact name. An unknown sender
      // gets only the chat line.
      if (!Unit.getPlayer().name.equals(sender)) {
        speaker = null;
        for (int i = 0; i < this.actors2.size(); ++i) {
          Unit candidate;
          if ((candidate = (Unit)this.actors2.elementAt(i)).name.equals(sender)) {
            speaker = candidate;
            break;
          }
        }
      } else {
        speaker = Unit.getPlayer();
      }

      if (speaker != null) {
        speaker.bubble = new SpeechBubble(text);
      }

    } catch (Exception e) {
    }

  }

  public static void onSystemNotice(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      String decorated = new StringBuilder(":-loa").append(text).toString();
      // Sender names are compared ignoring case. The same decorated text goes to both the
      // notification and the chat log.
      if (sender.toLowerCase().equals(Strings.systemSenderName.toLowerCase())) {
        Game.getInstance().screens.showNotification(new StringBuilder("c#yellow").append(decorated).toString());
      } else {
        Game.getInstance().screens.showNotification(sender + ": c#white" + decorated);
      }

      ChatState.addMessage(8, sender, decorated);
    } catch (Exception e) {
    }

  }

  public static void onInfoMessage(Packet packet) {
    try {
      // Java evaluates arguments left to right, so sender is read before text, which matches the
      // packet order.
      ChatState.addMessage(2, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onWarnMessage(Packet packet) {
    try {
      ChatState.addMessage(3, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onErrorMessage(Packet packet) {
    try {
      ChatState.addMessage(4, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onNoticeMessage(Packet packet) {
    try {
      ChatState.addMessage(5, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onDebugMessage(Packet packet) {
    try {
      ChatState.addMessage(7, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onPrivateMessage(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      String receiver = "";

      // The receiver field is optional; when it cannot be read, the remembered command and active
      // channel are reset.
      try {
        receiver = packet.reader.readString();
      } catch (Exception e) {
        lastCommand = "";
        ChatState.activeChannel = "";
      }

      // The channel switches only when a receiver is present and either side equals the remembered
      // command.
      if (receiver.length() > 0 && lastCommand.length() > 0 && (receiver.equals(lastCommand) || sender.equals(lastCommand))) {
        ChatState.activeChannel = lastCommand;
      }

      ChatState.addPrivateMessage(sender, text, receiver);
    } catch (Exception e) {
    }

  }

  public final void refreshState() {
    try {
      // The camera is updated and laid out before the panel is measured. Any exception skips the
      // remaining steps, including the battle update.
      this.camera.update();
      this.camera.layout();
      this.activeEnv.panel.size = this.activeEnv.measure();
      if (this.battle != null) {
        this.battle.update();
      }
    } catch (Exception e) {
    }
  }
}
