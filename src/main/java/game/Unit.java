/*
 * Models a character in the world: the local player, a singleton made lazily by getPlayer, and
 * every other unit, with its stats, items, buffs, movement and drawing. Packets fill it through
 * readBasic, readFull, readState and the smaller readers. A per-tick update then runs the state
 * machine (0 standing, 2 walking, 3 running an interaction, 4 dead, 5 falling as a spirit, 7
 * jumping or falling), moves the pets and the summon, recomputes the buff flags and rebuilds
 * bodyParts, which paint and paintOverlay then draw. Most steps read or write shared singletons:
 * GameWorld for the map, target and lists, Game for templates and animation tables, and Session
 * for the auto-play settings. Whenever an item array is replaced, syncNames must run so that its
 * alias fields point at the new array.
 */
package game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.text.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * getType returns 3 for every unit. Besides the states named above, update gives state 1 animation
 * 5 and state 6 only an anchor, and it forces state 3 each tick on any unit whose interaction is
 * set.
 */
public final class Unit extends Entity {
public String accountName;
public byte race;
public byte frame;
public byte secondaryFrame;
/**
 * Holds the frame shown while a freeze buff (type 38) is on. It is -1 while unfrozen: update
 * resets it every tick that frozen stays false, so the next freeze captures the frame current at
 * that moment.
 */
private byte frozenFrame;
public byte pvpStatus;
public byte teamMode;
/**
 * Chooses one of three status texts in drawStatusText (1 to 3). update clears it to 0 once
 * timedStatusUntil, in Util.nowSeconds units, lies in the past.
 */
public byte timedStatus;
public byte specialTitle;
/**
 * The wire value divided by 100 and truncated: 350 becomes 3. It is the per-tick step of new paths
 * and the default step of walk, jump and moveDown.
 */
public short speed;
public boolean flagged;
/**
 * The tint, freeze, afterimage, invisibility and hide flags are set to false at the start of every
 * update pass and then set again by applyBuff from the current buffs. They only hold between one
 * update and the next paint.
 */
private boolean tintRed;
private boolean tintBlue;
private boolean tintGreen;
private boolean frozen;
private boolean afterimage;
public boolean invisible;
private boolean hideNameplate;
private boolean hideBody;
public int timedStatusUntil;
/**
 * Set to 10 when a spirit lands, counted down by update. While the unit is dead and this is 0,
 * paintOverlay raises the nameplate lift from -12 to -20.
 */
public int landingTimer;
public int value;
public int auxValue;
public int auxByte;
public int pendingIndex = -1;
public int stateValue;
public int stateTimer;
public int stateCount;
public boolean autoFlag;
/**
 * The leg being walked now. moveStep pops the next one from waypoints into it when it is null.
 * queuedPath replaces it in state 3 on the next update.
 */
public Path path;
public Path queuedPath;
public int hp;
public int mp;
public int maxHp;
public int maxMp;
public long gold;
public long gems;
public long bonusCoins;
public long coins;
public int honor;
public byte gender;
public byte characterClass;
public byte weaponStyle;
/**
 * Starts at -1 and is set to 50 by readFull when pet slot 10 is filled. moveStep raises it by one
 * while it is 50 or less, so it stops at 51. useSkill and becomeSpirit put it back to -1.
 */
public byte spiritCharge = -1;
/**
 * Stored as the wire byte plus one, so a wire value of -1 selects titles[0]. For that entry
 * drawTitle draws the name of the item in equipment slot 12 instead of a title text.
 */
public byte titleIndex = -1;
public byte badgeIndex;
public long experience;
public String name;
public byte animation;
public byte facing;
private int prevX;
private int prevY;
private int lastTargetX = -1;
private int lastTargetY = -1;
/**
 * Per-tick vertical step shared by the spirit animation (state 5) and the jump fall (state 7).
 * During a fall it grows by 1 each tick, so the unit drops 0, 1, 2, 3... pixels.
 */
private long fallSpeed;
private long horizontalStep;
/**
 * 0 while the spirit rises toward a point 60 px above the death spot, 1 while it falls back down
 * onto the spot.
 */
private int spiritPhase;
/**
 * 0 on the ground, 1 for the single tick after jump(), 2 while falling toward landingX/landingY.
 * walk and moveDown refuse to act while it is 1.
 */
public int jumpState;
/**
 * The point the unit is anchored at: the current position in most states, kept 50 px below the
 * rising spirit and capped at deathY.
 */
public short anchorX;
public short anchorY;
public int labelOffset;
public short deathX;
public short deathY;
private short landingX;
private short landingY;
public Item[] inventory;
public Item[] storage;
/**
 * equipment and costume have 19 slots indexed by item template category (see readEquipment). Slot
 * 10 holds the pet item, slot 12 the item whose name can be shown as a title, and slots 1, 2 and
 * 14 to 18 feed buildBodyParts.
 */
public Item[] equipment = new Item[19];
public Item[] costume = new Item[19];
public Item[] specialSlots = new Item[3];
public Item[] tradeOffer = new Item[6];
public Item[] tradeRequest = new Item[4];
private ItemOrder[] queuedSkills = new ItemOrder[4];
public Interaction interaction;
public PendingEvent pendingEvent;
public ItemOrder defaultSkill;
/**
 * Built once with animation type 83. update removes it from animations every tick before running
 * the others.
 */
private Animation2 auraAnimation;
private Animation2 weaponAnimation;
/**
 * Top-level Buff entries only. A buff in the same stacking group as one already present goes into
 * that buff's stacked list instead (see addBuff).
 */
public Vector buffs;
/**
 * Up to three ghost Units snapshotted every fourth tick. paint draws them behind the unit while
 * the afterimage flag is on.
 */
private Vector trail;
/**
 * Legs released from pendingWaypoints. moveStep takes the first into path when the current leg
 * ends, and each queued leg adds one pixel to the step.
 */
public Vector waypoints;
/**
 * The TextLine layers drawn by drawBody. update clears the list, lets applyBuff add buff layers,
 * then appends the equipment layers from buildBodyParts.
 */
public Vector bodyParts;
public Vector animations;
public PlayerTitle[] titles;
public Vector stats;
public Faction faction;
private static Unit instance;
/**
 * Counts idle checks while ground lies below. checkFalling waits up to 10 of them before dropping
 * onto ground 40 px or more away.
 */
private int fallCheckCounter;
public SpeechBubble speechBubble;
private int spiritTicks;
/**
 * Time of the last footstep sound; playFootstep waits at least 400 ms between sounds and
 * lastJumpSound 850 ms.
 */
private long lastFootstep;
private long lastJumpSound;
/**
 * weaponPet follows from pet slot 10, buffPet from buff types 79 and 80, companionPet from
 * hasCompanion. Each is set back to null in the tick its source goes away.
 */
public Monster weaponPet;
public Monster buffPet;
public Monster companionPet;
/**
 * Pixel width of the name in Fonts.NAME, measured by updateNameWidth. paintOverlay uses half of it
 * to place the team icon right of the name.
 */
private int nameWidth;
/**
 * Set to 6 by flash(). Each painted tick uses frame 15 and counts one down while the unit is not
 * frozen.
 */
private int flashTicks;
/**
 * Set to 100 by a kind-28 skill and counted down by update. paint draws copies 40 px to each side
 * once it falls below 95 and 90, so they appear 5 and 10 ticks after the skill.
 */
private int cloneTicks;
/**
 * Found again every tick by the buff loop in update: transformBuff by applyBuff for types 59 and
 * 100, disguiseBuff for type 92, summonBuff for type 99.
 */
private Buff transformBuff;
private Buff disguiseBuff;
private Buff summonBuff;
public int transformIndex;
private boolean hideHeadwear;
private boolean stunned;
private boolean hideOutfit;
private boolean isSummon;
public int bonusValue;
public int appearanceFlags;
public int bonusAttack;
public int bonusDefense;
public int bonusSpeed;
public int attackRange;
public int attackSpread;
public int attackDepth;
public int guardRange;
public int guardSpread;
public int guardDepth;
public int actionDelay;
private int skinIndex;
private int spawnY;
/**
 * Stuck detection for the player on an automatic trip: the spot last seen and the number of ticks
 * spent on it (see update).
 */
private int stuckTicks;
private int stuckX;
private int stuckY;
private Input savedTarget;
/**
 * The unit summoned by this player (may be null)
 */
public Unit summon;
/**
 * Speed carried from one straight-down leg to the next in moveStep; 0 after any other leg.
 */
private byte descentBoost;
/**
 * Moves received from the server wait here until more than five arrive, a flush is asked for, or a
 * second passes since the last one.
 */
private Vector pendingWaypoints;
private long lastWaypointTime;
/**
 * Look ids copied onto the companion pet every tick; -1 for none.
 */
public int companionHair = -1;
public int companionFace = -1;
public int companionHead = -1;
public int companionBody = -1;
public int companionLegs = -1;
public int companionWeapon = -1;
public int companionCape = -1;
public int companionWings = -1;
public boolean hasCompanion = false;
/**
 * The player position at the last every-other-frame check, used to mark the companion idle when
 * the player has not moved.
 */
private short companionCheckX;
private short companionCheckY;

/**
 * Reads int offsetX, int offsetY, int frameDuration, int scalePercent, a byte count and count
 * shorts of image ids. The shape is built only after all of them are read. Any exception, for
 * example a negative count, is swallowed and leaves the entry's shape unset.
 */
private static void readTitleShape(final Packet packet, final PlayerTitle menuEntry) {
  try {
    final int sx = packet.readInt();
    final int sy = packet.readInt();
    final int duration = packet.readInt();
    final int scale = packet.readInt();
    final byte count;
    final int[] indexes = new int[count = packet.readByte()];
    for (int i = 0; i < count; i++) {
      indexes[i] = packet.readShort();
    }
    menuEntry.shape = new Shape(indexes);
    menuEntry.shape.offsetX = sx;
    menuEntry.shape.offsetY = sy;
    menuEntry.shape.frameDuration = duration;
    menuEntry.shape.scalePercent = scale;
  } catch (Exception e) {
  }
}

/**
 * The local player's constructor and the default for ghosts and summons. syncNames runs while
 * inventory is still null, so the inventory aliases start null. facing 3 makes the unit face left
 * (see isFacingLeft).
 */
public Unit() {
  this.auraAnimation = new Animation2(83, this.x, this.y, -1);
  this.buffs = new Vector<>();
  this.trail = new Vector<>();
  this.waypoints = new Vector<>();
  this.bodyParts = new Vector<>();
  this.animations = new Vector<>();
  this.syncNames();
  this.titles = new PlayerTitle[0];
  this.stats = new Vector<>();
  this.fallCheckCounter = 0;
  this.lastFootstep = 0L;
  this.lastJumpSound = 0L;
  this.transformIndex = -1;
  this.attackRange = 3;
  this.attackSpread = 2;
  this.attackDepth = 1;
  this.guardRange = 3;
  this.guardSpread = 2;
  this.guardDepth = 1;
  this.actionDelay = 10;
  this.skinIndex = 0;
  this.pendingWaypoints = new Vector<>();
  this.setSize(30, 48);
  this.facing = 3;
}

/**
 * Same defaults as the no-argument constructor, except facing is not set and stays 0, which
 * isFacingLeft treats as not left. syncNames runs again after index is set so that id matches it.
 */
public Unit(final int id) {
  this.auraAnimation = new Animation2(83, this.x, this.y, -1);
  this.buffs = new Vector<>();
  this.trail = new Vector<>();
  this.waypoints = new Vector<>();
  this.bodyParts = new Vector<>();
  this.animations = new Vector<>();
  this.syncNames();
  this.titles = new PlayerTitle[0];
  this.stats = new Vector<>();
  this.fallCheckCounter = 0;
  this.lastFootstep = 0L;
  this.lastJumpSound = 0L;
  this.transformIndex = -1;
  this.attackRange = 3;
  this.attackSpread = 2;
  this.attackDepth = 1;
  this.guardRange = 3;
  this.guardSpread = 2;
  this.guardDepth = 1;
  this.actionDelay = 10;
  this.skinIndex = 0;
  this.pendingWaypoints = new Vector<>();
  this.setSize(30, 48);
  this.index = id;
  this.syncNames();
}

/**
 * Maps the item in equipment slot 12 to a style tier for drawTitle. Three type ids get fixed tiers
 * 11, 12 and 13, and any other gets typeId - 123, so 130 gives 7. Ids below 123 give 0 or less and
 * fall to the default style. An empty slot gives 0.
 */
private int getRingTier() {
  if (this.equipment[12] != null) {
    if (this.equipment[12].typeId == 535) {
      return 11;
    }
    if (this.equipment[12].typeId == 124) {
      return 12;
    }
    if (this.equipment[12].typeId == 345) {
      return 13;
    }
    return this.equipment[12].typeId - 123;
  }
  return 0;
}

/** The party group the unit is in, -1 for none. */
public int groupIndex = -1;
/** Entries waiting for the player (timetable events to join, items to use by themselves). */
public int pendingCount;
/** The attribute level the next attribute reset is priced from; the price starts at level 10. */
public int attributeLevel = 10;
/** Whether the reward queue's items are used by themselves. */
public boolean autoUse;

/** Whether the unit's sheet has arrived (it has a name). */
public boolean isReady() {
  return this.name != null;
}

/** The pet item the unit carries (equipment slot 10). */
public Item getHomunculus() {
  return this.equipment == null ? null : this.equipment[10];
}

public Item getSelectedItem() {
  return getHomunculus();
}

/** The size the unit is drawn at across (scaleX) and deep (scaleZ), in whole steps. */
public int scaleX = 1;
public int scaleZ = 1;

/**
 * Every static accessor at the end of the class returns this same instance; it is made on first
 * use.
 */
public static Unit getPlayer() {
  if (Unit.instance == null) {
    Unit.instance = new Unit();
  }
  return Unit.instance;
}

/**
 * Clears this unit's queued moves but stops the local player, whichever unit it is called on.
 */
public final void reset() {
  this.clearWaypoints();
  getPlayer().stopMoving();
}

/**
 * Reads another unit's record in wire order: byte state, utf name, bytes race, gender, class,
 * teamMode, pvpStatus, short speed, ints hp, maxHp, mp, maxMp, long experience, shorts x and y,
 * byte specialTitle, the equipment list, the buffs, the titles, then bytes titleIndex, badge and
 * appearanceFlags.
 */
public final void readBasic(final Packet packet) {
  this.buffs.clear();
  // Another unit's bag and storage are not sent. syncNames below therefore sets every inventory
  // alias to null, and the new equipment arrays replace the old ones under all their names.
  this.inventory = null;
  this.storage = null;
  this.equipment = new Item[19];
  this.costume = new Item[19];
  this.specialSlots = new Item[3];
  this.syncNames();
  this.state = packet.readByte();
  this.name = packet.input.readUtf();
  this.race = packet.readByte();
  this.gender = packet.readByte();
  this.characterClass = packet.readByte();
  this.classIndex = this.characterClass;
  this.teamMode = packet.readByte();
  this.pvpStatus = packet.readByte();
  // Example: a wire value of 250 gives speed 2.
  this.speed = (short)(packet.readShort() / 100);
  this.hp = packet.readInt();
  this.maxHp = packet.readInt();
  this.mp = packet.readInt();
  this.maxMp = packet.readInt();
  this.experience = packet.readLong();
  this.x = this.anchorX = packet.readShort();
  this.y = this.anchorY = packet.readShort();
  this.spawnY = this.y;
  this.specialTitle = packet.readByte();
  readEquipment(packet, this.equipment);
  // die reads x and y, so it must run after the position is read; the death point is then the sent
  // position.
  if (this.state == 4) {
    this.die();
  }
  final byte buffCount = packet.readByte();
  for (int i = 0; i < buffCount; ++i) {
    this.addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
  }
  this.readTitles(packet);
  // Shifted by one because titles[0] is the default entry that readTitles adds itself.
  this.titleIndex = (byte)(packet.readByte() + 1);
  this.badgeIndex = packet.readByte();
  this.appearanceFlags = packet.readByte();
  this.updateNameWidth();
}

/**
 * Fields are read in wire order, so any change must match the sender. Unit lists are replaced as
 * well as this unit's fields.
 */
public final void readFull(final Packet packet) throws IOException {
  this.buffs.clear();
  // The account name is copied into GameWorld as well.
  this.accountName = GameWorld.accountName = packet.input.readUtf();
  this.index = packet.readInt();
  this.playerId = this.index;
  // Run once here so id follows the new index, and again after inventory is replaced below.
  this.syncNames();
  this.name = packet.input.readUtf();
  this.gender = packet.readByte();
  this.race = packet.readByte();
  this.weaponStyle = packet.readByte();
  this.characterClass = packet.readByte();
  this.classIndex = this.characterClass;
  this.teamMode = packet.readByte();
  this.pvpStatus = packet.readByte();
  this.honor = packet.readInt();
  this.speed = (short)(packet.readShort() / 100);
  this.auxByte = packet.readByte();
  this.hp = packet.readInt();
  this.maxHp = packet.readInt();
  this.mp = packet.readInt();
  this.maxMp = packet.readInt();
  this.experience = packet.readLong();
  this.gold = packet.readLong();
  this.gems = packet.readLong();
  this.coins = packet.readLong();
  this.bonusCoins = packet.readLong();
  GameWorld.getInstance().playerPoints = packet.readShort();
  this.rank = packet.readByte();
  GameWorld.getInstance().playerRankProgress = packet.readValue();
  this.value = packet.readInt();
  GameWorld.getInstance().playerCredits = packet.readInt();
  GameWorld.getInstance().refreshPlayerInfo();
  // The bag size comes first. readInventory later fills the array at each item's own slot.
  this.inventory = new Item[packet.readShort()];
  this.syncNames();
  // The special slots are emptied in place rather than replaced, so their alias needs no new sync.
  // A slot byte outside 0 to 2 throws, and the exception leaves readFull.
  final Item[] slots = this.specialSlots;
  final Packet source = packet;
  for (int i = 0; i < slots.length; ++i) {
    slots[i] = null;
  }
  final byte specialCount = packet.readByte();
  for (int i = 0; i < specialCount; ++i) {
    final Item item;
    (item = new Item()).typeId = source.readShort();
    item.locked = source.readBoolean();
    item.slot = source.readByte();
    slots[item.slot] = item;
  }
  readEquipment(packet, this.equipment);
  readEquipment(packet, this.costume);
  readInventory(packet, this.inventory);
  // A filled pet slot gives the pet its full spirit charge.
  if (this.equipment[10] != null) {
    this.spiritCharge = 50;
  }
  final byte buffCount = packet.readByte();
  for (int j = 0; j < buffCount; ++j) {
    this.addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
  }
  // The world's map objects, records and configs are cleared and rebuilt from this packet, so they
  // always match the last full sheet.
  GameWorld.getInstance().mapObjects.clear();
  final short objectCount = packet.readShort();
  for (int k = 0; k < objectCount; ++k) {
    final MapObject mapObject;
    (mapObject = new MapObject()).read(packet);
    GameWorld.getInstance().mapObjects.add(mapObject);
  }
  GameWorld.getInstance().records.clear();
  final short recordCount = packet.readShort();
  for (int l = 0; l < recordCount; ++l) {
    final Record record;
    (record = new Record()).name = packet.input.readUtf();
    record.type = packet.readByte();
    record.active = packet.readBoolean();
    GameWorld.getInstance().records.add(record);
  }
  GameWorld.getInstance().refreshRecords();
  GameWorld.getInstance().configs.clear();
  final short configCount = packet.readShort();
  for (int n = 0; n < configCount; ++n) {
    final Config config;
    (config = new Config()).title = packet.reader.readString();
    config.visible = packet.readBoolean();
    GameWorld.getInstance().configs.add(config);
  }
  this.readSkills(packet);
  this.readTitles(packet);
  this.titleIndex = (byte)(packet.readByte() + 1);
  this.badgeIndex = packet.readByte();
  this.appearanceFlags = packet.readByte();
  // Any exception in these last reads is swallowed, so the resets below still run even when the
  // packet stops early.
  try {
    GameWorld.getInstance().extraInfo = packet.readInt();
    GameWorld.getInstance().extraMode = packet.readByte();
    GameWorld.getInstance().extraEnabled = packet.readBoolean();
    this.readStats(packet);
  } catch (Exception ex) {
  }
  // Running animations, afterimage trail, moves, layers and summon from any earlier sheet are
  // dropped; update rebuilds the layers on its next pass.
  this.animations.clear();
  this.trail.clear();
  this.clearWaypoints();
  this.bodyParts.clear();
  this.updateNameWidth();
  this.summon = null;
}

/**
 * Wire order: short id of the selected skill, short count, then count skill ids. Each id is copied
 * from Game's skill table into GameWorld.skills. The copy whose id equals the selected id becomes
 * defaultSkill, otherwise Game.skills[1] stays the default. Sorting afterwards moves array entries
 * but not the object defaultSkill refers to.
 */
public final void readSkills(final Packet packet) {
  this.defaultSkill = Game.getInstance().skills[1].copy();
  final short selected = packet.readShort();
  GameWorld.getInstance().skills = new ItemOrder[packet.readShort()];
  for (int i = 0; i < GameWorld.getInstance().skills.length; ++i) {
    final short skillId = packet.readShort();
    final ItemOrder skill = Game.getInstance().skills[skillId].copy();
    GameWorld.getInstance().skills[i] = skill;
    if (selected == skill.id) {
      this.defaultSkill = skill;
    }
  }
  Arrays.sort(GameWorld.getInstance().skills, ItemOrder.ORDER);
  // The HUD's skill slots (buildButtons lists the tiles) are the skills just read.
  GameWorld.getInstance().refreshTiles();
  this.selectedSkill = this.selectedOrder = this.defaultSkill;
}

/**
 * Compares with the singleton through equals.
 */
public final boolean isPlayer() {
  return getPlayer().equals(this);
}

/**
 * x is the horizontal centre and y the feet: with width 30 the box spans x-15 to x+15.
 */
@Override
public final int getLeft() {
  return this.x - this.width / 2;
}

@Override
public final int getRight() {
  return this.x + this.width / 2;
}

/**
 * A dead unit's box reaches 5 px higher.
 */
@Override
public final int getTop() {
  if (this.isDead()) {
    return this.y - this.height - 5;
  }
  return this.y - this.height;
}

@Override
public final int getBottom() {
  return this.y;
}

/**
 * Returns the filled share of an n-pixel bar as hp * n / maxHp, clamped to 0..n. Example: hp 50,
 * maxHp 200, n 28 gives 7. With maxHp 0 the division throws; the exception is logged and 0 is
 * returned.
 */
public final int scaleHp(final int n) {
  int n2 = 0;
  try {
    if ((n2 = this.hp * n / this.maxHp) > n) {
      n2 = n;
    }
  }
  catch (Exception ex) {
    Util.log(ex);
  }
  if (n2 < 0) {
    n2 = 0;
  }
  return n2;
}

/**
 * Same as scaleHp for mana: mp 30 of maxMp 120 on a 28-pixel bar gives 7; maxMp 0 is logged and
 * gives 0.
 */
public final int scaleMp(final int n) {
  int n2 = 0;
  try {
    if ((n2 = this.mp * n / this.maxMp) > n) {
      n2 = n;
    }
  }
  catch (Exception ex) {
    Util.log(ex);
  }
  if (n2 < 0) {
    n2 = 0;
  }
  return n2;
}

public final boolean isJumping() {
  return this.path != null && this.path.jumpPhase > 0;
}

/**
 * levelExperience holds the cost of each level. Costs are subtracted in turn while the remainder
 * covers the next one, and the count of levels paid is the level. Example: costs 100, 200 and
 * experience 250 give level 1 with 150 left. The result never exceeds the table's length.
 */
public final int getLevel() {
  long n = this.experience;
  int n2 = 0;
  while (n2 < Game.getInstance().levelExperience.length && n >= Game.getInstance().levelExperience[n2]) {
    n -= Game.getInstance().levelExperience[n2];
    ++n2;
  }
  return n2;
}

@Override
public final boolean isFacingLeft() {
  return this.facing == 3;
}

/**
 * The per-tick step for any unit, driven for the player and, through update2, for the others.
 * Every branch runs inside one try: an exception ends the tick silently, and finally still points
 * the camera at the player.
 */
public final void update() {
  // A path made on another map is dropped once the map changes.
  if (this.path != null && this.path.mapId != GameWorld.getInstance().mapId) {
    this.path = null;
  }
  // Stuck guard for the player on an automatic trip. After 40 ticks on the same spot the trip is
  // saved and cleared and the unit stops. With the trip gone, the counter climbs 41, 42, 43, and
  // on 43 it restores the trip and starts over, giving a three-tick pause.
  if (getPlayer().equals(this) && !this.isDead()) {
    if (this.hasAutoTarget()) {
      if (this.x == this.stuckX && this.y == this.stuckY) {
        ++this.stuckTicks;
        if (this.stuckTicks >= 40) {
          this.stuckTicks = 40;
          this.savedTarget = GameWorld.getInstance().currentScene;
          GameWorld.getInstance().currentScene = null;
          this.stopMoving();
        }
      } else {
        this.stuckX = this.x;
        this.stuckY = this.y;
        this.stuckTicks = 0;
      }
    } else if (this.stuckTicks >= 40) {
      ++this.stuckTicks;
      if (this.stuckTicks > 42) {
        this.stuckTicks = 0;
        if (this.savedTarget != null) {
          GameWorld.getInstance().currentScene = this.savedTarget;
        }
      }
    }
  }
  try {
    // Buffered server moves are released once a full second passes without a new one.
    if (this.pendingWaypoints.size() > 0 && System.currentTimeMillis() - this.lastWaypointTime > 1000L) {
      this.flushWaypoints();
    }
    // Every fourth tick a ghost snapshot of position, state, facing, frame and layers is added.
    // The oldest is dropped first once three are held, so the trail never holds more than three.
    if (Game.getInstance().tick % 4 == 0) {
      if (this.trail.size() >= 3) {
        this.trail.remove(0);
      }
      final Unit ghost = new Unit();
      ghost.setPosition(this.x, this.y);
      ghost.state = this.state;
      ghost.direction = this.direction;
      ghost.facing = this.facing;
      ghost.frame = this.frame;
      ghost.bodyParts.addAll(this.bodyParts);
      this.trail.add(ghost);
    }
    if (this.cloneTicks > 0) {
      --this.cloneTicks;
    }
    // appearanceFlags 1 hides headwear, 2 hides the outfit, 3 hides both. Buffs applied later this
    // tick can still hide them.
    this.hideHeadwear = (this.appearanceFlags == 1 || this.appearanceFlags == 3);
    this.hideOutfit = (this.appearanceFlags == 2 || this.appearanceFlags == 3);
    // The pet item in slot 10 chooses how it is shown. A positive primaryLayer makes a following
    // monster of that sprite, re-added to the world as a holder object each tick. A negative value
    // plays an animation with the negated id. An empty slot drops both.
    if (this.equipment[10] != null) {
      if (this.equipment[10].getTemplate().primaryLayer > 0) {
        if (this.weaponPet == null) {
          this.weaponPet = new Monster();
          this.weaponPet.spriteId = this.equipment[10].getTemplate().primaryLayer;
          this.weaponPet.mode = 1;
          this.weaponPet.place(this.x, this.y);
          this.weaponPet.speed = this.weaponPet.getTemplate().speed;
          this.weaponPet.direction = this.facing;
          // The pet starts 35 px behind the unit: to its right when the unit faces left.
          this.weaponPet.x = (short)(this.x + (this.isFacingLeft() ? 35 : -35));
          this.weaponPet.y = this.y;
        }
        this.weaponPet.update();
        this.weaponPet.ownerX = (short)this.getCenterX();
        this.weaponPet.ownerY = (short)this.getCenterY();
        // Pets of move kind 4 are pinned behind the owner every tick instead of walking there.
        if (this.weaponPet.getTemplate().moveKind == 4) {
          this.weaponPet.x = (short)(this.x + (this.isFacingLeft() ? 35 : -35));
          this.weaponPet.direction = this.facing;
        }
        //Add to world
        final WorldObject holder;
        (holder = new WorldObject(0)).setPosition(this.weaponPet.x, this.weaponPet.y);
        holder.monster = this.weaponPet;
        GameWorld.getInstance().addWorldObject(holder);
      } else if (this.equipment[10].getTemplate().primaryLayer < 0) {
        if (this.weaponAnimation == null) {
          this.weaponAnimation = new Animation2(-this.equipment[10].getTemplate().primaryLayer, this.x, this.y, -1);
        }
        this.weaponAnimation.update(this);
      }
    } else {
      this.weaponPet = null;
      this.weaponAnimation = null;
    }
    this.labelOffset = this.height + 4;
    this.labelY = this.displayOffset = this.labelOffset;
    this.barX = (short)this.getLeft();
    this.barY = (short)this.getTop();
    // The bubble's update returns true when it has finished, and the bubble is then dropped.
    if (this.speechBubble != null && this.speechBubble.update(this.getCenterX(), this.y - this.height - 6)) {
      this.speechBubble = null;
    }
    final int now = Util.nowSeconds();
    if (this.timedStatusUntil < now) {
      this.timedStatus = 0;
    }
    // The order matters: hp at 0 or below kills a unit that is not already dead or a spirit, an
    // interaction forces state 3, and a path turns standing into walking.
    if (this.hp <= 0 && this.state != 4 && this.state != 5) {
      this.die();
    } else if (this.interaction != null) {
      this.state = 3;
      this.markInteracting();
    } else if (this.path != null && (this.state == 0 || this.state == 2)) {
      this.state = 2;
    }
    if (getPlayer().equals(this)) {
      // Automatic potions: with a threshold of 30 and maxHp 1000, a potion is used once hp falls
      // below 300. No potion is used while a buff of category 6 (hp) or 7 (mp) is on.
      if (Session.getInstance().hpPotionThreshold() > 0 && this.hp < (int)(this.maxHp * (Session.getInstance().hpPotionThreshold() / 100.0f)) && !this.hasBuffCategory(6)) {
        GameWorld.getInstance().useHpPotion(false);
      }
      if (Session.getInstance().mpPotionThreshold() > 0 && this.mp < (int)(this.maxMp * (Session.getInstance().mpPotionThreshold() / 100.0f)) && !this.hasBuffCategory(7)) {
        GameWorld.getInstance().useMpPotion(false);
      }
      final GameWorld world;
      // When settings[4] is not -1 and no category-0 buff is on, the inventory's category-24 items
      // are sorted with Item.COMPARATOR. The first one the level allows is used, and
      // potionCooldown is set to 50 so the next try waits.
      if (Session.getInstance().settings[4] != -1 && !this.hasBuffCategory(0) && (world = GameWorld.getInstance()).potionCooldown <= 0 && !getPlayer().isDead() && !getPlayer().hasBuffCategory(0)) {
        final Vector scrolls = new Vector<>();
        for (int i = 0; i < getPlayer().inventory.length; ++i) {
          if (getPlayer().inventory[i] != null && getPlayer().inventory[i].getTemplate().category == 24) {
            scrolls.add(getPlayer().inventory[i]);
          }
        }
        Collections.sort(scrolls, Item.COMPARATOR);
        for (int j = 0; j < scrolls.size(); ++j) {
          final Item item;
          if ((item = (Item)scrolls.elementAt(j)).getTemplate().requiredLevel <= getPlayer().getLevel()) {
            world.potionCooldown = 50;
            GameWorld.useItem(item);
            break;
          }
        }
      }
    }
    // Buff-driven flags and layers start clean each tick. Buff layers are added to bodyParts
    // before the equipment layers appended further down.
    this.hideNameplate = false;
    this.hideBody = false;
    this.stunned = false;
    this.invisible = false;
    this.afterimage = false;
    this.frozen = false;
    this.tintGreen = false;
    this.tintBlue = false;
    this.tintRed = false;
    this.summonBuff = null;
    this.disguiseBuff = null;
    this.transformBuff = null;
    this.bodyParts.clear();
    this.bonusValue = 0;
    int petType = 0;
    Buff shieldBuff = null;
    Buff linkedBuff = null;
    for (int k = 0; k < this.buffs.size(); ++k) {
      final Buff buff = (Buff)this.buffs.elementAt(k);
      // Stacked buffs are applied before their head buff. When several buffs match the same type
      // check, the last one in the list wins.
      for (int l = 0; l < buff.stacked.size(); ++l) {
        this.applyBuff((Buff)buff.stacked.get(l));
      }
      this.applyBuff(buff);
      if (buff.type == 79) {
        if (buff.value == 1) {
          petType = 282;
        } else {
          petType = 295;
        }
      }
      if (buff.type == 80) {
        petType = 221;
      }
      if (buff.type == 92) {
        this.disguiseBuff = buff;
      }
      if (buff.type == 99) {
        this.summonBuff = buff;
      }
      if (buff.type == 68) {
        shieldBuff = buff;
      }
      if (buff.type == 101) {
        linkedBuff = buff;
      }
    }
    // A shield buff (type 68) gets link mode -2 when a type-101 buff is also on, and -1 otherwise.
    if (shieldBuff != null && linkedBuff != null) {
      shieldBuff.link.mode = -2;
    }
    else if (shieldBuff != null) {
      shieldBuff.link.mode = -1;
    }
    // The buff pet aims 35 px behind the owner. Beyond 300 px it jumps to the owner and gains one
    // speed; beyond 20 px it gains one speed each tick, so speed 4 grows 5, 6, 7 while it catches
    // up; within 20 px it drops back to the template speed.
    if (petType > 0) {
      if (this.buffPet == null) {
        this.buffPet = new Monster();
        this.buffPet.spriteId = (short)petType;
        this.buffPet.mode = 1;
        this.buffPet.place(this.x, this.y);
        this.buffPet.speed = this.buffPet.getTemplate().speed;
        this.buffPet.x = this.x;
        this.buffPet.y = this.y;
      }
      this.buffPet.targetX = (short)(this.x + (this.isFacingLeft() ? 35 : -35));
      this.buffPet.targetY = this.y;
      this.buffPet.state = 2;
      if (Util.distance(this.buffPet.x, this.buffPet.y, this.buffPet.targetX, this.buffPet.targetY) > 300) {
        ++this.buffPet.speed;
        this.buffPet.x = this.x;
        this.buffPet.y = this.y;
      } else if (Util.distance(this.buffPet.x, this.buffPet.y, this.buffPet.targetX, this.buffPet.targetY) > 20) {
        ++this.buffPet.speed;
      } else {
        this.buffPet.speed = this.buffPet.getTemplate().speed;
      }
      final short lastX = this.buffPet.x;
      final short lastY = this.buffPet.y;
      this.buffPet.update();
      this.buffPet.lastX = this.buffPet.x;
      this.buffPet.lastY = this.buffPet.y;
      // A pet that did not move this tick turns the way the owner faces.
      if (this.buffPet.x == lastX && this.buffPet.y == lastY) {
        this.buffPet.direction = this.facing;
      }
      final WorldObject holder2 = new WorldObject(0);
      holder2.setPosition(this.buffPet.x, this.buffPet.y);
      holder2.monster = this.buffPet;
      GameWorld.getInstance().addWorldObject(holder2);
    } else {
      this.buffPet = null;
    }
    // The companion aims 35 px in front of the owner (the opposite side to the buff pet) and is
    // drawn with the look ids copied just below.
    int companionType = 0;
    if (this.hasCompanion) {
      companionType = 295;
    }
    if (companionType > 0) {
      if (this.companionPet == null) {
        this.companionPet = new Monster();
        this.companionPet.spriteId = (short)companionType;
        this.companionPet.mode = 1;
        this.companionPet.place(this.x, this.y);
        this.companionPet.speed = this.companionPet.getTemplate().speed;
        this.companionPet.x = this.x;
        this.companionPet.y = this.y;
        this.companionPet.isCompanion = true;
      }
      this.companionPet.hairLook = this.companionHair;
      this.companionPet.faceLook = this.companionFace;
      this.companionPet.headLook = this.companionHead;
      this.companionPet.bodyLook = this.companionBody;
      this.companionPet.legLook = this.companionLegs;
      this.companionPet.weaponLook = this.companionWeapon;
      this.companionPet.capeLook = this.companionCape;
      this.companionPet.wingLook = this.companionWings;
      this.companionPet.targetX = (short)(this.x + (this.isFacingLeft() ? -35 : 35));
      this.companionPet.targetY = this.y;
      // Checked only on even frames: the companion turns idle when the owner stands where it stood
      // at the previous check.
      if (Game.getInstance().frameCount % 2 == 0) {
        if (this.companionCheckX == this.x && this.companionCheckY == this.y) {
          this.companionPet.idle = 1;
        } else {
          this.companionCheckX = this.x;
          this.companionCheckY = this.y;
          this.companionPet.idle = 0;
        }
      }
      this.companionPet.state = 2;
      if (Util.distance(this.companionPet.x, this.companionPet.y, this.companionPet.targetX, this.companionPet.targetY) > 300) {
        ++this.companionPet.speed;
        this.companionPet.x = this.x;
        this.companionPet.y = this.y;
      } else if (Util.distance(this.companionPet.x, this.companionPet.y, this.companionPet.targetX, this.companionPet.targetY) > 20) {
        ++this.companionPet.speed;
      } else {
        this.companionPet.speed = this.companionPet.getTemplate().speed;
      }
      final short lastX2 = this.companionPet.x;
      final short lastY2 = this.companionPet.y;
      this.companionPet.update();
      this.companionPet.lastX = this.companionPet.x;
      this.companionPet.lastY = this.companionPet.y;
      if (this.companionPet.x == lastX2 && this.companionPet.y == lastY2) {
        this.companionPet.direction = this.facing;
      }
      final WorldObject holder3 = new WorldObject(0);
      holder3.setPosition(this.companionPet.x, this.companionPet.y);
      holder3.carried = this.companionPet;
      GameWorld.getInstance().addWorldObject(holder3);
    } else {
      this.companionPet = null;
    }
    // While a type-99 buff is on, a summon Unit is created at the owner's side. Its hp and mp are
    // pinned to 1000000 every tick, so a summon found dead with hp left is revived unless it was
    // created this tick. It wears the owner's equipment layers.
    if (this.summonBuff != null) {
      final boolean created = this.summon == null;
      if (this.summon == null) {
        (this.summon = new Unit()).setPosition(this.x, this.y);
        this.summon.speed = this.speed;
        this.summon.x = (short)(this.x + (this.isFacingLeft() ? -35 : 35));
        this.summon.y = this.y;
        this.summon.characterClass = this.characterClass;
        this.summon.isSummon = true;
      }
      this.summon.buffs.clear();
      this.summon.maxHp = 1000000;
      this.summon.hp = 1000000;
      this.summon.maxMp = 1000000;
      this.summon.mp = 1000000;
      if (!this.summon.isDead()) {
        if (this.summon.interaction == null) {
          // Beyond 40 px the summon walks to a point 40 px behind the owner, with the same
          // catch-up and teleport rules as the pets.
          if (Util.distance(this.summon.x, this.summon.y, this.x, this.y) > 40) {
            if (this.summon.path == null) {
              this.summon.path = new Path(this.x, this.y, this.speed);
            }
            this.summon.path.x = (short)(this.x + (this.isFacingLeft() ? 40 : -40));
            this.summon.path.y = this.y;
            this.summon.state = 2;
            if (Util.distance(this.summon.x, this.summon.y, this.summon.path.x, this.summon.path.y) > 300) {
              ++this.summon.speed;
              this.summon.x = this.x;
              this.summon.y = this.y;
            }
            else if (Util.distance(this.summon.x, this.summon.y, this.summon.path.x, this.summon.path.y) > 20) {
              ++this.summon.speed;
            }
            else {
              this.summon.speed = this.speed;
            }
          }
          else if (this.getGround() == null && this.summon.getGround() != null) {
            final short sideX = (short)(this.x + (this.isFacingLeft() ? 40 : -40));
            if (findGround(sideX, this.y) == null) {
              this.summon.addWaypoint(sideX, this.y, true);
            } else {
              final short otherSideX = (short)(this.x + (this.isFacingLeft() ? -40 : 40));
              if (findGround(otherSideX, this.y) == null) {
                this.summon.addWaypoint(otherSideX, this.y, true);
              } else {
                this.summon.addWaypoint(this.x, this.y, true);
              }
            }
          } else {
            this.summon.path = null;
            this.summon.waypoints.clear();
            this.summon.state = 0;
          }
        }
      } else if (!created && this.summon.hp > 0) {
        this.summon.revive();
      }
      this.summon.update();
      this.summon.bodyParts.clear();
      this.summon.bodyParts.addAll(this.buildBodyParts(this.equipment, false));
      if (!Util.isHeadless()) {
        GameWorld.getInstance().addEntity((Entity)this.summon);
      }
    } else {
      this.summon = null;
    }
    // Clearing the freeze frame here lets the next freeze capture the current frame in applyBuff.
    if (!this.frozen) {
      this.frozenFrame = -1;
    }
    // A stun drops the current path and every queued move, so the unit halts where it is.
    if (this.stunned) {
      this.path = null;
      this.clearWaypoints();
    }
    final boolean stunned = this.stunned;
    // Walking picks animation 2, 4 or 3 by direction while ground lies more than 1 px below, and 1
    // otherwise. States 1 and 4 use 5 and 6. Standing uses 2 in the air and 0 on the ground. A
    // stunned unit falls into the standing branch.
    if (this.state != 0 && !stunned) {
      if (this.state == 2) {
        final Label ground = this.getGround();
        Game.getInstance();
        if (ground != null) {
          if (this.direction == 1) {
            this.animation = 2;
          } else if (this.direction == 0) {
            this.animation = 4;
          } else {
            this.animation = 3;
          }
        } else {
          this.animation = 1;
        }
        this.advanceAnimation();
      } else if (this.state == 1) {
        this.animation = 5;
        this.advanceAnimation();
      } else if (this.state == 4) {
        this.animation = 6;
        this.advanceAnimation();
      }
    } else {
      if (this.getGround() != null) {
        this.animation = 2;
      } else {
        this.animation = 0;
      }
      this.advanceAnimation();
    }
    this.checkFalling();
    if (this.landingTimer > 0) {
      --this.landingTimer;
    }
    // Equipment layers follow the buff layers added above. Transform overlays go last; skin 1117
    // uses another layer when exactly two buffs are stacked on it.
    this.bodyParts.addAll(this.buildBodyParts());
    if (this.isTransformed()) {
      if (this.transformBuff.type == 59) {
        this.addLayer(this.bodyParts, 46, 0);
      } else if (this.transformBuff.type == 100) {
        if (this.transformBuff.skinId == 1056) {
          this.addLayer(this.bodyParts, 132, 0);
        } else if (this.transformBuff.skinId == 1031) {
          this.addLayer(this.bodyParts, 129, 0);
        } else if (this.transformBuff.skinId == 1094) {
          this.addLayer(this.bodyParts, 146, 0);
        } else if (this.transformBuff.skinId == 1117) {
          if (this.transformBuff.stacked.size() == 2) {
            this.addLayer(this.bodyParts, 156, 0);
          } else {
            this.addLayer(this.bodyParts, 152, 0);
          }
        }
      }
    }
    // A screen transition halts the unit. Other units with queued moves take a step here when they
    // are not already walking (state 2 steps in the switch below) or jumping.
    if (Game.getInstance().screen instanceof TransitionScreen) {
      this.stopMoving();
    } else if (!getPlayer().equals(this) && this.waypoints.size() > 0 && this.state != 2 && this.state != 7) {
      this.moveStep();
    }
    switch (this.state) {
      case 0: {
        this.updateCamera();
        this.animation = 0;
        this.anchorX = this.x;
        this.anchorY = this.y;
        break;
      }
      case 2: {
        if (!this.stunned) {
          this.moveStep();
          break;
        }
        this.stopMoving();
        break;
      }
      // In state 3 a queued path takes over at once. Otherwise the interaction runs and only
      // secondaryFrame cycles through the animation table, so the body frame stays as it was; a
      // transform forces animation 0.
      case 3: {
        this.updateCamera();
        if (this.queuedPath != null) {
          this.path = this.queuedPath;
          this.queuedPath = null;
          this.moveStep();
        } else {
          if (this.interaction != null) {
            this.interaction.update();
          } else {
            this.stopMoving();
          }
          ++this.frameIndex;
          if (this.isTransformed()) {
            this.animation = 0;
          }
          if (this.frameIndex >= Game.getInstance().animations[this.animation].length) {
            this.frameIndex = 0;
          }
          this.secondaryFrame = Game.getInstance().animations[this.animation][this.frameIndex];
        }
        this.anchorX = this.x;
        this.anchorY = this.y;
        break;
      }
      // The dead unit is held at its death point. If ground lies below it, the point moves onto
      // that ground's coordinates.
      case 4: {
        this.x = this.deathX;
        this.y = this.deathY;
        if (getPlayer().equals(this)) {
          GameWorld.getInstance().currentScene = null;
        }
        final Label ground;
        if ((ground = this.getGround()) != null) {
          this.x = this.deathX = ground.x;
          this.y = this.deathY = ground.y;
        } else if (getPlayer().equals(this)) {
          if (Session.getInstance().autoRevive() &&
              GameWorld.getInstance().getMap().type != 10 &&
              (getPlayer().bonusCoins > 0L || getPlayer().coins > 0L)) {
            RespawnDialog.respawnHere();
          } else if (GameWorld.getInstance().respawnPending || (Session.getInstance().settings[8] == 0 && Session.getInstance().autoPlay && !GameWorld.getInstance().isInEvent())) {
            GameWorld.getInstance().respawnPending = true;
            GameWorld.getInstance().respawnTimer = 120;
            RespawnDialog.respawnInTown();
          }
        }
        this.anchorX = this.x;
        this.anchorY = this.y;
        break;
      }
      // Phase 0 moves a quarter of the remaining distance each tick, at least 1 px, toward 60 px
      // above the death point: 80 px away gives steps of 20, 15, 11 and so on. After arriving, or
      // after 10 ticks, phase 1 falls with growing speed, clamps to deathY, and on landing calls
      // die and raises event 206.
      case 5: {
        ++this.spiritTicks;
        if (this.spiritPhase == 0) {
          final int targetY = this.deathY - 60;
          final long distX = Util.abs(this.deathX - this.x);
          final long distY = Util.abs(targetY - this.y);
          this.horizontalStep = distX / 4L;
          this.fallSpeed = distY / 4L;
          if (this.horizontalStep <= 0L) {
            this.horizontalStep = 1L;
          }
          if (this.fallSpeed <= 0L) {
            this.fallSpeed = 1L;
          }
          if (this.x > this.deathX) {
            this.x = (short)(int)(this.x - this.horizontalStep);
          } else if (this.x < this.deathX) {
            this.x = (short)(int)(this.x + this.horizontalStep);
          }
          if (this.y > targetY) {
            this.y = (short)(int)(this.y - this.fallSpeed);
          } else if (this.y < targetY) {
            this.y = (short)(int)(this.y + this.fallSpeed);
          }
          if ((this.x == this.deathX && this.y == targetY) || this.spiritTicks > 10) {
            this.spiritPhase = 1;
            this.fallSpeed = 0L;
          }
        } else {
          this.y = (short)(int)(this.y + this.fallSpeed);
          this.fallSpeed += 1L;
          this.x = this.deathX;
          if (this.y > this.deathY) {
            this.y = this.deathY;
          }
          if (this.y == this.deathY) {
            this.landingTimer = 10;
            this.die();
            GameWorld.getInstance().events.addElement(new Event(206, this.getCenterX(), this.y));
          }
        }
        if (this.deathX == this.x) {
          this.anchorX = this.x;
        }
        this.anchorY = (short)(this.y + 50);
        if (this.anchorY > this.deathY) {
          this.anchorY = this.deathY;
        }
        break;
      }
      case 6: {
        this.anchorX = this.x;
        this.anchorY = this.y;
        break;
      }
      // After jump() (jumpState 1) the fall to the landing point starts, and a pending path or
      // queued move puts the unit back to walking. In jumpState 2 it drops with growing speed,
      // clamped at landingY; reaching the landing point plays the landing effect and footstep and
      // stands the unit.
      case 7: {
        if (this.isJumping()) {
          Game.getInstance();
        }
        this.playJumpSound();
        if (this.jumpState == 1) {
          this.startFall(this.landingX, this.landingY);
          if (this.path != null || this.waypoints.size() > 0) {
            this.state = 2;
          }
          this.animation = 2;
        } else if (this.jumpState == 2) {
          this.y = (short)(int)(this.y + this.fallSpeed);
          this.fallSpeed += 1L;
          if (this.y > this.landingY) {
            this.y = this.landingY;
          }
          this.animation = 4;
          if (this.x == this.landingX && this.y == this.landingY) {
            GameWorld.getInstance().effects.add(new Animation2(131, this.x, this.y));
            this.playFootstep();
            this.jumpState = 0;
            this.stopMoving();
            this.markInteracting();
          }
        }
        this.advanceAnimation();
        break;
      }
      default:
        break;
    }
    // Resetting outside state 5 makes the spirit's 10-tick limit count from entering that state.
    if (this.state != 5) {
      this.spiritTicks = 0;
    }
    this.followEdgeWalk();
    Lists.update();
    // The animations are run from the end so that removing a finished one does not skip the next.
    this.animations.removeElement(this.auraAnimation);
    for (int n = this.animations.size() - 1; n >= 0; --n) {
      final Animation2 anim;
      (anim = (Animation2)this.animations.elementAt(n)).update(this);
      if (anim.isFinished()) {
        this.animations.removeElement(anim);
      }
    }
    // When more than 5 s have passed since the last click and the player stands exactly on the
    // clicked point, a path to that point is made and the click is cleared. A click at x or y 0
    // never counts.
    if (getPlayer().equals(this) && Util.currentTimeMillis() - GameWorld.getInstance().lastClickTime > 5000L &&
        GameWorld.getInstance().clickX != 0 && GameWorld.getInstance().clickY != 0 &&
        GameWorld.getInstance().clickX == this.x &&
        GameWorld.getInstance().clickY == this.y) {
      this.path = new Path(GameWorld.getInstance().clickX, GameWorld.getInstance().clickY, this.speed);
      final GameWorld world = GameWorld.getInstance();
      GameWorld.getInstance().clickY = 0;
      world.clickX = 0;
    }
    // A delayed skill counts down and fires through useSkill while pendingEvent is still set, so
    // useSkill runs it at once instead of delaying it again. For the player the target is then
    // locked for 100 ticks.
    if (this.pendingEvent != null) {
      final PendingEvent event = this.pendingEvent;
      --event.delay;
      if (event.delay <= 0) {
        this.useSkill(this.pendingEvent.skill, this.pendingEvent.target);
        if (getPlayer().equals(this)) {
          GameWorld.getInstance().targetLocked = true;
          GameWorld.getInstance().target = this.pendingEvent.target;
          GameWorld.getInstance().returnTarget = this.pendingEvent.target;
          GameWorld.getInstance().targetLockTicks = 100;
        }
        this.pendingEvent = null;
      }
    }
    // A unit standing where it may not stand is moved to the nearest free spot, searching one
    // pixel at a time; this is skipped while loading or while Chance 12 is active.
    if (!this.canStandAt(this.x, this.y) && !GameWorld.getInstance().loading && !Chance.isActive(12)) {
      final Label spot = new Path(this.x, this.y, this.speed);
      this.findFreeSpot(spot, 1, false);
      this.x = spot.x;
      this.y = spot.y;
    }
  }
  catch (Exception ex3) {
    return;
  } finally {
    getPlayer().updateCamera();
  }
}

/**
 * buff.apply runs first, then the type sets this tick's flags or adds a layer template to
 * bodyParts. Type 38 both stuns and freezes, and keeps the first frame it saw until the freeze
 * ends.
 */
private void applyBuff(final Buff buff) {
  buff.apply(this);
  switch (buff.type) {
    case 8: {
      this.tintRed = true;
      return;
    }
    case 9: {
      this.tintBlue = true;
      return;
    }
    case 10: {
      this.tintGreen = true;
      return;
    }
    case 12:
    case 35:
    case 36:
    case 71:
    case 106: {
      this.stunned = true;
      return;
    }
    case 31: {
      Game.getInstance().layerTemplates[450].addTo(this.bodyParts);
      this.hideHeadwear = true;
      return;
    }
    case 38: {
      this.stunned = true;
      this.frozen = true;
      if (this.frozenFrame == -1) {
        this.frozenFrame = this.frame;
        return;
      }
      break;
    }
    case 51: {
      this.afterimage = true;
      return;
    }
    case 53: {
      this.invisible = true;
      return;
    }
    case 59:
    case 100: {
      this.transformBuff = buff;
      return;
    }
    case 64: {
      Game.getInstance().layerTemplates[383].addTo(this.bodyParts);
      this.hideHeadwear = true;
      return;
    }
    case 68: {
      Game.getInstance().layerTemplates[451].addTo(this.bodyParts);
      this.hideOutfit = true;
      this.hideHeadwear = true;
      this.hideNameplate = true;
      return;
    }
    case 69: {
      Game.getInstance().layerTemplates[448].addTo(this.bodyParts);
      this.hideHeadwear = true;
      return;
    }
    case 72: {
      Game.getInstance().layerTemplates[449].addTo(this.bodyParts);
      this.hideHeadwear = true;
      return;
    }
    case 74: {
      Game.getInstance().layerTemplates[447].addTo(this.bodyParts);
      this.hideHeadwear = true;
      this.hideBody = true;
      return;
    }
    case 82: {
      this.bonusValue += buff.value;
      return;
    }
    case 101: {
      this.hideNameplate = true;
      return;
    }
    default:
      break;
  }
}

/**
 * Pixel position of the inventory cell holding the item (9 cells per row, 32 pixels each).
 */
public final int[] findInventoryCell(final int itemId) {
  for (int i = 0; i < getPlayer().inventory.length; ++i) {
    if (this.inventory[i] != null && this.inventory[i].typeId == itemId) {
      return new int[] { i % 9 << 5, i / 9 << 5 };
    }
  }
  return null;
}

/**
 * Collects the category-1 items the unit's level and class allow, sorts them with Item.COMPARATOR,
 * and returns the cell of the first one, located by identity. null when none qualifies.
 */
public final int[] findBestWeaponCell() {
  final Vector vector = new Vector<>();
  for (int i = getPlayer().inventory.length - 1; i >= 0; --i) {
    if (this.inventory[i] != null && this.inventory[i].getTemplate().category == 1 &&
        this.inventory[i].getTemplate().requiredLevel <= this.getLevel() && this.inventory[i].getTemplate().requiredClass == this.characterClass) {
      vector.add(this.inventory[i]);
    }
  }
  if (vector.size() == 0) {
    return null;
  }
  Collections.sort(vector, Item.COMPARATOR);
  final Item item = (Item)vector.get(0);
  for (int j = getPlayer().inventory.length - 1; j >= 0; --j) {
    if (this.inventory[j] != null && this.inventory[j] == item) {
      return new int[] { j % 9 << 5, j / 9 << 5 };
    }
  }
  return null;
}

/**
 * Scans from the last slot, so the highest-index category-1 item whose style equals the player's
 * weaponStyle is returned.
 */
public final Item findPreferredWeapon() {
  for (int i = getPlayer().inventory.length - 1; i >= 0; --i) {
    if (this.inventory[i] != null && this.inventory[i].getTemplate().category == 1) {
      final Item item = this.inventory[i];
      if (getPlayer().weaponStyle == item.style) {
        return this.inventory[i];
      }
    }
  }
  return null;
}

/**
 * The bag counts as full unless it has an empty slot, or a stackable item of the incoming type
 * with the same expiry that it could join. With a null incoming item only empty slots count.
 */
public final boolean isInventoryFull(final Item2 incoming) {
  for (int i = 0; i < this.inventory.length; ++i) {
    final Item item;
    if ((item = this.inventory[i]) == null ||
        (incoming != null && incoming.definition.typeId == item.typeId && item.getTemplate().stackable &&
            item.expiry == incoming.definition.expiry)) {
      return false;
    }
  }
  return true;
}

public final Item findInventoryItem(final int itemId) {
  for (int i = 0; i < this.inventory.length; ++i) {
    final Item item;
    if ((item = this.inventory[i]) != null && item.typeId == itemId) {
      return item;
    }
  }
  return null;
}

/**
 * Returns the first equipped item whose type id is 127, the type buildBodyParts checks in costume
 * slot 12.
 */
public final Item findEquippedRing(final int itemId) {
  for (int i = 0; i < this.equipment.length; ++i) {
    final Item item;
    if ((item = this.equipment[i]) != null && item.typeId == 127) {
      return item;
    }
  }
  return null;
}

/**
 * Nothing is drawn when headless or when a delayed skill is within 10 ticks of firing. With
 * feature 10 enabled in the world screen, other units are hidden unless they are the target, or
 * the map is type 10 and their teamMode is not 0.
 */
@Override
public final void paint(final Graphics renderer) {
  try {
    if (this.pendingEvent != null && this.pendingEvent.delay <= 10 || Util.isHeadless()) {
      return;
    }
    if (this.state != 3) {
      Game.getInstance();
    }
    if (!getPlayer().equals(this) &&
        Game.getInstance().screen instanceof GameWorld &&
        Features.getInstance().isEnabled(10) &&
        (GameWorld.getInstance().target == null || !GameWorld.getInstance().target.equals(this)) &&
        (GameWorld.getInstance().getMap().type != 10 || this.teamMode == 0)) {
      return;
    }
    // Frame choice: the frozen frame wins; otherwise frame 15 is shown while flash ticks remain.
    byte frame = this.frame;
    if (this.frozen) {
      frame = this.frozenFrame;
    } else if (this.flashTicks > 0) {
      --this.flashTicks;
      frame = 15;
    }
    int drawnGhosts = 0;
    // Ghosts not at the unit's own spot are drawn at 80% alpha with the current layers and frame.
    // Drawing any of them cancels the side clones.
    if (this.afterimage) {
      for (int i = 0; i < this.trail.size(); ++i) {
        final Unit ghost;
        if ((ghost = (Unit)this.trail.get(i)).x != this.x || ghost.y != this.y) {
          ++drawnGhosts;
          renderer.setAlphaPercent(80);
          ghost.drawBody(renderer, ghost.x, ghost.y, this.bodyParts, this.frame, ghost.secondaryFrame, this.isFacingLeft());
          renderer.alpha = 1.0f;
        }
      }
      if (drawnGhosts > 0) {
        this.cloneTicks = 0;
      }
    }
    // Only one tint applies, in the order red, blue, then green or frozen.
    if (this.tintRed) {
      renderer.setTint(-1090781674);
    } else if (this.tintBlue) {
      renderer.setTint(-419606318);
    } else if (this.tintGreen || this.frozen) {
      renderer.setTint(-263996674);
    }
    // A delayed skill without its own effect shows a single sprite for its last 15 ticks, and
    // frame 2 before that. One whose effect has finished draws nothing.
    if (this.pendingEvent != null) {
      if (this.pendingEvent.effect == null) {
        if (this.pendingEvent.delay <= 15) {
          if (this.pendingEvent.effect != null) {
            this.pendingEvent.effect.draw(renderer, this.x, this.y);
            this.pendingEvent.effect.advance();
          }
          Drawing.drawSprite(renderer, 4336, this.isFacingLeft() ? -360 : 0, this.x, this.y, 33);
          return;
        }
        frame = 2;
      } else if (this.pendingEvent.effect.isDone()) {
        return;
      }
    }
    // Invisible units are hidden from everyone else and drawn at 40% alpha for the local player.
    if (this.invisible) {
      if (!getPlayer().equals(this)) {
        return;
      }
      renderer.setAlphaPercent(40);
    }
    this.drawBody(renderer, this.x, this.y, this.bodyParts, frame, this.secondaryFrame, this.isFacingLeft());
    // Side clones: facing 2 shows the right copy first; any other facing shows the left copy
    // first.
    if (drawnGhosts == 0 && this.cloneTicks > 0) {
      if (this.facing == 2) {
        if (this.cloneTicks < 95) {
          this.drawBody(renderer, this.x + 40, this.y, this.bodyParts, frame, this.secondaryFrame, this.isFacingLeft());
        }
        if (this.cloneTicks < 90) {
          this.drawBody(renderer, this.x - 40, this.y, this.bodyParts, frame, this.secondaryFrame, this.isFacingLeft());
        }
      } else {
        if (this.cloneTicks < 95) {
          this.drawBody(renderer, this.x - 40, this.y, this.bodyParts, frame, this.secondaryFrame, this.isFacingLeft());
        }
        if (this.cloneTicks < 90) {
          this.drawBody(renderer, this.x + 40, this.y, this.bodyParts, frame, this.secondaryFrame, this.isFacingLeft());
        }
      }
    }
    // Alpha and tint are reset before the skill effect, so the effect is drawn untinted over the
    // body.
    renderer.alpha = 1.0f;
    renderer.resetTint();
    if (this.pendingEvent != null && this.pendingEvent.effect != null) {
      this.pendingEvent.effect.draw(renderer, this.x, this.y);
      this.pendingEvent.effect.advance();
    }
  } catch (Exception ex) {
    Util.log(ex);
  }
}

public final boolean hasAutoTarget() {
  return getPlayer().equals(this) && GameWorld.getInstance().currentScene != null;
}

/**
 * Sorts the layers for the frame, then chooses a clip height. A clipsHigh layer gives 35 and a
 * clipsLow layer 22, except 34 for class 3 with gender 1. Later layers override earlier ones, and
 * a layer with id 713 or 787 turns clipping off.
 */
public final void drawBody(final Graphics renderer, final int x, final int y, final Vector vector,
                      final int frame, final int altFrame, final boolean flipped) {
  sortLayers(vector, frame);
  int clipOffset = Integer.MIN_VALUE;
  boolean noClip = false;
  for (int i = 0; i < vector.size(); ++i) {
    final TextLine textLine = (TextLine)vector.elementAt(i);
    if (textLine.clipsHigh()) {
      if (this.characterClass == 3 && this.gender == 1) {
        clipOffset = 34;
      } else {
        clipOffset = 35;
      }
    }
    if (textLine.clipsLow()) {
      if (this.characterClass == 3 && this.gender == 1) {
        clipOffset = 34;
      } else {
        clipOffset = 22;
      }
    }
    if (textLine.id == 713 || textLine.id == 787) {
      noClip = true;
    }
  }
  if (noClip) {
    clipOffset = Integer.MIN_VALUE;
  }
  // Each layer draws its own frame, or altFrame when it uses the secondary frame. Flipping mirrors
  // offsetX and the rotation. A clipped layer is confined to a 100x200 box starting 50 px left of
  // x and clipOffset above its offsetY; afterwards the translation is zeroed, the clip restored to
  // the full screen and the saved translation put back.
  for (int j = 0; j < vector.size(); ++j) {
    final TextLine textLine2 = (TextLine)vector.elementAt(j);
    int layerFrame = frame;
    if (textLine2.usesSecondaryFrame()) {
      layerFrame = altFrame;
    }
    final int translateX = renderer.translateX;
    final int translateY = renderer.translateY;
    if (textLine2.isClipped() && clipOffset != Integer.MIN_VALUE) {
      renderer.setClip(x - 50, y + textLine2.frames[layerFrame].offsetY - clipOffset, 100, 200);
    }
    if (textLine2.scale != 0) {
      renderer.setScale((float)textLine2.scale);
    }
    if (flipped) {
      IconRenderer.drawSprite(renderer, textLine2.frames[layerFrame].sprite, Util.flipRotation(textLine2.frames[layerFrame].rotation), x - textLine2.frames[layerFrame].offsetX, y + textLine2.frames[layerFrame].offsetY, 33);
    } else {
      IconRenderer.drawSprite(renderer, textLine2.frames[layerFrame].sprite, Util.rotation(textLine2.frames[layerFrame].rotation), x + textLine2.frames[layerFrame].offsetX, y + textLine2.frames[layerFrame].offsetY, 33);
    }
    if (textLine2.scale != 0) {
      renderer.resetScale();
    }
    if (textLine2.isClipped() && clipOffset != Integer.MIN_VALUE) {
      renderer.translate(-renderer.translateX, -renderer.translateY);
      renderer.translate(0, 0);
      renderer.setClip(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
      renderer.translate(translateX, translateY);
    }
  }
}

/**
 * Moves the unit one tick along its path and returns whether the player moved straight onto a new
 * row and column. Exceptions return false.
 */
private boolean moveStep() {
  try {
    this.prevX = this.x;
    this.prevY = this.y;
    int i = 0;
    int j = 0;
    boolean diagonal = false;
    // The pet's spirit charge refills while the unit walks.
    if (this.equipment[10] != null &&
        this.spiritCharge <= 50) {
      ++this.spiritCharge;
    }
    if (this.path != null) {
      this.faceTowards(this.path);
      int stepX;
      int stepY;
      // Each queued move adds a pixel to the step: speed 3 with two legs waiting steps 5. A zero
      // path speed falls back to the path's own stepX and stepY.
      if (this.path.speed != 0) {
        stepX = this.path.speed + this.waypoints.size();
        stepY = this.path.speed + this.waypoints.size();
      } else {
        stepX = this.path.stepX;
        stepY = this.path.stepY;
      }
      if (this.path.jumpPhase <= 0) {
        // Diagonal legs: steps are capped by the remaining distance, the longer axis takes the
        // full step and the shorter one a proportional share. Example: 30 px across and 10 down
        // with step 5 gives i = 5 and j = 10 / (30 / 5) = 1.
        if (this.x != this.path.x && this.y != this.path.y) {
          diagonal = true;
          final int b = Util.difference(this.x, this.path.x);
          final int b2 = Util.difference(this.y, this.path.y);
          if (b < stepX) {
            stepX = b;
          }
          if (b2 < stepY) {
            stepY = b2;
          }
          if (b > b2) {
            i = stepX;
            j = b2 / (b / stepX);
          } else if (b2 > b) {
            j = stepY;
            i = b / (b2 / stepY);
          } else {
            i = stepX;
            j = stepY;
          }
          if (this.path.x < this.x) {
            i = -i;
          }
          if (this.path.y < this.y) {
            j = -j;
          }
        } else {
          // Straight legs move on y first, then on x, and the step is cut to the remaining
          // distance so the unit never overshoots.
          if (Util.distance(this.x, this.y, this.path.x, this.path.y) < 20) {
            if (this.y < this.path.y) {
              j = stepY;
            } else if (this.y > this.path.y) {
              j = -stepY;
            } else if (this.x < this.path.x) {
              i = stepX;
            } else if (this.x > this.path.x) {
              i = -stepX;
            }
          } else if (this.y < this.path.y) {
            j = stepY;
          } else if (this.y > this.path.y) {
            j = -stepY;
          } else if (this.x < this.path.x) {
            i = stepX;
          } else if (this.x > this.path.x) {
            i = -stepX;
          }
          final int b = Util.difference(this.x, this.path.x);
          final int b2 = Util.difference(this.y, this.path.y);
          if (b < Util.abs(i)) {
            if (i > 0) {
              i = b;
            } else {
              i = -b;
            }
          }
          if (b2 < Util.abs(j)) {
            if (j > 0) {
              j = b2;
            } else {
              j = -b2;
            }
          }
        }
      } else {
        // Jump legs. Auto-play skips the jump at once. Otherwise the vertical move is computed per
        // phase (rising, falling, landing), while the whole horizontal distance to the path's x is
        // taken in one tick unless the terrain blocks it.
        final Path v = this.path;
        int n4 = 0;
        if (v.jumpPhase > 0) {
          v.baseY = v.y;
          if (Session.getInstance().autoPlay) {
            v.jumpPhase = 0;
          } else {
            int n3 = v.x - this.x;
            if (v.isRising()) {
              // The rise speed, in 1/16 px, is four times the height still to climb. The
              // accumulator keeps the 4 fractional bits between ticks. Example: 40 px left gives
              // -160, which is a 10 px step with no remainder.
              v.velocity = v.baseY - this.y << 2;
              v.accumulator += v.velocity;
              n4 = v.accumulator >> 4;
              v.accumulator &= 0xF;
              // The step is capped at 10 px, or at the path speed once the unit has climbed past
              // jumpHeight. The rise always moves at least 1 px, and reaching baseY starts landing
              // with landTimer 8.
              byte limit = 10;
              if (Util.abs(v.startY - this.y) > v.jumpHeight) {
                limit = v.speed;
              }
              if (n4 < -limit) {
                n4 = -limit;
              }
              if (n4 >= 0) {
                n4 = -1;
              }
              if (this.y + n4 <= v.baseY) {
                n4 = 0;
                v.landTimer = 8;
                v.baseY = v.y;
                v.accumulator = 0;
                v.velocity = 0;
                v.velocity = 0;
                ++v.jumpPhase;
              }
            } else if (v.isFalling()) {
              final Label ground;
              if ((ground = findGround(this.x, this.y)) != null) {
                v.y = (short)(ground.y - 1);
              }
              // Falling speed grows by 1 px each tick. The last step is cut so the unit stops
              // exactly on v.y, which was set 1 px above any ground found below.
              ++v.velocity;
              n4 = v.velocity;
              if (this.y + n4 >= v.y) {
                n4 = v.y - this.y;
                v.jumpPhase = 0;
                GameWorld.getInstance().effects.add(new Animation2(131, this.x, this.y));
                if (getPlayer().equals(this)) {
                  Sound.getInstance().playLand();
                }
              }
            } else if (v.isLanding()) {
              // The landing bob: as landTimer counts 7 down to 0 the step is 4 - landTimer, so the
              // unit moves -3, -2, -1, 0, 1, 2, 3, 4, a net 4 px down. Then it snaps to baseY, and
              // ground found below starts another phase with the same start height and jumpHeight.
              if (v.landTimer > 0) {
                --v.landTimer;
                n4 = 4 - v.landTimer;
              } else {
                n4 = v.baseY - this.y;
                final Label ground2;
                if ((ground2 = findGround(this.x, this.y + n4)) != null) {
                  v.y = (short)(ground2.y - 1);
                  final int startY = v.startY;
                  final int jumpHeight = v.jumpHeight;
                  v.baseY = v.y;
                  v.accumulator = 0;
                  v.velocity = 0;
                  v.velocity = 0;
                  ++v.jumpPhase;
                  v.startY = startY;
                  v.jumpHeight = jumpHeight;
                } else {
                  v.jumpPhase = 0;
                }
              }
            }
            final long nextX = this.x + n3;
            if (GameWorld.getInstance().terrain.isBlocked((int)nextX, this.y + n4)) {
              n3 = 0;
            }
            this.x += n3;
            // x is kept at least 16 px from either map edge.
            if (this.x <= 16) {
              this.x = 16;
            } else if (this.x >= GameWorld.getInstance().mapWidth - 16) {
              this.x = (short)(GameWorld.getInstance().mapWidth - 16);
            }
            this.y += n4;
          }
        }
        this.advanceAnimation();
      }
    }
    this.x += i;
    this.y += j;
    this.anchorX = this.x;
    this.anchorY = this.y;
    // The animation follows the direction of this tick's move. Straight up plays 2 with the jump
    // sound. Straight down plays 4, and when no ground is found below it also plays the landing
    // effect and a footstep. Any other move plays 3 with a jump sound while ground lies more than
    // 1 px below, else 1 with a footstep.
    if (j < 0 && i == 0) {
      this.animation = 2;
      this.playJumpSound();
      if (!getPlayer().equals(this)) {
        this.direction = 1;
      }
    } else if (j > 0 && i == 0) {
      Game.getInstance();
      this.animation = 4;
      if (!getPlayer().equals(this)) {
        this.direction = 0;
      }
      if (this.getGround() == null) {
        GameWorld.getInstance().effects.add(new Animation2(131, this.x, this.y));
        this.playFootstep();
      }
    } else {
      final Label ground = this.getGround();
      Game.getInstance();
      if (ground != null) {
        this.animation = 3;
        this.playJumpSound();
      } else {
        this.animation = 1;
        this.playFootstep();
      }
    }
    // Reaching the path's end, or having nothing left to walk, stops the unit.
    if ((this.path != null && this.x == this.path.x && this.y == this.path.y) || (this.path == null && this.waypoints.size() == 0)) {
      this.path = null;
      this.stopMoving();
    }
    if (this.path == null && this.waypoints.size() > 0) {
      this.path = (Path)this.waypoints.firstElement();
      // Straight-down legs in a row speed up: the boost starts at least at the leg's speed and
      // grows by one with a 2-in-3 chance per leg, so legs at speed 3 go 3, 4, 5... Any other leg
      // resets it.
      if (this.x == this.path.x && this.path.y > this.y) {
        if (this.descentBoost < this.path.speed) {
          this.descentBoost = this.path.speed;
        }
        if (Util.random(3) < 2) {
          ++this.descentBoost;
        }
        this.path.speed = this.descentBoost;
      } else {
        this.descentBoost = 0;
      }
      this.waypoints.removeElement(this.path);
      this.faceTowards(this.path);
    }
    ++this.effectTicks;
    // Every 20 moving ticks a green-tinted unit gets a FlashEffect.
    if (this.effectTicks >= 20) {
      this.effectTicks = 0;
      if (this.tintGreen) {
        final FlashEffect flashEffect = new FlashEffect(this);
        this.attachedEffects.addElement(flashEffect);
      }
    }
    // Only the player's straight moves that change both x and y from Tile's last values return
    // true.
    if (diagonal || !getPlayer().equals(this) || this.x == Tile.lastX || this.y == Tile.lastY) {
      return false;
    }
    return true;
  }
  catch (Exception ex) {
    return false;
  }
}

private void markInteracting() {
  if (getPlayer().equals(this)) {
    GameWorld.getInstance().interactionStarted = true;
  }
}

/**
 * Footstep sounds are spaced at least 400 ms apart and skipped while transformed; only the local
 * player hears them.
 */
private void playFootstep() {
  if (Util.currentTimeMillis() - this.lastFootstep > 400L && !this.isTransformed()) {
    this.lastFootstep = Util.currentTimeMillis();
    if (getPlayer().equals(this)) {
      Sound.getInstance().playStep();
    }
  }
}

private void playJumpSound() {
  if (Util.currentTimeMillis() - this.lastJumpSound > 850L && !this.isTransformed()) {
    this.lastJumpSound = Util.currentTimeMillis();
    if (getPlayer().equals(this)) {
      Sound.getInstance().playJump();
    }
  }
}

/**
 * The unit turns right (2) or left (3) toward the path's x. Equal x keeps the old facing, and
 * buffs are told only when the facing actually changes.
 */
public final void faceTowards(final Path path) {
  final byte previous = this.facing;
  if (this.x < path.x) {
    this.direction = 2;
    this.facing = 2;
  } else if (this.x > path.x) {
    this.direction = 3;
    this.facing = 3;
  }
  if (previous != this.facing) {
    for (int i = 0; i < this.buffs.size(); ++i) {
      ((Buff)this.buffs.elementAt(i)).onFacingChanged();
    }
  }
}

/**
 * The respawn dialog opens only over the world screen and never on a type-10 map.
 */
public static void showRespawn() {
  if (GameWorld.getInstance().currentScreen instanceof GameWorld && GameWorld.getInstance().getMap().type != 10) {
    GameWorld.getInstance().showScreen(new RespawnDialog(GameWorld.getInstance()));
  }
}

/**
 * Jump phases on the path override the chosen animation (rising 2, falling 4, landing 6), and a
 * transform forces 0. The frame index wraps at the animation's length, and both frames take the
 * new value.
 */
public final void advanceAnimation() {
  if (!this.isDead() && this.path != null) {
    if (this.path.isRising()) {
      this.animation = 2;
    } else if (this.path.isFalling()) {
      this.animation = 4;
    } else if (this.path.isLanding()) {
      this.animation = 6;
    }
  }
  ++this.frameIndex;
  if (this.isTransformed()) {
    this.animation = 0;
  }
  if (this.frameIndex >= Game.getInstance().animations[this.animation].length) {
    this.frameIndex = 0;
  }
  this.frame = this.secondaryFrame = Game.getInstance().animations[this.animation][this.frameIndex];
}

public final void moveTo(final int x, final int y) {
  if (GameWorld.getInstance().getMap().type == 10) {
    // Clicks inside this area are ignored on this map type
    final Control gameClient = new Control();
    gameClient.points = new Label[5];
    (gameClient.points[0] = new Label()).setPosition(481, 674);
    (gameClient.points[1] = new Label()).setPosition(1029, 395);
    (gameClient.points[2] = new Label()).setPosition(1029, 446);
    (gameClient.points[3] = new Label()).setPosition(489, 705);
    (gameClient.points[4] = new Label()).setPosition(481, 674);
    if (gameClient.contains(x, y)) {
      return;
    }
  }
  // Nothing happens while the unit is blocked or a delayed skill waits. The walk is reported
  // first; with Chance 12 active the unit walks straight there, otherwise Lists plans the route.
  if (!this.isActionBlocked(false) && this.pendingEvent == null) {
    this.stopMoving();
    GameWorld.getInstance().reportWalk(x, y);
    if (Chance.isActive(12)) {
      this.path = new Path((short)x, (short)y, this.speed);
      return;
    }
    Lists.findPath(GameWorld.getInstance().mapId, x, y);
  }
}

/**
 * In mid-jump the jump target is nudged 5 px and false is returned; otherwise the unit walks one
 * speed step left.
 */
public final boolean moveLeft() {
  Lists.clear();
  if (this.isJumping()) {
    final Label v;
    (v = this.path).x = (short)(v.x - 5);
    return false;
  }
  return this.walk(this.x - this.speed, this.y, (byte)3);
}

public final boolean moveRight() {
  Lists.clear();
  if (this.isJumping()) {
    final Label v;
    (v = this.path).x = (short)(v.x + 5);
    return false;
  }
  return this.walk(this.x + this.speed, this.y, (byte)2);
}

public final boolean walk(final int x, final int y, final byte direction) {
  final byte previous = this.facing;
  try {
    // Walking within 15 px of either map edge enters the first portal whose x is within 300 px and
    // whose y lies between 5 px above and 50 px below the unit, unless portals are locked.
    if (!GameWorld.getInstance().portalsLocked &&
        (x <= 15 ||
         x >= GameWorld.getInstance().mapWidth - 15)) {
      for (int j = 0; j < GameWorld.getInstance().portals.size(); ++j) {
        final Label portal;
        if ((portal = (Portal)GameWorld.getInstance().portals.elementAt(j)) != null && portal.y - 50 <= this.y &&
            this.y <= portal.y + 5 && Util.difference(portal.x, x) < 300) {
          final GameWorld world = GameWorld.getInstance();
          world.enterPortal(this.x);
          return false;
        }
      }
    }
    GameWorld.getInstance().currentScene = null;
    GameWorld.getInstance().autoAttack = false;
    if (getPlayer().isDead()) {
      getPlayer();
      showRespawn();
      return false;
    }
    // Refused without stopping the unit: a running interaction, a blocked unit, the jump's first
    // tick, or a waiting delayed skill.
    if (this.interaction != null || this.isActionBlocked(false) || this.jumpState == 1 || this.pendingEvent != null) {
      return false;
    }
    getPlayer().stopMoving();
    // A sideways press while facing the other way only turns the unit and still returns true; the
    // next press walks. Up and down presses always walk. The target passes through adjustPath so a
    // blocked point is replaced.
    if ((direction != 3 && direction != 2) || this.facing == direction) {
      this.direction = direction;
      this.state = 2;
      GameWorld.getInstance().joystick.moved = true;
      if (this.jumpState == 0) {
        Game.getInstance();
      }
      this.path = this.adjustPath(new Path((short)x, (short)y, this.speed, this.speed));
      return true;
    }
    this.facing = direction;
    return true;
  }
  catch (Exception ex) {
    return true;
  }
  finally {
    if (previous != this.facing) {
      for (int k = 0; k < this.buffs.size(); ++k) {
        ((Buff)this.buffs.elementAt(k)).onFacingChanged();
      }
    }
  }
}

/**
 * On the ground a jump starts (state 7) with the landing point at the current spot. While falling
 * (jumpState 2) the press instead walks one speed step up. During the jump's first tick it returns
 * false.
 */
public final boolean jump() {
  GameWorld.getInstance().currentScene = null;
  GameWorld.getInstance().autoAttack = false;
  this.direction = 1;
  if (getPlayer().isDead()) {
    getPlayer();
    showRespawn();
    return false;
  }
  if (this.interaction == null && !this.isActionBlocked(false) && this.pendingEvent == null) {
    Game.getInstance();
    if (this.jumpState == 0) {
      this.state = 7;
      this.landingX = this.x;
      this.landingY = this.y;
      this.jumpState = 1;
      return true;
    }
    if (this.jumpState == 2) {
      this.state = 2;
      GameWorld.getInstance().joystick.moved = true;
      this.path = this.adjustPath(new Path(this.x, (short)(this.y - this.speed),
                                                    this.speed, this.speed));
      return true;
    }
    return false;
  }
  return false;
}

public final boolean moveDown() {
  GameWorld.getInstance().currentScene = null;
  GameWorld.getInstance().autoAttack = false;
  this.direction = 0;
  if (getPlayer().isDead()) {
    getPlayer();
    showRespawn();
    return false;
  }
  if (this.interaction != null ||
      this.isActionBlocked(false) || this.jumpState == 1 ||
      this.pendingEvent != null) {
    return false;
  }
  getPlayer().stopMoving();
  if (this.direction != 0) {
    this.direction = 0;
    return true;
  }
  // A transformed unit steps down freely. Otherwise it moves down only while ground lies more than
  // 1 px below: one speed step, or straight onto the ground when the step would end where it
  // cannot stand.
  if (this.isTransformed()) {
    this.state = 2;
    GameWorld.getInstance().joystick.moved = true;
    this.path = new Path(this.x, (short)(this.y + this.speed),
                                            this.speed, this.speed);
    return true;
  }
  final Label ground = this.getGround();
  if (ground != null) {
    this.state = 2;
    GameWorld.getInstance().joystick.moved = true;
    Path next = new Path(this.x,
        (short)(this.y + this.speed), this.speed,
        this.speed);
    if (!this.canStandAt(next.x, next.y)) {
      next = new Path(ground.x, ground.y, this.speed);
    }
    this.path = next;
    return true;
  }
  return false;
}

/**
 * Releasing moves also switches the unit to walking, so update steps it on the next tick.
 */
private void flushWaypoints() {
  this.waypoints.addAll(this.pendingWaypoints);
  this.state = 2;
  this.pendingWaypoints.clear();
}

/**
 * A move is buffered. It is released together with the others on the sixth addition or when flush
 * is true, and update releases it after a second without new ones.
 */
public final void addWaypoint(final short x, final short y, final boolean flush) {
  try {
    if (!getPlayer().equals(this)) {
      Game.getInstance();
    }
    this.pendingWaypoints.addElement(new Path(x, y, this.speed));
    this.lastWaypointTime = System.currentTimeMillis();
    if (this.pendingWaypoints.size() > 5 || flush) {
      this.flushWaypoints();
    }
  }
  catch (Exception ex) {}
}

public final void clearWaypoints() {
  this.pendingWaypoints.clear();
  this.waypoints.clear();
}

/**
 * Acts only on the local player; calls on other units do nothing.
 */
public final void cancelMovement() {
  if (getPlayer().equals(this)) {
    this.path = null;
    this.clearWaypoints();
    this.stopMoving();
    Lists.clear();
  }
}

public final void clearTarget() {
  GameWorld.getInstance().target = null;
  GameWorld.getInstance().autoAttack = false;
  this.cancelMovement();
}

/**
 * With an interaction running the unit stays in state 3 and keeps its path; only without one does
 * it stand and lose the path.
 */
@Override
public final void stopMoving() {
  if (this.interaction != null) {
    this.state = 3;
    this.markInteracting();
    return;
  }
  this.state = 0;
  this.path = null;
}

/**
 * Orders the body layers for the given frame by depth, then by vertical and horizontal offset.
 */
private static void sortLayers(final Vector vector, final int frame) {
  try {
    for (int i = 0; i < vector.size() - 1; ++i) {
      TextLine textLine = (TextLine)vector.elementAt(i);
      for (int j = i + 1; j < vector.size(); ++j) {
        final TextLine textLine2 = (TextLine)vector.elementAt(j);
        if (textLine.frames[frame].depth > textLine2.frames[frame].depth) {
          final TextLine previous = textLine;
          textLine = textLine2;
          vector.setElementAt(textLine2, i);
          vector.setElementAt(previous, j);
        }
        else if (textLine.frames[frame].depth == textLine2.frames[frame].depth) {
          if (textLine.frames[frame].offsetY < textLine2.frames[frame].offsetY) {
            final TextLine previous = textLine;
            textLine = textLine2;
            vector.setElementAt(textLine2, i);
            vector.setElementAt(previous, j);
          }
          else if (textLine.frames[frame].offsetY == textLine2.frames[frame].offsetY &&
              textLine.frames[frame].offsetX < textLine2.frames[frame].offsetX) {
            final TextLine previous = textLine;
            textLine = textLine2;
            vector.setElementAt(textLine2, i);
            vector.setElementAt(previous, j);
          }
        }
      }
    }
  }
  catch (Exception ex) {}
}

/**
 * Only the idle local player is dropped onto ground below it: not moving, locked, jumping, dead, a
 * spirit, busy, transformed, loading or on auto-play. Ground under 40 px away is fallen onto at
 * once. For deeper drops the counter waits, and on the 11th tick the fall starts to 1 px above the
 * ground.
 */
private void checkFalling() {
  try {
    if (!this.isMoving() && !this.isMovementLocked() && this.state != 7 && this.state != 4 &&
        this.state != 5 && this.interaction == null && this.pendingEvent == null && !this.isTransformed() &&
        getPlayer().equals(this) && !GameWorld.getInstance().loading && !Session.getInstance().autoPlay) {
      final boolean enabled = GameWorld.getInstance().controlOptions.enabled;
      final Label ground;
      if ((ground = this.getGround()) != null) {
        ++this.fallCheckCounter;
        if (this.fallCheckCounter <= 10 && Util.abs(this.y - ground.y) >= 40) {
          return;
        }
        this.fallCheckCounter = 0;
        this.startFall(this.x, ground.y - 1);
        return;
      }
      this.jumpState = 0;
    }
    this.fallCheckCounter = 0;
  }
  catch (Exception ex) {}
}

/**
 * Returns the terrain's ground for the point only when it lies more than 1 px from y. Standing on
 * ground, no ground, or an exception all give null.
 */
public static Label findGround(final int x, final int y) {
  try {
    final Label label;
    if ((label = GameWorld.getInstance().terrain.findGround(x, y)) == null ||
        Util.abs(y - label.y) <= 1) {
      return null;
    }
    return label;
  }
  catch (Exception ex) {
    return null;
  }
}

public final Label getGround() {
  return findGround(this.x, this.y);
}

/**
 * Sets up a fall in state 7 starting at zero speed; update's case 7 then moves the unit.
 */
private void startFall(final int x, final int y) {
  this.landingX = (short)x;
  this.landingY = (short)y;
  this.jumpState = 2;
  this.fallSpeed = 0L;
  this.state = 7;
}

/**
 * A blocked target is changed: first to the target's x at the current height, then to the current
 * x at the target's height, and if both are blocked, to the free spot nearest the blocker.
 */
private Path adjustPath(final Path target) {
  final Label blocker;
  if ((blocker = GameWorld.getInstance().findBlocker(target, this)) != null) {
    final Path horizontal = new Path(target.x, this.y, target.speed);
    if (GameWorld.getInstance().findBlocker(horizontal, this) == null) {
      return horizontal;
    }
    final Path vertical = new Path(this.x, target.y, target.speed);
    if (GameWorld.getInstance().findBlocker(vertical, this) == null) {
      return vertical;
    }
    this.findFreeSpot(blocker, 1, false);
    target.setPosition(blocker.x, blocker.y);
  }
  return target;
}

/**
 * Searches outward from the point in eight directions for a position the unit can stand on
 * and moves the point there; optionally snaps it onto the ground below.
 */
public final Label findFreeSpot(final Label label, final int step, final boolean snapToGround) {
  try {
    int distance = 1;
    int i;
    int j;
    while (distance < 500) {
      if (this.canStandAt(i = label.x + distance * step, j = label.y)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x - distance * step, j = label.y)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x, j = label.y + distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x, j = label.y - distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x + distance * step,
          j = label.y - distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x + distance * step,
          j = label.y + distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x - distance * step,
          j = label.y - distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      if (this.canStandAt(i = label.x - distance * step,
          j = label.y + distance * step)) {
        label.setPosition(i, j);
        return label;
      }
      ++distance;
    }
    return null;
  }
  catch (Exception ex) {
    return null;
  }
  finally {
    if (snapToGround) {
      final Label ground;
      if ((ground = findGround(label.x, label.y)) != null) {
        label.setPosition(ground.x, ground.y - 1);
      }
    }
  }
}

/**
 * Gives, for example, "Aria (Lv 12)".
 */
@Override
public final String getDisplayName() {
  return this.name + " (Lv " + this.getLevel() + ")";
}

@Override
public final String getHpText() {
  return this.hp + "/" + this.maxHp;
}

@Override
public final String getMpText() {
  return this.mp + "/" + this.maxMp;
}

/**
 * Wire order: byte count, then per item short typeId, boolean locked, long expiry, byte style,
 * byte refineLevel, utf note. The slot is the template's category, so a second item of the same
 * category replaces the first. The array is emptied first.
 */
public static void readEquipment(final Packet packet, final Item[] array) {
  for (int i = 0; i < array.length; ++i) {
    array[i] = null;
  }
  final byte count = packet.readByte();
  for (int j = 0; j < count; ++j) {
    final Item item;
    (item = new Item()).typeId = packet.readShort();
    item.locked = packet.readBoolean();
    item.expiry = packet.readLong();
    item.style = packet.readByte();
    item.refineLevel = packet.readByte();
    item.slot = item.getTemplate().category;
    item.note = packet.input.readUtf();
    array[item.slot] = item;
  }
}

/**
 * Same record as readEquipment, but the slot byte comes from the wire.
 */
public static void readSlots(final Packet packet, final Item[] array) {
  for (int i = 0; i < array.length; ++i) {
    array[i] = null;
  }
  final byte count = packet.readByte();
  for (int j = 0; j < count; ++j) {
    final Item item;
    (item = new Item()).typeId = packet.readShort();
    item.locked = packet.readBoolean();
    item.expiry = packet.readLong();
    item.style = packet.readByte();
    item.refineLevel = packet.readByte();
    item.slot = packet.readByte();
    item.note = packet.input.readUtf();
    array[item.slot] = item;
  }
}

/**
 * A short count of full item records. An item whose slot falls outside the array is logged and
 * skipped while reading goes on.
 */
public static void readInventory(final Packet packet, final Item[] array) {
  for (int i = 0; i < array.length; ++i) {
    array[i] = null;
  }
  final short count = packet.readShort();
  for (int j = 0; j < count; ++j) {
    final Item item;
    (item = new Item()).read(packet);
    try {
      array[item.slot] = item;
    }
    catch (Exception ex) {
      Util.log(ex);
    }
  }
}

/**
 * Adds up the quantities of every stack of that type; 0 when none is held.
 */
public final int countItem(final int itemId) {
  int total = 0;
  for (int i = 0; i < this.inventory.length; ++i) {
    if (this.inventory[i] != null && this.inventory[i].typeId == itemId) {
      total += this.inventory[i].getQuantity();
    }
  }
  return total;
}

/**
 * Currency changes stay out of chat while the mail, shop, trade or auction screen is open.
 */
public static boolean canLogToChat() {
  return (!(GameWorld.getInstance().currentScreen instanceof MailInbox) &&
          !(GameWorld.getInstance().currentScreen instanceof ShopScreen) &&
          !(GameWorld.getInstance().currentScreen instanceof TradeScreen) &&
          !(GameWorld.getInstance().currentScreen instanceof AuctionPanel));
}

/**
 * Only a change is reported: a gain of 250 reads "+250", a loss shows the negative number as it
 * is. The new value is stored even when nothing changed. setGems and setCoins do the same with
 * currency names 3 and 0 and floating colours 8 and 9.
 */
public static void setGold(final long n, final boolean showMessage, final boolean showFloating) {
  if (n - getPlayer().gold > 0L) {
    final String s = Strings.amountGained + " " + Util.formatNumber(n - getPlayer().gold) + " " +
        Strings.currencyNames[2];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s, -1);
    }
    if (showFloating) {
      FloatingText.show("+" + (n - getPlayer().gold), getPlayer(), getPlayer().labelOffset, 7);
    }
  } else if (n - getPlayer().gold < 0L) {
    final String s2 = Strings.amountLost + " " +
        Util.formatNumber(-(n - getPlayer().gold)) + " " + Strings.currencyNames[2];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s2);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s2, -1);
    }
    if (showFloating) {
      FloatingText.show(new StringBuilder().append(n - getPlayer().gold).toString(), getPlayer(), getPlayer().labelOffset, 7);
    }
  }
  getPlayer().gold = n;
}

