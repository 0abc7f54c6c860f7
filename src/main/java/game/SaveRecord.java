package game;

/**
 * Запись с отметкой времени, именем и ссылкой на объект.
 */
public final class SaveRecord {

    /**
     * Plain data holder; every field keeps its Java default until assigned.
     */
    public long endTime;

    public String name;

    public int price;

    public int id;

    public Item item;
}
