package game;

/**
 * Набор канальных значений цвета.
 */
public final class ColorSpec {

    public short red;

    public short green;

    public short blue;

    /**
     * The alpha is a signed byte, so values above 127 read back negative.
     */
    public byte alpha;
}
