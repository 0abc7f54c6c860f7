package game;

public final class UnitState {

    public short code;
    public String label;
    public byte kind;
    public short value;

    /**
     * Narrowed to short, so values outside -32768..32767 wrap around.
     */
    public UnitState(int code) {
        this.code = (short)code;
    }

    public final boolean isKindTwo() {
        return (kind == 2);
    }

    public final boolean isKindThree() {
        return (kind == 3);
    }

    /** kind, under the name the map code reads (getMap().type == 10 is the arena): set both with setKind. */
    public byte type;

    public final void setKind(int kind) {
        this.kind = this.type = (byte) kind;
    }

    // ---- data: the map's name (world map, quest tracker, minimap), the title the HUD shows,
    // and its weather (GameWorld.loadLevel: 0 none, 1 to 6 the kinds of falling debris).
    public String name = "";
    public String title = "";
    public byte sceneType;

    // ---- the world's travel tests a destination map by its kind under these names
    // (GameWorld.resolveTarget: kind 2 maps are reached through NPC type 45, kind 3 through 101)

    public final boolean isConsumable() {
        return isKindTwo();
    }

    public final boolean isEquipment() {
        return isKindThree();
    }
}
