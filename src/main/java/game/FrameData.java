/*
 * Plain record of one frame: a kind byte, and left, top and width as shorts.
 */
package game;

public final class FrameData {
    public byte kind;
    public short left;
    public short top;
    public short width;
}
