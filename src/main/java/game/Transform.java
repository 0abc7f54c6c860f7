/*
 * Plain holder of one body layer number for a character shape.
 */
package game;

/** A shape a character can take (Game.transforms): the body layer drawn in place of its outfit. */
public final class Transform {

    public int bodyLayer;
}
