/*
 * Shows a list of option labels under optional wrapped title text, placed at the lower-left of the
 * screen, and turns a clicked row into a server packet, a nested menu or another screen. setup,
 * shared by all four constructors, parses the labels, sizes the dialog and builds the ScrollBar
 * and OK button; each constructor then picks the dispatch mode through action, groupId,
 * actionCodes and target. A list click arrives in onAction as event 1001 and only arms delay.
 * update counts delay down each frame and, when it reaches zero, dispatches on the row hovered at
 * that moment. update also moves the hint cursor toward a marked option while the player stands
 * near the current spawn.
 */
package game;

import java.util.Vector;
import com.game.text.Strings;

public final class ChoiceMenu extends BaseScreen {

  /**
   * Display labels after parsing in setup, one per non-empty input label; paint shows the text
   * before the first comma, and any later comma fields become the sub-options of a nested menu.
   */
  private String[] options;
  /**
   * Title text wrapped to the dialog width; each line takes 14 pixels above the list.
   */
  private Vector lines;
  private ScrollBar list;
  private int delay;
  /**
   * Stays -1 for a top-level menu; in a nested menu built by update it holds the row picked in the
   * parent, and it is written into the packets sent from that submenu.
   */
  private int groupId = -1;
  /**
   * Per-row code read by the switch in update; setup allocates it as zeros, and only the
   * constructors taking a codes array copy real values in.
   */
  private int[] actionCodes;
  /**
   * Unit that the per-player cases act on; only the Unit constructor sets it, so in other menus
   * those casts read null and the resulting exception is logged.
   */
  private Entity target;
  /**
   * Selects the dispatch in update: any value from 0 up closes the menu and sends the row, -2, -3
   * and -4 send a packet and keep the menu open, and other negative values, including the default
   * -1, use the actionCodes switch.
   */
  private int action = -1;
  /**
   * Middle field of a three-part "#" label, stored by input-label position and used as the title
   * of the nested menu opened for that row; it stays empty when a label has fewer than three "#"
   * fields.
   */
  private String[] subtitles;
  /**
   * Set in setup when the capped row count reaches 11; it selects the alternate vertical offsets
   * used in setup, paint and update.
   */
  private boolean scrollable;

