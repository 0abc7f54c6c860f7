/*
 * Plain data holder for a map sprite, with no behaviour. A placed layer uses kind and depth. An
 * object template uses size, baseline, kindId and the frame table. shape is null when nothing is
 * solid. frames starts as an empty array rather than null.
 */
package game;

/**
 * A sprite of the map. Read from the level as a layer, it is placed at (x, y) with its kind and
 * drawing depth; as the template of a map object it gives the object's size, baseline and kind.
 * Either may carry solid polygons.
 */
public final class Sprite2 extends Label {

    public byte kind;
    public short depth;
    /** The solid polygons, or null when there are none. */
    public Screen3 shape;
    /** Template kinds: 7 to 10 are background layers that scroll slower than the view. */
    public int type;
    /** The object kind; some kinds are animated by a monster sprite. */
    public int kindId;
    public int baseline;
    public int width;
    public int height;
    /** The image ids of the frames, by display mode (row) and step (column). */
    public short[][] frames = new short[0][];
    /** Steps of the object's animation: 0 for a still image. */
    public int count;
}
