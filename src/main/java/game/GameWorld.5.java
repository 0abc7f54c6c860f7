package game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.game.text.Texts;
import java.util.Collections;
import java.util.Vector;

/**
 * The in-game world screen. It holds the entity lists and rebuilds the sorted draw list and the
 * target pick list on every update.
 */
public final class GameWorld
        extends Base {
    public boolean loaded;
    public Vector entries = new Vector<>();
    private Vector extraObjects = new Vector<>();
    private Vector cells = new Vector<>();
    public SlotInfo[] slots;
    public Profile profile;
    public Vector history = new Vector<>();
    public Vector active;
    public Vector extras;
    public Marker[] markers;
    public long sessionStart;
    public long sessionEnd;
    public int score;
    public int pendingActions;
    public int round;
    public short speed;
    public short mapWidth;
    public short mapHeight;
    public short mapLayer;
    public short columns = 4;
    private Vector pendingUnits = new Vector<>();
    public Vector actors2 = new Vector<>();
    public Vector effects2 = new Vector<>();
    public Vector items2 = new Vector<>();
    public Vector actors = new Vector<>();
    public Vector projectiles;
    public Vector events;
    public Vector bullets;
    public Vector buildings;
    public Vector particles;
    public Vector buildings2;
    public Vector candidates;
    public Vector pickups;
    public Panel toolbar;
    public Panel footerPanel;
    public Panel topPanel;
    public Panel bottomPanel;
    public Panel centerPanel;
    public Panel leftPanel;
    public Panel rightPanel;
    public Overlay overlay;
    public int selectedIndex;
    public ChatBox chatBox;
    public Button menuButton;
    private Button backButton;
    public MiniMap miniMap;
    public Menu menu;
    public Dialog dialog;
    public boolean hasOpenTasks;
    public static boolean autoMode;
    public boolean connected;
    public boolean paused;
    public int scrollX;
    public int scrollY;
    public Entity target;
    public TaskQueue taskQueue = new TaskQueue();
    public Vector notices = new Vector<>();
    public Event cursor2 = new Event(208, 0, 0, -1);
    private Event tooltip = new Event(0, 0, 0, -1);
    public static String playerName = "";
    public static String remoteName = "";
    public int stage;
    public int step;
    public Inventory inventory;
    private boolean isPaused;
    private boolean hasQuit;
    private static int counter;
    public static int frameCounter;
    private int attackCooldown;
    private int buildCooldown;
    public int cooldown;
    private int reloadTimer;
    private int idleTicks = 1000;
    private int lastCheckSec;
    private int delayTimer;
    private long lastHintTime;
    private long idleTimeA;
    private long idleTimeB;
    public int selectedSlot;
    private int pointsThisTurn;
    public int offsetY;
    public int resourceB;
    public int resourceF;
    public int damage;
    private int resourceE;
    public int armor;
    public int bestScore = Integer.MIN_VALUE;
    private int idleFrames = 0;
    public boolean showMap;
    public boolean hasDanger;
    public boolean muted;
    public boolean hasBoss;
    public long lastActionTime;
    public short channel;
    public String pendingMessage = "";
    public boolean disabled;
    public boolean dirty2;
    private Particle[] bindings;
    private Particle[] debris;
    private Button optionsButton;
    private Button confirmButton;
    public boolean isFollowing;
    private long lastSendMs;
    public boolean moving;
    private static long desktopStartTime;
    public Entity returnTarget;
    public int targetLockTicks;
    public String chatLog = "";
    public long timeLeft;
    private Button inputB;
    private boolean hasShownTutorial;
    private Vector dyingMonsters;
    public Vector effectLists;
    private Button accessoryButton;

    @Override
    public final void update() {
        // dirty2 is recomputed on every update and consumed near the end, where a non-ready state
        // stops all sounds.
        if (isReady()) {
            dirty2 = false;
        } else {
            dirty2 = true;
        }
        
        // Counts consecutive disabled updates. On the 51st one, the flag is cleared and the world
        // is left. Any update that is not disabled resets the count.
        if (getInstance().disabled) {
            ++this.idleFrames;
            if (this.idleFrames > 50) {
                getInstance().disabled = false;
                Unit.current().leave();
            }
        } else {
            this.idleFrames = 0;
        }
        if (this.confirmButton != null) {
            if (Game.pendingFlag || this.pendingActions > 0) {
                this.confirmButton.setEnabled(true);
            } else {
                this.confirmButton.setEnabled(false);
            }
        }
        try {
            // Sends the packet once more than 300 seconds have passed. lastCheckSec holds whole
            // seconds, and from its initial 0 the first send happens as soon as Util.now() exceeds
            // 300 seconds.
            if (Util.now() / 1000L - (long)this.lastCheckSec > 300L) {
                this.lastCheckSec = (int)(Util.now() / 1000L);
                new Packet((byte)-87).send();
            }
            // A value of 1000 means idle. A lower value set elsewhere counts down once per update
            // and snaps back to 1000 after passing below 0, so a value of 10 returns to idle after
            // 11 updates.
            if (this.idleTicks < 1000) {
                --this.idleTicks;
                if (this.idleTicks < 0) {
                    this.idleTicks = 1000;
                }
            }
            // The totals are cleared and rebuilt from worldItems on every update, so they always
            // reflect only the items present this frame.
            GameWorld self = this;
            self.resourceE = 0;
            self.resourceF = 0;
            self.resourceB = 0;
            self.armor = 0;
            self.damage = 0;
            self.offsetY = 0;
            self.pointsThisTurn = 0;
            self.hasBoss = false;
            try {
            	// Evaluated once before the loop, so updating lastSendMs inside the loop does not
            	// stop more items from being sent in the same update.
            	boolean elapsedFlag = System.currentTimeMillis() - self.lastSendMs > 1000L;
            	
                for (int index = 0; index < Unit.current().worldItems.length; ++index) {
                    Item itemEntry;
                    if ((itemEntry = Unit.current().worldItems[index]) != null) {
                        if (itemEntry.id == 601) {
                            self.hasBoss = true;
                        }
                        // With speed 45, only item 659 feeds offsetY, and the type 22/23/24 and
                        // item 720 checks are skipped entirely.
                        if (self.speed == 45) {
                            if (itemEntry.id == 659) {
                                self.offsetY += itemEntry.getAmount();
                            }
                        } else if (itemEntry.getTemplate().type == 22) {
                            self.offsetY += itemEntry.getAmount();
                        } else if (itemEntry.getTemplate().type == 23) {
                            self.damage += itemEntry.getAmount();
                        } else if (itemEntry.getTemplate().type == 24) {
                            self.resourceE += itemEntry.getAmount();
                        } else if (itemEntry.id == 720) {
                            self.pointsThisTurn += itemEntry.getAmount();
                        }
                        // This chain is independent of the one above, so one item can add to both
                        // a type total and one of these id totals.
                        if (itemEntry.id == self.bestScore) {
                            self.armor += itemEntry.getAmount();
                        } else if (itemEntry.id == 160) {
                            self.resourceB += itemEntry.getAmount();
                        } else if (itemEntry.id == 548) {
                            self.resourceF += itemEntry.getAmount();
                        }
                        if (elapsedFlag && Game.getGame().settings[9] == 0 && Unit.current().pendingCount > 0 && itemEntry.canUse() && itemEntry.state == 0 && itemEntry.getCooldown() == 0) {
                            int count = 0;
                            ItemStat[] stats;
                            if ((stats = itemEntry.getRequirements()) != null) {
                                count = stats.length;
                            }
                            byte cap;
                            // A cap of zero or less means no limit. Otherwise only items with at
                            // most cap requirements are sent. With cap 2, an item with 3
                            // requirements is skipped.
                            if ((cap = Game.getGame().settings[16]) <= 0 || count <= cap) {
                                sendUnitFlag(itemEntry, true);
                                self.lastSendMs = System.currentTimeMillis();
                            }
                        }
                    }
                }
                // at most one supply warning per update
                if (Unit.current().getLevel() >= 10) {
                    // The hint flags are refreshed on every update at level 10 or above, whether
                    // or not a notice is shown.
                    SupplyHints.lowMain = self.offsetY == 0 || self.damage == 0;
                    SupplyHints.lowExtra = self.resourceE == 0;
                    // The timestamps start at 0, so the first update that qualifies shows its
                    // warning right away. The intervals are 800,000 ms (about 13 minutes),
                    // 900,000,000 ms (about 10.4 days) and 1,000,000,000 ms (about 11.6 days).
                    if (self.offsetY == 0 && System.currentTimeMillis() - self.lastHintTime >= 800000L) {
                        Notifier.getInstance().show(Texts.lowSupplyA, TextRenderer.regular, -2560);
                        self.lastHintTime = System.currentTimeMillis();
                    } else if (self.damage == 0 && System.currentTimeMillis() - self.idleTimeA >= 900000000L) {
                        Notifier.getInstance().show(Texts.lowSupplyB, TextRenderer.regular, -2560);
                        self.idleTimeA = System.currentTimeMillis();
                    } else if (self.resourceE == 0 && System.currentTimeMillis() - self.idleTimeB >= 1000000000L && !Unit.current().hasFlag(0)) {
                        Notifier.getInstance().show(Texts.lowSupplyC, TextRenderer.regular, -2560);
                        self.idleTimeB = System.currentTimeMillis();
                    }
                }
            }
            catch (Exception ex) {}
            // While an overlay exists, the overlay is updated and advanced on even ticks until its
            // progress reaches 90. Unless hasQuit is set, the method returns here, which also
            // skips updateActionState at the end.
            if (this.overlay != null) {
                this.updateOverlay();
                try {
                    this.overlay.update();
                    if (Game.getWorld().tick % 2 == 0 && this.overlay.progress < 90) {
                        this.overlay.advance();
                    }
                }
                catch (Exception ex2) {}
                if (!this.hasQuit) return;
            }
            Game game;
            if (Options.getInstance().get(18) && (game = Game.getGame()).devMode && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // The clock starts on the first update where all conditions hold and drops back to
                // 0 whenever they stop holding, so switching the option off restarts the count.
                if (desktopStartTime == 0L) {
                    desktopStartTime = System.currentTimeMillis();
                }
                if (Options.getInstance().getValue(19) > 0) {
                    long limit;
                    byte timeoutSetting;
                    if ((timeoutSetting = Options.getInstance().getValue(19)) == 1) {
                        limit = 1800000L;
                    } else {
                        // Option value 1 means 30 minutes (1,800,000 ms). A value n above 1 means
                        // n-1 hours, so 3 gives 7,200,000 ms.
                        limit = (long)(timeoutSetting - 1) * 3600000L;
                    }
                    // desktopStartTime is not reset here, so once the limit has passed this branch
                    // runs on every update while the conditions still hold.
                    if (System.currentTimeMillis() - desktopStartTime > limit) {
                        sendArrReset();
                        Game.getInstance();
                    }
                } else {
                    desktopStartTime = 0L;
                }
            } else {
                desktopStartTime = 0L;
            }
            if (this.delayTimer > 0) {
                --this.delayTimer;
                if (this.delayTimer == 0) {
                    this.updateOverlay();
                }
            }
            if (Game.resumeState == 2) {
                Game.resumeState = 0;
                if (Game.phase >= 0) {
                    this.moving = true;
                }
            }
            if (getInstance().timeLeft > 0L) {
                if (this.screenStack.size() == 1) {
                    Achievements.getInstance().refresh();
                }
            }
            // The draw list (particles) and the pick list (candidates) are rebuilt from scratch on
            // every update, so anything not re-added below is neither drawn nor targetable this
            // frame.
            this.particles.removeAllElements();
            this.candidates.removeAllElements();
            this.buildings2.removeAllElements();
            // A target is dropped if it is a dead monster, a type 224 Item2, or no longer present
            // in any of the four entity lists.
            if (this.target != null && (this.target instanceof Monster && !((Monster)this.target).isAlive() || this.target instanceof Item2 && ((Item2)this.target).definition.type == 224 || !this.actors.contains(this.target) && !this.actors2.contains(this.target) && !this.items2.contains(this.target) && !this.effects2.contains(this.target))) {
                self = this;
                this.target = null;
            }
            // Buildings are culled against the view with a 60-pixel margin, and none are drawn
            // while hasDanger is set.
            if (!this.hasDanger) {
                for (int index = 0; index < getInstance().buildings.size(); ++index) {
                    Entity tile;
                    if ((tile = (Tile)getInstance().buildings.elementAt(index)) == null) continue;
                    if (!Util.overlaps2(tile.getLeft() - 60, tile.getTop() - 60, tile.getRight() + 60, tile.getBottom() + 60, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                    this.particles.addElement(tile);
                }
            }
            for (int index = 0; index < getInstance().cells.size(); ++index) {
                WorldObject obj;
                if ((obj = (WorldObject)getInstance().cells.elementAt(index)) == null) continue;
                WorldObject o = obj;
                try {
                    if (o.getTemplate().kindId == 152 || o.getTemplate().kindId == 162 || o.getTemplate().kindId == 163 || o.getTemplate().kindId == 164 || o.getTemplate().kindId == 165 || o.getTemplate().kindId == 166 || o.getTemplate().kindId == 167 || o.getTemplate().kindId == 168 || o.getTemplate().kindId == 169 || o.getTemplate().kindId == 268) {
                        // these object kinds are animated by a monster sprite
                        if (o.monster == null) {
                            o.monster = new Monster();
                            switch (o.getTemplate().kindId) {
                                case 152: {
                                    o.monster.spriteId = 204;
                                    break;
                                }
                                case 162: {
                                    o.monster.spriteId = 206;
                                    break;
                                }
                                case 163: {
                                    o.monster.spriteId = 205;
                                    break;
                                }
                                case 164: {
                                    o.monster.spriteId = 209;
                                    break;
                                }
                                case 165: {
                                    o.monster.spriteId = 207;
                                    break;
                                }
                                case 166: {
                                    o.monster.spriteId = 212;
                                    break;
                                }
                                case 167: {
                                    o.monster.spriteId = 208;
                                    break;
                                }
                                case 168: {
                                    o.monster.spriteId = 210;
                                    break;
                                }
                                case 169: {
                                    o.monster.spriteId = 211;
                                    break;
                                }
                                case 190: {
                                    o.monster.spriteId = 247;
                                    break;
                                }
                                case 268: {
                                    o.monster.spriteId = 272;
                                }
                            }
                            o.monster.phase2 = 1;
                            o.monster.moveTo(o.posX, o.posY);
                            o.setBounds(o.monster.getTemplate().width, o.monster.getTemplate().height);
                            o.monster.variant = o.monster.getTemplate().defaultVariant;
                            // Direction 2 is used on touch devices and 3 otherwise.
                            o.monster.direction = (byte)(Util.isTouch() ? 2 : 3);
                        }
                    } else if (o.getTemplate().kindId >= 0 && o.effect == null) {
                        if (o.getTemplate().kindId != 181) {
                            o.effect = new Animation2(o.getTemplate().kindId, o.posX, o.posY, -1);
                            o.effect.flag = o.spriteId == 7;
                        } else if (Util.random(100) == 0) {
                            // Kind 181 spawns an ambient effect with a 1-in-100 chance per update,
                            // and only when none is active. The position is jittered up to ±100 in
                            // x and ±10 in y, then clamped to [10, mapWidth-10] and [720,
                            // mapHeight-5]. For example, posX 5 with a jitter of -50 becomes 10.
                            int px = o.posX + Util.randomRange(-100, 100);
                            int py = o.posY + Util.randomRange(-10, 10);
                            if (px < 10) {
                                px = 10;
                            }
                            if (px > getInstance().mapWidth - 10) {
                                px = getInstance().mapWidth - 10;
                            }
                            if (py < 720) {
                                py = 720;
                            }
                            if (py > getInstance().mapHeight - 5) {
                                py = getInstance().mapHeight - 5;
                            }
                            o.effect = new Animation2(o.getTemplate().kindId, px, py, 1);
                            o.effect.flag = o.spriteId == 7;
                        }
                    }
                    // The object takes its size from its monster or effect and follows it, except
                    // that a kind 181 effect never moves the object. Clearing an expired effect
                    // lets a new one spawn on a later update.
                    if (o.monster != null) {
                        o.monster.update();
                        o.width = o.monster.width;
                        o.height = o.monster.height;
                        o.follow(o.monster.posX, o.monster.posY);
                    } else if (o.effect != null) {
                        o.effect.update();
                        o.width = o.effect.width;
                        o.height = o.effect.height;
                        if (o.getTemplate().kindId != 181) {
                            o.follow(o.effect.posX, o.effect.posY);
                        }
                        if (o.effect.isExpired()) {
                            o.effect = null;
                        }
                    }
                }
                catch (Exception ex) {
                    Util.logError(ex);
                }
                if (!Util.overlaps2(obj.getLeft(), obj.getTop(), obj.getRight(), obj.getBottom(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                this.particles.addElement(obj);
            }
            Unit world = Unit.current();
            if (this.accessoryButton != null) {
                Item probe;
                // The accessory button is hidden when equipment slot 14 holds item 788 or an item
                // whose tags contain ";333,0".
                if ((probe = world.equipment[14]) != null && (probe.id == 788 || probe.tags != null && probe.tags.contains(";333,0"))) {
                    this.accessoryButton.visible = false;
                } else {
                    this.accessoryButton.visible = true;
                }
            }
            if (!Cinematic.isPlaying()) {
                this.updateDebris();
            }
            // The current world is always added to the draw list, without culling.
            this.particles.addElement(world);
            if (world.state != 6 && world.frames == 0) {
                this.particles.addElement(new HealthBar(world.getCenterX(), world.barX, world.barY, world));
                if (world.pet != null) {
                    this.particles.addElement(new HealthBar(world.pet.getCenterX(), world.pet.barX, world.pet.barY, world.pet));
                }
                if (world.mount != null) {
                    this.particles.addElement(new HealthBar(world.mount.getCenterX(), world.mount.barX, world.mount.barY, world.mount));
                }
                if (world.companion != null) {
                    this.particles.addElement(new HealthBar(world.companion.getCenterX(), world.companion.barX, world.companion.barY, world.companion));
                }
            }
            // Fading sprites are stepped and added without a view check.
            for (int index = 0; index < world.fadingSprites.size(); ++index) {
                FlashEffect flash;
                (flash = (FlashEffect)world.fadingSprites.elementAt(index)).fadeStep();
                this.particles.addElement(flash);
            }
            int visibleCount;
            visibleCount = 0;
            // Of the other actors in view, only the first 30 are drawn normally. Beyond that they
            // are marked culled, except the target and the current world. The fading sprites of
            // every actor are stepped even when it is off-screen.
            for (int index = 0; index < this.actors2.size(); ++index) {
                (world = (Unit)this.actors2.elementAt(index)).update2();
                if (Util.overlaps2(world.getLeft(), world.getTop(), world.getRight(), world.getBottom(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) {
                    world.culled = false;
                    if (++visibleCount > 30 && !world.equals(this.target) && !world.equals(Unit.current())) {
                        world.culled = true;
                    }
                    this.particles.addElement(world);
                    if (world.state != 6 && world.frames == 0) {
                        this.particles.addElement(new HealthBar(world.getCenterX(), world.barX, world.barY, world));
                        if (world.pet != null) {
                            this.particles.addElement(new HealthBar(world.pet.getCenterX(), world.pet.barX, world.pet.barY, world.pet));
                        }
                    }
                    this.candidates.add(world);
                }
                for (int index2 = 0; index2 < world.fadingSprites.size(); ++index2) {
                    FlashEffect flash;
                    (flash = (FlashEffect)world.fadingSprites.elementAt(index2)).fadeStep();
                    this.particles.addElement(flash);
                }
            }
            int index;
            // Walks backwards so removals do not skip entries. A unit leaves pendingUnits once it
            // is gone from actors2. Once it has nothing attached and an empty queue, it is removed
            // from both lists.
            for (index = this.pendingUnits.size() - 1; index >= 0; --index) {
                world = (Unit)this.pendingUnits.elementAt(index);
                if (!this.actors2.contains(world)) {
                    this.pendingUnits.removeElementAt(index);
                    continue;
                }
                if (world.attached != null || world.queue.size() != 0) continue;
                this.pendingUnits.removeElementAt(index);
                this.actors2.remove(world);
            }
            this.isFollowing = false;
            for (index = 0; index < this.effects2.size(); ++index) {
                Monster mon;
                (mon = (Monster)this.effects2.elementAt(index)).update();
                boolean following;
                if (mon.spriteId == 293 || mon.spriteId == 294) {
                    following = false;
                } else if (getInstance().stage != 4 && getInstance().stage != 14 || !mon.owner.equals(Unit.current().playerRef) || Unit.current().isDead()) {
                    following = false;
                } else {
                    // keep the player close to the monster it owns
                    following = true;
                    // The player is pulled to within 15 pixels of the monster: to its right when
                    // the monster's direction is 3, and to its left otherwise.
                    if (mon.direction == 3 && Util.distanceBetween(Unit.current(), mon) > 15) {
                        Unit.current().moveTo(mon.posX + 15, mon.posY, mon.direction);
                    } else if (mon.direction != 3 && Util.distanceBetween(Unit.current(), mon) > 15) {
                        Unit.current().moveTo(mon.posX - 15, mon.posY, mon.direction);
                    } else if (Util.distanceBetween(Unit.current(), mon) > 15) {
                        Unit.current().moveTo(mon.posX, mon.posY, mon.direction);
                    }
                }
                if (following) {
                    this.isFollowing = true;
                }
                // Monsters in display modes 4 and 6 get no health bar. Those in modes 4, 5 and 6
                // are drawn but cannot be targeted.
                if (Util.overlaps2(mon.getLeft(), mon.getTop(), mon.getRight(), mon.getBaseY(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) {
                    this.particles.addElement(mon);
                    if (mon.displayMode != 4 && mon.displayMode != 6) {
                        this.particles.addElement(new HealthBar(mon.getCenterX(), mon.barX, mon.barY, mon));
                    }
                    if (mon.displayMode == 4 || mon.displayMode == 6 || mon.displayMode == 5) continue;
                    this.candidates.add(mon);
                }
                for (int index2 = 0; index2 < mon.fadingSprites.size(); ++index2) {
                    FlashEffect flash;
                    (flash = (FlashEffect)mon.fadingSprites.elementAt(index2)).fadeStep();
                    this.particles.addElement(flash);
                }
            }
            // A dying monster is forced into display mode 2 and counts down remaining. It is
            // dropped when the count goes below 0 or as soon as it is outside the view.
            for (index = this.dyingMonsters.size() - 1; index >= 0; --index) {
                Monster mon;
                (mon = (Monster)this.dyingMonsters.elementAt(index)).displayMode = 2;
                mon.update();
                --mon.remaining;
                if (mon.remaining < 0) {
                    this.dyingMonsters.removeElement(mon);
                    continue;
                }
                if (Util.overlaps2(mon.getLeft(), mon.getTop(), mon.getRight(), mon.getBottom(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) {
                    this.particles.addElement(mon);
                    continue;
                }
                this.dyingMonsters.removeElement(mon);
            }
            for (index = 0; index < this.items2.size(); ++index) {
                Sprite sprite;
                Sprite spr2;
                spr2 = sprite = (Sprite)this.items2.elementAt(index);
                try {
                    // Sprite 72 is hidden (mode 6) while chatLog is empty.
                    if (spr2.spriteId == 72) {
                        if (getInstance().chatLog.length() > 0) {
                            spr2.displayMode = 0;
                        } else {
                            spr2.displayMode = 6;
                        }
                    }
                    // A template without a size gets 100 × 100, so bounds and culling have
                    // something to work with.
                    if (spr2.getTemplate().width <= 0) {
                        spr2.getTemplate().width = 100;
                    }
                    if (spr2.getTemplate().height <= 0) {
                        spr2.getTemplate().height = 100;
                    }
                    if (spr2.displayMode != 6) {
                        if (spr2.shadow != null && spr2.shadow.reachedTarget(spr2.getTopLeft(), spr2.posY - spr2.height + 2)) {
                            spr2.shadow = null;
                        }
                        ++spr2.animIndex;
                        // The animation loops over the frames of the current display mode.
                        if (spr2.animIndex >= spr2.getTemplate().frames[spr2.displayMode].length) {
                            spr2.animIndex = 0;
                        }
                        spr2.frame = spr2.getTemplate().frames[spr2.displayMode][spr2.animIndex];
                        // Walks backwards because expired animations are removed during the loop.
                        for (int index3 = spr2.particles.size() - 1; index3 >= 0; --index3) {
                            Animation2 anim;
                            (anim = (Animation2)spr2.particles.elementAt(index3)).updateFor(spr2);
                            if (!anim.isExpired()) continue;
                            spr2.particles.removeElement(anim);
                        }
                    }
                }
                catch (Exception ex3) {}
                if (!Util.overlaps2(sprite.getLeft(), sprite.getTop(), sprite.getRight(), sprite.posY + sprite.height, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                this.particles.addElement(sprite);
                if (sprite.displayMode != 6) {
                    this.particles.addElement(new HealthBar(sprite.getCenterX(), sprite.posX, sprite.posY, sprite));
                }
                if (sprite.displayMode == 4 || sprite.displayMode == 6 || sprite.displayMode == 5) continue;
                this.candidates.add(sprite);
            }
            for (index = this.actors.size() - 1; index >= 0; --index) {
                Item2 entity;
                (entity = (Item2)this.actors.elementAt(index)).update();
                if (!Util.overlaps2(entity.getLeft(), entity.getTop(), entity.getRight(), entity.getBottom(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                this.particles.addElement(entity);
                // Type 224 entities are drawn but never added to the pick list.
                if (entity.definition.type == 224) continue;
                this.candidates.add(entity);
            }
            for (index = this.projectiles.size() - 1; index >= 0; --index) {
                Projectile proj;
                (proj = (Projectile)this.projectiles.elementAt(index)).update();
                // An expired projectile is removed right after its update, so it is never drawn.
                if (proj.isExpired()) {
                    this.projectiles.removeElement(proj);
                } else {
                    if (!Util.overlaps2(proj.getLeft(), proj.getTop(), proj.getRight(), proj.getBottom(), Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                    this.particles.addElement(proj);
                }
            }
            for (index = this.bullets.size() - 1; index >= 0; --index) {
                Animation2 anim;
                if ((anim = (Animation2)this.bullets.elementAt(index)) == null) continue;
                anim.update();
                if (anim.isExpired()) {
                    this.bullets.removeElement(anim);
                    continue;
                }
                // Bullets, events, bindings and debris use a 50-pixel margin so effects near the
                // view edge are still drawn.
                if (!Util.overlaps2(anim.getLeft() - 50, anim.getTop() - 50, anim.getRight() + 50, anim.getBottom() + 50, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                this.particles.addElement(anim);
            }
            for (index = this.events.size() - 1; index >= 0; --index) {
                Event ev;
                (ev = (Event)this.events.elementAt(index)).update();
                if (ev.isExpired()) {
                    this.events.removeElement(ev);
                    continue;
                }
                if (!Util.overlaps2(ev.getLeft() - 50, ev.getTop() - 50, ev.getRight() + 50, ev.getBottom() + 50, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                this.particles.addElement(ev);
            }
            // The tooltip is drawn only while it has not expired. cursor2 is updated but not added
            // to the draw list.
            if (!this.tooltip.isExpired()) {
                this.particles.addElement(this.tooltip);
            }
            this.cursor2.update();
            this.tooltip.update();
            // Each cooldown counts down by one per update and stops at 0.
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            if (this.buildCooldown > 0) {
                this.buildCooldown--;
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.reloadTimer > 0) {
                this.reloadTimer--;
            }
            Unit.current();
            if (!Cinematic.isPlaying()) {
                this.updateEntities();
            }
            if (this.bindings != null) {
                for (index = 0; index < this.bindings.length; ++index) {
                    if (this.bindings[index] == null) continue;
                    this.bindings[index].update();
                    if (this.bindings[index] == null || !Util.overlaps2(this.bindings[index].getLeft() - 50, this.bindings[index].getTop() - 50, this.bindings[index].getRight() + 50, this.bindings[index].getBottom() + 50, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                    this.particles.add(this.bindings[index]);
                }
            }
            if (this.debris != null) {
                for (index = 0; index < this.debris.length; ++index) {
                    if (this.debris[index] == null) continue;
                    this.debris[index].update();
                    if (this.debris[index] == null || !Util.overlaps2(this.debris[index].getLeft() - 50, this.debris[index].getTop() - 50, this.debris[index].getRight() + 50, this.debris[index].getBottom() + 50, Game.getWorld().viewLeft, Game.getWorld().viewTop, Game.getWorld().viewRight, Game.getWorld().viewBottom)) continue;
                    this.particles.add(this.debris[index]);
                }
            }
            if (this.effectLists.size() > 0) {
                for (index = this.effectLists.size() - 1; index >= 0; --index) {
                    if (((ScrollEntry)this.effectLists.get(index)).isDone()) {
                        this.effectLists.removeElementAt(index);
                        continue;
                    }
                    Particle[] parts = ((ScrollEntry)this.effectLists.get(index)).parts;
                    for (int index3 = 0; index3 < parts.length; ++index3) {
                        if (parts[index3] == null) continue;
                        parts[index3].update();
                        // Parts are culled against a horizontal window centred on the entry,
                        // extending 1.5 view widths to each side. With a viewWidth of 800, that is
                        // X±1200.
                        if (parts[index3] == null || !Util.overlaps2(parts[index3].getLeft() - 50, parts[index3].getTop() - 50, parts[index3].getRight() + 50, parts[index3].getBottom() + 50, ((ScrollEntry)this.effectLists.get(index)).getX() - 3 * Game.getWorld().viewWidth / 2, Game.getWorld().viewTop, ((ScrollEntry)this.effectLists.get(index)).getX() + 3 * Game.getWorld().viewWidth / 2, Game.getWorld().viewBottom)) continue;
                        this.particles.add(parts[index3]);
                    }
                }
            }
            try {
                // If sorting fails, the error is logged and the list keeps its insertion order for
                // this frame.
                Collections.sort(this.particles, Label.renderOrder);
            }
            catch (Exception ex4) {
                Util.logError(ex4);
            }
            if (this.leftPanel != null) {
                this.leftPanel.update();
            }
            if (this.rightPanel != null) {
                this.rightPanel.update();
            }
            if (this.centerPanel != null) {
                this.centerPanel.update();
                // The whisper is sent only once per instance, on the first update after a dialog
                // exists.
                if (!this.hasShownTutorial && this.dialog != null) {
                    this.hasShownTutorial = true;
                    this.sendWhisper(Options.getInstance().getValue(13));
                }
                // While the center panel is hidden, inputB is disabled for as long as the panel is
                // animating.
                if (!this.centerPanel.isVisible() && this.inputB != null) {
                    this.inputB.setEnabled(!this.centerPanel.isAnimating());
                }
            }
            if (this.toolbar != null) {
                this.toolbar.update();
            }
            if (this.footerPanel != null) {
                this.footerPanel.update();
            }
            ScreenFx.update();
            // During a lock, the target is forced back to returnTarget on every update without the
            // validation below.
            if (this.targetLockTicks > 0) {
                this.targetLockTicks--;
                this.target = this.returnTarget;
            } else if (this.paused && this.target != null) {
                self = this;
                this.handleTargetAction();
            } else {
                self = this;
                if (this.target == null) {
                    self.findNextTarget(false);
                } else {
                    Entity previousTarget = self.target;
                    // Type 224 entities are never kept as a target. In dev mode, sprites and
                    // monster sprite 30 are not kept either.
                    if (self.target instanceof Item2 && ((Item2)self.target).definition.type == 224 || Game.getGame().devMode && (self.target instanceof Sprite || self.target instanceof Monster && ((Monster)self.target).spriteId == 30)) {
                        self.target = null;
                    } else if (self.target instanceof Unit) {
                        Unit tgt2;
                        if ((tgt2 = (Unit)self.target).flagged) {
                            self.target = null;
                        } else if (self.getMap().id == 45 && tgt2.faction != 2) {
                            self.target = null;
                        } else if (self.getMap().type == 6 || self.getMap().type == 5 || self.getMap().type == 10) {
                            if (!tgt2.isDead()) {
                                for (index = 0; index < tgt2.buffs.size(); ++index) {
                                    if (((Buff)tgt2.buffs.elementAt(index)).type != 46) continue;
                                    self.target = null;
                                    break;
                                }
                            } else {
                                self.target = null;
                            }
                        }
                    } else if (self.candidates.indexOf(self.target) < 0 && !self.connected || self.target instanceof Monster && self.target.isDead()) {
                        self.target = null;
                    } else {
                        int dist = Util.distance(Unit.current().posX, Unit.current().posY, self.target.posX, self.target.posY);
                        // The target is dropped once it is farther than one view width. In dev
                        // mode, a larger getMaxRange extends this, so with a viewWidth of 800 and
                        // a range of 1200 the limit becomes 1200.
                        int range = Game.getWorld().viewWidth;
                        if (Game.getGame().devMode && Game.getGame().getMaxRange() > range) {
                            range = Game.getGame().getMaxRange();
                        }
                        if (dist > range) {
                            self.target = null;
                        }
                    }
                }
            }
            // True when at least one active task is not done.
            this.hasOpenTasks = false;
            for (int index2 = 0; index2 < this.active.size(); ++index2) {
                if (((Task)this.active.elementAt(index2)).done) continue;
                this.hasOpenTasks = true;
                break;
            }
            // A message dialog is queued on every update that meets these conditions while
            // pendingMessage is non-empty.
            if (this.pendingMessage.length() > 0 && this.screenStack.size() == 1 && Game.getWorld().autoAttackEnabled) {
                this.addPending(new MessageDialog(this.pendingMessage, this));
            }
            // A disabled world whose player reaches or passes either horizontal map edge is closed
            // and reinitialised. The early return skips the rest of this update and
            // updateActionState.
            if (this.disabled && (Unit.current().posX >= getInstance().mapWidth || Unit.current().posX <= 0)) {
                Unit.current().close();
                this.initialize2();
                return;
            }
            if (this.dirty2) {
            	this.dirty2 = false;
            	SoundManager.getInstance().stopAll();
            }
            self = this;
            // The cursor indicator is hidden only in the outer else. The branches below only ever
            // show it, so once shown it stays visible while these conditions hold.
            if (!(this.screenStack.lastElement() instanceof ForgePanel) && self.overlay == null && !(self.screenStack.lastElement() instanceof Stage)) {
                if ((self.stage == 0 && self.step == 1 || self.stage == 14 && self.step == 0 && Unit.current().getLevel() >= 15) && self.screenStack.lastElement().equals(self)) {
                    Cursor cursorIndicator = Game.getWorld().cursorIndicator;
                    int offset = Game.getInstance().offset;
                    cursorIndicator.setPosition(5, self.height / 2 + 20);
                    Game.getWorld().cursorIndicator.visible = true;
                } else if (self.getBestSlot() != null && self.getBestSlot().state == 2 && self.target != null && self.target instanceof Monster && self.screenStack.lastElement().equals(self)) {
                    // The hint appears only within 40 pixels horizontally of the monster the best
                    // slot targets.
                    if (self.target instanceof Monster && ((Monster)self.target).spriteId == self.getBestSlot().targetSpriteId && Util.absDiff(Unit.current().posX, self.target.posX) < 40) {
                        int sx = self.width - 30;
                        Game.getWorld().cursorIndicator.setPosition(sx, self.height - 30);
                        Game.getWorld().cursorIndicator.visible = true;
                    }
                } else if (self.stage == 3 && self.step == 1 || self.stage == 0 && self.step == 0 || self.stage == 8 && (self.step == 9 || self.step == 10 || self.step == 11)) {
                    Game.getWorld().cursorIndicator.setPosition(20, 20);
                    Game.getWorld().cursorIndicator.visible = true;
                } else if (self.stage == 6 && self.step >= 0 || self.stage == 9 && (self.step == 1 || self.step == 2)) {
                    Action act1;
                    if ((act1 = self.getBestSlot()) != null && Unit.current().posX == act1.targetX && Unit.current().posY == act1.targetY) {
                        Game.getWorld().cursorIndicator.setPosition(20, 20);
                        Game.getWorld().cursorIndicator.visible = true;
                    }
                } else {
                    Action act1;
                    if (self.stage == 11 && (act1 = self.getBestSlot()) != null && Unit.current().posX == act1.targetX && Unit.current().posY == act1.targetY) {
                        Game.getWorld().cursorIndicator.setPosition(20, 20);
                        Game.getWorld().cursorIndicator.visible = true;
                    }
                }
            } else {
                Game.getWorld().cursorIndicator.visible = false;
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
        // Runs even when the body above threw, because exceptions are caught and logged. It is
        // skipped by the early returns taken while an overlay is active or after the disabled-edge
        // reinitialisation.
        this.updateActionState();
    }
}
