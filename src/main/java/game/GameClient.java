package game;

import java.util.Vector;
import com.game.text.Strings;

/**
 * Reads incoming packets for buddies, inventory, vitals, stats and unit orders, and applies the
 * player's targeting. Each packet reader catches and logs its own exceptions, so a bad packet is
 * not thrown to the caller.
 */
public final class GameWorld extends Base {

    public Vector messages = new Vector();

    private Vector pending = new Vector();

    public boolean autoAttackEnabled;
    public Sprite2[] layers;
    public Screen3 map;
    public Vector buffs = new Vector();

    public Vector effects = new Vector();
    public Vector items;
    public Vector buddies;
    public long startTime2;
    public long lastTick;
    public int level;
    public int level2;
    public short levelId;
    public short mapWidth, mapHeight;
    public short level3;
    public short speed = 4;

    public Vector actors2 = new Vector();

    public Vector effects2 = new Vector();

    public Vector actions = new Vector();

    public Vector sprites;
    public Vector active;
    public Vector objects;

    public WidgetGroup centerPanel;

    public int selectedSlot;
    public Button headSprite;
    public Harvestable harvestTarget;
    public TaskPanel chatWindow;
    public static boolean debugMode;
    public boolean dirty;
    public boolean attacking;
    public boolean alertFlag;
    public boolean locked;
    public int counter;
    public int deathCount;
    public Entity target;
    public SaveRecord[] cards;
    public SaveRecord[] rightSlots;
    public Inventory inventory = new Inventory();
    public Vector chatLog = new Vector();
    private ItemOrder hoverTarget;
    public Input currentScene;
    public Panel2 bankTab;

    public Panel2 buildPanel;
    public Panel2 battle2;
    public Panel2 chatPanel;
    public LevelProgress dialog;
    public boolean mounted;
    public boolean toggled = false;
    private int reloadTimer;
    private static boolean cacheReady;

    private int idleFrames = 0;

    public boolean busy;
    private boolean busy2;

    private byte mode;

    private Binding[] bindings;
    private Binding[] debris;

    private long lastPress = 0;
    public byte flags;
    private Button primaryItem;
    private Button musicToggle;

    public final void onBuddyUpdate(Packet packet) {
        try {
            String s;
            s = packet.reader.readString();
            for (int i = 0; i < getInstance().buddies.size(); i++) {
                GameState g;
                g = (GameState) getInstance().buddies.get(i);
                // Only the first buddy with this label is updated. If none matches, the mode and
                // enabled values stay unread.
                if (g.label.equals(s)) {
                    g.mode = packet.reader.input.readByte();
                    g.enabled = packet.reader.input.readBoolean();
                    break;
                }
            }
            if (topScreen instanceof TextInputDialog) {
                TextInputDialog dialog;
                dialog = (TextInputDialog) topScreen;
                dialog.refreshList();
                dialog.callback.refresh();
            } else if (topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) topScreen).refreshFriends();
            }
            refreshAlertFlag();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * locked ends true exactly when some buddy has mode 2; an empty list leaves it false. Every
     * buddy handler re-runs this after changing the list.
     */
    public final void refreshAlertFlag() {
        locked = false;
        for (int i = 0; i < buddies.size(); i++) {
            if (((GameState) buddies.get(i)).mode == 2) {
                locked = true;
                return;
            }
        }
    }