public static void setGems(final long n, final boolean showMessage, final boolean showFloating) {
  if (n - getPlayer().gems > 0L) {
    final String s = Strings.amountGained + " " + Util.formatNumber(n - getPlayer().gems) + " " +
        Strings.currencyNames[3];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s, -1);
    }
    if (showFloating) {
      FloatingText.show("+" + (n - getPlayer().gems), getPlayer(), getPlayer().labelOffset, 8);
    }
  } else if (n - getPlayer().gems < 0L) {
    final String s2 = Strings.amountLost + " " +
        Util.formatNumber(-(n - getPlayer().gems)) + " " + Strings.currencyNames[3];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s2);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s2, -1);
    }
    if (showFloating) {
      FloatingText.show(new StringBuilder().append(n - getPlayer().gems).toString(), getPlayer(), getPlayer().labelOffset, 8);
    }
  }
  getPlayer().gems = n;
}

public static void setCoins(final long n, final boolean showMessage, final boolean showFloating) {
  if (n - getPlayer().coins > 0L) {
    final String s = Strings.amountGained + " " + Util.formatNumber(n - getPlayer().coins) + " " +
        Strings.currencyNames[0];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s, -1);
    }
    if (showFloating) {
      FloatingText.show("+" + (n - getPlayer().coins), getPlayer(), getPlayer().labelOffset, 9);
    }
  } else if (n - getPlayer().coins < 0L) {
    final String s2 = Strings.amountLost + " " +
        Util.formatNumber(-(n - getPlayer().coins)) + " " + Strings.currencyNames[0];
    if (canLogToChat()) {
      ChatLog.add(7, Strings.systemTitle, s2);
    }
    if (showMessage) {
      Game.getInstance().screen.showMessage(s2, -1);
    }
    if (showFloating) {
      FloatingText.show(new StringBuilder().append(n - getPlayer().coins).toString(), getPlayer(), getPlayer().labelOffset, 9);
    }
  }
  getPlayer().coins = n;
}

