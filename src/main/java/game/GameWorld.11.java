package game;

import com.game.text.Strings;
import com.display.Surface;
import java.util.Vector;

/**
 * Unit state plus handlers for incoming packets. Each handler reads fields in a fixed order that
 * must match the packet layout. Most handlers drop exceptions silently and keep any changes made
 * before the failure.
 */
public final class GameWorld extends Base {

    public Vector messages = new Vector<>();
    public WorldEntity[] entities;
    public MapView mapView;
    public Vector polygons = new Vector<>();
    public Vector buffs = new Vector<>();
    public Vector effects = new Vector<>();
    public Vector items;
    public Vector buddies;
    public Vector queue2;
    public ItemOrder[] tiles;
    public int level2;
    public int frameCounter;
    public short mapWidth;
    public short mapHeight;
    public short level3;
    public Vector effects2 = new Vector<>();
    public Vector actions = new Vector<>();
    public Vector sprites;
    public Vector actors;
    public Vector buildings2;
    public Vector markers;

    public WidgetGroup panelB;
    public WidgetGroup panelD;
    public WidgetGroup panelE;
    public WidgetGroup panelF;
    public WidgetGroup panelH;
    public WidgetGroup panelI;
    public WidgetGroup panelJ;
    public LoadingBar overlay;
    public int slotCount;
    public ScrollWidget board;
    public Button2 headSprite;
    public Button2 activeUnit;
    private Button2 hudButton;
    public Banner2 arena;
    public PuzzleScreen activeEnv;
    public ChatState camera;
    public TaskPanel chatWindow;
    public Portrait cameraCtl;
    public boolean paused;
    public static boolean debugMode;
    public boolean connected;
    public boolean dirty;
    public boolean alertFlag;
    public Inventory inventory = new Inventory();
    public int offsetY;
    public int resourceB;
    public boolean busy;
    public byte flags;

    /**
     * Reads one item, stores it in the current unit, and if a TradeScreen is on top shows it as
     * the result.
     */
    public final void applyNewSlot(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            // For kinds 2 and 3 the slot comes from the item's stats, replacing the one read from
            // the packet. The kind byte follows the item data, so this read must stay after
            // readFrom.
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getStats().slot;
            }

