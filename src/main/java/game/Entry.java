package game;

/**
 * Запись с идентификатором, подписью, счётчиком и ссылкой на источник.
 */
public final class Entry {

	/**
	 * Plain data holder; active starts false and source null until assigned.
	 */
	public int id;

	public String label;

	public int count;

	public Item source;

	public boolean active;
}
