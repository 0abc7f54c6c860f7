/*
 * Centres the camera on the local player, clamped to the map, and copies the resulting rectangle
 * into Game's view edges in the same call.
 */
package game;

/**
 * The camera of the map: it keeps the local player in the middle of the view without showing
 * past the map's edges. lastX and lastY are the point it last centred on.
 */
public final class Tile {

    public static int lastX;
    public static int lastY;

    private Tile() {
    }

    /** Centres the view on the player. */
    public static void follow() {
        Game game = Game.getInstance();
        GameWorld world = GameWorld.getInstance();
        Unit player = Unit.getPlayer();
        lastX = player.x;
        lastY = player.y;
        // Centring can push past an edge, so the left is clamped to 0..mapWidth - width: with
        // width 240 on a 1000-wide map, x 100 gives 0 and x 900 gives 760.
        game.cameraX = Math.max(0, Math.min(world.mapWidth - game.width, lastX - game.width / 2));
        game.cameraY = Math.max(0, Math.min(world.mapHeight - game.height, lastY - game.height / 2));
        game.viewLeft = game.cameraX;
        game.viewTop = game.cameraY;
        game.viewRight = game.cameraX + game.width;
        game.viewBottom = game.cameraY + game.height;
    }
}
