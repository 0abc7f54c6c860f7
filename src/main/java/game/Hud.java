/*
 * Holds the world and, on refresh, rebuilds its HUD buttons, then also calls refreshPlayerInfo
 * when redraw is set.
 */
package game;

/**
 * The world's HUD buttons (the right panel: tool slots, skill bar, shortcut): refresh builds them
 * again from the world's state (GameWorld.buildButtons), after a change they show (the item
 * shortcut the item menu sets).
 */
public final class Hud {

    private final GameWorld world;

    public Hud(GameWorld world) {
        this.world = world;
    }

    /** Builds the buttons again; with redraw the HUD plate, drawn once into a frame, is drawn again too. */
    public void refresh(boolean redraw) {
        world.buildButtons();
        if (redraw) {
            world.refreshPlayerInfo();
        }
    }
}
