package game;

import com.game.text.Strings;
import java.util.Collections;
import java.util.Vector;

/**
 * Turns server packets into changes to units, entities, buffs and items, and chooses which heal or
 * buff item to use.
 */
public final class GameWorld extends Base
{
    public Vector entities = new Vector<>();
    public Actor[] actors;
    public GameMap map;
    public int mapId;
    public short levelId;
    public short zoneId;
    public short zoneType = 4;
    public Vector npcs = new Vector<>();
    public Vector drops;
    public Vector notices;
    public Hud hud;
    public Event cursor = new Event(208, 0, 0, -1);
    public RosterList itemList = new RosterList();
    public static String pendingText = "";
    public static String pendingTitle = "";
    public Minimap minimap;
    public int cameraX;
    public int cameraY;
    public int cameraMode;
    public ChatBox chatBox;
    public Button softKeyLeft;
    public Button softKeyRight;
    public Button softKeyCenter;
    public Button actionKey;
    public Button menuKey;
    public TextInput inputField;
    public boolean paused;
    public boolean autoAttack = false;
    private static int tickCount;
    /**
     * healCD and guardCD gate tryUseHealItem and tryUseBuffItem. Both are raised on use and
     * cleared by onStatusApply.
     */
    private int healCD;
    private int guardCD;
    public int cooldown;
    public int skillTimer;
    public byte uiMode;

