package game;

public final class Config {
	/**
	 * Shared by every Config instance and created once when the class loads.
	 */
	public static Profile profile = new Profile();
	public String title;
	public boolean visible;
}