public final void updateCamera() {
  if (getPlayer().equals(this)) {
    Tile.follow();
  }
}

/**
 * For other units a path in progress is dropped first. A strict block stops the skill; a null
 * skill only tells the player. canUse decides next, then the unit stops and turns to the target.
 */
public final void useSkill(final ItemOrder skill, final Entity target) {
  try {
    if (!getPlayer().equals(this) && this.path != null) {
      this.waypoints.indexOf(this.path, 0);
      this.path = null;
    }
    if (this.isActionBlocked(true)) {
      return;
    }
    if (skill == null) {
      if (getPlayer().equals(this)) {
        Game.getInstance().screen.showMessage(Strings.skillUnavailable, -2560);
      }
      return;
    }
    skill.queued = false;
    if (!skill.canUse(this)) {
      return;
    }
    this.stopMoving();
    this.faceTarget(target);
    // Delayed skills need a target and wait as a pendingEvent; a kind-36 skill plays its sound
    // now, not when it fires. When a pendingEvent already exists, the skill runs at once, which is
    // how update fires it.
    if (skill.isDelayed() && this.pendingEvent == null) {
      if (target == null) {
        return;
      }
      this.pendingEvent = new PendingEvent(skill, target);
      if (skill.kind == 36) {
        this.playSkillSound(skill);
      }
      return;
    }
    this.interaction = new Interaction(skill, this, target);
    // Kinds 28, 5, 10, 23 and 29 make the player shout the skill's text unless disguised; kind 28
    // also starts the side clones for 100 ticks.
    if (getPlayer().equals(this) && this.disguiseBuff == null &&
        (skill.kind == 28 || skill.kind == 5 || skill.kind == 10 || skill.kind == 23 ||
         skill.kind == 29)) {
      GameWorld.getInstance();
      this.speechBubble = new SpeechBubble(skill.getDefinition().shout);
    }
    if (skill.kind == 28) {
      this.cloneTicks = 100;
    }
    this.state = 3;
    this.markInteracting();
    skill.startCooldown();
    this.spiritCharge = -1;
    if (skill.kind != 36) {
      this.playSkillSound(skill);
    }
  }
  catch (Exception ex2) {
    Util.log(ex2);
  }
}

