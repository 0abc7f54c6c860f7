package game;

import java.util.Vector;

/**
 * Unit state for the client. Each handle method decodes one packet in a fixed field order, so
 * reads must not be reordered or skipped.
 */
public final class GameWorld extends Base {
    public boolean enabled;
    public Vector entries = new Vector<>();
    public Element[] elements;
    public Frame frame;
    public Vector pending = new Vector<>();
    public Vector queue;
    public long startTime;
    public long endTime;
    public int count;
    public int total;
    public short levelId;
    public short mapWidth;
    public short mapHeight;
    public short mapOffset;
    public short scale = 4;
    public Vector effects2 = new Vector<>();
    public Vector items2 = new Vector<>();
    public Vector actions = new Vector<>();
    public Vector extras;
    public Vector others;
    public Vector actors;
    public Vector active;
    public Viewport viewport;
    public Stage chatWindow;
    public boolean loaded;
    public Slot[] slots;
    public Registry registry = new Registry();
    public NameList inventory2 = new NameList();
    /**
     * Index into Game's stages; see getCurrentStage.
     */
    public int cursorX;
    /**
     * Step within that stage: negative before the first step, and at or past the step count once
     * the stage is done.
     */
    public int cursorY;
    public int gold2;
    public Panel2 firstPanel;
    public Panel2 secondPanel;
    public Panel2 buildPanel;
    public Panel2 battle2;
    public Panel2 chatPanel;
    public LevelProgress dialog;
    /**
     * Starts at 1000, and handleAckAction restores it to 1000 when flags are 224.
     */
    private int idleTicks = 1000;
    public int lastValue = Integer.MIN_VALUE;
    private boolean dirty;
    public static Config config;
    public byte mode;
    public byte style;
    public byte shade;
    public byte tier;
    public int timer;
    public int selected = -1;
    public boolean waiting;
    public Vector messages = new Vector<>();
    public boolean busy;
    public int counter = 0;
    public Target pendingTarget;
    public int slotIndex;
    public Vector effectLists;
    /**
     * Set to 120 by special effect 323.
     */
    private int shakeTimer;

