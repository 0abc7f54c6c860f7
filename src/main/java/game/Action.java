/*
 * Holds one quest step as public fields. The aliased fields are separate copies that stay equal
 * only when they are written through the setters, so a direct write to one alias leaves the others
 * unchanged.
 */
package game;

/**
 * One step of a main-quest stage (ChannelInfo.steps; the world's cursorY picks the current one,
 * GameWorld.getCurrentStep). Its type says what the player does there: 2 hunt monsters of kind
 * targetId, 5 talk to the NPC or object npcId, 3, 10, 12 and 30 use the item itemId on arrival,
 * 17 reach the spawn the player's phase selects (GameWorld.updateMode sets targetIndex), 21 and
 * 22 only show a message. The quest tracker (TaskPanel) shows label (with the progress against
 * requiredCount when more than one is needed) and sends the player to npcId on map mapId at
 * (x, y), the place where the step is done.
 * <p>
 * Callers read some values under other names; the setters set each group together (the data
 * loader, DataTables, sets a field through its setter): type = kind = state,
 * npcId = id = objectId, mapId = slot, x = targetX = tileX, y = targetY = tileY,
 * targetId = targetSpriteId.
 */
public final class Action {

    /**
     * type, kind and state hold the same value; setType writes all three.
     */
    public int type;
    public int kind;
    public int state;
    /** The NPC or object the step is about, by spawn id (the travel command's type). */
    public int npcId;
    /**
     * Copies of npcId, written together by setNpcId.
     */
    public int id;
    public int objectId;
    /** The map the step is done on. */
    public int mapId;
    /**
     * Copy of mapId, written by setMapId.
     */
    public int slot;
    /** Where on that map the player does the step; (0, 0) when anywhere there will do. */
    public int x;
    /**
     * targetX and tileX copy x, and targetY and tileY copy y; setX and setY write each group.
     */
    public int targetX;
    public int tileX;
    public int y;
    public int targetY;
    public int tileY;
    /** The spawn marked as the step's target (marker 112); 0 or less for none. */
    public int targetIndex;
    /** The kind of monster the step hunts. */
    public int targetId;
    /**
     * Copy of targetId, written by setTargetId.
     */
    public int targetSpriteId;
    /** The item the step uses. */
    public int itemId;
    /** How many times the step must be done (the world's gold2 counts them). */
    public int requiredCount;
    /** The text the quest tracker shows for the step. */
    public String label = "";

    public void setType(int type) {
        this.type = this.kind = this.state = type;
    }

    public void setNpcId(int npcId) {
        this.npcId = this.id = this.objectId = npcId;
    }

    public void setMapId(int mapId) {
        this.mapId = this.slot = mapId;
    }

    public void setX(int x) {
        this.x = this.targetX = this.tileX = x;
    }

    public void setY(int y) {
        this.y = this.targetY = this.tileY = y;
    }

    public void setTargetId(int targetId) {
        this.targetId = this.targetSpriteId = targetId;
    }

    /**
     * The target spawn as the travel command takes it (Input's entityId): -1 when the step marks
     * none, so that arriving falls through to the item use or the hunt.
     */
    public int targetIndex() {
        // For example, a stored 0 or -3 gives -1, and 7 gives 7.
        return targetIndex > 0 ? targetIndex : -1;
    }
}