/**
 * The player always hears its own skills; another unit's are heard only when its box overlaps the
 * view.
 */
private void playSkillSound(final ItemOrder skill) {
  if (getPlayer().equals(this)) {
    Sound.getInstance().playSkill(skill.kind, getPlayer().equals(this));
    return;
  }
  if (Util.intersects(this.getLeft(), this.getTop(), this.getRight(), this.y,
                   Game.getInstance().viewLeft, Game.getInstance().viewTop, Game.getInstance().viewRight,
                   Game.getInstance().viewBottom)) {
    Sound.getInstance().playSkill(skill.kind, getPlayer().equals(this));
  }
}

/**
 * Starts the spirit animation from phase 0, dropping the path, moves and pet charge. update's case
 * 5 ends it with die.
 */
public final void becomeSpirit(final String message) {
  GameWorld.getInstance().autoAttack = false;
  if (getPlayer().equals(this)) {
    GameWorld.getInstance().pendingMessage = message;
  }
  this.state = 5;
  this.frame = 0;
  this.spiritPhase = 0;
  this.path = null;
  this.clearWaypoints();
  this.spiritCharge = -1;
  this.interaction = null; // a skill in use ends with the fall, or it would keep forcing state 3
}

/**
 * Sets six flash ticks when Util.random(5) returns 0.
 */