  /**
   * Shared initialisation; it allocates actionCodes afresh, so the constructors set actionCodes,
   * action and groupId only after it returns.
   */
  private void setup(Base manager, String title, String[] labels) {
    this.game = manager;
    this.closing = false;
    int i = 0;
    this.subtitles = new String[labels.length];
    for (i = 0; i < labels.length; ++i) {
      this.subtitles[i] = "";
    }
    Vector<String> vector = new Vector<>();
    for (i = 0; i < labels.length; ++i) {
      String label;
      // Empty labels are dropped here, so options may hold fewer entries than labels.
      if (labels[i].length() <= 0) continue;
      // Example: "Buy#Shop#Now" splits into three fields, giving the label "BuyNow" and the
      // subtitle "Shop"; with two fields, "Buy#Shop", only "Buy" is kept and no subtitle is set.
      String[] parts = Util.split(labels[i], "#");
      label = parts[0];
      if (parts.length > 2) {
        label = parts[0] + parts[2];
        this.subtitles[i] = parts[1];
      }
      // Labels that Commands.find does not recognise get the ":-chat" prefix; recognised ones are
      // kept as they are.
      if (Commands.find(label) == null) {
        vector.addElement(new StringBuilder(":-chat").append(label).toString());
        continue;
      }
      vector.addElement(label);
    }
    this.options = new String[vector.size()];
    i = 0;
    while (i < vector.size()) {
      this.options[i] = (String) vector.elementAt(i);
      ++i;
    }
    this.actionCodes = new int[this.options.length];
    i = 0;
    while (i < this.actionCodes.length) {
      int[] array = this.actionCodes;
      int index = i;
      array[index] = array[index];
      ++i;
    }
    // Starting size is 160 by 200; the loop below may widen it, and the height is set again once
    // the row count is known.
    this.resizeAndCenter(160, 200);
    i = 0;
    while (i < labels.length) {
      String label;
      int labelWidth;
      label = Util.split(labels[i], ",")[0];
      // Labels containing "#" are skipped. Example: a label 140 pixels wide needs 190, which is
      // more than 160, so the dialog widens to 190 and stays centred.
      if (!label.contains("#") && (labelWidth = TextRenderer.textWidth(TextRenderer.font, label) + 50) > this.width) {
        this.resizeAndCenter(labelWidth, this.height);
      }
      ++i;
    }
    if (title.length() > 0) {
      this.lines = TextRenderer.wrapLines(TextRenderer.font, title, this.width - 18);
    } else {
      this.lines = new Vector();
    }
    // Rows are counted as labels.length plus the title lines, capped at 11. Example: 8 labels and
    // 4 title lines give 12, capped to 11; that exceeds 10, so 10 rows are visible and the menu
    // scrolls.
    int rowCount = labels.length + this.lines.size();
    if (rowCount > 11) {
      rowCount = 11;
    }
    int visibleRows = rowCount;
    if (rowCount > 10) {
      visibleRows = 10;
      this.scrollable = true;
    }
    // Height is 17 pixels per visible row plus 68, with 172 as the minimum. Example: 10 visible
    // rows give 238, while 4 rows give 136, which is raised to 172.
    int dialogHeight = visibleRows * 17 + 68;
    // Rows left for the list viewport after the title lines; with the 11-row cap and 4 title lines
    // this is 7.
    int listRows = rowCount - this.lines.size();
    if (dialogHeight < 172) {
      dialogHeight = 172;
    }
    this.resizeAndCenter(this.width, dialogHeight);
    int lastTick = Game.getSettings().lastTick;
    // Anchors the dialog 5 pixels from the left and bottom edges of the screen.
    this.setPosition(5, Game.get().screenHeight - this.height - 5);
    // The scrolling layout starts the list 16 pixels higher. paint() and the hint cursor in
    // update() use the same split, so change the three together.
    if (this.scrollable) {
      this.list = new ScrollBar((byte) 1, 15, this.getHeaderHeight() + this.lines.size() * 14 - 8, this.width - 20, listRows * 17, 17, labels.length);
    } else {
      this.list = new ScrollBar((byte) 1, 15, this.getHeaderHeight() + this.lines.size() * 14 + 8, this.width - 20, listRows * 17, 17, labels.length);
    }
    // Event code 1000 is the OK button and only closes the menu (see onAction).
    this.addDialogButton(this.width - 67, this.height - 30, Strings.okLabel, this, 1000, -8);
  }

  /**
   * codes must hold at least one entry per option or the copy throws; action stays -1, so rows
   * dispatch through the switch in update.
   */
  public ChoiceMenu(Base manager, String title, String[] labels, int[] codes) {
    this.setup(manager, title, labels);
    this.actionCodes = new int[this.options.length];
    for (int i = 0; i < this.actionCodes.length; ++i) {
      int[] array = this.actionCodes;
      int index = i;
      array[index] = codes[i];
    }
  }

  /**
   * Works like the codes constructor but also keeps the unit for the per-player cases.
   */
  public ChoiceMenu(GameWorld world, String title, String[] labels, int[] codes, Unit unit) {
    this.setup(world, title, labels);
    this.target = unit;
    this.actionCodes = new int[this.options.length];
    for (int i = 0; i < this.actionCodes.length; ++i) {
      int[] array = this.actionCodes;
      int index = i;
      array[index] = codes[i];
    }
  }

  /**
   * Menu whose rows dispatch by this action value rather than by per-row codes; see the action
   * field.
   */
  public ChoiceMenu(GameWorld world, String title, String[] labels, int action) {
    this.setup(world, title, labels);
    this.action = action;
  }