            // Overwrites whatever the slot held.
            Unit.current().slotsFor(item.kind)[item.slot] = item;
            Screen screen;
            if ((screen = this.topScreen) instanceof TradeScreen) {
                TradeScreen trade;
                (trade = (TradeScreen) screen).done = true;
                trade.effect = new AnimatedEffect(114, 0, 0);

                int index;
                for (index = 0; index < trade.slots.length; ++index) {
                    trade.slots[index] = null;
                }

                for (index = 0; index < trade.items.length; ++index) {
                    trade.items[index] = null;
                }

                // After the clears, the trade screen holds only this item, in items[1].
                trade.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same packet layout as applyNewSlot; the result goes to a MarketScreen instead.
     */
    public final void applyNewSlotAlt(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getStats().slot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            Screen screen;
            if ((screen = this.topScreen) instanceof MarketScreen) {
                MarketScreen market;
                (market = (MarketScreen) screen).done = true;
                market.effect = new AnimatedEffect(114, 0, 0);

                int index;
                for (index = 0; index < market.slots.length; ++index) {
                    market.slots[index] = null;
                }

                for (index = 0; index < market.items.length; ++index) {
                    market.items[index] = null;
                }

                market.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Layout: two items, each followed by its kind byte, then a short inventory slot to empty.
     */
    public final void applyTwoSlots(Packet packet) {
        try {
            Item first;
            (first = new Item()).readFrom(packet);
            first.kind = packet.reader.input.readByte();
            if (first.kind == 2 || first.kind == 3) {
                first.slot = first.getStats().slot;
            }

            Unit.current().slotsFor(first.kind)[first.slot] = first;
            Item second;
            (second = new Item()).readFrom(packet);
            second.kind = packet.reader.input.readByte();
            if (second.kind == 2 || second.kind == 3) {
                second.slot = second.getStats().slot;
            }

            Unit.current().slotsFor(second.kind)[second.slot] = second;
            Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            Screen screen;
            if ((screen = this.topScreen) instanceof CombineDialog) {
                CombineDialog dialog;
                (dialog = (CombineDialog) screen).done = true;
                dialog.effect = new AnimatedEffect(114, 0, 0);

                int index;
                for (index = 0; index < dialog.items.length; ++index) {
                    dialog.items[index] = null;
                }

                // The dialog shows both items in order, first in items[0] and second in items[1].
                dialog.items[0] = first;
                dialog.items[1] = second;
            }

        } catch (Exception e) {
        }
    }

    public final void applySlotsAndClear(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getStats().slot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            // This is a signed byte, so counts above 127 read as negative and no slots are
            // cleared.
            int count = packet.reader.input.readByte();

            for (int index = 0; index < count; ++index) {
                Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            }

            Screen screen;
            PotionScreen potion;
            if ((screen = this.topScreen) instanceof PotionScreen) {
                (potion = (PotionScreen) screen).delay = 100;
                potion.effect = new AnimatedEffect(114, 0, 0);

                int index;
                for (index = 0; index < potion.slots.length; ++index) {
                    potion.slots[index] = null;
                }

                // The item moves into the potion screen and is taken back out of the unit slot it
                // was just written to.
                potion.items[0] = item;
                Unit.current().slotsFor(item.kind)[item.slot] = null;
            }

        } catch (Exception e) {
        }
    }

    public final void applySlotsAndRelease(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getStats().slot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            int count = packet.reader.input.readByte();

            for (int index = 0; index < count; ++index) {
                Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            }

            Screen screen;
            SellScreen sell;
            // Only one screen type can match, and each branch returns. Each clears its input
            // slots, empties items[0] and shows the result in items[1].
            if ((screen = this.topScreen) instanceof SellScreen) {
                (sell = (SellScreen) screen).effect = new AnimatedEffect(114, 0, 0);
                sell.delay = 200;
                sell.done = true;

                int index;
                for (index = 0; index < sell.slots.length; ++index) {
                    sell.slots[index] = null;
                }

                sell.items[0] = null;
                sell.items[1] = item;
                return;
            }

            BuyScreen buy;
            if (screen instanceof BuyScreen) {
                (buy = (BuyScreen) screen).effect = new AnimatedEffect(114, 0, 0);
                buy.delay = 200;
                buy.done = true;

                int index;
                for (index = 0; index < buy.slots.length; ++index) {
                    buy.slots[index] = null;
                }

                buy.items[0] = null;
                buy.items[1] = item;
                return;
            }

            CraftScreen craft;
            if (screen instanceof CraftScreen) {
                (craft = (CraftScreen) screen).effect = new AnimatedEffect(114, 0, 0);
                craft.delay = 200;
                craft.done = true;

                int index;
                for (index = 0; index < craft.slots.length; ++index) {
                    craft.slots[index] = null;
                }

                craft.items[0] = null;
                craft.items[1] = item;
                return;
            }

            ReforgeScreen reforge;
            if (screen instanceof ReforgeScreen) {
                (reforge = (ReforgeScreen) screen).effect = new AnimatedEffect(114, 0, 0);
                reforge.delay = 200;
                reforge.done = true;

                int index;
                for (index = 0; index < reforge.slots.length; ++index) {
                    reforge.slots[index] = null;
                }

                reforge.items[0] = null;
                reforge.items[1] = item;
                return;
            }

            UpgradeScreen upgrade;
            if (screen instanceof UpgradeScreen) {
                (upgrade = (UpgradeScreen) screen).effect = new AnimatedEffect(114, 0, 0);
                upgrade.delay = 200;
                upgrade.done = true;

                int index;
                for (index = 0; index < upgrade.slots.length; ++index) {
                    upgrade.slots[index] = null;
                }

                upgrade.items[0] = null;
                upgrade.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Layout: short page, short record count, then the records.
     */
    public final void updateTimedRecords(Packet packet) {
        try {
            // Length is captured before the array is replaced, for the comparison below.
            int oldLength = current().rightSlots.length;
            short page = packet.reader.input.readShort();
            current().rightSlots = new SaveRecord[packet.reader.input.readShort()];

            // Record layout: long time, string name, int count, int level, then an item. The reads
            // must stay in this order.
            for (int index = 0; index < current().rightSlots.length; ++index) {
                current().rightSlots[index] = new SaveRecord();
                current().rightSlots[index].time = packet.reader.input.readLong();
                current().rightSlots[index].name = packet.reader.readString();
                current().rightSlots[index].count = packet.reader.input.readInt();
                current().rightSlots[index].level = packet.reader.input.readInt();
                current().rightSlots[index].owner = new Item();
                current().rightSlots[index].owner.readFrom(packet);
            }

            // Only the first QueueScreen found in the stack is rebuilt.
            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    QueueScreen queue = (QueueScreen) screenStack.get(index);
                    if (current().rightSlots.length > 0) {
                        queue.pageIndex = page;
                    } else if (oldLength != current().rightSlots.length) {
                        queue.pageIndex = page;
                    }

                    queue.buildBuildPanel();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void updateTimedRecordsAlt(Packet packet) {
        try {
            current().cards = new SaveRecord[packet.reader.input.readShort()];

            // Same layout as the right-hand records but without a name; the name is filled from
            // the player.
            for (int index = 0; index < current().cards.length; ++index) {
                current().cards[index] = new SaveRecord();
                current().cards[index].time = packet.reader.input.readLong();
                current().cards[index].name = Unit.current().playerName;
                current().cards[index].count = packet.reader.input.readInt();
                current().cards[index].level = packet.reader.input.readInt();
                current().cards[index].owner = new Item();
                current().cards[index].owner.readFrom(packet);
            }

            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    ((QueueScreen) screenStack.get(index)).buildUpgradePanel();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void syncCounter(Packet packet) {
        try {
            Unit.current().selectEntity(packet.reader.input.readLong(), false, true);

            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    QueueScreen queue = (QueueScreen) screenStack.get(index);
                    // Only the first QueueScreen in the stack is used, and the static claim goes
                    // out before the selection.
                    QueueScreen.sendClaim();
                    queue.sendSelection();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void updateItemList(Packet packet) {
        try {
            // Cleared first, so if reading fails partway the list holds only the records read so
            // far.
            current().items.clear();
            short count = packet.reader.input.readShort();

            for (int index = 0; index < count; ++index) {
                QuestProgress quest;
                (quest = new QuestProgress()).readFrom(packet);
                current().items.add(quest);
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof MailInbox) {
                ((MailInbox) screen).buildRows();
            }

        } catch (Exception e) {
        }
    }

    // ---- Structured Network Packet Handlers ----

    public static void syncCounters(Packet packet) {
        try {
            // Reads three ints in order: primary, entity, secondary. Only the middle call passes
            // true as its last argument.
            Unit.current().setPrimary(packet.reader.input.readInt(), false, false);
            Unit.current().selectEntity(packet.reader.input.readInt(), false, true);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, false);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncCountersAlt(Packet packet) {
        try {
            Unit.current().setPrimary(packet.reader.input.readInt(), false, false);
            // Same layout as syncCounters, but only the last call passes true as its last
            // argument.
            Unit.current().selectEntity(packet.reader.input.readInt(), false, false);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncLongFlag(Packet packet) {
        try {
            // Arguments evaluate left to right, so the long is read before the boolean.
            Unit.current().selectEntity(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyLongFlagToggle(Packet packet) {
        try {
            Unit.current().setSecondary(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncLongFlagOff(Packet packet) {
        try {
            Unit.current().setPrimary(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyTimeDelta(Packet packet) {
        try {
            Unit.current();
            long gold = packet.reader.input.readLong();
            boolean announce = packet.reader.input.readBoolean();
            // The packet carries the new total, not the change. Example: with lastGold 500, a
            // value of 750 shows "+250" and a value of 400 shows "-100", the sign coming from the
            // number itself. Equal values show nothing, but the total is still stored.
            if (gold - Unit.current().lastGold > 0L) {
                String message = Strings.gainPrefix + " " + Util.formatDuration(gold - Unit.current().lastGold) + " " + Strings.timeUnits[1];
                if (Unit.isDebugEnabled()) {
                    ChatState.addMessage(7, Strings.systemChannel, message);
                }

                if (announce) {
                    Game.current().messageLog.addLine(message, -1);
                }

                FloatingText.add("+" + (gold - Unit.current().lastGold), Unit.current(), Unit.current().displayOffset, 10);
            } else if (gold - Unit.current().lastGold < 0L) {
                // The duration text is formatted from the positive amount; the loss prefix gives
                // the direction.
                String message = Strings.lossPrefix + " " + Util.formatDuration(-(gold - Unit.current().lastGold)) + " " + Strings.timeUnits[1];
                if (Unit.isDebugEnabled()) {
                    ChatState.addMessage(7, Strings.systemChannel, message);
                }

                if (announce) {
                    Game.current().messageLog.addLine(message, -1);
                }

                FloatingText.add("" + (gold - Unit.current().lastGold), Unit.current(), Unit.current().displayOffset, 10);
            }

            Unit.current().lastGold = gold;
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyIntDelta(Packet packet) {
        try {
            int amount = packet.reader.input.readInt();
            Unit unit = Unit.current();
            // The amount is only shown, never stored. Any exception is dropped without logging.
            FloatingText.add("+" + amount, unit, unit.displayOffset, 6);
        } catch (Exception e) {
        }
    }

    public final void updateFromPacket(Packet packet) {
        try {
            long value = packet.reader.input.readLong();
            Unit unit = Unit.current();

            // If the id lookup throws, the update applies to the current unit instead.
            try {
                unit = this.getEntityOrSelf(packet.reader.input.readInt());
            } catch (Exception e) {
            }

            // Taken before lastUpdate is written. That write is the only change between the two
            // getLevel calls, so the effect and sound play only when this update moves the level.
            int oldLevel = unit.getLevel();
            if (unit.isVisible()) {
                if (value - unit.lastUpdate > 0L) {
                    // A gain shows a debug message only when it is above 1,000,000; a loss always
                    // does in debug mode.
                    if (Unit.isDebugEnabled() && value - unit.lastUpdate > 1000000L) {
                        ChatState.addMessage(7, Strings.systemChannel, Strings.gainPrefix + " " + Util.formatDuration(value - unit.lastUpdate) + " " + Strings.unitSuffix);
                    }

                    FloatingText.add("+" + (value - unit.lastUpdate), unit, unit.displayOffset, 6);
                } else if (value - unit.lastUpdate < 0L) {
                    if (Unit.isDebugEnabled()) {
                        ChatState.addMessage(7, Strings.systemChannel, Strings.lossPrefix + " " + Util.formatDuration(value - unit.lastUpdate) + " " + Strings.unitSuffix);
                    }

                    FloatingText.add("" + (value - unit.lastUpdate), unit, unit.displayOffset, 6);
                }
            }

            unit.lastUpdate = value;
            if (unit.getLevel() != oldLevel && unit.isVisible()) {
                unit.pendingEvents.addElement(new AnimatedEffect(84, unit.posX, unit.posY));
                SoundManager sound;
                if (!(sound = SoundManager.instance()).muted) {
                    // Has its own try block so a sound failure is logged and the chat list still
                    // rebuilds.
                    try {
                        if (sound.clips[23] != null) {
                            sound.clips[23].play();
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                }

                Surface surface = MainApp.instance().display;
            }

            // Runs even when the unit is not visible.
            this.chatWindow.rebuildList();
        } catch (Exception e) {
        }
    }

    public static void removeItem(Packet packet) {
        try {
            GameWorld world = current();
            short questId = packet.reader.input.readShort();
            QuestProgress found = null;

            for (int index = 0; index < world.items.size(); ++index) {
                QuestProgress quest;
                // Stops at the first quest with a matching id.
                if ((quest = (QuestProgress) world.items.get(index)).questId == questId) {
                    found = quest;
                    break;
                }
            }

            found.rewardItem = null;
            found.progress = 0;
            found.kills = 0;
            found.attempts = 0;
            found.stage = 0;
            found.expires = 0L;
            if (current().topScreen.pendingDialog != null && current().topScreen.pendingDialog instanceof ItemDialog) {
                ((ItemDialog) current().topScreen.pendingDialog).close();
            }

        } catch (Exception e) {
        }
    }

    // Compacts the array to its front, merging stackable items of the same kind, and renumbers their slots.
    private static void mergeStacks(Item[] slots) {
        try {
            Vector stacks = new Vector<>();

            int index;
            // Every slot is nulled while collecting, so the array is rebuilt only from the
            // collected list.
            for (index = 0; index < slots.length; ++index) {
                if (slots[index] != null) {
                    stacks.add(slots[index]);
                }

                slots[index] = null;
            }

            for (index = 0; index < stacks.size(); ++index) {
                Item item;
                if ((item = (Item) stacks.get(index)).getStats().stackable) {
                    // Walks backward from the end so removing a merged entry never shifts an index
                    // still to be visited. Two items merge only when itemId, upgrade and bound all
                    // match. Non-stackable items are never merged.
                    for (int other = stacks.size() - 1; other > index; --other) {
                        Item candidate;
                        if ((candidate = (Item) stacks.get(other)).itemId == item.itemId && candidate.upgrade == item.upgrade && candidate.bound == item.bound) {
                            item.setCount(item.getCount() + candidate.getCount());
                            stacks.remove(other);
                        }
                    }
                }
            }

            // Renumbers from zero in list order. Example: slots [A×3, null, B, A×2] end as [A×5,
            // B, null, null], with A at slot 0 and B at slot 1.
            short position = 0;
            while (position < stacks.size()) {
                slots[position] = (Item) stacks.get(position);
                slots[position].slot = position++;
            }

        } catch (Exception e) {
        }
    }

    public final void clearHistory(Packet packet) {
        try {
            Unit.current().selectEntity(packet.reader.input.readInt(), false, false);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, true);
            short slot;
            // A negative slot means no inventory slot is emptied.
            if ((slot = packet.reader.input.readShort()) >= 0) {
                Unit.current().itemSlots[slot] = null;
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof MailCompose) {
                MailCompose compose = (MailCompose) screen;

                // Moves the entered receiver to the front of the recent receivers list.
                try {
                    String receiver;
                    if ((receiver = compose.subjectField.getText().trim()).length() > 0) {
                        // Removing before inserting keeps each receiver once. The trim below
                        // leaves at most 11 entries, indices 0 to 10; for example, 12 entries lose
                        // the one at index 11.
                        compose.receivers.remove(receiver);
                        compose.receivers.insertElementAt(receiver, 0);
                        for (int index = compose.receivers.size() - 1; index > 10; --index) {
                            compose.receivers.removeElementAt(index);
                        }
                    }
                } catch (Exception e) {
                    Util.logError(e);
                }

                // Because the receiver update has its own try block, the form below is reset even
                // if that update failed. saveReceivers runs before the fields are cleared.
                compose.addButton.setEnabled(compose.receivers.size() == 0);
                compose.saveReceivers();
                compose.subjectField.setText("");
                compose.toField.setText("");
                compose.bodyField.setText("");
                compose.amountField.setText("");
                compose.attachment = null;
            }

            Game.current().messageLog.addLine(Strings.chatCleared, -2560);
        } catch (Exception e) {
        }
    }

    public final void resetSlots(Packet packet) {
        try {
            Screen screen;
            if ((screen = this.topScreen) instanceof ExchangeScreen) {
                ((ExchangeScreen) screen).clearSlots();
            }

            // Layout: int, short count, then that many items, each stored at the slot it carries.
            Unit.current().selectEntity(packet.reader.input.readInt(), false, true);
            short count = packet.reader.input.readShort();

            int index;
            // All slots are emptied first, so slots absent from the packet stay empty.
            for (index = 0; index < Unit.current().itemSlots.length; ++index) {
                Unit.current().itemSlots[index] = null;
            }

            for (index = 0; index < count; ++index) {
                Item item;
                (item = new Item()).readFrom(packet);
                Unit.current().itemSlots[item.slot] = item;
            }

            Game.current().messageLog.addLine(Strings.chatLoaded, -2560);
        } catch (Exception e) {
        }
    }

    public final void setTimedRequest(Packet packet) {
        try {
            Screen screen;
            // The delay and items are read only while an ExchangeScreen is on top; otherwise the
            // rest of the packet is left unread.
            if ((screen = this.topScreen) instanceof ExchangeScreen) {
                ExchangeScreen exchange;
                (exchange = (ExchangeScreen) screen).mode = 1;
                exchange.delay = packet.reader.input.readInt();
                byte count = packet.reader.input.readByte();

                // Fills from index 0; slots past count keep their earlier contents.
                for (int index = 0; index < count; ++index) {
                    exchange.slots[index] = new Item();
                    exchange.slots[index].readFrom(packet);
                }

                // mode was just set to 1, so the deadline, 5999 after Util.now(), is set only when
                // slotCount is 1.
                if (exchange.slotCount == exchange.mode) {
                    exchange.deadline = Util.now() + 5999L;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void addContact(Packet packet) {
        try {
            FriendEntry entry;
            (entry = new FriendEntry()).name = packet.reader.readString();
            entry.online = packet.reader.input.readBoolean();
            current().queue2.add(entry);
            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void removeContact(Packet packet) {
        try {
            String name = packet.reader.readString();

            for (int index = 0; index < current().queue2.size(); ++index) {
                FriendEntry entry;
                // Names match case-sensitively, and only the first match is removed.
                if ((entry = (FriendEntry) current().queue2.elementAt(index)).name.equals(name)) {
                    current().queue2.remove(entry);
                    break;
                }
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void updateContactFlag(Packet packet) {
        try {
            String name = packet.reader.readString();

            for (int index = 0; index < current().queue2.size(); ++index) {
                FriendEntry entry;
                // The flag is read only when a name matches; for an unknown name the boolean stays
                // unread.
                if ((entry = (FriendEntry) current().queue2.elementAt(index)).name.equals(name)) {
                    entry.online = packet.reader.input.readBoolean();
                    break;
                }
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void addFriendRecord(Packet packet) {
        try {
            GameState record;
            (record = new GameState()).label = packet.reader.readString();
            record.mode = packet.reader.input.readByte();
            record.collected = packet.reader.input.readBoolean();
            current().buddies.add(record);
            // Runs after the add, so the new record is already in buddies.
            this.refreshAlertFlag();
            Screen screen;
            if ((screen = this.topScreen) instanceof SocialScreen) {
                SocialScreen social;
                (social = (SocialScreen) screen).clearInput();
                social.callback.onConfirm();
                return;
            }

            if (screen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshFriends();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

}