    public final void onBuddyAdd(Packet packet) {
        try {
            GameState state;
            state = new GameState();
            state.label = packet.reader.readString();
            state.mode = packet.reader.input.readByte();
            // There is no duplicate check, so a label already present gets a second entry.
            getInstance().buddies.add(state);
            refreshAlertFlag();
            Game.getInstance().chatBox.addMessage(state.label + Strings.friendAddedSuffix, -2560);
            if (getInstance().topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) getInstance().topScreen).refreshFriends();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onBuddyRemove(Packet packet) {
        try {
            String s;

            s = packet.reader.readString();
            for (int i = 0; i < getInstance().buddies.size(); i++) {
                GameState g;
                g = (GameState) getInstance().buddies.get(i);
                if (g.label.equals(s)) {
                    // Only the first entry with this label is removed, so a duplicate stays in the
                    // list.
                    getInstance().buddies.remove(g);
                    break;
                }
            }
            if (getInstance().topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) getInstance().topScreen).refreshFriends();
            }
            refreshAlertFlag();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onStatsUpdate(Packet packet) {
        try {
            short max;
            // The inventory header fields come before the item count and the items, in this order.
            inventory.columns = packet.reader.input.readByte();
            inventory.tab = packet.reader.input.readByte();
            inventory.rows = packet.reader.input.readByte();
            inventory.expanded = packet.reader.input.readBoolean();

            max = packet.reader.input.readShort();

            for (int i = 0; i < max; i++) {
                Item item;

                item = new Item();
                item.read(packet);
                // An id of 0 empties the slot instead of storing the item. item.slot comes from
                // the packet and indexes itemSlots directly.
                if (item.id == 0L) {
                    Unit.getPlayer().itemSlots[item.slot] = null;
                } else {
                    Unit.getPlayer().itemSlots[item.slot] = item;
                }
            }

            if (getInstance().topScreen instanceof InventoryPanel) {
                ((InventoryPanel) getInstance().topScreen).selectTab(inventory.tab);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    private void applyTarget(ItemOrder order, boolean flag) {
        currentScene = null;
        // A busy player only has its action cancelled. currentScene is already cleared, but dirty
        // and hoverTarget keep their old values.
        if (Unit.getPlayer().isBusy()) {
            Unit.getPlayer();
            Unit.cancelAction();
            return;
        }
        dirty = false;
        // A null order with no target does nothing more.
        if (order == null) {
            if (target != null) {
                dirty = true;
                this.hoverTarget = order;
                handleTargetAction();
                return;
            }
        } else {
            // Instant orders run at once with no target, drop any queued order and skip the checks
            // below.
            if (order.isInstant()) {
                Unit.getPlayer().queuedOrder = null;
                Unit.getPlayer().stop();
                Unit.getPlayer().perform(order, null);
                return;
            }
            if (order.getDef().type == 6) {
                showStatusMessage(Strings.actionUnavailable, -1);
                return;
            }
            if (target != null) {
                dirty = true;
                this.hoverTarget = order;
                // Order 11 also stops the player before the target is handled.
                if (order.id == 11) {
                    Unit.getPlayer().queuedOrder = null;
                    Unit.getPlayer().stop();
                }
                handleTargetAction();
                return;
            }
            // With no current target, a search for one starts instead.
            findNextTarget(false);
        }
    }

    public static void readVitals(Packet packet, Unit unit) {
        try {
            // When a unit is passed in, the packet carries no id and the first int is already
            // maxHp. The same rule holds for readDamage, readMaxVitals and readMana. An unknown id
            // returns without reading the rest.
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit == null) {
                return;
            }
            unit.maxHp = packet.reader.input.readInt();
            unit.hp = packet.reader.input.readInt();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readDamage(Packet packet, Unit unit) {
        try {

            // The last FloatingText argument is 3 when the caller supplied the unit and 0 when the
            // unit was looked up by id from the packet.
            int i = 3;
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
                i = 0;
            }
            if (unit == null) {

                return;
            }
            int j;
            // Floating text appears only on a drop and shows the difference: hp 120 with a new
            // value of 95 shows "25". An equal or higher value updates hp silently.
            if ((j = packet.reader.input.readInt()) < unit.hp) {
                FloatingText.add(new StringBuilder().append(unit.hp - j).toString(), unit, unit.bodyHeight + 28, i);
            }
            unit.hp = j;
            // Respawn coordinates and a string follow in the packet only when the new hp is 0 or
            // less. These reads must stay inside this branch to match that layout.
            if (unit.hp <= 0) {
                unit.respawnX = packet.reader.input.readShort();
                unit.respawnY = packet.reader.input.readShort();

                unit.onDeath(packet.reader.readString());
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readMaxVitals(Packet packet, Unit unit) {
        try {
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit == null) {

                return;
            }
            unit.maxMp = packet.reader.input.readInt();
            unit.mp = packet.reader.input.readInt();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readMana(Packet packet, Unit unit) {
        try {
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit != null) {
                unit.mp = packet.reader.input.readInt();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readCharacterStats(Packet packet) {
        try {
            StatsScreen ctu;
            // If the stats screen is not on top, the packet is dropped unread.
            if (!(getInstance().topScreen instanceof StatsScreen)) {
                return;
            }
            ctu = (StatsScreen) getInstance().topScreen;

            ctu.character.experience = packet.reader.input.readInt();
            ctu.character.nextExperience = packet.reader.input.readInt();
            ctu.character.freePoints = packet.reader.input.readByte();
            ctu.skillPoints = packet.reader.input.readShort();
            // Both fields receive the same value.
            ctu.statPoints = ctu.statPointsStart = packet.reader.input.readShort();
            ctu.autoButton.checked = packet.reader.input.readBoolean();
            ctu.classSelector.select(packet.reader.input.readByte());
            ctu.strength = packet.reader.input.readShort();
            ctu.dexterity = packet.reader.input.readShort();
            ctu.intelligence = packet.reader.input.readShort();
            ctu.vitality = packet.reader.input.readShort();
            ctu.baseStats[0] = packet.reader.input.readInt();
            ctu.baseStats[1] = packet.reader.input.readInt();
            ctu.baseStats[2] = packet.reader.input.readShort();
            ctu.baseStats[3] = packet.reader.input.readShort();
            ctu.baseStats[4] = packet.reader.input.readShort();
            ctu.baseStats[5] = packet.reader.input.readShort();
            ctu.baseStats[6] = packet.reader.input.readShort();
            ctu.baseStats[7] = packet.reader.input.readShort();
            ctu.baseStats[8] = packet.reader.input.readShort();
            ctu.baseStats[9] = packet.reader.input.readShort();
            ctu.baseStats[10] = packet.reader.input.readShort();
            ctu.baseStats[11] = packet.reader.input.readShort();
            ctu.baseStats[12] = packet.reader.input.readShort();
            ctu.baseStats[13] = packet.reader.input.readShort();
            ctu.baseStats[14] = packet.reader.input.readShort();
            ctu.baseStats[15] = packet.reader.input.readShort();
            ctu.baseStats[16] = packet.reader.input.readShort();
            ctu.bonusStats[0] = packet.reader.input.readShort();
            ctu.bonusStats[1] = packet.reader.input.readShort();
            ctu.bonusStats[2] = packet.reader.input.readShort();
            ctu.bonusStats[3] = packet.reader.input.readShort();
            ctu.bonusStats[4] = packet.reader.input.readShort();
            ctu.bonusStats[5] = packet.reader.input.readShort();
            ctu.bonusStats[6] = packet.reader.input.readShort();
            // Integer division truncates: 250 becomes 2, and anything under 100 gives 0. This must
            // stay after the read of bonusStats[6].
            ctu.character.scaledBonus = (short) (ctu.bonusStats[6] / 100);
            ctu.bonusStats[7] = packet.reader.input.readShort();
            ctu.bonusStats[8] = packet.reader.input.readShort();
            ctu.bonusStats[9] = packet.reader.input.readShort();
            ctu.bonusStats[10] = packet.reader.input.readShort();
            ctu.bonusStats[11] = packet.reader.input.readShort();
            ctu.bonusStats[12] = packet.reader.input.readShort();
            ctu.bonusStats[13] = packet.reader.input.readShort();
            ctu.bonusStats[14] = packet.reader.input.readShort();
            ctu.bonusStats[15] = packet.reader.input.readShort();
            ctu.bonusStats[16] = packet.reader.input.readShort();
            ctu.bonusStats[17] = packet.reader.input.readShort();

            ctu.statFields[0].setText(new StringBuilder().append(ctu.strength).toString());
            ctu.statFields[1].setText(new StringBuilder().append(ctu.dexterity).toString());
            ctu.statFields[2].setText(new StringBuilder().append(ctu.intelligence).toString());
            ctu.statFields[3].setText(new StringBuilder().append(ctu.vitality).toString());
            ctu.statFields[0].value = ctu.strength;
            ctu.statFields[1].value = ctu.dexterity;
            ctu.statFields[2].value = ctu.intelligence;
            ctu.statFields[3].value = ctu.vitality;
            ctu.loaded = true;
            ctu.showPage(ctu.page);
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readDetailedInfo(Packet packet) {
        try {
            StatsScreen ctu;
            if (!(getInstance().topScreen instanceof StatsScreen)) {
                return;
            }
            ctu = (StatsScreen) getInstance().topScreen;

            long[] stats;
            stats = new long[29];
            // Reads must keep this exact wire order and these widths. This inner catch swallows a
            // short or malformed read, so the text below is still built from whatever arrived, and
            // unread stats entries stay 0.
            try {
                ctu.character.maxHp = packet.reader.input.readInt();
                ctu.character.hp = packet.reader.input.readInt();

                ctu.character.maxMp = packet.reader.input.readInt();
                ctu.character.mp = packet.reader.input.readInt();
                ctu.character.grade = packet.reader.input.readByte();

                stats[0] = (packet.reader.input.readShort());
                stats[1] = (packet.reader.input.readInt());
                stats[2] = (packet.reader.input.readShort());
                stats[3] = (packet.reader.input.readShort());

                stats[4] = (packet.reader.input.readLong());

                stats[5] = (packet.reader.input.readInt());
                stats[6] = (packet.reader.input.readInt());
                stats[7] = (packet.reader.input.readInt());
                stats[8] = (packet.reader.input.readShort());

                stats[9] = (packet.reader.input.readLong());

                stats[10] = (packet.reader.input.readInt());

                stats[11] = (packet.reader.input.readShort());
                stats[12] = (packet.reader.input.readShort());
                stats[13] = (packet.reader.input.readShort());
                stats[14] = (packet.reader.input.readShort());
                stats[15] = (packet.reader.input.readShort());
                stats[16] = (packet.reader.input.readShort());
                stats[17] = (packet.reader.input.readShort());
                stats[18] = (packet.reader.input.readShort());
                stats[19] = (packet.reader.input.readShort());
                stats[20] = (packet.reader.input.readShort());

                stats[21] = (packet.reader.input.readByte());
                stats[22] = (packet.reader.input.readByte());
                stats[23] = (packet.reader.input.readByte());
                stats[24] = (packet.reader.input.readByte());
                stats[25] = (packet.reader.input.readByte());
                stats[26] = (packet.reader.input.readByte());
                stats[27] = (packet.reader.input.readByte());
                stats[28] = (packet.reader.input.readByte());

                ctu.character.petLimit = packet.reader.input.readByte();
                ctu.character.gemLimit = packet.reader.input.readByte();
            }
            catch (Exception ex) { }

            String string1;
            string1 = "";

            string1 += Strings.infoLabels[3] + " " + ctu.character.name + "\n";

            string1 += Strings.levelLabel + ctu.character.getLevelText() + Strings.gradeLabel
                    + ctu.character.grade + "\n";

            string1 += Strings.professionLabel + ": "
                    + Game.getInstance().professions[ctu.character.professionId]
                    .name
                    + " (" + Game.getInstance().factions[ctu.character.factionId].name
                    + ")\n";

            String str3 = string1 + Strings.hpLabel + ctu.character.hp + "/"
                    + ctu.character.maxHp + "\n";

            string1 = str3 + Strings.mpLabel + ctu.character.mp + "/" + ctu.character.maxMp
                    + "\n";
            if (ctu.character.guild != null) {
                string1 += Strings.guildLabel
                        + ctu.character.guild.name + "\n";
                String rankName = Strings.guildRankMember;
                // Ranks 5, 4 and 3 have their own names; any other value shows as a member.
                if (ctu.character.guild.rank == 5) {
                    rankName = Strings.guildRankTop;
                } else if (ctu.character.guild.rank == 4) {
                    rankName = Strings.guildRankSecond;
                } else if (ctu.character.guild.rank == 3) {
                    rankName = Strings.guildRankThird;
                }
                string1 += Strings.guildRankLabel + rankName + "\n";
            } else {
                string1 += Strings.noGuildLabel
                        + "\n";
            }

            int[] j1;
            j1 = new int[]{0, 4, 8, 12, 14, 16};

            // highest upgrade tier reached by at least 10 valid equipment pieces
            int k1 = 0;
            // Scanning from the top tier down, this picks the highest tier whose threshold is met
            // by at least 10 non-null, valid equipment pieces. Example: 10 pieces at 12 or more
            // but only 6 at 14 gives tier 3, so j below is 12. Tier 0 has threshold 0, so if no
            // tier matches, k1 stays 0.
            for (int tier = 5; tier >= 0; tier--) {
                int l1;
                l1 = 0;
                for (int i2 = 0; i2 < ctu.character.equipment.length; i2++) {
                    if (ctu.character.equipment[i2] != null
                            && ctu.character.equipment[i2]
                            .isValid()
                            && ctu.character.equipment[i2]
                            .upgradeLevel >= j1[tier]) {
                        l1++;
                    }
                }
                if (l1 >= 10) {
                    k1 = tier;
                    break;
                }
            }

            int j;
            // Only tier 0 has a threshold under 4, so fewer than 10 qualifying pieces at level 4
            // shows no set bonus.
            if ((j = j1[k1]) < 4) {

                string1 += Strings.noSetBonus + "\n";
            } else {

                string1 += Strings.setBonusLabel + " " + j
                        + "\n";
                string1 += Strings.setBonusPrefix + " " + j + Strings.setBonusSuffix + "\n";
            }
            int i1;
            // The loop is bounded by the label table, not by stats. stats holds 29 entries, so
            // statNames must have at most 29 names, or the outer catch fires and infoText is not
            // replaced. Index 0 prints as a percentage, 21 to 27 print against their matching
            // character limit, and the rest print alone.
            for (i1 = 0; i1 < Strings.statNames.length; i1++) {
                if (i1 == 0) {
                    string1 += Strings.statNames[i1] + ": +"
                            + Util.formatNumber(stats[i1])
                            + "%\n";
                } else if (i1 == 21) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.bagLimit + "\n";
                } else if (i1 == 22) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.petLimit + "\n";
                } else if (i1 == 23) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.mountLimit + "\n";
                } else if (i1 == 24) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.wingLimit + "\n";
                } else if (i1 == 25) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.gemLimit + "\n";
                } else if (i1 == 26) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.runeLimit + "\n";
                } else if (i1 == 27) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.titleLimit + "\n";
                } else {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "\n";
                }
            }

            Game.getInstance();
            Game.getInstance();
            Game.getInstance();
            ctu.infoText = StatsScreen.wrapText(string1, ctu, 296, 55, 205);
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readBuffTimers(Packet packet) {
        try {

            // mp is applied before the search, so it updates even when no order matches.
            Unit.getPlayer().mp = packet.reader.input.readInt();
            short id;
            id = packet.reader.input.readShort();
            long dur;
            dur = packet.reader.input.readLong();
            // Only the first order with a matching id is updated. A duration of 0 or less marks it
            // ready now; otherwise a duration of 5000 puts readyTime 5000 after the current time.
            for (int i = 0; i < chatLog.size(); i++) {
                ItemOrder aVar;
                aVar = (ItemOrder) chatLog
                        .elementAt(i);
                if ((aVar != null) && (aVar.id == id)) {
                    if (dur <= 0L) {
                        aVar.readyTime = Util.currentTime();
                        return;
                    }
                    aVar.readyTime = (Util.currentTime() + dur);
                    return;
                }
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readWarp(Packet packet) {
        try {
            Unit fp;
            if ((fp = getEntityOrSelf(packet.reader.input.readInt())) == null) {

                return;
            }
            fp.mp = packet.reader.input.readInt();
            short aid;
            aid = packet.reader.input.readShort();

            ItemOrder aVar;

            aVar = Game.getInstance().orderTemplates[aid]
                    .create();
            // Order 11 resets the unit state for any unit, including the local player.
            if (aVar.id == 11) {
                fp.resetState();
            }

            Monster mob;
            // The mob id is read even for the local player, which keeps the read order intact. The
            // mob's target is set for every unit.
            mob = findMonsterById(packet.reader.input.readShort());
            if (mob != null) {
                mob.target = fp;
            }
            // The local player's own order is not replayed from the packet; only mp and the mob
            // target are applied to it.
            if (fp.id != Unit.getPlayer().id) {
                // For other units, a pending path is dropped and its last node becomes both the
                // last and current step, so the unit jumps to the path end before performing. With
                // an empty queue, the current step falls back to the previous last step.
                if (fp.pathQueue.size() > 0) {
                    fp.lastStep = (PathNode) fp.pathQueue
                            .lastElement();
                    fp.currentStep = fp.lastStep;
                    fp.pathQueue.clear();
                } else {
                    fp.currentStep = fp.lastStep;
                }
                fp.perform(aVar, mob);
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readMove(Packet packet) {
        try {
            Unit fp;

            if ((fp = getEntityOrSelf(packet.reader.input.readInt())) == null) {

                return;
            }

            fp.mp = packet.reader.input.readInt();

            ItemOrder order = Game.getInstance().orderTemplates[packet.reader.input.readShort()].create();
            // A null result here means the id was unknown, and perform then runs with no target.
            Unit other = getEntityOrSelf(packet.reader.input.readInt());

            if (fp.id != Unit.getPlayer().id) {
                fp.perform(order, other);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readCooldown(Packet packet) {
        try {

            Monster mob;

            mob = findMonsterById(packet.reader.input.readShort());

            mob.cooldown = packet.reader.input.readInt();

        } catch (Exception ex) {
            Util.logError(ex);
        }
    }
}
