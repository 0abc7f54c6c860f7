/*
 * A ScrollBar sized by the constructor's width and height; owner records the screen it belongs to.
 */
package game;

/**
 * The title strip of a window (width by height at its top), the region that grabs the window.
 */
public final class TitleBar extends ScrollBar {

    public Screen owner;

    public TitleBar(int width, int height) {
        super((byte) 1, 0, 0, width, height, height, 1);
    }
}
