package game;

/**
 * Plain data holder. Ids are stored as short, so the constructor truncates values outside the
 * short range.
 */
public final class ItemTemplate {
    public short itemId;

    public String name;

    public String detail;

    public boolean isMarriageItem;

    public byte gender;

    public byte type;

    public byte classId;

    public short iconId;

    public short levelNeed;

    public int wealthNeed;

    public short mobId;

    public short charId;

    /**
     * Some labels differ from the field names, so match them by position when reading logs.
     */
    @Override
    public final String toString() {
        return "ItemTemplate{" + "id=" + this.itemId + ", name=" + this.name + ", detail=" + this.detail + ", isXepChong=" + this.isMarriageItem +
        ", gioiTinh=" + this.gender + ", type=" + this.type + ", idClass=" + this.classId + ", idIcon=" + this.iconId + ", levelNeed=" + this.levelNeed +
               ", taiPhuNeed=" + this.wealthNeed + ", idMob=" + this.mobId + ", idChar=" + this.charId + '}';
    }

    public ItemTemplate(int itemId) {
        this.itemId = (short) itemId;
    }
}
