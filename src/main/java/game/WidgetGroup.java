/*
 * Names Animation for the world's HUD groups and adds one query on top of it. isReady is true only
 * when the group is expanded and not animating at the same moment, so a group that is still
 * sliding counts as not ready whichever way it is moving.
 */
package game;

/**
 * A group of the world HUD (GameWorld's centerPanel, leftPanel, rightPanel, toolbar, cursor,
 * footerPanel, bottomBar): an Animation, the name the world's fields give it. See Animation for
 * what the group does; mode and displayMode are its constructor's.
 */
public final class WidgetGroup extends Animation {

    public WidgetGroup(GameWorld client, byte mode, int displayMode) {
        super(client, mode, displayMode);
    }

    public WidgetGroup(GameWorld client) {
        super(client);
    }

    /**
     * Settled open: neither sliding nor collapsed (the quest tracker in centerPanel takes taps only
     * then).
     */
    public boolean isReady() {
        return isExpanded() && !isAnimating();
    }
}
