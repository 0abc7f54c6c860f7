package game;

/**
 * Строка текста с её цветом и цветом тени.
 */
public final class Badge {

    /** Текст строки. */
    public String text;

    /** Цвет текста. */
    public int color;

    /** Цвет тени. */
    public int shadowColor;

    /**
     * Создаёт надпись с указанным текстом и положением.
     *
     * @param label текст надписи
     * @param x координата по оси X
     * @param y координата по оси Y
     */
    public Badge(String label, int x, int y) {
        // The label is stored as passed, even null, and coordinates are not range-checked.
        this.text = label;
        this.color = x;
        this.shadowColor = y;
    }
}
