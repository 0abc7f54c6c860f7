/*
 * A window with two choices. Its buttons call the static respawnHere or respawnInTown, each of
 * which sends a RESPAWN packet with one byte, and then the window closes. The statics are public,
 * so other code can send the same request without the window. The close button is removed and taps
 * on empty space are ignored, so one of the two choices is the only way out.
 */
package game;

import com.game.text.Strings;

/**
 * The window of a dead player: revive where it fell (paid with coins) or go back to town. Either
 * choice asks the server (command RESPAWN with 0 for here, 1 for town), which answers by reviving
 * the player; the auto-play makes the same requests without the window.
 */
public final class RespawnDialog extends BaseScreen {

    /** Client to server: byte 0 revive here, 1 revive in town. */
    public static final byte RESPAWN = -60;

    public RespawnDialog(GameWorld world) {
        this.game = world;
        resizeAndCenter(220, 110);
        remove(getCloseButton()); // only its two choices close it
        Button2 here = addLeftButton(Strings.respawnHereLabel, 1);
        // A label wider than the 60 the left slot allows would run under the right button.
        here.setPosition(width / 2 - 5 - here.width, here.y);
        // Button ids 1 and 2 are the values onAction tells apart.
        addRightButton(Strings.respawnTownLabel, 2);
    }

    public static void respawnHere() {
        send(0);
    }

    public static void respawnInTown() {
        send(1);
    }

    /**
     * A failed send is only logged; the window still closes, because onAction never learns of the
     * failure.
     */
    private static void send(int where) {
        try {
            Packet p = new Packet(RESPAWN);
            p.writeByte(where);
            p.send();
        } catch (java.io.IOException e) {
            Util.logError(e);
        }
    }

    @Override
    public void onAction(Event2 e, int x, int y) {
        if (e.id == 1) {
            respawnHere();
        } else if (e.id == 2) {
            respawnInTown();
        } else {
            // An event with any other id leaves the window open.
            return;
        }
        close();
    }

    /** A tap outside does not close this window (BaseScreen's does). */
    @Override
    public void onPointer(int x, int y) {
        // A release is passed on only when a press was captured on a widget, so a tap on empty
        // space does nothing.
        if (capturedComponent != null) {
            super.onPointer(x, y);
        }
    }

    @Override
    public void paint(Graphics g) {
        drawPanel(g, x, y, width, height, Strings.respawnTitle, (byte) 0, false);
        TextRenderer.drawText(TextRenderer.font, g, Strings.respawnText, width / 2, getHeaderHeight() + 22, 2, -1, -16777216);
    }
}
