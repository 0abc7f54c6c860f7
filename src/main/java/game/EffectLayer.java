/*
 * Holds no state: render passes the graphics straight to FloatingText.drawAll.
 */
package game;

/**
 * The name the world's render uses for the floating texts it draws over the entities, in map
 * coordinates: render(g) is FloatingText.drawAll.
 */
public final class EffectLayer {

    private EffectLayer() {
    }

    public static void render(Graphics graphics) {
        FloatingText.drawAll(graphics);
    }
}
