package game;

/**
 * Текстовая надпись с координатами.
 */
public final class Badge {

    /** Текст надписи. */
    public String label;

    /** Координата по оси X. */
    public int x;

    /** Координата по оси Y. */
    public int y;

    /**
     * Создаёт надпись с указанным текстом и положением.
     *
     * @param label текст надписи
     * @param x координата по оси X
     * @param y координата по оси Y
     */
    public Badge(String label, int x, int y) {
        // The label is stored as passed, even null, and coordinates are not range-checked.
        this.label = label;
        this.x = x;
        this.y = y;
    }
}
