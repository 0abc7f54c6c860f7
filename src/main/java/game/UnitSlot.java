/*
 * Pairs a select-screen unit with a Loader that builds its body parts on a worker thread.
 * startLoading makes a fresh Loader and thread, the Loader's draw shows a spinner meanwhile, and
 * play steps the animation on a staggered tick.
 */
package game;

/**
 * A character shown on the character select screen: the unit, and the loading of its look, which
 * starts the first time the slot is drawn.
 */
public final class UnitSlot {

    public Unit unit;
    public boolean loaded;
    public Loader loader = new Loader();
    private final SaveSlotScreen screen;
    private final byte kind;

    /** Builds a unit's look off the render thread and draws a spinner until it is done. */
    public final class Loader implements Runnable {

        /**
         * Volatile so the render thread sees done set by the worker thread.
         */
        private volatile boolean done;

        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            try {
                unit.buildBodyParts();
            } catch (Exception e) {
                Util.logError(e);
            }
            // Set even after a failure, so the spinner stops.
            done = true;
        }

        public void draw(Graphics g) {
            Drawing.drawImage(g, 459, Game.getInstance().tick * 45 % 360, unit.x, unit.y - 20, 3);
        }
    }

    public UnitSlot(SaveSlotScreen screen, byte kind) {
        this.screen = screen;
        this.kind = kind;
    }

    public void startLoading() {
        loader = new Loader();
        new Thread(loader, "look").start();
    }

    /** Advances the unit's standing animation; slot i plays a little behind slot i - 1. */
    public void play(int index) {
        // Slot i advances on ticks where tick + i is a multiple of 3: at tick 5 only slots 1, 4
        // and so on move.
        if (unit != null && (Game.getInstance().tick + index) % 3 == 0) {
            unit.advanceAnimation();
        }
    }
}
