/*
 * The static key table and the blocked-move notice serve the whole client. Each instance only
 * stores the fields the server sent, and nothing in this class writes those fields.
 */
package game;

import com.game.text.Strings;

/**
 * The keys held down (by key code) and the notice for a move that is blocked; an instance is the
 * player's bag view as the server last described it (its grid, tab and whether it is opened
 * wide) and the looks the player may choose from.
 */
public final class Inventory {

    public static final boolean[] keys = new boolean[256];

    public byte columns;
    public byte tab;
    public byte rows;
    public boolean expanded;
    public byte firstStyle;
    public byte secondStyle;
    public byte thirdStyle;
    public boolean styleEnabled;

    /** The player can't go the way asked. */
    public static void showBlocked() {
        Game.getInstance().screenManager.showStatusMessage(Strings.moveBlocked, -65536);
    }

    public static void setKey(int code, boolean down) {
        // Codes outside 0 to 255 are ignored instead of throwing.
        if (code >= 0 && code < keys.length) {
            keys[code] = down;
        }
    }
}