  /**
   * Used by update for a nested menu; groupId is the parent row, so each pick here sends both the
   * group and the new row.
   */
  private ChoiceMenu(Base manager, String title, String[] labels, int action, int groupId) {
    this.setup(manager, title, labels);
    this.groupId = groupId;
    this.action = action;
  }

  @Override
  public final void onValueChanged(int event, Object source, Listener originator) {
  }

  @Override
  public final void onKey(int key) {}

  @Override
  public final void paint(Graphics g) {
    // The panel title is empty; the title text is drawn instead as wrapped lines below the header.
    this.drawPanel(g, this.x, this.y, this.width, this.height, "", (byte) 2, this.closing);
    if (this.scrollable) {
      for (int i = 0; i < this.lines.size(); ++i) {
        TextRenderer.drawText(TextRenderer.font, g, (String) this.lines.elementAt(i), 10, this.getHeaderHeight() - 16 + i * 14, 0, -1, -16777216);
      }
    } else {
      for (int i = 0; i < this.lines.size(); ++i) {
        TextRenderer.drawText(TextRenderer.font, g, (String) this.lines.elementAt(i), 10, this.getHeaderHeight() + 10 + i * 14, 0, -1, -16777216);
      }
    }
    drawList(g, this.list);
    for (int i = 0; i < this.options.length; i++) {
      // Only rows the scroll bar reports as visible are drawn; row i sits at i times itemSize in
      // list coordinates, and the hovered row is drawn over a highlight.
      if (this.list.isVisibleIndex(i)) {
        if (i == this.list.hoveredIndex) {
          Icon.drawHighlight(g, -7, 0, 20, i * this.list.itemSize, this.list.width - 25, this.list.itemSize);
        }
        String item = Util.split(options[i], ",")[0];
        // The hitIndex row is drawn one pixel right and one pixel down from the other rows.
        if (i == this.list.hitIndex) {
          TextRenderer.drawText(TextRenderer.font, g, item, 1, 8 + i * this.list.itemSize, 0, -1, -16777216);
          continue;
        }
        TextRenderer.drawText(TextRenderer.font, g, item, 0, 7 + i * this.list.itemSize, 0, -1, -16777216);
      }
    }
    this.paintOverlay(g);
  }