@Override
public final void flash() {
  if (Util.random(5) == 0) {
    this.flashTicks = 6;
  }
}

/**
 * The death point is the current position. The respawn dialog opens for the player unless
 * auto-revive is on and a coin balance is positive.
 */
private void die() {
  this.state = 4;
  this.interaction = null; // likewise: update forces state 3 on any unit with one
  this.deathX = this.x;
  this.deathY = this.y;
  this.anchorX = this.deathX;
  this.anchorY = this.deathY;
  if (getPlayer().equals(this) && (!Session.getInstance().autoRevive() || getPlayer().bonusCoins <= 0L && getPlayer().coins <= 0L)) {
    showRespawn();
  }
}

/**
 * Stands the unit and plays animation 142 at its centre.
 */
public final void revive() {
  this.state = 0;
  this.markInteracting();
  this.animations.addElement(new Animation2(142, this.getCenterX(), this.getCenterY(), 4));
}

/**
 * A blocked unit does not turn. Otherwise facing copies the direction Entity chose.
 */
@Override
public final void faceTarget(final Entity target) {
  if (!this.isActionBlocked(false)) {
    super.faceTarget(target);
    this.facing = this.direction;
  }
}

/**
 * Types 12, 35, 36, 38 and 106 stop falling checks; this set differs from isActionBlocked's.
 */
