package game;

/**
 * Запись с идентификатором и набором байтовых параметров.
 */
public final class Stat {
		

	/** Идентификатор записи. */
	public short id;
	
	public byte kind;

	public byte level;

	public byte rarity;

	public byte flags;

	/**
	 * Only id is set; kind, level, rarity and flags start at zero.
	 */
	public Stat(short id) {
			this.id = id;
		}

}
