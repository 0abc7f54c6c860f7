/*
 * Handles the two UI messages of betting. A request opens the bet dialog on the world's screen
 * stack, and a response shows its text as a notice.
 */
package game;

import game.ui.PlaceBetDialog;

/**
 * The bet messages of the world's UI codes. The bet button asks for UI 101 (packet 122 with code
 * 101); the server's UI 101 names the target to bet on and opens the bet dialog, which sends the
 * bet as packet 122 (101, target, amount); the server's UI 102 answers with a text.
 */
public final class CommandRouter {

    private CommandRouter() {
    }

    /** UI 101: byte target. Opens the bet dialog for it. */
    public static void handleRequest(Packet packet) {
        // The target is a single byte read from the packet, so it is passed on as a small int.
        int target = packet.readByte();
        GameWorld.getInstance().pushScreen(new PlaceBetDialog(GameWorld.getInstance(), target));
    }

    /** UI 102: the result of a bet as a text, shown as a message. */
    public static void handleResponse(Packet packet) {
        // The text comes from the packet's reader; 0 is passed through to showNotice unchanged.
        GameWorld.getInstance().showNotice(packet.reader.readString(), 0);
    }
}
