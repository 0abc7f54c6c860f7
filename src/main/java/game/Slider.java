/*
 * Moves one numeric property of an Element toward a goal in shrinking steps. step() reads the
 * current value through value(), moves it a quarter of the remaining distance and writes it back
 * through set(). The axis byte picks the field in both switches, and any axis above 2 means
 * height. setTarget changes only the goal, so a running slide can be redirected and the next step
 * goes on from wherever the element now is.
 */
package game;

/**
 * Slides one property of an element (axis 0 x, 1 y, 2 width, 3 height) toward a goal, a step at a
 * time: each step covers a quarter of what is left, at least one pixel. It reads the property
 * afresh on each step, so a value set directly on the element is where the slide goes on from.
 */
public final class Slider {

    private final Element target;
    private final byte axis;
    private int goal;

    public Slider(Element target, byte axis, int goal) {
        this.target = target;
        this.axis = axis;
        this.goal = goal;
    }

    public void setTarget(int goal) {
        this.goal = goal;
    }

    public boolean isRunning() {
        return target != null && value() != goal;
    }

    /** Moves one step; true on the step that reaches the goal. */
    public boolean step() {
        if (!isRunning()) {
            return false;
        }
        int now = value();
        // Java integer division truncates toward zero. With goal 100 and now 0 the moves are 25,
        // 18 (75/4) and so on until the remaining distance drops below 4.
        int move = (goal - now) / 4;
        if (move == 0) {
            // When fewer than 4 pixels are left the quotient is 0, so a single pixel is forced in
            // the right direction. For example goal 0 and now 3 gives 0/4 = 0, so the move is -1.
            move = goal > now ? 1 : -1;
        }
        set(now + move);
        // This is true only on the call that lands on the goal. Later calls return false through
        // the isRunning check.
        return value() == goal;
    }

    private int value() {
        switch (axis) {
        case 0:
            return target.x;
        case 1:
            return target.y;
        case 2:
            return target.width;
        default:
            return target.height;
        }
    }

    private void set(int v) {
        switch (axis) {
        case 0:
            target.x = (short) v;
            break;
        case 1:
            target.y = (short) v;
            break;
        case 2:
            target.width = (short) v;
            break;
        default:
            target.height = (short) v;
            break;
        }
    }
}
