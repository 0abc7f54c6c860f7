/*
 * Adds nothing to RosterScreen; it passes the game and packet straight to the parent constructor.
 */
package game;

/**
 * The roster table as the world's UI message opens it (UI 54); the table updates that arrive
 * while it is on top (GameWorld.handleTableUpdate) name it RosterScreen.
 */
public final class RosterPanel extends RosterScreen {

    public RosterPanel(Base game, Packet packet) {
        super(game, packet);
    }
}
