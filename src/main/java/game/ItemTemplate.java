package game;

/**
 * Plain data holder. Ids are stored as short, so the constructor truncates values outside the
 * short range.
 */
public final class ItemTemplate {
    public short typeId;

    public String name;

    public String detail;

    public boolean stackable;

    public byte gender;

    public byte category;

    public byte requiredClass;

    public short iconId;

    public short requiredLevel;

    public int wealthNeed;

    public short primaryLayer;

    public short secondaryLayer;

    /**
     * Some labels differ from the field names, so match them by position when reading logs.
     */
    @Override
    public final String toString() {
        return "ItemTemplate{" + "id=" + this.typeId + ", name=" + this.name + ", detail=" + this.detail + ", isXepChong=" + this.stackable +
        ", gioiTinh=" + this.gender + ", type=" + this.category + ", idClass=" + this.requiredClass + ", idIcon=" + this.iconId + ", levelNeed=" + this.requiredLevel +
               ", taiPhuNeed=" + this.wealthNeed + ", idMob=" + this.primaryLayer + ", idChar=" + this.secondaryLayer + '}';
    }

    /** The item's use group (1 forgeable starter weapon, 21 tutorial material, 22 healing potion). */
    public short step;

    // ---- read by GameWorld's equip handlers

    /** Where the item is worn: an equipment slot (0-18), 28 a bag extension, 40 and up an extra slot. */
    public byte equipSlot;

    public ItemTemplate(int itemId) {
        this.typeId = (short) itemId;
    }

    /** A list entry of this item (ItemListLoader): id = typeId, label = name, a stack of one. */
    public Entry createStack() {
        Entry entry = new Entry();
        entry.id = typeId;
        entry.label = name;
        entry.count = 1;
        return entry;
    }

    /** Worth keeping: the auto-play picks such drops up whatever its other settings say. */
    public boolean valuable;
}
