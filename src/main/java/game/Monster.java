/*
 * Holds one monster or pet: its wire data, where it walks, and how it is drawn. readFrom or place
 * leaves it standing, with its target equal to its position. update then moves it each tick: by
 * step toward the target while state is 2, or after its owner for a mode-1 pet. paint draws either
 * the template image or the companion's layered look. Its box, getLeft to getBottom, comes from
 * the template's width and height placed above the feet at (x, y).
 */
package game;

import java.util.Vector;

/**
 * A monster of the map, or a character's pet or companion that follows it. Each tick (update) it
 * walks speed pixels per axis toward its target and turns the way it walks. A companion is drawn
 * in the look its owner gives it (hair to wings, body layers); others as their kind's image.
 */
public final class Monster extends Entity {

    /** Index into Game.monsterTemplates. */
    public short spriteId;
    /** 1 for a pet that follows a character. */
    public byte mode;
    public short speed;
    public short targetX;
    public short targetY;
    /** The centre of the character a pet belongs to. */
    public short ownerX;
    public short ownerY;
    /** Where it stood before its last update. */
    public short lastX;
    public short lastY;
    public boolean isCompanion;
    /** 1 while its owner stands still. */
    public int idle;
    /** The companion's look: body layer ids, -1 for none. */
    public int hairLook = -1;
    public int faceLook = -1;
    public int headLook = -1;
    public int bodyLook = -1;
    public int legLook = -1;
    public int weaponLook = -1;
    public int capeLook = -1;
    public int wingLook = -1;
    private int frameTick;
    /** How near a pet keeps to its owner. */
    private static final int FOLLOW = 35;

    public MonsterTemplate getTemplate() {
        // The kind is looked up by spriteId on every call, and every method that sizes, draws or
        // names the monster goes through here. A spriteId outside Game.monsterTemplates throws.
        return Game.getInstance().monsterTemplates[spriteId];
    }

    /** The kind's entry (name, type): getTemplate. */
    public MonsterTemplate getEntry() {
        return getTemplate();
    }

    /** Puts it at (x, y), standing: the target and the last position are the same point. */
    public void place(short x, short y) {
        setPosition(x, y);
        // Setting the target and last position to the current point, and state to 0, stops any
        // walk in progress. update will not move it until it is steered again (state 2).
        targetX = lastX = x;
        targetY = lastY = y;
        state = 0;
    }

    /**
     * One tick. Steered (state 2) it walks to its target and stands when there; a pet nobody
     * steers this tick keeps within FOLLOW pixels of its owner.
     */
    public void update() {
        ++frameTick;
        // labelY and the bar corner are set every tick before any return, so even a standing
        // monster keeps its label and hp bar in line with where it is.
        labelY = getTemplate().height + 4;
        barX = (short) getLeft();
        barY = (short) getTop();
        if (state != 2) {
            // An owner at (0, 0) counts as unset, so such a pet stays where it is. A pet within
            // FOLLOW (35) pixels of its owner does not move either.
            if (mode == 1 && (ownerX != 0 || ownerY != 0) && Util.distance(x, y, ownerX, ownerY) > FOLLOW) {
                step(ownerX - x, ownerY - y);
            }
            return;
        }
        int dx = targetX - x, dy = targetY - y;
        // Arriving ends the walk: state drops to 0, and from the next tick only the pet-follow
        // branch can move it.
        if (dx == 0 && dy == 0) {
            state = 0;
            return;
        }
        step(dx, dy);
    }

    /** Moves at most speed pixels per axis along (dx, dy), turned the way it goes. */
    private void step(int dx, int dy) {
        // Each axis moves by at most speed, and by less when the remaining distance is shorter, so
        // it never overshoots. For example, speed 3, dx -10 and dy 2 give a move of (-3, +2) and
        // direction 3.
        int stepX = Math.min(Math.abs(dx), speed), stepY = Math.min(Math.abs(dy), speed);
        setPosition(x + (dx < 0 ? -stepX : stepX), y + (dy < 0 ? -stepY : stepY));
        // A purely vertical move (dx 0) keeps the direction it had.
        if (dx > 0) {
            direction = 2;
        } else if (dx < 0) {
            direction = 3;
        }
    }

