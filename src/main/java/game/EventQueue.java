/*
 * A FIFO of Event2 per listener. post appends an event, and update drains the queue in order,
 * delivering each event to its own target or, when that is null, to the owner. Key presses are
 * forwarded only when the owner is a Screen; typed and released keys are dropped.
 */
package game;

import java.util.Vector;

/**
 * What a listener does with the input its own hooks did not take: keys go to the screen's key
 * hook, and events posted here are delivered on the next update.
 */
public final class EventQueue {

    private final Listener owner;
    private final Vector pending = new Vector();

    public EventQueue(Listener owner) {
        this.owner = owner;
    }

    public void post(Event2 event) {
        pending.addElement(event);
    }

    public void update() {
        while (!pending.isEmpty()) {
            // The loop runs until the queue is empty, so events posted during delivery are
            // delivered in the same update.
            Event2 e = (Event2) pending.remove(0);
            (e.target != null ? e.target : owner).onAction(e, e.x, e.y);
        }
    }

    public void keyTyped(char c) {
    }

    public void keyPressed(int key) {
        // The key goes to handleInput with null as the second argument, and owners that are not
        // Screens ignore keys.
        if (owner instanceof Screen) {
            ((Screen) owner).handleInput(key, null);
        }
    }

    public void keyReleased(int key) {
    }
}
