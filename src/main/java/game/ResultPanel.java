/*
 * Shared base for host panels that show a result the server makes. Each tick, update reloads the
 * item list once when done is set, plays the effect until it finishes and counts delay down to 0.
 * Result handlers set done, effect and delay from outside. In mode 0, paint draws the effect and a
 * blinking note beside the result slot on top of the parent's panel.
 */
package game;

import com.game.text.Strings;

/**
 * A host panel whose work the server answers with a result item (the world's result handlers
 * fill it while it is on top): slots is the list of what is given, items holds the item worked on
 * (0) and the result (1), both special slots of the first tab. effect plays over the result slot,
 * the result note blinks for delay ticks, and done (a result has arrived) lists the bag anew.
 */
public abstract class ResultPanel extends HostPanel {

    /** The list slots and the two special slots under the world's names (the same arrays). */
    public final Item[] slots = this.itemSlots;
    /** Hides Screen2's inventory list, which this window keeps under super.items. */
    public final Item[] items = this.specialSlots;
    public Animation2 effect;
    public int delay;
    public boolean done;

    protected ResultPanel(Base game, String title) {
        super(game, title, 2, 8, 1, 2);
    }

    @Override
    public void update() {
        super.update();
        // done is cleared before loadItems, so one result reloads the list once, not on every
        // following tick.
        if (done) {
            done = false;
            loadItems();
        }
        // When the effect finishes, it is replaced by null here, so paint stops drawing it.
        effect = advance(effect);
        if (delay > 0) {
            delay--;
        }
    }

    /** Plays the effect one tick; a finished one is dropped (null). */
    protected static Animation2 advance(Animation2 effect) {
        if (effect != null) {
            effect.update();
            if (effect.isFinished()) {
                return null;
            }
        }
        return effect;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Other modes show only the parent's panel, with no effect and no note.
        if (state.mode != 0) {
            return;
        }
        // Between save and restore the origin is the panel's corner, so the coordinates below are
        // local and the caller's origin comes back afterwards.
        g.save();
        g.setOrigin(x, y);
        int top = getHeaderHeight() + 12;
        // The result slot is the second special slot (see HostPanel): 30 px at 54, top.
        if (effect != null) {
            // 69 is the middle of the 30 px slot at 54 (54 + 15), and top + 15 is its vertical
            // middle.
            effect.draw(g, 69, top + 15);
        }
        // The note blinks: off for 3 of every 14 ticks.
        if (delay > 0 && delay % 14 > 2) {
            TextRenderer.drawText(TextRenderer.font, g, Strings.resultNote, 94, top + 15, 0, -2560, -16777216);
        }
        g.restore();
    }
}
