package game;

public final class ItemData {
	public byte type;
	public String name;
	public String description;
	public short minLevel;
	public short maxLevel;
	public short step;

	/**
	 * Only the low eight bits of n are kept, so 300 becomes 44.
	 */
	public ItemData(int n) {
		this.type = (byte) n;
	}
}
