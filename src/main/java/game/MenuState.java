package game;

/**
 * The state of the menu screens: the countdown that ends them (frames; 0 when none runs), the
 * view they fill, and the gold shown on them.
 */
public final class MenuState {

    public int timer;
    public Viewport view = new Viewport();
    public int gold;
}