private boolean isMovementLocked() {
  for (int i = 0; i < this.buffs.size(); ++i) {
    switch (((Buff)this.buffs.elementAt(i)).type) {
      case 12:
      case 35:
      case 36:
      case 38:
      case 106: {
        return true;
      }
      default:
        break;
    }
  }
  return false;
}

/**
 * Dead units are always blocked, and the player also during a cutscene. Types 12, 36, 38 and 75
 * block every action, type 78 only strict calls (skills).
 */
private boolean isActionBlocked(final boolean strict) {
  if (this.isDead() || (GameWorld.getInstance().cutscene && getPlayer().equals(this))) {
    return true;
  }
  for (int i = 0; i < this.buffs.size(); ++i) {
    switch (((Buff)this.buffs.elementAt(i)).type) {
      case 12:
      case 36:
      case 38:
      case 75: {
        return true;
      }
      case 78: {
        if (strict) {
          return true;
        }
        break;
      }
      default:
        break;
    }
  }
  return false;
}

/**
 * Matches the template's minLevel against the category.
 */
public final boolean hasBuffCategory(final int category) {
  for (int i = 0; i < this.buffs.size(); ++i) {
    if (((Buff)this.buffs.elementAt(i)).getTemplate().minLevel == category) {
      return true;
    }
  }
  return false;
}

public final boolean isMoving() {
  return this.waypoints.size() != 0 || this.path != null || Lists.isActive();
}

public final Vector buildBodyParts() {
  return this.buildBodyParts(this.equipment, this.hideBody);
}

/**
 * A disguise replaces the whole look with layer 114. Otherwise layers are added head first: slot
 * 16's primary layer unless the outfit is hidden, in variant 9 (10 for slot 14's alt style) when
 * slot 14 shows a secondary layer; otherwise slot 14's primary layer.
 */
public final Vector buildBodyParts(final Item[] array, final boolean hideBase) {
  final Vector vector = new Vector<>();
  if (this.disguiseBuff != null) {
    this.addLayer(vector, 114, 0);
    return vector;
  }
  if (array[16] != null && array[16].getTemplate().primaryLayer > 0 &&
      !this.hideOutfit) {
    if (this.hideHeadwear ||
        (array[14] == null || array[14].getTemplate().secondaryLayer <= 0)) {
      this.addLayer(vector, array[16].getTemplate().primaryLayer, 0);
    }
    else {
      this.addLayer(vector, array[16].getTemplate().primaryLayer, 0,
             (array[14] != null && array[14].isAltStyle()) ? 10 : 9);
    }
  }
  else if (array[14] != null && array[14].getTemplate().primaryLayer > 0) {
    this.addLayer(vector, array[14].getTemplate().primaryLayer, 0);
  }
  // The second head layer comes from slot 16's secondary, else slot 14's secondary unless headwear
  // is hidden, else slot 2's secondary, else base layer 0. hideBase suppresses the last two.
  if (array[16] != null && array[16].getTemplate().secondaryLayer > 0 &&
      !this.hideOutfit) {
    this.addLayer(vector, array[16].getTemplate().secondaryLayer, 0);
  }
  else if (!this.hideHeadwear && array[14] != null &&
      array[14].getTemplate().secondaryLayer > 0) {
    this.addLayer(vector, array[14].getTemplate().secondaryLayer, 0);
  }
  else if (array[2] != null) {
    if (!hideBase) {
      this.addLayer(vector, array[2].getTemplate().secondaryLayer, 0);
    }
  }
  else if (!hideBase) {
    this.addLayer(vector, 0, 0);
  }
  // Slots 10, 18 and 17 each add their secondary layer when it is positive.
  if (array[10] != null &&
      array[10].getTemplate().secondaryLayer > 0) {
    this.addLayer(vector, array[10].getTemplate().secondaryLayer, 0);
  }
  if (array[18] != null &&
      array[18].getTemplate().secondaryLayer > 0) {
    this.addLayer(vector, array[18].getTemplate().secondaryLayer, 0);
  }
  if (array[17] != null &&
      array[17].getTemplate().secondaryLayer > 0) {
    this.addLayer(vector, array[17].getTemplate().secondaryLayer, 0);
  }
  // The body layer comes from the first match: a transform's body layer, slot 15 holding types 908
  // to 911, the same in costume slot 15, slot 15 with a primary layer, then slot 1. With
  // appearanceFlags 4 and slot 1 filled, slot 1's refined layer replaces slot 15's.
  if (this.transformIndex >= 0 && Game.getInstance().transforms[this.transformIndex].bodyLayer > 0) {
    this.addLayer(vector, Game.getInstance().transforms[this.transformIndex].bodyLayer, 0);
  }
  else if (array[15] != null && array[15].typeId >= 908 &&
           array[15].typeId <= 911) {
    if (array[1] == null || this.appearanceFlags != 4) {
      this.addLayer(vector, array[15].getTemplate().primaryLayer, 0);
    }
    else {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer,
             array[1].refineLevel, 0, array[1].getTemplate().requiredLevel);
    }
  }
  else if (this.costume[15] != null && this.costume[15].typeId >= 908 &&
           this.costume[15].typeId <= 911) {
    if (array[1] == null || this.appearanceFlags != 4) {
      this.addLayer(vector, this.costume[15].getTemplate().primaryLayer, 0);
    }
    else {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer,
             array[1].refineLevel, 0, array[1].getTemplate().requiredLevel);
    }
  }
  else if (array[15] != null && array[15].getTemplate().primaryLayer > 0) {
    if (array[1] == null || this.appearanceFlags != 4) {
      if (array[16] != null && array[16].getTemplate().secondaryLayer > 0) {
        this.addLayer(vector, array[15].getTemplate().primaryLayer, 9);
      }
      else if (!this.hideHeadwear && array[14] != null &&
               array[14].getTemplate().secondaryLayer > 0) {
        this.addLayer(vector, array[15].getTemplate().primaryLayer, 9);
      }
      else {
        this.addLayer(vector, array[15].getTemplate().primaryLayer, 9);
      }
    }
    else {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer,
             array[1].refineLevel, 0, array[1].getTemplate().requiredLevel);
    }
  }
  else if (array[15] != null && array[15].typeId >= 908 && array[15].typeId <= 911) {
    if (array[1] == null || this.appearanceFlags != 4) {
      this.addLayer(vector, array[15].getTemplate().primaryLayer, 0);
    }
    else {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer, array[1].refineLevel, 0, array[1].getTemplate().requiredLevel);
    }
  }
  else if (array[1] != null) {
    if (array[16] != null && array[16].getTemplate().secondaryLayer > 0) {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer, array[1].refineLevel, 9, array[1].getTemplate().requiredLevel);
    }
    else if (!this.hideHeadwear && array[14] != null && array[14].getTemplate().secondaryLayer > 0) {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer, array[1].refineLevel, 9, array[1].getTemplate().requiredLevel);
    }
    else {
      this.addUpgradedLayer(vector, array[1].getTemplate().secondaryLayer,
             array[1].refineLevel, 0, array[1].getTemplate().requiredLevel);
    }
  }
  // A type-127 item in costume slot 12 wins. Otherwise equipment slot 12 is drawn unless slot 16
  // holds type 861 and the outfit is shown.
  if (this.costume[12] != null && this.costume[12].typeId == 127) {
    this.addLayer(vector, this.costume[12].getTemplate().secondaryLayer, 0);
  }
  else if (array[12] != null &&
           (this.hideOutfit ||
            (array[16] == null || array[16].typeId != 861))) {
    this.addLayer(vector, array[12].getTemplate().secondaryLayer, 0);
  }
  return vector;
}

public final boolean isTransformed() {
  return this.transformBuff != null;
}

/**
 * tier is requiredLevel / 10, so level 65 gives 6. The first matching branch picks the number
 * passed to addTo: refine 24 at tier 6 passes -500, refine 19 at tier 3 passes 150, and anything
 * unmatched uses plain addTo. An exception skips the layer.
 */
private void addUpgradedLayer(final Vector vector, final int layer, final int refineLevel, final int variant,
                      final int requiredLevel) {
  try {
    final int tier = requiredLevel / 10;
    final short layerId = BodyLayers.resolve(layer, this.gender, this.characterClass, this.race, refineLevel, variant);
    if (refineLevel >= 28 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 1000);
    }
    else if ((refineLevel == 26 || refineLevel == 27) && tier >= 6) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -900);
    }
    else if ((refineLevel == 24 || refineLevel == 25) && tier >= 6) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -500);
    }
    else if ((refineLevel == 22 || refineLevel == 23) && tier >= 5) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -1500);
    }
    else if ((refineLevel == 20 || refineLevel == 21) && tier >= 5) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 19 && tier == 6) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 10);
    }
    else if (refineLevel == 19 && tier == 5) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 10);
    }
    else if (refineLevel == 19 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 150);
    }
    else if (refineLevel == 18 && tier == 6) {
      Game.getInstance().layerTemplates[layerId].addTo(vector);
    }
    else if (refineLevel == 18 && tier == 5) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 70);
    }
    else if (refineLevel == 18 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 17 && tier == 3) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -10);
    }
    else if (refineLevel == 17 && tier == 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -10);
    }
    else if (refineLevel == 16 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 15 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 14 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 13 && tier >= 2) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, 25);
    }
    else if (refineLevel == 17 && tier == 4) {
      Game.getInstance().layerTemplates[layerId].addTo(vector, -10);
    }
    else {
      Game.getInstance().layerTemplates[layerId].addTo(vector);
    }
  }
  catch (Exception ex) {}
}

private void addLayer(final Vector vector, final int layer, final int refineLevel) {
  this.addLayer(vector, layer, refineLevel, 0);
}