    @Override
    public int getLeft() {
        // The halving is integer division: a width of 15 gives a box from x - 7 to x + 7.
        return x - getTemplate().width / 2;
    }

    @Override
    public int getRight() {
        return x + getTemplate().width / 2;
    }

    @Override
    public int getTop() {
        return y - getTemplate().height;
    }

    @Override
    public int getBottom() {
        return y;
    }

    @Override
    public void paint(Graphics g) {
        if (!isCompanion) {
            MonsterTemplate t = getTemplate();
            Drawing.drawIcon(g, t.spriteId, 0, x - t.width / 2, y - t.height, t.width, t.height);
            return;
        }
        // The layers are ordered back to front, wings first and weapon last, so later layers paint
        // over earlier ones.
        int[] looks = {wingLook, capeLook, legLook, bodyLook, headLook, faceLook, hairLook, weaponLook};
        for (int i = 0; i < looks.length; ++i) {
            // Negative ids (-1 means none) and ids beyond layerTemplates are skipped.
            if (looks[i] >= 0 && looks[i] < Game.getInstance().layerTemplates.length) {
                // While idle is 1 the first frame is held; otherwise the frame advances once every
                // 3 ticks of frameTick.
                Game.getInstance().layerTemplates[looks[i]].draw(g, idle == 1 ? 0 : frameTick / 3, x, y, isFacingLeft());
            }
        }
    }

