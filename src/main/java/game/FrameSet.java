/*
 * Groups the FrameData records of one set in a single public array.
 */
package game;

public final class FrameSet {
    public FrameData[] frames;
}