/**
 * The layer id is resolved for this unit's gender, class, race, refine level and variant. An
 * exception skips the layer rather than stopping the build.
 */
private void addLayer(final Vector vector, final int layer, final int refineLevel, final int variant) {
  try {
    final short layerId = BodyLayers.resolve(layer, this.gender, this.characterClass, this.race, refineLevel, variant);
    Game.getInstance().layerTemplates[layerId].addTo(vector);
  }
  catch (Exception ex) {}
}

public final void updateNameWidth() {
  this.nameWidth = Fonts.width(Fonts.NAME, this.name);
}

/**
 * Nothing is drawn when the nameplate is hidden, for another player's invisible unit, or for a
 * summon. Other units get a 30x4 bar whose 28-pixel fill follows hp. The player's name sits 5 px
 * lower than theirs, and each element is stacked upward from the value the previous one returns.
 */
@Override
public final void paintOverlay(final Graphics renderer) {
  try {
    if (!this.hideNameplate && (getPlayer().equals(this) || !this.invisible)) {
      if (!this.isSummon) {
        final short x = this.x;
        int lift = -12;
        if (this.state == 4 && this.landingTimer == 0) {
          lift = -20;
        }
        int nameY;
        if (getPlayer().equals(this)) {
          nameY = this.y - lift - 65;
        } else {
          //Health bar background
          renderer.setColor(-16777216);
          renderer.fillRect(x - 15, this.y - lift - 68, 30, 4);
          // Fill colour order: highlighted, then team 2 split by party membership, then red unless
          // either side is in team mode 3, then party or not.
          if (GameWorld.getInstance().isHighlighted(this)) {
            renderer.setColor(-3407617);
          }
          else if (this.teamMode == 2) {
            if (GameWorld.getInstance().party != null && GameWorld.getInstance().party.contains(this.name)) {
              renderer.setColor(-16711681);
            }
            else {
              renderer.setColor(-9942667);
            }
          }
          else if (this.teamMode != 3 && getPlayer().teamMode != 3) {
            renderer.setColor(-65536);
          }
          else if (GameWorld.getInstance().party != null && GameWorld.getInstance().party.contains(this.name)) {
            renderer.setColor(-16711681);
          }
          else {
            renderer.setColor(-9942667);
          }
          renderer.fillRect(x - 14, this.y - lift - 67, this.scaleHp(28), 2);
          nameY = this.y - lift - 70;
        }
        final int top = this.drawName(renderer, x, nameY);
        // Team modes 2 and 3 show an icon right of the name that cycles through six frames, each
        // lasting 3 ticks.
        if (this.teamMode == 2) {
          IconRenderer.drawIcon(renderer, 722 + Game.getInstance().tick / 3 % 6, 0,
                          x + this.nameWidth / 2 + 2, top, 6);
        }
        else if (this.teamMode == 3) {
          IconRenderer.drawIcon(renderer, 728 + Game.getInstance().tick / 3 % 6, 0,
                          x + this.nameWidth / 2 + 2, top, 6);
        }
        int y = top - this.drawFaction(renderer, x, top);
        // Badges 1 to 25 index this table and lift the stack 9 px; other values show none.
        if (this.badgeIndex > 0 && this.badgeIndex <= 25) {
          final int[] badges = { 661, 662, 663, 664, 665, 666, 667, 668, 669, 670, 1301,
                               1306, 1307, 1308, 1309, 40000, 40001, 40002, 40003,
                               40004,
                               40005, 40006, 40007, 40008, 40009 };
          final int badge = badges[this.badgeIndex - 1];
          y -= 9;
          IconRenderer.drawIcon(renderer, badge, 0, x, y, 3);
        }
        int statusY = this.drawStatusText(renderer, x, this.drawTitle(renderer, x, y));
        //Buffs
        final Vector visible = new Vector<>();
        for (int i = 0; i < this.buffs.size(); ++i) {
          final Buff buff;
          if ((buff = (Buff)this.buffs.elementAt(i)).isVisible()) {
            visible.add(buff);
          }
        }
        // Visible buff icons are centred 17 px apart: three icons start at x-24, x-7 and x+10.
        if (visible.size() > 0) {
          final int offset = -(visible.size() - 1) * 17 / 2;
          for (int j = 0; j < visible.size(); ++j) {
            ((Buff)visible.elementAt(j)).drawIcon(renderer, this.x + offset - 7 + j * 17, statusY - 7);
          }
          statusY -= 16;
        }
        if (GameWorld.getInstance().target != null && GameWorld.getInstance().target.equals(this)) {
          GameWorld.getInstance().targetMarker.setPosition(this.x, statusY + 4);
          GameWorld.getInstance().targetMarker.draw(renderer);
        }
        if (this.speechBubble != null) {
          this.speechBubble.draw(renderer);
        }
      }
    }
  }
  catch (Exception ex) {
    Util.log(ex);
  }
}

/**
 * Draws at the fixed point (160, 75) whatever x and y are passed.
 */
public final void drawInfoPreview(final Graphics renderer, final int x, final int y) {
  try {
    final int nameTop;
    this.drawStatusText(renderer, 160, this.drawTitle(renderer, 160, (nameTop = this.drawName(renderer, 160, 75)) - this.drawFaction(renderer, 160, nameTop)));
  }
  catch (Exception ex) {
    Util.log(ex);
  }
}

/**
 * Draws the name 3 px above y and returns that height as the next element's base.
 */
public final int drawName(final Graphics renderer, final int x, final int y) {
  getPlayer().equals(this);
  Fonts.drawText(Fonts.NAME, renderer, this.name, x, y - 3, 2, -1, -16777216);
  return y - 3;
}

/**
 * Faction ranks 5, 4 and 3 add a prefix. Returns the height used: 10 with a faction, 0 without.
 */
private int drawFaction(final Graphics renderer, final int x, final int y) {
  //Guild (Title)
  if (this.faction != null) {
    String prefix = "";
    if (this.faction.rank == 5) {
      prefix = "TT-";
    }
    else if (this.faction.rank == 4) {
      prefix = "TP-";
    }
    else if (this.faction.rank == 3) {
      prefix = "TL-";
    }
    Fonts.drawText(Fonts.NAME, renderer, prefix + this.faction.name, x,
                         y - 10, 2, -2560, -16777216);
    return 10;
  }
  return 0;
}

private int drawTitle(final Graphics renderer, final int x, final int y) {
  // titleIndex 0 draws slot 12's item name with the strip patterns removed, styled by ring tier.
  // Only a tier above 0 moves the stack up; otherwise the method falls through to y + 2.
  if (this.titleIndex == 0) {
    if (this.equipment[12] != null) {
      final String title = this.equipment[12].getTemplate().name.replaceAll(
        Strings.titlePrefixToStrip,
          "").trim().replaceAll(Strings.titleSuffixToStrip,
                               "").trim();
      switch (this.getRingTier()) {
        case 1:
        case 2:
        case 3: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -16609665, 5, 0);
          break;
        }
        case 4: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -16609665, 5, 0);
          break;
        }
        case 5: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -37888, 4, 0);
          break;
        }
        case 6: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -1506443, 4, 0);
          break;
        }
        case 7: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -65536, 4, 0);
          break;
        }
        case 8: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -16733953, 3, 0);
          break;
        }
        case 9: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x,
                               y - 10, 2, -16711774, 3, 0);
          break;
        }
        case 10: {
          Fonts.drawStyled(Fonts.TITLE, renderer, "<<" + title + ">>",
                               x, y - 10, 2, -590080, 3, 0);
          break;
        }
        case 11: {
          Fonts.drawStyled(Fonts.TITLE, renderer, ">>" + title + "<<",
                               x, y - 10, 2, -2161936, 2, 0);
          break;
        }
        case 12: {
          Fonts.drawStyled(Fonts.TITLE, renderer, "*" + title + "*",
                               x, y - 10, 2, -4390367, 3, 0);
          break;
        }
        case 13: {
          Fonts.drawStyled(Fonts.BOLD, renderer,
                               "+" + title + "+", x + 1, y - 10 + 1, 2,
                               -16569312, 2, 0);
          Fonts.drawStyled(Fonts.BOLD, renderer,
                               "+" + title + "+", x, y - 10, 2, -16004447, 3, 0);
          break;
        }
        default: {
          Fonts.drawStyled(Fonts.TITLE, renderer, title, x, y - 10,
                               2, -6487297, 2, 0);
          break;
        }
      }
      if (this.getRingTier() > 0) {
        return y - 10;
      }
    }
  }
  else if (this.titleIndex < this.titles.length) {
    // A static title with a positive colour is drawn bold with the negated colour and takes 12 px;
    // otherwise it is drawn plain with its colour and takes 10 px.
    if (!this.titles[this.titleIndex].animated) {
      if (this.titles[this.titleIndex].color > 0) {
        Fonts.drawStyled(Fonts.BOLD, renderer,
                             this.titles[this.titleIndex].text.trim(), x, y - 10, 2,
                             -this.titles[this.titleIndex].color, 3, 1, 1, 3);
        return y - 12;
      }
      Fonts.drawStyled(Fonts.TITLE, renderer, this.titles[this.titleIndex].text.trim(), x,
                           y - 10, 2, this.titles[this.titleIndex].color, 3, 0);
      return y - 10;
    }
    if (this.titles[this.titleIndex].shape != null) {
      final Shape shape = this.titles[this.titleIndex].shape;
      final int drawX = x + shape.offsetX;
      final int drawY = y + shape.offsetY;
      // The frame is the time divided by the frame duration, modulo the frame count: with 100 ms
      // and 4 frames, 12345 ms shows frame 1. A frame not yet loaded is drawn nothing and loaded
      // for a later pass. A zero duration throws, and paintOverlay logs it.
      final int index = (int)(System.currentTimeMillis() / shape.frameDuration %
                            shape.frames.length);
      final TextureRegion region;
      //Load the frame lazily the first time it is shown
      if ((region = shape.frames[index]) != null) {
        final int width = region.getRegionWidth() * shape.scalePercent / 100;
        final int height = region.getRegionHeight() * shape.scalePercent / 100;
        renderer.drawRegion(region, drawX, drawY, width, height);
      }
      else {
        final Frame image;
        if ((image = IconRenderer.loadImage(shape.imageIds[index])) != IconRenderer.MISSING) {
          shape.frames[index] = new TextureRegion(image.getTexture());
          Sprite.loading.remove(image);
        }
      }
      return drawY;
    }
  }
  return y + 2;
}

/**
 * The scan stops at the first type-84 or type-85 animation, so only one of them is shown. Its text
 * rises in 5 px steps while the timer falls: above 24 at y-15, above 19 at y-10, above 14 at y-5,
 * none below. Otherwise the timed status, the flag, team mode 1 or the special title are shown, in
 * that order. The result is always y-13.
 */
private int drawStatusText(final Graphics renderer, final int x, final int y) {
  Animation2 levelUp = null;
  Animation2 notice = null;
  for (int i = 0; i < this.animations.size(); ++i) {
    final Animation2 anim;
    if ((anim = (Animation2)this.animations.elementAt(i)).type == 84) {
      levelUp = anim;
      break;
    }
    if (anim.type == 85) {
      notice = anim;
      break;
    }
  }
  if (notice != null) {
    if (notice.timer > 24) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.effectNotice, x,
                           y - 15, -6817632, 8);
    }
    else if (notice.timer > 19) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.effectNotice, x,
                           y - 10, -6817632, 8);
    }
    else if (notice.timer > 14) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.effectNotice, x,
                           y - 5, -6817632, 8);
    }
  }
  else if (levelUp != null) {
    if (levelUp.timer > 24) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer,
                           Strings.levelUpText + " " + this.getLevel(), x, y - 15, -16711681, 8);
    }
    else if (levelUp.timer > 19) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer,
                           Strings.levelUpText + " " + this.getLevel(), x, y - 10, -16711681, 8);
    }
    else if (levelUp.timer > 14) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer,
                           Strings.levelUpText + " " + this.getLevel(), x, y - 5, -16711681, 8);
    }
  }
  else if (this.timedStatus != 0) {
    if (this.timedStatus == 1) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.timedStatusFirst, x, y - 14,
                           -2560, 20);
    }
    else if (this.timedStatus == 2) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.timedStatusSecond, x, y - 14,
                           -2560, 20);
    }
    else if (this.timedStatus == 3) {
      Fonts.drawFloatingText(Fonts.TITLE, renderer, Strings.timedStatusThird, x,
                           y - 5, -2560, 20);
    }
  }
  else if (this.flagged) {
    Fonts.drawStyled(Fonts.LARGE, renderer, Strings.flaggedText, x,
                         y - 13, 2, -52295, 4, 1);
  }
  else if (this.teamMode == 1) {
    Fonts.drawStyled(Fonts.LARGE, renderer, Strings.teamText, x,
                         y - 13, 2, -52225, 4, 1);
  }
  else if (this.specialTitle > 0) {
    Fonts.drawStyled(Fonts.LARGE, renderer,
                         Strings.specialTitleText, x, y - 13, 2, -1, 4, 1);
  }
  return y - 13;
}

@Override
public final int getType() {
  return 3;
}

/**
 * An incoming buff whose template id is in one of these 14 groups joins the first existing buff
 * from the same group as a stacked buff; otherwise it becomes a new entry. Ids 70 and 73 appear in
 * two groups. Example: 52 arriving while 51 is on stacks under 51.
 */
public final void addBuff(final Buff buff) {
  // Buffs of the same group stack onto the buff already present
  final int[][] groups = {
                {51, 52}, {53, 54}, {55, 56, 76},
                {57, 58}, {59, 60}, {34, 61},
                {62, 63}, {64, 65}, {69, 70},
                {68, 70}, {72, 73}, {31, 73},
                {74, 77}, {100, 104, 105}
  };
  for (int i = 0; i < 14; ++i) {
    for (int j = 0; j < groups[i].length; ++j) {
      if (groups[i][j] == buff.getTemplate().id) {
        for (int k = 0; k < this.buffs.size(); ++k) {
          final Buff existing = (Buff)this.buffs.get(k);
          for (int l = 0; l < groups[i].length; ++l) {
            if (groups[i][l] == existing.getTemplate().id) {
              existing.stacked.add(buff);
              return;
            }
          }
        }
      }
    }
  }
  this.buffs.add(buff);
}

/**
 * 0 bag, 1 storage, 2 equipment, 3 costume, 4 special slots; any other number gives null.
 */
public final Item[] getSlots(final int n) {
  switch (n) {
    case 0: {
      return this.inventory;
    }
    case 1: {
      return this.storage;
    }
    case 2: {
      return this.equipment;
    }
    case 3: {
      return this.costume;
    }
    case 4: {
      return this.specialSlots;
    }
    default: {
      return null;
    }
  }
}

/**
 * A byte count, then pairs of byte stat id and byte value; ids with no template are skipped. The
 * status window is refreshed when it exists and rebuilt in modes 0 and 1. Any exception is
 * swallowed.
 */
public final void readStats(final Packet packet) {
  try {
    this.stats.clear();
    final byte count = packet.readByte();
    for (int i = 0; i < count; ++i) {
      final byte statId = packet.readByte();
      final byte value = packet.readByte();
      for (int j = 0; j < Game.getInstance().statTemplates.size(); ++j) {
        final ItemStat template;
        if ((template = (ItemStat)Game.getInstance().statTemplates.get(j)).id == statId) {
          final ItemStat stat;
          (stat = template.copy()).setValue(value);
          this.stats.add(stat);
          break;
        }
      }
    }
    if (StatusWindow.getInstance() == null) {
      return;
    }
    StatusWindow.getInstance().refresh();
    if (StatusWindow.getInstance().mode != 0) {
      if (StatusWindow.getInstance().mode == 1) {
        StatusWindow.getInstance().rebuild();
      }
      return;
    }
    StatusWindow.getInstance().rebuild();
  }
  catch (Exception ex) {}
}

/**
 * Entry 0 is the default title, so a count byte of 3 gives four entries. Each entry read has a utf
 * text, int id and boolean animated, plus the shape when animated. A colour int follows only when
 * the text starts with a space, so that leading space decides how the rest of the packet is read.
 */
public final void readTitles(final Packet packet) {
  final PlayerTitle[] entries;
  (entries = new PlayerTitle[packet.readByte() + 1])[0] = new PlayerTitle();
  entries[0].text = Strings.defaultTitle;
  for (int i = 1; i < entries.length; ++i) {
    entries[i] = new PlayerTitle();
    final String text = packet.input.readUtf();
    entries[i].text = text;
    entries[i].id = packet.readInt();
    entries[i].animated = packet.readBoolean();
    if (entries[i].animated) {
      readTitleShape(packet, entries[i]);
    }
    entries[i].init();
    if (text.startsWith(" ")) {
      entries[i].color = packet.readInt();
    }
  }
  this.titles = entries;
}

// ---- names GameWorld's packet handlers use

/*
 * The handlers name some of Unit's arrays and values differently. These second names hold the
 * same arrays (and the same id), and syncNames sets them wherever Unit sets the first ones:
 * bag = itemSlots = objects = equippedItems = inventory, npcs = slots = equipment,
 * outfit = monsters = extraSlots = costume, extraEquipment = specialSlots,
 * events = pendingEvents = animations (the unit's running animations), id = index.
 * labelY and displayOffset are labelOffset, set with it in update.
 */
public Item[] bag;
public Item[] itemSlots;
public Item[] objects;
public Item[] equippedItems;
public Item[] npcs;
public Item[] slots;
public Item[] outfit;
public Item[] monsters;
public Item[] extraSlots;
public Item[] extraEquipment;
public Vector events;
public Vector pendingEvents;
public int id;
public int labelY;
public int displayOffset;

/**
 * Must run after inventory, equipment, costume, specialSlots or index get new values; otherwise
 * the aliases keep the old ones. readBasic, readFull, setInventory and the constructors call it.
 */
private void syncNames() {
  this.bag = this.itemSlots = this.objects = this.equippedItems = this.inventory;
  this.npcs = this.slots = this.equipment;
  this.outfit = this.monsters = this.extraSlots = this.costume;
  this.extraEquipment = this.specialSlots;
  this.events = this.pendingEvents = this.animations;
  this.id = this.index;
  this.items = this.allItems = this.activeEnv = this.chatWindow = this.worldItems = this.inventory;
  this.tab0Items = this.equipment;
  this.tab1Items = this.costume;
  this.moveQueue = this.pathQueue = this.waypoints;
  this.effects = this.buffs;
  this.queuedActions = this.pendingWaypoints;
}

