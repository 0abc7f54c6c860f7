/*
 * Claims one kind of stored resource from the storage. The constructor keeps only the amount that
 * matches the kind. run asks the player to confirm with a dialog whose text ends in that amount.
 * Only the dialog's confirm event (id 2000) leads to send, which writes packet -82 carrying the
 * kind.
 */
package game;

import com.game.text.Strings;

/**
 * Taking one kind of stored resource out of the storage (kind 0 iron, 1 wood, 2 gold, 3 food:
 * the icons the storage draws beside them): the player confirms the amount, and the request goes
 * out as the storage's claim packet with the kind.
 */
public final class ClaimAction implements Runnable {

    private final GameWorld world;
    private final byte kind;
    private final long amount;

    public ClaimAction(GameWorld world, byte kind, long gold, long food, long iron, long wood) {
        this.world = world;
        this.kind = kind;
        // Kinds 0, 1 and 2 pick iron, wood and gold; any other kind, 3 or not, falls through to
        // food.
        this.amount = kind == 0 ? iron : kind == 1 ? wood : kind == 2 ? gold : food;
    }

    @Override
    public void run() {
        world.showDialog(Strings.claimConfirm + " " + Util.formatNumber(amount), 2000, new Listener() {
            @Override
            public void onAction(Event2 event, int x, int y) {
                // Any other event id from the dialog sends nothing, so dismissing the dialog
                // leaves the storage untouched.
                if (event.id == 2000) {
                    send();
                }
            }
        });
    }

    /** The claim packet (-82) with the kind: only that resource is taken. */
    void send() {
        try {
            // The packet carries only the kind; the amount is only shown in the dialog and is
            // never written to the packet.
            Packet p = Packet.obtain((byte) -82);
            p.writeByte(kind);
            p.send();
        } catch (java.io.IOException e) {
            Util.logError(e);
        }
    }
}
