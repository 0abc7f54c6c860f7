package game;

/**
 * Windows that keep the world's HUD and its shared popup in place while they are on top.
 */
public abstract class Dialog2 extends BaseScreen {
}
