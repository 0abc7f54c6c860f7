/*
 * One travel order kept as plain public fields. The constructors write the paired names (level,
 * mapId and levelId, and type and spawnId) together, so readers under either name agree. copy
 * duplicates every field so a second order can be made from a first. A value of -1 marks "none"
 * for type, entityId, monsterId, flag, target and slot.
 */
package game;

import java.util.Vector;

/**
 * A trip the player is sent on (GameWorld.currentScene): to map level at (x, y) and there to the
 * NPC or object of id type, the monster of index entityId or the monster of kind monsterId. The
 * world's travel update (GameWorld.updatePendingAction) walks the portals of path to level, then
 * to the place, acts there and clears the trip. A place of (0, 0) means "on arrival".
 */
public final class Input {

    /** The map to reach; mapId is the same value under the name auto-play reads (set with it). */
    public int level;
    public int mapId;
    public int x;
    public int y;
    /**
     * The NPC or object to reach on that map, by id; -1 none. spawnId is the same value under the
     * name the quest list reads (set with it).
     */
    public int type = -1;
    public int spawnId = -1;
    /** What to ask the NPC once it is reached (updatePendingAction's requests by type). */
    public int subtype;
    /** The monster to reach, by its index on the map; -1 none. */
    public int entityId = -1;
    /** The kind of monster to fight once there; -1 none. */
    public int monsterId = -1;
    /** Not negative: the fight started there also waits for its end. */
    public byte flag = -1;
    /** The map the trip's item is on (resolveTarget compares it with levelId); -1 none. */
    public int target = -1;
    /** The portals between here and level, worked out once. */
    public Vector path;
    /** The crafting choice the crafting command sends with the trip (GameWorld, command 1084). */
    public int itemId;
    public int slots;
    public int slot = -1;
    public int altSlot;
    public int consumeSlot;
    public int inventoryIndex;
    /**
     * The quest list's own map and town choice for the entry (TaskPanel.applyTopTask, GameWorld
     * .pickBestSkill): they are written after the trip is made, so they are not level.
     */
    public int levelId;
    public int skillId;

    /** To map level at (x, y). */
    public Input(int level, int x, int y) {
        // The chained assignment starts level, mapId and levelId at the same value. A trip made
        // with level 5 reads 5 under all three names until one of them is written.
        this.level = this.mapId = this.levelId = level;
        this.x = x;
        this.y = y;
    }

    /** To NPC or object type, or monster entityId / of kind monsterId, on map level near (x, y). */
    public Input(int type, int entityId, int monsterId, int level, int x, int y) {
        // The map constructor runs first, so the three map fields are set before the target
        // fields. entityId and monsterId are taken as given, so passing -1 leaves them empty.
        this(level, x, y);
        this.type = this.spawnId = type;
        this.entityId = entityId;
        this.monsterId = monsterId;
    }

    /** To the NPC type on map level, to ask it subtype. */
    public Input(int type, int level, int subtype, byte flag) {
        // x and y are 0, so this trip has no place of its own on the map. entityId and monsterId
        // keep their -1 defaults, which leaves the NPC type as the only target.
        this(level, 0, 0);
        this.type = this.spawnId = type;
        this.subtype = subtype;
        this.flag = flag;
    }

    /** A trip with the same fields (the path, not worked out yet, is shared). */
    public Input copy() {
        // The map constructor sets mapId and levelId to level, but both are overwritten below with
        // this trip's own values, so the copy keeps them even where they differ from level.
        Input trip = new Input(level, x, y);
        trip.mapId = mapId;
        trip.type = type;
        trip.spawnId = spawnId;
        trip.subtype = subtype;
        trip.entityId = entityId;
        trip.monsterId = monsterId;
        trip.flag = flag;
        trip.target = target;
        // Assigned by reference, so changes made in place to this Vector through either trip are
        // seen by both. Giving one trip a new Vector does not affect the other.
        trip.path = path;
        trip.itemId = itemId;
        trip.slots = slots;
        trip.slot = slot;
        trip.altSlot = altSlot;
        trip.consumeSlot = consumeSlot;
        trip.inventoryIndex = inventoryIndex;
        trip.levelId = levelId;
        trip.skillId = skillId;
        return trip;
    }
}
