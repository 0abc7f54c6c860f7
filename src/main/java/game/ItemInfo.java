package game;

/**
 * Описание предмета: название, описание и числовое значение.
 */
public final class ItemInfo {

    /**
     * Plain data holder; fields stay null or zero until assigned.
     */
    public String leftName;

    public String rightName;

    public int result;
}