    public final void onUnitTurn(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            int newHp = p.reader.input.readInt();
            boolean crit = false;
            try {
                // The crit flag is optional, and a failed read leaves it false.
                crit = p.reader.input.readBoolean();
            } catch (Exception ex) {
                Util.logError(ex);
            }
            if (m != null) {
                // The difference must be taken before m.hp is overwritten below; an unchanged hp
                // gives empty style-2 text, skipped for category 8.
                if (newHp == m.hp) {
                    if (m.getData().category != 8) FloatingText.add("", m, m.labelY + 10, 2);
                } else if (crit) FloatingText.add(String.valueOf(m.hp - newHp), m, m.labelY + 10, 1);
                else FloatingText.add(Util.formatSigned(m.hp - newHp), m, m.labelY + 10, 0);

                m.hp = newHp;

                if (m.hp == 0) {
                    Monster sb = m;
                    Unit tar = m.target;
                    sb.effectTimer = 0;
                    sb.moveDelay = 0;
                    sb.moveCounter = 0;
                    sb.phase = 5;
                    sb.startX = sb.posX;
                    byte nstat;
                    // The new state comes from the target's state: 1 gives 0 and a step up in Y, 0
                    // gives 1 and a step down, 2 gives 3 and a step right in X, 3 gives 2 and a
                    // step left. Any other state is kept, and no target gives 3.
                    if (tar == null) nstat = 3;
                    else {
                        switch (tar.state) {
                            case 1:
                                sb.faceRight = sb.posX < tar.posX;
                                nstat = 0;
                                sb.targetY = (short) (sb.posY - sb.stepSize);
                                sb.targetX = sb.posX;
                                sb.moveDelay = -4;
                                break;
                            case 0:
                                sb.faceRight = sb.posX < tar.posX;
                                nstat = 1;
                                sb.targetY = (short) (sb.posY + sb.stepSize);
                                sb.targetX = sb.posX;
                                sb.moveDelay = -4;
                                break;
                            case 2:
                                nstat = 3;
                                sb.targetX = (short) (sb.posX + sb.stepSize);
                                sb.targetY = sb.posY;
                                break;
                            case 3:
                                nstat = 2;
                                sb.targetX = (short) (sb.posX - sb.stepSize);
                                sb.targetY = sb.posY;
                                break;
                            default:
                                nstat = sb.state;
                        }
                    }

                    sb.state = nstat;

                    if (Util.isInView(sb.getLeft(), sb.getTop(), sb.getRight(), sb.posY, Game.current().viewX, Game.current().viewY,
                            Game.current().viewW, Game.current().viewH)) {
                        SoundManager x = SoundManager.getInstance();
                        if(!x.muted) {
                            try {
                                // Sound failures are caught here so the effect below still spawns.
                                if(x.sounds[27]!=null)x.sounds[27].play();
                            } catch (Exception ex) {
                                Util.logError(ex);
                            }
                        }
                    }

                    // The effect and its 30-tick timer are added only for an active unit.
                    if (sb.isActive()) {
                        current().bullets.add(new AnimatedEffect(190, sb.posX, sb.posY, 1));
                        sb.effectTimer = 30;
                    }
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onProjectileSpawn(Packet p) {
        try {
            // An unknown id makes m null. The throw is then logged and the item is dropped after
            // its bytes have been read.
            Monster m = findMonsterById(p.reader.input.readShort());
            Item2 item = new Item2();
            // The read order is fixed: points, power, x, y, then the item definition. The position
            // also seeds the target.
            item.points = p.reader.input.readInt();
            item.power = p.reader.input.readShort();
            item.targetX = item.posX = p.reader.input.readShort();
            item.targetY = item.posY = p.reader.input.readShort();
            item.definition = new ItemInstance();
            item.definition.readFrom(p);
            m.effects.addElement(item);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitUpdate(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            // Buffs are cleared and the spawn is reset before the stats are read. Errors,
            // including an unknown id, are silently dropped.
            m.buffs.clear();
            m.setSpawn(m.spawnX, m.spawnY);
            m.spawned = true;
            m.groupId = p.reader.input.readShort();
            m.kind = p.reader.input.readByte();
            m.hp = p.reader.input.readInt();
            m.maxHp = p.reader.input.readInt();
            m.maxMp = p.reader.input.readInt();
            m.rank = p.reader.input.readByte();
            m.phase = p.reader.input.readByte();
            // Phase 0 starts animation 14 and a particle at the unit's centre.
            if(m.phase==0){
                m.animState = 14;
                current().particles.addElement(new Event(143, m.posX, m.centerY()));
            }
        } catch (Exception ignored) {
        }
    }

    public final void onUnitStats2(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            // These fields are read in the same order as the tail of onUnitUpdate.
            m.hp = p.reader.input.readInt();
            m.maxHp = p.reader.input.readInt();
            m.maxMp = p.reader.input.readInt();
            m.rank = p.reader.input.readByte();
            m.phase = p.reader.input.readByte();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitAssign(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            Unit tar = getEntityOrSelf(p.reader.input.readInt());
            // An unknown entity leaves the current target unchanged.
            if (tar != null) m.setTarget(tar);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onTriggerUnit(Packet p) {
        try {
            // 触发增益
            Unit gw = getEntityOrSelf(p.reader.input.readInt());
            if (gw != null) {
                Monster m = findMonsterById(p.reader.input.readShort());

                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.get(i);
                    if (buff.effect != null) buff.effect.apply(m);
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onTriggerTransfer(Packet p) {
        try {
            // 触发增益 转移
            Unit gw = getEntityOrSelf(p.reader.input.readInt()), m = getEntityOrSelf(p.reader.input.readInt());
            if (gw != null && m != null) {
                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.get(i);
                    if (buff.effect != null) buff.effect.apply(m);
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitLink(Packet p) {
        try {
            // 关联目标
            Monster m = findMonsterById(p.reader.input.readShort());
            Monster target = findMonsterById(p.reader.input.readShort());
            m.setTarget(target);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onBuildingHealth(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());
            if (gw == null) return;

            int maxPower = p.reader.input.readInt();
            int curHp = p.reader.input.readInt();
            boolean crit = p.reader.input.readBoolean();

            // Damage text appears only when hp did not rise. Equal hp shows empty style-5 text.
            if (curHp <= gw.hp) {
                if (curHp == gw.hp) FloatingText.add("", gw, gw.labelY + 10, 5);
                else if (crit) FloatingText.add(String.valueOf(gw.hp - curHp), gw, gw.labelY + 10, 4);
                else FloatingText.add(String.valueOf(gw.hp - curHp), gw, gw.labelY + 10, 3);
            }

            // Mana loss is shown only when it drops by at least 1000
            if (maxPower <= gw.mp - 1000) {
                // The clamp applies only when the loss is shown. For example, mp going from 5000
                // to 3500 shows "-1500", while a small drop to a negative value is stored
                // unclamped.
                if (maxPower < 0) maxPower = 0;
                FloatingText.add(String.valueOf(maxPower - gw.mp), gw, gw.labelY + 10, 13);
            }

            gw.hp = curHp;
            gw.mp = maxPower;
            // While hp stays positive the packet ends here. Only on death does it carry a last
            // position and a name, and a negative hp is stored as 0.
            if (gw.hp > 0) {
                gw.refresh();
                return;
            }

            gw.hp = 0;
            gw.lastX = p.reader.input.readShort();
            gw.lastY = p.reader.input.readShort();
            gw.setName(p.reader.readString());
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void sendUseItem(ItemInstance ii) {
        try {
            // 请求使用物品
            Packet packet;
            (packet = new Packet((byte) 116)).writeInt(ii.id);
            packet.send();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    private ItemInstance findBestHealItem(boolean emergency) {
        ItemInstance ii = null;
        try {
            Vector list = new Vector();
            for (int i = 0; i < Unit.get().itemSlots.length; i++) {
                if (Unit.get().itemSlots[i] != null)
                    if (levelId == 45) {
                        if (Unit.get().itemSlots[i].typeId == 659) list.add(Unit.get().itemSlots[i]);
                    } else if (Unit.get().itemSlots[i].getData().step == 22) list.add(Unit.get().itemSlots[i]);
            }

            Collections.sort(list, ItemInstance.comparator);
            int maxLv;
            if (!emergency) {
                // Highest item level allowed by the configured tier
                maxLv = 60;
                // A tier outside 0 to 6 leaves the cap at 60.
                if (Session.current().healTier() >= 0) {
                    switch (Session.current().healTier()) {
                        case 0:
                            maxLv = 60;
                            break;
                        case 1:
                            maxLv = 55;
                            break;
                        case 2:
                            maxLv = 50;
                            break;
                        case 3:
                            maxLv = 40;
                            break;
                        case 4:
                            maxLv = 30;
                            break;
                        case 5:
                            maxLv = 20;
                            break;
                        case 6:
                            maxLv = 10;
                            break;
                    }
                }
                // The loop runs from last to first, so the match that sticks is the earliest one
                // in comparator order. For example, tier 3 allows only items whose required level
                // is at most both 40 and the player's level.
                for (int i = list.size() - 1; i >= 0; i--) {
                    ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= Unit.get().getLevel()) {
                        if (ii2.getData().requiredLevel <= maxLv) {
                            ii = ii2;
                        }
                    }
                }
            } else {
                // found stays true only when nothing in the list is usable at the current level,
                // and then the message is sent. An empty list sends nothing.
                boolean found = true;
                for (int i = list.size() - 1; i >= 0; i--) {
                    ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= Unit.get().getLevel()) {
                        ii = ii2;
                        found = false;
                    }
                }
                if (list.size() > 0 && found) sendRequest(Strings.noItemMessage, -1);
            }
        } catch (Exception ignored) {}
        return ii;
    }

    public static int countSupplyTier()
    {
        int total = 0;
        int bossCount = 0;
        for (int i = 0; i < Unit.get().itemSlots.length; i++) {
            if (Unit.get().itemSlots[i] != null) {
                if (Unit.get().itemSlots[i].typeId == 176) {
                    total += Unit.get().itemSlots[i].getStackCount();
                }
                if (Unit.get().itemSlots[i].typeId == 160 && !Unit.get().itemSlots[i].equipped) {
                    bossCount += Unit.get().itemSlots[i].getStackCount();
                }
            }
        }
        // The result ranges from 0 to 3. For example, two or more type-176 stacks plus any
        // unequipped type-160 at stage 5 or above gives 1 + 2 = 3.
        int level = 0;
        if (total >= 2) level++;
        if (Unit.get().stage >= 5) if (bossCount > 0) level += 2;
        return level;
    }

    public static int getBestHealId() {
        short best = -1;
        try {
            Vector list = new Vector();
            for (int i = 0; i < Unit.get().itemSlots.length; i++) {
                if (Unit.get().itemSlots[i] == null) continue;
                if (Unit.get().itemSlots[i].getData().step == 22) list.add(Unit.get().itemSlots[i]);
            }
            Collections.sort(list, ItemInstance.comparator);
            // The first sorted item is the fallback when none meets the player's level. With no
            // heal items the result stays -1. The tier cap and the level-45 rule do not apply
            // here.
            if (list.size() > 0) best = ((ItemInstance) list.firstElement()).getData().itemId;

            for (int i = list.size() - 1; i >= 0; i--) {
                ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                if (ii2.getData().requiredLevel <= Unit.get().getLevel()) best = ii2.getData().itemId;
            }
        } catch (Exception ignored) {}
        return best;
    }

    private ItemInstance findBestBuffItem(boolean useAll) {
        ItemInstance ii = null;
        try {
            Vector list = new Vector();
            for (int i = 0; i < Unit.get().itemSlots.length; i++) {
                if (Unit.get().itemSlots[i] == null) continue;
                if (Unit.get().itemSlots[i].getData().step == 23) list.add(Unit.get().itemSlots[i]);
            }

            Collections.sort(list, ItemInstance.comparator);
            int maxLv;
            if (!useAll) {
                // Highest item level allowed by the configured tier
                maxLv = 60;
                if (Session.current().buffTier() >= 0) {
                    switch (Session.current().buffTier()) {
                        case 0:
                            maxLv = 60;
                            break;
                        case 1:
                            maxLv = 55;
                            break;
                        case 2:
                            maxLv = 50;
                            break;
                        case 3:
                            maxLv = 40;
                            break;
                        case 4:
                            maxLv = 30;
                            break;
                        case 5:
                            maxLv = 20;
                            break;
                        case 6:
                            maxLv = 10;
                            break;
                    }
                }
                for (int i = list.size() - 1; i >= 0; i--) {
                    ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= Unit.get().getLevel()) {
                        if (ii2.getData().requiredLevel <= maxLv) {
                            ii = ii2;
                        }
                    }
                }
            } else {
                boolean found = true;
                for (int i = list.size() - 1; i >= 0; i--) {
                    ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= Unit.get().getLevel()) {
                        ii = ii2;
                        found = false;
                    }
                }
                if (list.size() > 0 && found) sendRequest(Strings.noItemMessage, -1);
            }
        } catch (Exception ignored) {}
        return ii;
    }

    public static int getBestBuffId() {
        short best = -1;
        try {
            Vector list = new Vector();
            for (int i = 0; i < Unit.get().itemSlots.length; i++) {
                if (Unit.get().itemSlots[i] == null) continue;
                if (Unit.get().itemSlots[i].getData().step == 23) list.add(Unit.get().itemSlots[i]);
            }

            Collections.sort(list, ItemInstance.comparator);
            if (list.size() > 0) best = ((ItemInstance) list.firstElement()).getData().itemId;

            for (int i = list.size() - 1; i >= 0; i--) {
                ItemInstance ii2 = (ItemInstance) list.elementAt(i);
                if (ii2.getData().requiredLevel <= Unit.get().getLevel()) best = ii2.getData().itemId;
            }
        } catch (Exception ignored) {}
        return best;
    }

    public final void tryUseHealItem(boolean emergency) {
        // Being busy cancels the attempt, and only an emergency attempt also stops auto mode.
        if (Unit.get().isBusy()) {
            if (emergency) {
                Unit.get();
                Unit.stopAuto();
            }
            return;
        }
        ItemInstance k;
        // Buff 6 normally blocks another heal unless Chance.roll(10) passes. After a use the
        // cooldown is either 0 or 50, decided by a second roll.
        if (healCD <= 0 && !Unit.get().isBusy() && (!Unit.get().hasBuff(6) || Chance.roll(10))
                && (k = findBestHealItem(emergency)) != null) {
            healCD = Chance.roll(10) ? 0 : 50;
            sendUseItem(k);

            // The potion sound plays only when hp is below maximum at send time.
            if (Unit.get().hp < Unit.get().maxHp) SoundManager.getInstance().playPotionSound();
        }
    }

    public final void tryUseBuffItem(boolean forceMax2) {
        if (Unit.get().isBusy()) {
            if (forceMax2) {
                Unit.get();
                Unit.stopAuto();
            }
            return;
        }
        // guardCD is set to 50 after each use and is cleared by onStatusApply. Nothing is used
        // while buff 7 is present.
        if (guardCD > 0) return;
        if (!Unit.get().isBusy()) {
            if (!Unit.get().hasBuff(7)) {
                ItemInstance k = findBestBuffItem(forceMax2);
                if (k != null) {
                    guardCD = 50;
                    sendUseItem(k);

                    if (Unit.get().mp < Unit.get().maxMp) SoundManager.getInstance().playPotionSound();
                }
            }
        }
    }

    public final void onStatusApply(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());

            if (gw != null) {
                short id = p.reader.input.readShort();
                ItemData ii = Game.current().itemDataTable[id];
                // At most one existing buff sharing the new buff's minLevel is removed first. This
                // keeps one buff per minLevel group as long as that already held.
                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.elementAt(i);
                    if (buff.getData().minLevel == ii.minLevel) {
                        gw.buffs.remove(i);
                        break;
                    }
                }

                // The field order is fixed: a short id, then int, long and int. The id indexes
                // itemDataTable, so an out-of-range id throws and is only logged.
                Buff buff = new Buff(id, p.reader.input.readInt(), p.reader.input.readLong(), p.reader.input.readInt(), gw);
                gw.addBuff(buff);

                // A new buff of group 6, 7 or 0 clears the matching cooldown, so the next heal,
                // guard or skill attempt is not held back.
                if (buff.getData().minLevel == 6) healCD = 0;
                if (buff.getData().minLevel == 7) guardCD = 0;
                if (buff.getData().minLevel == 0) cooldown = 0;
                // Buff 59 moves the entity up by 20 each time it is applied.
                if (buff.id == 59) gw.posY -= 20;
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onStatusRemove(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());

            if (gw == null) return;
            short id = p.reader.input.readShort();

            // Only the first buff with a matching id is removed.
            for (int j = 0; j < gw.buffs.size(); j++) {
                if (((Buff) gw.buffs.elementAt(j)).id == id) {
                    gw.buffs.remove(j);
                    break;
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);

        }
    }

    public final void onUnitStatusApply(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            short id = p.reader.input.readShort();
            ItemData ii = Game.current().itemDataTable[id];
            for (int i = 0; i < ai.buffs.size(); i++) {
                Buff buff = (Buff) ai.buffs.elementAt(i);
                if (buff.getData().minLevel == ii.minLevel) {
                    ai.buffs.remove(i);
                    break;
                }
            }

            Buff buff = new Buff(id, p.reader.input.readInt(), p.reader.input.readLong(), p.reader.input.readInt(), ai);
            // The buff is added directly, and no cooldowns are reset as they are for entities.
            ai.buffs.add(buff);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onSkillTargets(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            // The stat shorts are read only while an ItemDetailPanel is open. Their count is
            // statValues.length, and the rest of the packet is otherwise left unread.
            if (current().detailPanel != null && current().detailPanel instanceof ItemDetailPanel) {
                ItemDetailPanel id = (ItemDetailPanel) current().detailPanel;
                for (int i = 0; i < id.statValues.length; i++) {
                    id.statValues[i] = p.reader.input.readShort();
                }
                id.buildInfoLines(ai);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitHide(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            // Phase 4 is set with no further cleanup here.
            ai.phase = 4;
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void onClearItems(Packet p) {
        try {
            GameWorld c = GameWorld.current();
            Screen ani = c.topScreen;

            // An open main or pause menu is closed before slots are cleared.
            if (ani instanceof MainMenu) {
                MainMenu mm = (MainMenu) ani;
                mm.close();
            } else if (ani instanceof PauseMenu) {
                PauseMenu cpp = (PauseMenu) ani;
                cpp.close();
            }

            // The count is a signed byte, so any value above 127 arrives negative and clears
            // nothing. Each following short is a slot index.
            byte len = p.reader.input.readByte();

            for (int i = 0; i < len; i++)
                Unit.get().itemSlots[p.reader.input.readShort()] = null;
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final Vector buildMessageList(String[] lines) {
        Vector msgs = new Vector();
        int li = 0;
        for (int i = 0; i < lines.length; i++) {
            // "text" is a plain line, and "speaker@text" uses only the first two tokens. The
            // speaker token is a numeric id or "%", which picks one by class.
            String[] toks = lines[i].split("@");
            String line;

            if (toks.length == 1) {
                // replaceAll treats its replacement as Matcher replacement syntax, so a '$' or '\'
                // inside the name or texts is not copied literally.
                line = lines[i].replaceAll("#", Unit.get().playerName);
                line = line.replaceAll("\\$", Game.current().classes[Unit.get().classIndex].title);
                line = line.replaceAll("\\*", Strings.starTexts[Unit.get().language]);
                line = line.replaceAll("\\&", Strings.ampTexts[Unit.get().language]);
                line = line.replaceAll("\\^", Strings.caretTexts[Unit.get().language]);
                line = line.replaceAll("\\%", Strings.percentTexts[Unit.get().language]);
                // The "_" substitution uses li before this line's speaker tag can change it, so it
                // takes the value set by an earlier "%" line, or 0 if there was none.
                line = line.replaceAll("\\~", Strings.tildeTexts[Unit.get().language]);
                line = line.replaceAll("\\_", Strings.underscoreTexts[li]);

                msgs.addElement(new TextLine(Unit.get().textColor, line, (byte) 1));
            } else {
                line = toks[1].replaceAll("#", Unit.get().playerName);
                line = line.replaceAll("\\$", Game.current().classes[Unit.get().classIndex].title);
                line = line.replaceAll("\\*", Strings.starTexts[Unit.get().language]);
                line = line.replaceAll("\\&", Strings.ampTexts[Unit.get().language]);
                line = line.replaceAll("\\^", Strings.caretTexts[Unit.get().language]);
                line = line.replaceAll("\\%", Strings.percentTexts[Unit.get().language]);
                line = line.replaceAll("\\~", Strings.tildeTexts[Unit.get().language]);
                line = line.replaceAll("\\_", Strings.underscoreTexts[li]);

                int k = -1;
                // Class indexes 1 to 5 map to speakers 4, 7, 6, 8 and 5. Any other class leaves k
                // at -1 and li unchanged.
                if (toks[0].equals("%")) {
                    switch (Unit.get().classIndex) {
                        case 1:
                            k = 4;
                            li = 1;
                            break;
                        case 2:
                            k = 7;
                            li = 1;
                            break;
                        case 3:
                            k = 6;
                            li = 0;
                            break;
                        case 4:
                            k = 8;
                            li = 1;
                            break;
                        case 5:
                            k = 5;
                            li = 1;
                            break;
                    }
                } else k = Integer.parseInt(toks[0]);

                ChatEntry f = findSpawnById(k);

                msgs.addElement(new TextLine(f.get().names[0], line));
            }
        }
        return msgs;
    }

    public final void onChatMessage2(Packet p) {
        try {
            String s = p.reader.readString();
            // The separator passed is the two characters backslash and n, not a newline. Any
            // failure is swallowed and nothing is queued.
            String[] lines = Util.splitLines(s, "\\n");
            Vector msgs = buildMessageList(lines);

            queueTask(new Task(this, msgs, -10));
        } catch (Exception ignored) {}
    }
}
