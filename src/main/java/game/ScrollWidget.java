/*
 * Declares one method that returns a widget's own scroll to its start.
 */
package game;

/**
 * A button that scrolls content of its own, which is put back to the start when screens change.
 */
public interface ScrollWidget {

    void resetScroll();
}
