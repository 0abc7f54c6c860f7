package game;

public final class Config {
	/**
	 * Shared by every Config instance and created once when the class loads.
	 */
	public static Profile profile = new Profile();
	/** The same comparator, under FriendListPanel's name. */
	public static final Profile ORDER = profile;
	public String title;
	public boolean visible;
	/** Set when the player asks for the target list to be rebuilt (settings key 901). */
	public static boolean enabled;
}
