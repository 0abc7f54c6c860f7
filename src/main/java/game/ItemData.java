package game;

public final class ItemData {
	public byte id;
	public String name;
	public String description;
	/** For buff templates: the group of the buff (6 hp potion, 7 mp potion, 0 skill). */
	public short minLevel;
	public short maxLevel;
	public short step;

	/**
	 * Only the low eight bits of n are kept, so 300 becomes 44.
	 */
	public ItemData(int n) {
		this.id = (byte) n;
	}

	/** The icon shown over a character while a buff of this template lasts; 0 for none. */
	public short iconId;
}
