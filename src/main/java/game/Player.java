/*
 * Reaches the hero through Unit.getPlayer with static calls only; the class cannot be
 * instantiated.
 */
package game;

/**
 * The name the render order gives the player's unit (the hero): Unit's player.
 */
public final class Player {

    private Player() {
    }

    public static Unit getHero() {
        return Unit.getPlayer();
    }
}
