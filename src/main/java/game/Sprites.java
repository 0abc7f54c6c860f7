/*
 * Forwards draw calls unchanged to Drawing.draw and adds no state or logic of its own.
 */
package game;

/**
 * The name the character select screen uses for the image drawing: draw is Drawing's.
 */
public final class Sprites {

    private Sprites() {
    }

    public static void draw(Graphics g, int id, int rotation, int x, int y, int anchor) {
        Drawing.draw(g, id, rotation, x, y, anchor);
    }
}
