/*
 * Holds a bone's map objects and its solid polygons as public fields that other code sets and
 * reads.
 */
package game;

/**
 * A bone of the level model: a point that holds a group of map objects and the solid polygons of
 * those objects and of the bone itself.
 */
public final class Bone extends Label {

    public WorldObject[] objects;
    /** The solid polygons, or null when there are none. */
    public Screen3 shape;
}