  @Override
  public final void update() {
    try {
      // Advances the list's scroll animation once per frame before anything else runs.
      this.list.animate();
      int hintIndex;
      int i = 0;
      // Finds the first option whose display text starts with ":-!" or ":-?"; if there is none,
      // hintIndex becomes 1 for the listed cursor states and -1 otherwise.
      while (true) {
        if (i >= this.options.length) {
          // no marked option: point at the second entry in some game states
          if (GameWorld.get().cursorX == 3 && GameWorld.get().cursorY == 0) {
            hintIndex = 1;
          } else if (GameWorld.get().cursorX == 9) {
            hintIndex = 1;
          } else if (GameWorld.get().cursorX == 10 && (GameWorld.get().cursorY == 0 || GameWorld.get().cursorY == 2)) {
            hintIndex = 1;
          } else {
            hintIndex = -1;
          }
          break;
        }
        String s = Util.split(this.options[i], ",")[0];
        if (s.startsWith(":-!") || s.startsWith(":-?")) {
          hintIndex = i;
          break;
        }
        i++;
      }
      // The hint target is the current step's id, or failing that the current stage's npcId,
      // looked up as a spawn.
      int spawnId = -1;
      Action step;
      if ((step = GameWorld.get().getCurrentStep()) != null) {
        spawnId = step.id;
      }
      ChannelInfo channelInfo;
      if (spawnId == -1 && (channelInfo = GameWorld.get().getCurrentStage()) != null) {
        spawnId = channelInfo.npcId;
      }
      Label spawn = GameWorld.get().findSpawnById(spawnId);
      // The cursor moves only while this menu is the top screen, a hint row exists, the spawn is
      // found and the player is less than 40 units from it.
      if (this.game.screenStack.lastElement().equals(this) && hintIndex >= 0 && spawn != null
          && Util.distance(Unit.getPlayer().x, Unit.getPlayer().y, spawn.x, spawn.y) < 40) {
        if (this.scrollable) {
          Game.get().cursor.moveTo(this.x + 60, this.y + this.getHeaderHeight() + 10 + hintIndex * 14);
        } else {
          Game.get().cursor.moveTo(this.x + 60, this.y + this.getHeaderHeight() + 26 + hintIndex * 14);
        }
        Game.get().cursor.visible = true;
      }
      // onAction sets delay to 3, so the choice fires on the third frame after the click. The row
      // index is checked again because the list may have changed in the meantime.
      if (this.delay > 0) {
        --this.delay;
        // The row used is whatever is hovered when the countdown reaches zero, not necessarily the
        // row under the original click.
        if (this.delay == 0 && this.list.hoveredIndex >= 0 && this.list.hoveredIndex < this.options.length) {
          // Action mode: the menu closes first, and then the packet is sent or the nested menu
          // opened.
          if (this.action >= 0) {
            this.close();
            if (this.groupId >= 0) {
              // Action 30000 sends opcode -25 with the current level in place of the action, while
              // any other action goes out as opcode 53 with the action; both then carry the group
              // and the row.
              if (this.action == 30000) {
                Packet packet = new Packet((byte) -25);
                packet.writeShort(GameWorld.get().getLevel());
                packet.writeByte(this.groupId);
                packet.writeByte(this.list.hoveredIndex);
                packet.send();
              } else {
                Packet packet = new Packet((byte) 53);
                packet.writeShort(this.action);
                packet.writeByte(this.groupId);
                packet.writeByte(this.list.hoveredIndex);
                packet.send();
              }
            } else {
              int n7;
              String[] parts = null;
              // An option with no comma has no sub-options, so the row is sent directly, without a
              // group byte.
              if ((parts = Util.split(this.options[this.list.hoveredIndex], ",")).length < 2) {
                if (this.action != 30000) {
                  Packet packet = new Packet((byte) 53);
                  packet.writeShort(this.action);
                  packet.writeByte(this.list.hoveredIndex);
                  packet.send();
                  return;
                }
                Packet packet = new Packet((byte) -25);
                packet.writeShort(GameWorld.get().getLevel());
                packet.writeByte(this.list.hoveredIndex);
                packet.send();
                return;
              }
              // The remaining comma fields become the submenu. Example: "Sword,Iron,Steel" at row
              // 2 opens a menu listing Iron and Steel, titled with subtitles[2], whose picks send
              // group 2.
              String[] stringArray = new String[parts.length - 1];
              for (n7 = 0; n7 < stringArray.length; ++n7) {
                stringArray[n7] = parts[n7 + 1];
              }
              GameWorld.get().pushScreen(new ChoiceMenu(this.game, this.subtitles[this.list.hoveredIndex], stringArray, this.action, this.list.hoveredIndex));
            }
          } else if (this.action == -2) {
            // Action -2 sends only the row, with opcode 5, and leaves the menu open; -3 and -4
            // below do the same with opcode 53 plus the action.
            Packet packet = new Packet((byte) 5);
            packet.writeByte(this.list.hoveredIndex);
            packet.send();
          } else if (this.action == -3 || this.action == -4) {
            Packet packet = new Packet((byte) 53);
            packet.writeShort(this.action);
            packet.writeByte(this.list.hoveredIndex);
            packet.send();
          } else {
            // Code mode: the menu closes, then the row's code from actionCodes picks the step; a
            // code with no case does nothing beyond closing.
            this.close();
            switch (this.actionCodes[this.list.hoveredIndex]) {
              default: {
                break;
              }
              case 7:
              case 9: {
                this.openHelp();
                break;
              }
              case 0: {
                // Rank gates: when the rank is too low, only the level message with the required
                // number is shown; here rank 2 is needed, case 1 needs a rank above 0 and case 2
                // needs 3.
                if (Unit.getPlayer().rank < 2) {
                  Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "2"), -1);
                  break;
                }
                // The codes passed to these submenus are handled by the cases from 100 up in this
                // same switch when the nested menu fires.
                this.game.pushScreen(new ChoiceMenu(this.game, "", Strings.trainMenu1, new int[]{100, 101}));
                break;
              }
              case 1: {
                if (Unit.getPlayer().rank <= 0) {
                  Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "1"), -1);
                  break;
                }
                this.game.pushScreen(new ChoiceMenu(this.game, "", Strings.trainMenu2, new int[]{102, 103}));
                break;
              }
              case 2: {
                if (Unit.getPlayer().rank < 3) {
                  Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "3"), -1);
                  break;
                }
                this.game.pushScreen(new ChoiceMenu(this.game, "", Strings.trainMenu3, new int[]{104, 105}));
                break;
              }
              case 3: {
                this.game.pushScreen(new ChoiceMenu(this.game, "", Strings.trainMenu4, new int[]{106, 107, 127}));
                break;
              }
              case 8: {
                GameWorld.get().sendPair((int) 8, (int) 0);
                break;
              }
              case 4: {
                this.game.pushScreen(new ChoiceMenu(this.game, Strings.attackTitle, Strings.trainMenu5, new int[]{108, 109, 110, 111, 112}));
                break;
              }
              case 5: {
                this.game.pushScreen(new ChoiceMenu(this.game, Strings.bookTitle, Strings.trainMenu6, new int[]{113, 114, 115, 116, 117}));
                break;
              }
              case 6: {
                this.game.pushScreen(new ChoiceMenu(this.game, Strings.titleG, Strings.trainMenu7, new int[]{118, 119, 120, 121}));
                break;
              }
              case 10: {
                this.openPurchase();
                break;
              }
              case 11: {
                GameWorld.get().sendCode122(86);
                break;
              }
              case 13: {
                this.game.pushScreen(new PauseMenu(this.game, Strings.pauseTitle, (byte) 78));
                break;
              }
              case 14: {
                this.game.pushScreen(new HelpScreen(this.game));
                break;
              }
              case 15: {
                this.game.pushScreen(new MarketPanel(this.game));
                break;
              }
              case 16: {
                // Sends the first items2 entry whose code is 59; the inner break ends only the
                // loop.
                for (int k = 0; k < GameWorld.get().items2.size(); ++k) {
                  ChatEntry chatEntry = (ChatEntry) GameWorld.get().items2.get(k);
                  if (chatEntry.code != 59) continue;
                  GameWorld.get().sendAttack(chatEntry);
                  break;
                }
                break;
              }
              case 100: {
                GameWorld.get().sendCode122(0);
                break;
              }
              case 101: {
                GameWorld.get().sendCode122(1);
                break;
              }
              case 102: {
                GameWorld.get().sendCode122(2);
                break;
              }
              case 103: {
                GameWorld.get().sendCode122(3);
                break;
              }
              case 104: {
                GameWorld.get().sendCode122(4);
                break;
              }
              case 105: {
                GameWorld.get().sendCode122(5);
                break;
              }
              case 106: {
                GameWorld.get().sendCode122(18);
                break;
              }
              case 107: {
                GameWorld.get().sendCode122(19);
                break;
              }
              // Codes 108 to 112 send pair 8 with 1 to 5, and codes 113 to 121 below send pairs 9
              // to 17 with the player's value.
              case 108: {
                GameWorld.get().sendPair((int) 8, (int) 1);
                break;
              }
              case 109: {
                GameWorld.get().sendPair((int) 8, (int) 2);
                break;
              }
              case 110: {
                GameWorld.get().sendPair((int) 8, (int) 3);
                break;
              }
              case 111: {
                GameWorld.get().sendPair((int) 8, (int) 4);
                break;
              }
              case 112: {
                GameWorld.get().sendPair((int) 8, (int) 5);
                break;
              }
              case 113: {
                GameWorld.get().sendPair((int) 9, (int) Unit.getPlayer().value);
                break;
              }
              case 114: {
                GameWorld.get().sendPair((int) 10, (int) Unit.getPlayer().value);
                break;
              }
              case 115: {
                GameWorld.get().sendPair((int) 11, (int) Unit.getPlayer().value);
                break;
              }
              case 116: {
                GameWorld.get().sendPair((int) 12, (int) Unit.getPlayer().value);
                break;
              }
              case 117: {
                GameWorld.get().sendPair((int) 13, (int) Unit.getPlayer().value);
                break;
              }
              case 118: {
                GameWorld.get().sendPair((int) 14, (int) Unit.getPlayer().value);
                break;
              }
              case 119: {
                GameWorld.get().sendPair((int) 15, (int) Unit.getPlayer().value);
                break;
              }
              case 120: {
                GameWorld.get().sendPair((int) 16, (int) Unit.getPlayer().value);
                break;
              }
              case 121: {
                GameWorld.get().sendPair((int) 17, (int) Unit.getPlayer().value);
                break;
              }
              case 122: {
                GameWorld.get().sendCode122(81);
                break;
              }
              case 123: {
                GameWorld.get().sendCode122(82);
                break;
              }
              case 124: {
                GameWorld.get().sendCode122(83);
                break;
              }
              case 125: {
                GameWorld.get().sendCode122(84);
                break;
              }
              case 126: {
                GameWorld.get().sendCode122(85);
                break;
              }
              case 127: {
                GameWorld.get().sendCode122(30);
                break;
              }
              case 50: {
                // Per-player cases cast target to Unit; a wrong type or a null target throws, and
                // the catch logs it instead of acting.
                try {
                  Unit unit = (Unit) this.target;
                  GameWorld.get().sendChatCommand(unit.name);
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 55: {
                try {
                  Unit unit = (Unit) this.target;
                  GameWorld.get().sendJoin(unit.name);
                } catch (Exception exception) {
                  Util.log((Exception) exception);
                }
                break;
              }
              case 54: {
                try {
                  Unit unit = (Unit) this.target;
                  GameWorld.get().sendMessage(unit.name);
                } catch (Exception exception) {
                  Util.log((Exception) exception);
                }
                break;
              }
              case 58: {
                try {
                  Unit unit = (Unit) this.target;
                  Packet packet = new Packet((byte) 19);
                  packet.writeString(unit.name);
                  packet.send();
                } catch (Exception exception) {
                  Util.log((Exception) exception);
                }
                break;
              }
              case 62: {
                try {
                  Unit unit = (Unit) this.target;
                  GameWorld.get().sendAction(unit.name);
                } catch (Exception exception) {
                  Util.log((Exception) exception);
                }
                break;
              }
              case 53: {
                try {
                  Unit unit = (Unit) this.target;
                  ChatState.target = unit.name;
                  Chat chat = new Chat(GameWorld.get(), 6);
                  GameWorld.get().openChat(unit.name, chat);
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 56: {
                // The transfer of an amount to the target (MessageScreen, -98 name, amount).
                this.game.pushScreen(new MessageScreen(this.game, ((Unit) this.target).name));
                break;
              }
              case 12: {
                // The trade menu's exchange (StatsScreen, -89 amount, rate).
                this.game.pushScreen(new StatsScreen(this.game));
                break;
              }
              case 51: {
                // This case has no inner try, so a bad target is logged by the outer catch in
                // update().
                Unit unit = (Unit) this.target;
                GameWorld.get().sendRequest(unit.name);
                break;
              }
              case 201: {
                try {
                  if (Unit.getPlayer().rank < 4) {
                    Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "4"), -1);
                  } else {
                    GameWorld.get().sendCode122(50);
                  }
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 202: {
                GameWorld.get().sendCode122(87);
                break;
              }
              case 203: {
                GameWorld.get().sendCode122(90);
                break;
              }
              case 204: {
                GameWorld.get().sendCode122(94);
                break;
              }
              case 205: {
                GameWorld.get().sendCode122(95);
                break;
              }
              case 208: {
                GameWorld.get().sendCode122(99);
                break;
              }
              case 206: {
                this.openPurchase();
                break;
              }
              case 207: {
                try {
                  if (Unit.getPlayer().rank <= 0) {
                    Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "2"), -1);
                  } else {
                    GameWorld.get().sendCode122(49);
                  }
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 200: {
                GameWorld.get().pushScreen(new ShopScreen(GameWorld.get()));
                break;
              }
              case 52: {
                try {
                  Unit unit = (Unit) this.target;
                  Packet packet = new Packet((byte) 32);
                  packet.writeString(unit.name);
                  packet.send();
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 60: {
                try {
                  Unit unit = (Unit) this.target;
                  Packet packet = Packet.create((byte) -104);
                  packet.writeString(unit.name);
                  packet.send();
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 61: {
                try {
                  Unit unit = (Unit) this.target;
                  Packet packet = Packet.create((byte) -105);
                  packet.writeString(unit.name);
                  packet.send();
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 59: {
                try {
                  Unit unit = (Unit) this.target;
                  GameWorld.get().sendWhisper(unit.name);
                } catch (Exception exception) {
                  Util.log(exception);
                }
                break;
              }
              case 900: {
                this.game.pushScreen(new SettingsScreen3(this.game));
                break;
              }
              case 905: {
                this.game.pushScreen(new SettingsPage(this.game));
                break;
              }
              case 901: {
                // Clears the entries of the entry found by Strings.targetName, then sets
                // Config.enabled and settings tab 50.
                GameWorld.get().findEntry(Strings.targetName).entries.clear();
                Config.enabled = true;
                Game.getSettings().tab = 50;
                break;
              }
              case 902: {
                Game.get().screens.showDialog(Strings.confirmText, 2991, Game.get().screens);
                break;
              }
              case 903: {
                GameWorld.get().sendCode122(56);
                break;
              }
              case 904: {
                this.game.pushScreen(new InputScreen(this.game));
                break;
              }
            }
          }
        }
      }
    } catch (Exception exception) {
      // Any exception in the frame is logged and swallowed; once delay has reached 0, a failed
      // dispatch is not retried.
      Util.log(exception);
    }
  }

  @Override
  public final Vector getEvents() {
    Vector vector;
    vector = super.getEvents();
    // The list reports clicks as event 1001, handled in onAction.
    vector.addElement(this.list.newEvent(1001, this));
    return vector;
  }

  @Override
  public final void onAction(Event2 event, int x, int y) {
    switch (event.id) {
      case 1000: {
        // The OK button, code 1000, only closes the menu; no packet is sent.
        this.close();
        break;
      }
      case 1001: {
        // Clicks that land outside any row are ignored. A valid row starts the countdown in
        // update().
        if (event.source.hoveredIndex < 0) break;
        this.delay = 3;
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Sends code 50 and logs any failure; it is used by codes 7 and 9.
   */
  private static void openHelp() {
    try {
      GameWorld.get().sendCode122(50);
    } catch (Exception exception) {
      Util.log((Exception) exception);
    }
  }

  /**
   * A rank of at least 5 opens the purchase submenu, whose codes 122 to 126 and 202 to 205 are
   * handled by the switch in update; lower ranks get the level message instead. It is used by
   * codes 10 and 206.
   */
  private void openPurchase() {
    try {
      if (Unit.getPlayer().rank < 5) {
        Game.get().screens.showStatusMessage(Util.format(Strings.levelRequired, "5"), -1);
      } else {
        this.game.pushScreen(new ChoiceMenu(this.game, "", Strings.trainMenu8, new int[]{122, 123, 124, 125, 126, 202, 203, 204, 205}));
      }
    } catch (Exception exception) {
      Util.log((Exception) exception);
    }
  }
}