/** Values GameWorld's handlers read from packets and keep on the unit. */
public byte language;
/** The tag shown with the name (set by the tag packets), null for none. */
public UnitTag tag;
/** A running total the server sends (shown as a time gain or loss); see GameWorld.applyTimeDelta. */
public long lastGold;
public byte team;
/** Duel or link state: requestState the pending request, partnerId the partner's id (-1 none). */
public byte requestState;
public int partnerId = -1;
public boolean requested;
/** Outcome of the last duel (1 on both sides, else 2 on one and 3 on the other) and when it stops being shown (seconds). */
public int result;
public long resultExpiry;
public int zoneId;
public ItemOrder queuedOrder;
/** The items that widen the bag, each in its own slot. */
public Item[] bagExtensions;
public byte gearState;
public int bagLevel;
public int bagMaxLevel;
public int bagUpgradePrice;
public long boundGems;
public long boundCoins;
public int secondaryCurrency;
public int styleValue;
public int stage;
public int textColor;
/** Settings the server keeps for the player. */
public byte settingMode;
public byte settingLevel;
public byte settingScale;
public boolean settingFlag;
/** Another player's profile as the profile packet sends it. */
public long accountId;
public byte type;
public byte rank;
public byte tier;
public byte style;
public byte level;
public byte option;
public byte variant;
public int points;
public byte badge;
public byte mark;
public int score;
public short ratio;
public byte mood;
public byte grade;
public int delay;
public byte waitState;
/** The state packet of a unit: active, then its stats. */
public boolean active;
public int strength;
public int agility;
public int wisdom;
public int stamina;

/** Not hidden by invisibility. */
public final boolean isVisible() {
  return !this.invisible;
}

/** Replaces the inventory array (a bag grown or shrunk) under all its names. */
public final void setInventory(final Item[] items) {
  // Calls syncNames so every alias of the bag sees the new array.
  this.inventory = items;
  this.syncNames();
}

/** Bag: the slot array of getSlots(bag). */
public final Item[] getContainer(final int bag) {
  return this.getSlots(bag);
}

public final Item[] slotsFor(final int bag) {
  return this.getSlots(bag);
}

public final Item[] getGroup(final int bag) {
  return this.getSlots(bag);
}

/** The three currency setters under the handlers' names, in the same order. */
public static void setPrimary(final long n, final boolean showMessage, final boolean showFloating) {
  setGold(n, showMessage, showFloating);
}

public static void selectEntity(final long n, final boolean showMessage, final boolean showFloating) {
  setGems(n, showMessage, showFloating);
}

public static void setSecondary(final long n, final boolean showMessage, final boolean showFloating) {
  setCoins(n, showMessage, showFloating);
}

/** Whether a currency change is also written to the chat log; see canLogToChat. */
public static boolean isDebugEnabled() {
  return canLogToChat();
}

/** Whole item records, each at the slot it carries (the storage, and worn items at their equipment slot). */
public static void readItems(final Packet packet, final Item[] array) {
  readInventory(packet, array);
}

public final void perform(final ItemOrder skill, final Entity target) {
  this.useSkill(skill, target);
}

public final void stop() {
  this.stopMoving();
}

/** Whether a buff of that category is on (6 hp potion, 7 mp potion); see hasBuffCategory. */
public final boolean hasBuff(final int category) {
  return this.hasBuffCategory(category);
}

public final void clearPath() {
  this.clearWaypoints();
}

public final void clearSelection() {
  this.clearTarget();
}

/** The unit this screen controls: the local player. */
public final boolean isOnScreen() {
  return this.isPlayer();
}

/** The unit may not act now (dead, cutscene, or a blocking buff); see isActionBlocked. */
public final boolean isBusy() {
  return this.isActionBlocked(true);
}

/** Drops the local player's current movement and path. */
public static void cancelAction() {
  getPlayer().cancelMovement();
}

/** The tick of the current body animation (Game.animations[animation]). */
public int frameIndex;
/** Moving ticks since the last flash effect. */
private int effectTicks;

/** The class as an index of Game.classes: characterClass, set with it. */
public byte classIndex;
/** The player's character id: index, set with the character sheet. */
public int playerId;
/** The daily tasks left of 10, and the bonus tasks left of bonusTasksTotal. */
public int dailyTasksLeft;
public int bonusTasksLeft;
public int bonusTasksTotal;

/** The level, as the player list shows it after its label. */
public final String getDescription() {
  return String.valueOf(this.getLevel());
}

// ---- the item screens' names: the same arrays (syncNames sets them with the first ones) and
// the same slot lookups

/** inventory */
public Item[] items;
public Item[] allItems;
public Item[] activeEnv;
public Item[] chatWindow;
public Item[] worldItems;
/** equipment */
public Item[] tab0Items;
/** costume */
public Item[] tab1Items;

public final Item[] getBag(final int n) {
  return this.getSlots(n);
}

public final Item[] sendCode122(final int n) {
  return this.getSlots(n);
}

public final Item[] getItemArray(final int n) {
  return this.getSlots(n);
}

public final int countItems(final int itemId) {
  return this.countItem(itemId);
}

public final int[] findSlotPosition(final int itemId) {
  return this.findInventoryCell(itemId);
}

// ---- the entity hooks: Unit declares them as getType, getDisplayName, getHpText and getMpText
// (Entity maps those names to these)

@Override
public final int getLayer() {
  return this.getType();
}

@Override
public final String getLabel() {
  return this.getDisplayName();
}

@Override
public final String getSound() {
  return this.getHpText();
}

@Override
public final String getIcon() {
  return this.getMpText();
}

// ---- the player singleton under the other names callers use (all the same instance)

public static Unit getInstance() {
  return getPlayer();
}

public static Unit getLocal() {
  return getPlayer();
}

public static Unit get() {
  return getPlayer();
}

public static Unit getLocalPlayer() {
  return getPlayer();
}

public static Unit current() {
  return getPlayer();
}

public static Unit getCurrent() {
  return getPlayer();
}

public static Unit instance() {
  return getPlayer();
}

public static Unit player() {
  return getPlayer();
}

/**
 * Only the local player is held to the walkable part of the map (see Entity.canMoveTo); other
 * units stand wherever the server puts them.
 */
public final boolean isRestricted() {
  return getPlayer().equals(this);
}

// ---- the names the world screen, the HUD and the item screens use for Unit's own members

/** waypoints again (the same Vector): the other units' queued legs, as the packet handlers name them. */
public Vector moveQueue;
public Vector pathQueue;
/** defaultSkill again: the skill chosen in the skill packet, which auto-play and the attack button use; set with it in readSkills. */
public ItemOrder selectedSkill;
public ItemOrder selectedOrder;
/** Set by the world for the units past the first 30 in view this frame (the target and the player never). */
public boolean culled;

/** The joystick's four sectors: west walks left, east right, north jumps, south moves down. */
public final boolean canMoveWest() {
  return this.moveLeft();
}

public final boolean canMoveEast() {
  return this.moveRight();
}

public final boolean canMoveNorth() {
  return this.jump();
}

public final boolean canMoveSouth() {
  return this.moveDown();
}

/** A joystick diagonal: one walk step toward (x, y); see walk. */
public final boolean tryMove(final int x, final int y, final byte direction) {
  return this.walk(x, y, direction);
}

/** Walks toward (x, y) the way walk does, turned toward direction. */
public final void moveTo(final int x, final int y, final byte direction) {
  this.walk(x, y, direction);
}

/** A move the server sends for a unit: a waypoint, released in batches; see addWaypoint. */
public final void moveTo(final short x, final short y, final boolean flush) {
  this.addWaypoint(x, y, flush);
}

/** The first inventory item of that template; see findInventoryItem. */
public final Item findItem(final int itemId) {
  return this.findInventoryItem(itemId);
}

public final Item onKeyAction(final int itemId) {
  return this.findInventoryItem(itemId);
}

/** The filled part of an n-pixel hp bar; see scaleHp. */
public final int primaryBarWidth(final int n) {
  return this.scaleHp(n);
}

/** The filled part of an n-pixel mp bar; see scaleMp. */
public final int secondaryBarWidth(final int n) {
  return this.scaleMp(n);
}

/** Another unit's record (its id was read for the constructor); see readBasic. */
public final void readFrom(final Packet packet) {
  this.readBasic(packet);
}

/** The middle of the body's height: the centre the skill range is measured from. */
public final int getMidY() {
  return this.centerY();
}

/** This is the local player (messages about the player's own mana go to it only). */
public final boolean isSelf() {
  return this.isPlayer();
}

/** A drop auto-play leaves lying: there is no room in the bag for it; see isInventoryFull. */
public final boolean isIgnored(final Item2 drop) {
  return this.isInventoryFull(drop);
}

/** The per-tick step of the units other than the player; see update. */
public final void update2() {
  this.update();
}

/** Busy with a skill on a target (an interaction runs). */
public final boolean isAttacking() {
  return this.interaction != null;
}

/** Turns toward what auto-play is about to walk to; see faceTarget. */
public final void setFocus(final Entity target) {
  this.faceTarget(target);
}

/** Switches the auto-play off (a potion could not be drunk while busy). */
public static void stopAuto() {
  Session.getInstance().setAutoMode(false);
}

/** The character sheet packet's values: experience still needed, unspent points, the bonus in whole hundreds, the pet and gem caps. */
public int nextExperience;
public int freePoints;
public int scaledBonus;
public int petLimit;
public int gemLimit;

/** The level as the character sheet shows it; see getDescription. */
public final String getLevelText() {
  return this.getDescription();
}

// ---- the equipment tab's (InventoryScreen2) names for the character preview

/** The body layers of a set of worn items: buildBodyParts. */
public final Vector computeStats(final Item[] array, final boolean hideBase) {
  return this.buildBodyParts(array, hideBase);
}

/** Draws body layers at (x, y): drawBody. */
public final void drawStats(final Graphics renderer, final int x, final int y, final Vector vector,
                      final int frame, final int altFrame, final boolean flipped) {
  this.drawBody(renderer, x, y, vector, frame, altFrame, flipped);
}

/** The name over the preview: drawName. */
public final void drawHeader(final Graphics renderer, final int x, final int y) {
  this.drawName(renderer, x, y);
}

// ---- the world's names for the unit's buffs

/** buffs again (the same Vector, set with it in syncNames): the world's auto-play and profile packets name them effects. */
public Vector effects;

/**
 * Reads a unit's buff list from a profile packet (byte count, then per buff short type, int value,
 * long duration and int look, as readBasic reads them) into that unit's buffs, replacing them.
 * effects is the unit's buffs Vector (its effects); the unit is looked up by it among the player
 * and the world's units.
 */
public static void readEffects(final Packet packet, final Vector effects) {
  // The owner is found by identity, first the player and then the world's units. If no unit owns
  // the vector, owner stays null: the vector is still cleared, and the first buff read then throws
  // NullPointerException.
  Unit owner = getPlayer().buffs == effects ? getPlayer() : null;
  for (int i = 0; owner == null && i < GameWorld.getInstance().actors2.size(); ++i) {
    final Unit unit = (Unit) GameWorld.getInstance().actors2.elementAt(i);
    if (unit.buffs == effects) {
      owner = unit;
    }
  }
  effects.clear();
  final byte count = packet.readByte();
  for (int i = 0; i < count; ++i) {
    owner.addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), owner));
  }
}

// ---- the rest of the names the world screen (its update, HUD, packet handlers and travel
// update) uses for the unit

/** Extra reach (px each way) auto-play adds to the selected skill's range when it looks for a target. */
public int rangeBonus;
/** Ticks the world leaves the unit's hp bars (and its pets') out of its draw list; 0 lists them. */
public int frames;
/** The top left of the unit's box, where the world lists its hp bar (HealthBar); set every tick. */
public short barX;
public short barY;
/** The unit itself, as a monster names the character it belongs to (Monster.owner). */
public final Unit playerRef = this;
/** The player's karma: the HUD lights the controls button while it is below 0. */
public int karma;
/** The walk off the map's edge the player is sent on (GameWorld.onTouchEdge), or null. */
public Transition level3;
/** The mode the player typed in for world command 1070. */
public byte mode;
/** Time left of the player's nest task; the task list offers the nest (level 20 on) while it is above 0. */
public int nestTime;
/** The kind of ground the player moves on: on 2 the joystick also walks diagonally (eight sectors), elsewhere it has four. */
public byte zoneType;
/** The fight mode the level packet puts the player in (its state is set to the same value then). */
public byte combatMode;
/** A picture of the unit's worn slots made by whoever shows one; null (made again) once the slots change. */
public Frame slotImage;
/** The character's profession and faction, indexes of Game.professions and Game.factions (readDetails). */
public byte professionId;
public byte factionId;
/** What the character may own at most, as the character sheet lists them after the counts (readDetails). */
public int bagLimit;
public int mountLimit;
public int wingLimit;
public int runeLimit;
public int titleLimit;
/** The moves the server sent that wait to be released (the same Vector; syncNames sets it): see flush. */
public Vector queuedActions;

/**
 * While the world waits for the walk off the map's edge (GameWorld.disabled) the player walks
 * toward level3; once the world stops waiting the walk is dropped.
 */
private void followEdgeWalk() {
  // Drops the walk once the world stops waiting. A unit still on its way is given no new path
  // while it walks or runs an interaction.
  if (this.level3 == null) {
    return;
  }
  if (!GameWorld.getInstance().disabled) {
    this.level3 = null;
    return;
  }
  // A standing player is given the walk; update moves it there from the next tick on.
  if (this.path == null && this.interaction == null && this.state == 0) {
    this.path = new Path(this.level3.x, this.level3.y, this.speed);
  }
}

/** The world stopped waiting for the walk off the map's edge: the walk is dropped and the unit stands. */
public final void leave() {
  this.level3 = null;
  this.stopMoving();
}

/** The unit walked past the map's edge: its walk there is done and dropped, and it stands. */
public final void close() {
  // Marks the walk done before dropping it.
  if (this.level3 != null) {
    this.level3.done = true;
  }
  this.level3 = null;
  this.stopMoving();
}

/** One of the character's switches (GameWorld.records, sent with its sheet) of that kind is on. */
public final boolean hasFlag(final int type) {
  for (int i = 0; i < GameWorld.getInstance().records.size(); ++i) {
    final Record record = (Record)GameWorld.getInstance().records.elementAt(i);
    if (record.type == type && record.active) {
      return true;
    }
  }
  return false;
}

/** The view is put on the unit again (updateCamera). */
public final void updateCurrentScene() {
  this.updateCamera();
}

/** The player is on a trip (GameWorld.currentScene), whose crafting choice the crafting command sends. */
public final boolean isCrafting() {
  return this.hasAutoTarget();
}

/** Out of the fight: dead (state 4) or a spirit (5). */
public final boolean isFinished() {
  return this.state == 4 || this.state == 5;
}

/** The server gave the unit hp again: a dead unit or a spirit comes back (revive). */
public final void refresh() {
  // Only a dead unit or a spirit is revived; a living unit is left as it is.
  if (this.state == 4 || this.state == 5) {
    this.revive();
  }
}

/** The server put the unit where it stands now: no move is left pending, and the view follows the player. */
public final void updateLocation() {
  this.clearWaypoints();
  this.stopMoving();
  if (this.isPlayer()) {
    Lists.clear();
  }
  this.updateCamera();
}

/** The unit's tag changed: its nameplate is measured again. */
public final void onTagChanged() {
  this.updateNameWidth();
}

/**
 * A unit's state, in wire order: byte state, int hp, int maxHp, int mp, int maxMp, long
 * experience, then its buffs as readBasic reads them (byte count, per buff short type, int value,
 * long duration, int look), which replace the old ones. State 4 is dead, as in readBasic.
 */
public final void readState(final Packet packet) {
  // die must run before the buffs are replaced, so a unit sent as dead records its death point
  // from its current position.
  this.state = packet.readByte();
  this.hp = packet.readInt();
  this.maxHp = packet.readInt();
  this.mp = packet.readInt();
  this.maxMp = packet.readInt();
  this.experience = packet.readLong();
  if (this.state == 4) {
    this.die();
  }
  this.buffs.clear();
  final byte buffCount = packet.readByte();
  for (int i = 0; i < buffCount; ++i) {
    this.addBuff(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
  }
  // Only the player's change refreshes the world's player info.
  if (this.isPlayer()) {
    GameWorld.getInstance().refreshPlayerInfo();
  }
}

/**
 * The details of another character's profile, in wire order: byte professionId, byte factionId,
 * then its limits, each a byte: bag, mount, wing, rune, title.
 */
public final void readDetails(final Packet packet) {
  this.professionId = packet.readByte();
  this.factionId = packet.readByte();
  this.bagLimit = packet.readByte();
  this.mountLimit = packet.readByte();
  this.wingLimit = packet.readByte();
  this.runeLimit = packet.readByte();
  this.titleLimit = packet.readByte();
}

/** A profile's unit is read: its nameplate is measured and its look built from what it wears. */
public final void finishLoading() {
  // The layers are rebuilt from the worn items at once instead of waiting for the next update.
  this.updateNameWidth();
  this.bodyParts.clear();
  this.bodyParts.addAll(this.buildBodyParts());
}

/** The ground under (x, y) when the point is above it, else null: findGround. */
public static Label findLabelAt(final short x, final short y) {
  return findGround(x, y);
}

/** The unit's action is cut short (skill 11): its skill in use, delayed skill and walk are dropped and it stands. */
public final void resetState() {
  // Dropping the interaction first lets stopMoving stand the unit in state 0 instead of keeping it
  // in state 3.
  this.interaction = null;
  this.pendingEvent = null;
  this.clearWaypoints();
  this.stopMoving();
  if (this.isPlayer()) {
    Lists.clear();
  }
}

/** The player reached what its trip leads to: its walk and route are dropped (cancelMovement). */
public final void recalculate() {
  this.cancelMovement();
}

/** The moves waiting to be released join the unit's waypoints now, if there are any. */
public final void flush() {
  // Releases buffered moves at once instead of waiting for the one-second timeout in update.
  if (this.pendingWaypoints.size() > 0) {
    this.flushWaypoints();
  }
}

/** A skill the unit plays on a target (a summon's attack): perform. */
public final void play(final ItemOrder skill, final Entity target) {
  this.perform(skill, target);
}
}