    // Buff 46 always blocks; buff 66 blocks unless restricted types are allowed.
    public final boolean canAttack(Unit target) {
        boolean hasRestrictedType = hasRestrictedType();
        Unit me = Unit.getCurrent();
        for (int index = 0; index < me.buffs.size(); index++) {
            Buff buff = (Buff) me.buffs.elementAt(index);
            if (buff.type == 46) {
                return false;
            }
            if (!hasRestrictedType && buff.type == 66) {
                return false;
            }
        }
        for (int index = 0; index < target.buffs.size(); index++) {
            Buff buff = (Buff) target.buffs.elementAt(index);
            if (buff.type == 46) {
                return false;
            }
            if (!hasRestrictedType && buff.type == 66 && target.team == 0) {
                return false;
            }
        }
        // Statuses 4, 5 and 6 block an attack even where the later rules would allow it.
        if (target.status == 4 || target.status == 6 || target.status == 5) {
            return false;
        }
        // This is reached only after the buff and status checks. An invisible target, or one whose
        // id equals my mapId, is allowed without the team, guild or level rules.
        if (target.invisible || me.mapId == target.id) {
            return true;
        }
        // Team gate: it passes only when both sides are on team 2 or either side is on team 3, and
        // the target's nickname is not in inventory2. Everything else is refused here.
        if ((target.team != 2 || me.team != 2) && target.team != 3 && me.team != 3
                || (inventory2 != null && inventory2.containsEntry(target.nickname))) {
            return false;
        }
        if (getInstance().getEntry().kind == 6 || getInstance().getEntry().kind == 7
                || getInstance().getEntry().kind == 10) {
            return true;
        }
        if (target.guild == null || me.guild == null
                || !target.guild.name.equals(me.guild.name)) {
            // Across guilds, or with either guild missing, both sides need level 15 or more, a
            // non-zero zone and a level gap of at most 10. Levels 20 and 30 pass, 20 and 31 do
            // not. Same guild always ends false.
            if (Util.abs(me.getLevel() - target.getLevel()) <= 10 && me.zoneId != 0
                    && target.zoneId != 0 && me.getLevel() >= 15 && target.getLevel() >= 15) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void addPending(Target action) {
        this.actors.add(action);
    }

    public final void sendMessage(String text, BaseWindow se) {
        try {
            ChatState.lastMessage = text;
            se.layout.setMode(1);
            se.refresh();
            // With no top screen, nothing is pushed.
            if (topScreen != null
                    && !topScreen.equals(se)) {
                getInstance().pushScreen(se);
            }
            se.panel.handleEvent(new Event2(
                    -1001, 0, 0, 0, 0, null, null), se.panel.scrollOffset, 0);
            // The text is echoed as "/" + text + ": ", so "hi" shows as "/hi: ".
            se.panel.appendText(
                    new StringBuilder("/").append(text).append(": ").toString());
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleMoveItem(Packet payload) {
        Game.getGame();
        try {
            int sessionId = payload.reader.input.readInt();
            Unit target;
            // The two position shorts are read only when the session id resolves to a unit.
            if ((target = getEntityOrSelf(sessionId)) != null) {
                short posX = payload.reader.input.readShort();
                short posY = payload.reader.input.readShort();
                // The unit is stopped and its path dropped before it is placed at the new
                // position.
                target.stop();
                target.clearPath();
                if (target.isOnScreen()) {
                    target.clearSelection();
                    LastPosition.x = posX;
                    LastPosition.y = posY;
                }
                target.posX = posX;
                target.posY = posY;
                // resetState runs only after the new position is set.
                if (target.isOnScreen()) {
                    resetState();
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    // Points the markers 112 (next step) and 113 (stage done) at the matching spawn.
    public final void updateMode() {
        Unit me = Unit.getCurrent();
        try {
            // getCurrentStep can return null, and the resulting exception is swallowed so the
            // marker refresh below still runs. Phases 0-3 pair with 5-8 on the same spawn, phase 4
            // has its own, and any other phase leaves targetIndex unchanged.
            if (getInstance().getCurrentStep().type == 17) {
                if (me.phase == 0 || me.phase == 5) {
                    getInstance().getCurrentStep().targetIndex = 4;
                } else if (me.phase == 1 || me.phase == 6) {
                    getInstance().getCurrentStep().targetIndex = 7;
                } else if (me.phase == 2 || me.phase == 7) {
                    getInstance().getCurrentStep().targetIndex = 6;
                } else if (me.phase == 3 || me.phase == 8) {
                    getInstance().getCurrentStep().targetIndex = 8;
                } else if (me.phase == 4) {
                    getInstance().getCurrentStep().targetIndex = 5;
                }
            }
        } catch (Exception error) {
        }
        try {
            for (int i = 0; i < items2.size(); i++) {
                ChatEntry spawn = (ChatEntry) items2.elementAt(i);
                // This walks backwards so that removing a marker does not shift an unvisited
                // effect into the current index.
                for (int j = spawn.effects.size() - 1; j >= 0; j--) {
                    Animation2 e = (Animation2) spawn.effects.get(j);
                    if (e.type == 112 || e.type == 113) {
                        spawn.effects.remove(e);
                    }
                }
            }
            ChannelInfo stage = getCurrentStage();
            // With no current stage, the old markers are already cleared and none are added.
            if (stage == null) {
                return;
            }
            // A negative cursorY means no step yet, so 112 goes on the stage spawn. Inside the
            // step range, 112 goes on the step's target spawn. At or past the end, 113 marks the
            // stage spawn as done.
            if (cursorY < 0) {
                ChatEntry spawn = findSpawnById(stage.spawnId);
                if (spawn != null) {
                    spawn.effects
                            .addElement(new Animation2(112, 0, 0, -1));
                }
            } else if (cursorY < stage.steps.size()) {
                Action step = getCurrentStep();
                if (step != null && step.targetIndex > 0) {
                    ChatEntry spawn = findSpawnById(step.targetIndex);
                    if (spawn != null) {
                        spawn.effects
                                .addElement(new Animation2(112, 0, 0, -1));
                    }
                }
            } else {
                ChatEntry spawn = findSpawnById(stage.spawnId);
                if (spawn == null) {
                    return;
                }
                spawn.effects.addElement(new Animation2(113, 0, 0, -1));
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleEffectUpdate(Packet payload) {
        try {
            byte type = payload.reader.input.readByte();
            byte id = payload.reader.input.readByte();
            // Each case reads its own field layout after the shared type and id bytes, and the
            // reads must stay in this order. A negative id clears that slot and queues 105.
            switch (type) {
                case 0:
                    if (id < 0) {
                        firstPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        // For slots 0 to 2, 105 is queued only when the slot was empty. This
                        // happens before any field is read, so it can be queued even if the reads
                        // then fail.
                        if (firstPanel == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        Panel2 panel = new Panel2(type);
                        panel.index = id;
                        panel.x = payload.reader.input.readShort();
                        panel.y = payload.reader.input.readShort();
                        panel.width = payload.reader.input.readShort();
                        panel.height = payload.reader.input.readShort();
                        panel.kind = payload.reader.input.readShort();
                        panel.columns = payload.reader.input.readShort();
                        panel.layer = payload.reader.input.readShort();
                        panel.variant = payload.reader.input.readShort();
                        panel.title = payload.reader.readString();
                        panel.subtitle = payload.reader.readString();
                        panel.text = payload.reader.readString();
                        // The panel is assigned only after every field was read. A short packet
                        // throws, is swallowed, and leaves the previous panel in place.
                        firstPanel = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (firstPanel != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (firstPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;

                case 1:
                    if (id < 0) {
                        secondPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        if (secondPanel == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        Panel2 panel = new Panel2(type);
                        panel.index = id;
                        panel.x = payload.reader.input.readByte();
                        panel.height = payload.reader.input.readShort();
                        panel.kind = payload.reader.input.readShort();
                        panel.columns = payload.reader.input.readShort();
                        panel.layer = payload.reader.input.readShort();
                        panel.text = payload.reader.readString();
                        secondPanel = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (secondPanel != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (secondPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;

                case 2:
                    if (id < 0) {
                        dialog = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        if (dialog == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        LevelProgress progress = new LevelProgress(id);
                        progress.progress = payload.reader.input.readShort();
                        progress.unlocked = payload.reader.input.readBoolean();
                        dialog = progress;
                        // 85 is queued only when progress is complete and not yet unlocked.
                        if (progress.isComplete() && !progress.unlocked) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (dialog != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (dialog.isComplete()) {
                            getInstance();
                        }
                    }
                    break;
                case 3:
                    if (id < 0) {
                        buildPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        // Slot 3 sends only variant, x and width; kind is fixed at 86 here.
                        panel.kind = 86;
                        panel.variant = payload.reader.input.readByte();
                        panel.x = payload.reader.input.readByte();
                        panel.width = payload.reader.input.readShort();
                        buildPanel = panel;
                        // Slots 3 to 5 queue 85 for an active panel and 105 otherwise, whether or
                        // not the slot was empty.
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (buildPanel != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (buildPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                case 4:
                    if (id < 0) {
                        battle2 = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        panel.variant = payload.reader.input.readByte();
                        panel.x = payload.reader.input.readByte();
                        panel.width = payload.reader.input.readShort();
                        battle2 = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (battle2 != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (battle2.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                case 5:
                    if (id < 0) {
                        chatPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        // Slot 5 sends only x and height; variant is fixed at 1.
                        panel.variant = 1;
                        panel.x = payload.reader.input.readByte();
                        panel.height = payload.reader.input.readShort();
                        chatPanel = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (chatPanel != null) {
                        Stage.mode = type;
                        chatWindow.setFlag(true);
                        if (chatPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                default:
                    break;
            }
            // This runs for every type, including unknown ones that read nothing more.
            chatWindow.rebuildList();
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleTableUpdate(Packet payload) {
        try {
            // Table packets are dropped unread unless the roster screen is on top.
            if (!(topScreen instanceof RosterScreen)) {
                return;
            }
            RosterScreen screen = (RosterScreen) topScreen;
            Packet payload2 = payload;
            RosterScreen screen2 = screen;
            try {
                short count = payload2.reader.readUByte();
                screen2.rowCount = payload2.reader.readUByte();
                screen2.colCount = payload2.reader.readUByte();
                // count is an unsigned byte, so 0 to 255 tiers. A tier not named in the update
                // loop keeps a fresh LevelTier's score.
                LevelTier[] tiers = new LevelTier[count];
                for (int i = 0; i < tiers.length; i++) {
                    tiers[i] = new LevelTier();
                }
                short updateCount = payload2.reader.readUByte();
                for (int i = 0; i < updateCount; i++) {
                    try {
                        // Both the index byte and the score byte are read before the bounds check
                        // fires. An out-of-range index therefore drops only that pair, and the
                        // stream stays aligned for the next one.
                        tiers[payload2.reader.readUByte()].score = payload2.stream
                                .readUByte();
                    } catch (java.lang.Exception e2) {
                    }
                }
                // The screen's tiers are replaced only after every pair was read. An earlier
                // failure keeps the old table and skips refresh.
                screen2.tiers = tiers;
                screen2.refresh();
            } catch (java.lang.Exception e2) {
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleSlotUpdate(Packet payload) {
        try {
            chatWindow.setFlag(false);
            // This is kept before the cursors are overwritten so a step change can be detected
            // below.
            int previousSlot = cursorY;
            cursorX = payload.reader.input.readShort();
            // This is a signed byte, so a negative step arrives as "before the first step".
            cursorY = payload.reader.input.readByte();
            // This is unsigned, so it ranges from 0 to 65535.
            gold2 = payload.reader.input.readUnsignedShort();
            // This runs after both cursors change so the markers follow the new stage and step.
            updateMode();
            if (previousSlot != cursorY) {
                ChannelInfo stage = getCurrentStage();
                // 85 is queued when the new step is past the last one. Any other change, including
                // a missing stage, queues 105.
                if (stage != null && cursorY >= stage.steps.size()) {
                    Unit.getCurrent().events.addElement(new Animation2(85, 0, 0));
                } else {
                    Unit.getCurrent().events.addElement(new Animation2(105, 0, 0, 2));
                }
            }
            Action selectedStep = getInstance().getCurrentStep();
            if (topScreen instanceof ReloadableScreen) {
                ReloadableScreen viewer = (ReloadableScreen) topScreen;
                viewer.reset();
                viewer.reload();
            }
            chatWindow.rebuildList();
            com.base.Table stringTable = Game.getInstance().table;
            if (selectedStep != null) {
                getInstance();
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final ChannelInfo getCurrentStage() {
        try {
            // Only the upper bound is checked. A negative cursorX throws, is logged, and gives
            // null.
            if (cursorX >= Game.getGame().stages.length) {
                return null;
            }
            return Game.getGame().stages[getInstance().cursorX];
        } catch (Exception error) {
            Util.logError(error);
            return null;
        }
    }

    public final Action getCurrentStep() {
        try {
            ChannelInfo stage = getCurrentStage();
            if (stage == null) {
                return null;
            }
            // Below the stage's minimum level there is no current step.
            if (Unit.getCurrent().getLevel() < stage.minLevel) {
                return null;
            }
            // Example: with 3 steps, cursorY 3 gives null, which updateMode treats as stage done.
            if (getInstance().cursorY < 0 || getInstance().cursorY >= stage.steps.size()) {
                return null;
            }
            return (Action) stage.steps.elementAt(getInstance().cursorY);
        } catch (Exception error) {
            Util.logError(error);
            return null;
        }
    }

    /**
     * The despawn and spawn packets carry only the monster id; they differ only in the sign of the
     * opcode.
     */
    private static void sendDespawn(Monster monster) {
        try {
            Packet packet = new Packet((byte) -8);
            packet.write(monster.id);
            packet.send();
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    private static void sendSpawn(Monster monster) {
        try {
            Packet packet = new Packet((byte) 8);
            packet.write(monster.id);
            packet.send();
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public static void applyDefaultState(PendingAction action) {
        // The first item2 entry whose type matches sets target to levelId. With no match, target
        // is left as it was.
        for (int i = 0; i < getInstance().items2.size(); i++) {
            if (((ChatEntry) getInstance().items2.elementAt(i)).entryType == action.type) {
                action.target = getInstance().levelId;
                break;
            }
        }
    }

    public final void resolveTarget(PendingAction scene) {
        Unit.getCurrent().clearSelection();
        Action action = getInstance().getCurrentStep();
        int itemIndex;
        if (scene.target >= 0) {
            itemIndex = scene.target;
        } else {
            ChannelInfo stage = getCurrentStage();
            itemIndex = action != null ? action.slot : stage != null ? stage.fallbackIndex : -1;
        }
        // The item index comes from the scene target, else the current step's slot, else the
        // stage's fallback. Failing all of these it is -1, which skips this block. Only entries of
        // kind two or three are retargeted.
        if (itemIndex >= 0 && (getEntry().isKindTwo() || getEntry().isKindThree())) {
            // Consumables other than levelId become type 45. Equipment becomes type 101, unless a
            // spawn with the scene's type id exists, in which case it is aimed at levelId.
            if (Game.getGame().itemTypes[itemIndex].isConsumable()
                    && itemIndex != levelId) {
                scene.type = 45;
                applyDefaultState(scene);
            } else if (Game.getGame().itemTypes[itemIndex].isEquipment()
                    && itemIndex != levelId) {
                if (getInstance().findSpawnById(scene.type) != null) {
                    scene.target = getInstance().levelId;
                } else {
                    scene.type = 101;
                    applyDefaultState(scene);
                }
            }
        }
        if (action != null) {
            // Step types 21 and 22 only show a message and return, leaving currentScene unchanged.
            if (action.type == 21) {
                showStatusMessage(com.game.text.Texts.stepType21Text, -2560);
                return;
            } else if (action.type == 22) {
                showStatusMessage(com.game.text.Texts.stepType22Text, -2560);
                return;
            } else if (action.type == 10) {
                Item item = Unit.getCurrent().findItem(action.itemId);
                boolean blocked = false;
                if (item != null) {
                    ItemStat[] stats = item.getStats();
                    if (stats != null) {
                        for (int i = 0; i < stats.length; i++) {
                            // Any stat whose first value is 105 blocks direct use. In that case
                            // the step's slot, label and hint become the pending scene instead.
                            if (stats[i].values[0] == 105) {
                                blocked = true;
                                break;
                            }
                        }
                    }
                }
                if (!blocked && item != null) {
                    Item item2 = item;
                    try {
                        // Using the item is sent as packet -3, and currentScene is not changed on
                        // this path.
                        Packet packet = new Packet((byte) -3);
                        packet.write(item2.id);
                        packet.send();
                    } catch (Exception error) {
                        Util.logError(error);
                    }
                } else {
                    getInstance().currentScene = new PendingAction(action.slot, action.label, action.hint);
                }
            } else {
                getInstance().currentScene = scene;
            }
        } else {
            getInstance().currentScene = scene;
        }
    }

    public final void handleCreateAction(Packet payload) {
        try {
            Unit target = Unit.getCurrent();
            // Arguments are evaluated left to right, so the int, the payload and the byte are read
            // in that order.
            ProgressScreen screen = new ProgressScreen(this,
                    payload.reader.input.readInt(), payload.readPayload(),
                    payload.reader.input.readByte());
            try {
                // The entity id and delay are optional. If reading them throws, target stays the
                // current unit.
                target = getEntityOrSelf(payload.reader.input.readInt());
                target.delay = payload.reader.input.readShort();
            } catch (Exception e) {
            }
            if (target.isOnScreen()) {
                pushScreen(screen);
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    // Effects 322 and 323 are shown as particle bursts instead of unit effects.
    public final void handleSpecialEffect(Packet payload) {
        try {
            Unit target = getEntityOrSelf(payload.reader.input.readInt());
            if (target == null) {
                return;
            }
            Animation2 style = new Animation2(payload.reader.input.readShort(), 0, 0);
            if (style.type == 322) {
                Particle[] particles = new Particle[3000];
                for (int i = 0; i < particles.length; i++) {
                    int particle = 187;
                    // Even indexes take 188, odd multiples of 3 take 189, and the rest take 187.
                    // For example, i = 0, 1, 3 and 6 give 188, 187, 189 and 188, so the split is
                    // about a half, a third and a sixth.
                    if (i % 2 == 0) {
                        particle = 188;
                    } else if (i % 3 == 0) {
                        particle = 189;
                    }
                    particles[i] = new Particle(particle,
                            Unit.getCurrent().posX,
                            3 * Game.getGame().tileSize,
                            this.mapHeight);
                }
                this.effectLists.addElement(new ParticleBurst(
                        Unit.getCurrent().posX, System.currentTimeMillis(), particles, 8));
                return;
            } else if (style.type == 323) {
                // The shake runs for 120 ticks alongside the 600-particle burst, which uses the
                // same 408/407/409 split.
                this.shakeTimer = 120;
                Particle[] particles = new Particle[600];
                for (int i = 0; i < particles.length; i++) {
                    int particle = 407;
                    if (i % 2 == 0) {
                        particle = 408;
                    } else if (i % 3 == 0) {
                        particle = 409;
                    }
                    particles[i] = new Particle(particle, 1, 5, 7, i, 95, this.mapWidth, this.mapHeight);
                }
                this.effectLists.addElement(new ParticleBurst(
                        Unit.getCurrent().posX, System.currentTimeMillis(), particles, 7));
                return;
            }
            // Only effects other than 322 and 323 are attached to the unit.
            target.events.addElement(style);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleAddObject(Packet payload) {
        try {
            Monster monster = new Monster();
            monster.readFrom(payload);
            // Position is applied after readFrom so the coordinates just read take effect through
            // setPosition.
            monster.setPosition(monster.posX, monster.posY);
            monster.needsRefresh = true;
            // Type 236 starts with a timer of 60.
            if (monster.typeId == 236) {
                monster.timer = 60;
            }
            effects2.addElement(monster);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleRemoveObject(Packet payload) {
        try {
            short id = payload.reader.input.readShort();
            for (int i = 0; i < effects2.size(); i++) {
                Monster monster = (Monster) effects2.elementAt(i);
                if (monster.id == id) {
                    effects2.remove(i);
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleUpdateObject(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.reader.input.readShort());
            // A monster at zero hp or less is set to 1 before it moves to state 2.
            if (monster.hp <= 0) {
                monster.hp = 1;
            }
            monster.state = 2;
            monster.gridX = payload.reader.input.readShort();
            monster.gridY = payload.reader.input.readShort();
            // If a label sits on the destination cell, the monster is sent to the label's position
            // instead.
            Label label = Unit.findLabelAt(monster.gridX, monster.gridY);
            if (label != null) {
                monster.gridX = label.posX;
                monster.gridY = label.posY;
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetState(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.reader.input.readShort());
            monster.state = payload.reader.input.readByte();
            monster.setPosition(payload.reader.input.readShort(),
                    payload.reader.input.readShort());
            monster.needsRefresh = true;
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetLabel(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.reader.input.readShort());
            String text = payload.reader.readString();
            monster.speech = new SpeechBubble(text);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetName(Packet payload) {
        try {
            int index = payload.reader.input.readShort();
            // index is a position in items2, not an id. One out of range throws and is logged.
            ChatEntry shop = (ChatEntry) items2.elementAt(index);
            String text = payload.reader.readString();
            shop.bubble = new SpeechBubble(text);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleAckAction(Packet payload) {
        try {
            int experience = payload.reader.input.readInt();
            short entityId = payload.reader.input.readShort();
            short flags = payload.reader.input.readShort();
            for (int i = 0; i < actions.size(); i++) {
                Item2 effect = (Item2) actions.elementAt(i);
                if (effect.id == entityId) {
                    effect.points = experience;
                    effect.definition.value = flags;
                    // Only the first action with this id is updated and taken out of active.
                    active.remove(effect);
                    break;
                }
            }
            // Flags 224 restore idleTicks to its starting 1000 and pop a ProgressScreen if one is
            // on top. lastElement throws on an empty stack, which is caught and logged.
            if (flags == 224) {
                idleTicks = 1000;
                if (screenStack.lastElement() instanceof ProgressScreen) {
                    screenStack.remove(screenStack.lastElement());
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetFlag(Packet payload) {
        try {
            Unit target = getEntityOrSelf(payload.reader.input.readInt());
            // Team values feed canAttack, where teams 2 and 3 decide who may be attacked.
            target.team = payload.reader.input.readByte();
        } catch (Exception error) {
            Util.logError(error);
        }
    }
}