    /** The speech bubble, over its head until it has been shown 10 s. */
    @Override
    public void paintOverlay(Graphics g) {
        if (speech != null) {
            // The bubble is placed above the head. Once it reports itself expired it is dropped,
            // so later frames skip it.
            if (speech.isExpiredAt(getCenterX(), getTop() - 6)) {
                speech = null;
            } else {
                speech.draw(g);
            }
        }
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public String getLabel() {
        return getTemplate().name;
    }

    @Override
    public String getSound() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    // ---- the monsters of the map, as the world's packet handlers keep them

    /** The id the server names the monster by (the monster packets, despawn, the info request). */
    public short id;
    public int hp;
    public int maxHp;
    public int maxMp;
    /** 0 a common monster, 1 an elite, 2 a leader (auto-play announces and prefers the last two). */
    public byte rank;
    /** The kind byte of the monster update packet. */
    public byte kind;
    /** The spawn group of the monster update packet. */
    public short groupId;
    /** Where it appears again (setSpawn); readFrom sets it to the place it is first put. */
    public short spawnX;
    public short spawnY;
    /** Set once the server has sent its stats after a (re)spawn. */
    public boolean spawned;
    /** Its buffs (Buff), kept the way a character keeps its own. */
    public final Vector buffs = new Vector();
    /** The items (Item2) it has thrown. */
    public final Vector effects = new Vector();
    /** The unit it attacks, or null. */
    public Unit target;
    /** The cooldown the server sends for it (ms). */
    public int cooldown;
    /** What it says; paintOverlay shows it over the head. */
    public SpeechBubble speech;
    /** How the world shows it: 2 dying (drawn while remaining counts down), 4 and 6 without hp bar; 4, 5 and 6 cannot be targeted. */
    public byte displayMode;
    /** Ticks a dying monster is still drawn. */
    public int remaining;
    /** How far above its feet its floating texts start (its height + 4, set each tick). */
    public int labelY;

    /*
     * Written by the world's handlers for the death knock-back (startX, moveDelay, moveCounter,
     * effectTimer), the spawn animation (animState), the decoration monsters of map objects
     * (phase2, variant), the practice spawn (group, aggressive, spawnDelay, homeX, homeY) and
     * refreshes (needsRefresh, timer). update does not use them.
     */
    public short startX;
    public int moveDelay;
    public int moveCounter;
    public int effectTimer;
    public int animState;
    public int phase2;
    public int variant;
    public int group;
    public boolean aggressive;
    public int spawnDelay;
    public short homeX;
    public short homeY;
    public boolean needsRefresh;
    public int timer;

    /**
     * A monster of the level packet or the add packet, in wire order: short id, short kind
     * (spriteId), short x, short y, int hp, int maxHp, byte rank, byte level (power). The place
     * read is its spawn point too.
     */
    public void readFrom(Packet packet) {
        id = packet.readShort();
        index = id; // the same id under the name the world's lookups (findMonsterById) use
        spriteId = packet.readShort();
        // place runs before spawnX and spawnY are copied, so the spawn point is the place just
        // read, and the monster starts there standing.
        place(packet.readShort(), packet.readShort());
        spawnX = x;
        spawnY = y;
        hp = packet.readInt();
        maxHp = packet.readInt();
        rank = packet.readByte();
        power = packet.readByte();
    }

    /** Puts it, standing, on (x, y): a map object's decoration monster on its object; see place. */
    public void moveTo(short x, short y) {
        place(x, y);
    }

    /** Puts it back, standing, on the point (x, y): a respawn. */
    public void setSpawn(int x, int y) {
        // Casting to short wraps any value outside the short range.
        place((short) x, (short) y);
    }

    /** Back to a fresh monster on a level reload: at its spawn point, without buffs, thrown items, speech or target. */
    public void reset() {
        // Everything is cleared first; setSpawn then puts it back at the spawn point, standing,
        // with its walk stopped.
        buffs.removeAllElements();
        effects.removeAllElements();
        queue.removeAllElements();
        speech = null;
        target = null;
        setSpawn(spawnX, spawnY);
    }

    /** Attacks the unit (turned toward it); a monster as target is only faced. */
    public void setTarget(Entity entity) {
        // An entity that is not a Unit does not clear target, so a monster only faced this way
        // keeps attacking whatever unit it had.
        if (entity instanceof Unit) {
            target = (Unit) entity;
        }
        faceTarget(entity);
    }

    public boolean isAlive() {
        return hp > 0 && !isDead();
    }

    /** Targetable: display modes 4, 5 and 6 are drawn but cannot be targeted. */
    public boolean isAttackable() {
        return displayMode != 4 && displayMode != 5 && displayMode != 6;
    }

    /** A tap on it targets it: alive and targetable. */
    public boolean canInteract() {
        return isAlive() && isAttackable();
    }

    /** Fighting a unit other than the local player (auto-play leaves it alone). */
    public boolean isEngaged() {
        // A null target is not engaged; only a target that is not the local player is.
        return target != null && !target.isPlayer();
    }

    /** Where it stands, as the auto-play notices name the place. */
    public String getLocationText() {
        return x + ", " + y;
    }

    /** The feet: getBottom. */
    public int getBaseY() {
        return getBottom();
    }

    /** The filled part of an n-pixel hp bar: hp of maxHp, 0 with no maxHp. */
    public int primaryBarWidth(int n) {
        if (maxHp <= 0) {
            return 0;
        }
        // The long product keeps hp * n from overflowing an int before the division. The result is
        // clamped to 0..n: hp 30 of 120 on a 40-pixel bar gives 10, and hp above maxHp fills the
        // whole bar.
        return Math.max(0, Math.min(n, (int) ((long) hp * n / maxHp)));
    }

    // ---- the info panel's (ItemDetailPanel) reads of the kind's tiers

    /** The grade tier of its kind (1..5). */
    public int getTier() {
        return getTemplate().tier;
    }

    /** The tier its stat 24 refers to (1..5). */
    public int getSlotA() {
        return getTemplate().slotA;
    }

    /** The tier its stat 25 refers to (1..5). */
    public int getSlotB() {
        return getTemplate().slotB;
    }

    // ---- the world's names (its update and the monster handlers)

    /** The one it belongs to: a character it escorts or follows, or itself when it belongs to nobody. */
    public Entity owner = this;
    /** The top left of its box, where the world lists its hp bar (HealthBar); set every tick by update. */
    public short barX;
    public short barY;

    /** Its kind's entry: getTemplate. */
    public MonsterTemplate getData() {
        return getTemplate();
    }

    /** The monster as the travel update reads it: its place (x, y) and its kind. */
    public Monster stats() {
        // The same object is returned, so a change made through it changes this monster.
        return this;
    }
}
