/*
 * Gives popup pages a host screen, button rows they draw themselves, and drawing helpers. Each
 * button gets a one-item ScrollBar as its click region: createItemBars makes the bars once,
 * placeButtons keeps them on their buttons and copies their held state every frame, and
 * drawButtons paints the buttons. The other methods are aliases of these or forward to Component
 * and BaseScreen.
 */
package game;

/**
 * A popup page over a screen (an item's details, a context menu): it is held in the screen's
 * popup field and drawn and clicked before the screen itself.
 */
public abstract class ScrollPage extends Component {

    /**
     * When null, getX and getY fall back to Component's own, and hide only clears Icon.popup.
     */
    public Screen host;

    /** Closes the page: the screen holding it lets it go. */
    public void hide() {
        // The two steps are independent, so a page held in Icon.popup without a host is still
        // cleared.
        if (host != null) {
            host.removePopup(this);
        }
        if (Icon.popup == this) {
            Icon.popup = null;
        }
    }

    // ---- menus and settings: the row of buttons a page draws itself. Each button gets a
    // one-item bar over it, whose newEvent(button id, page) is the button's click region.

    /** One bar over each button (none for a missing button). */
    public final ScrollBar[] createItemBars(Button2[] buttons) {
        // The result lines up with buttons by index; pass both arrays to placeButtons in the same
        // order.
        ScrollBar[] bars = new ScrollBar[buttons.length];
        for (int i = 0; i < buttons.length; ++i) {
            Button2 b = buttons[i];
            if (b != null) {
                // One item as tall as the button, so the bar covers the whole button.
                bars[i] = new ScrollBar((byte) 1, b.x, b.y, b.width, b.height, b.height, 1);
            }
        }
        return bars;
    }

    /** Each frame: the bars follow their buttons, and a button shows pressed while its bar is held. */
    public final void placeButtons(Button2[] buttons, ScrollBar[] bars) {
        // bars must be at least as long as buttons, as createItemBars returns it for the same
        // array.
        for (int i = 0; i < buttons.length; ++i) {
            Button2 b = buttons[i];
            if (b != null && bars[i] != null) {
                // Moved every frame, so a button that layout moves keeps a click region on top of
                // it.
                bars[i].setPosition(b.x, b.y);
                bars[i].setSize(b.width, b.height);
                // A hitIndex below 0 means no touch on the bar, which clears pressed again.
                b.pressed = bars[i].hitIndex >= 0;
            }
        }
    }

    /** Draws the buttons at their places from the origin (x, y), in screen coordinates. */
    public final void drawButtons(Graphics g, Button2[] buttons, int x, int y) {
        for (int i = 0; i < buttons.length; ++i) {
            Button2 b = buttons[i];
            // Hidden or invisible buttons are skipped; each button paints from its own corner, so
            // its paint uses 0, 0 as its top left.
            if (b != null && !b.hidden && b.visible) {
                g.save();
                g.setOrigin(x + b.x, y + b.y);
                b.paint(g);
                g.restore();
            }
        }
    }

    // ---- items: the names the item popups use for the helpers above

    /** Shows the page (a page is made shown; this undoes setHidden). */
    public final void show() {
        setHidden(false);
    }

    public final ScrollBar[] buildHitList(Button2[] buttons) {
        return createItemBars(buttons);
    }

    public final void drawButtonsState(Button2[] buttons, ScrollBar[] bars) {
        placeButtons(buttons, bars);
    }

    public final void drawButtonRow(Graphics g, Button2[] buttons, int x, int y) {
        drawButtons(g, buttons, x, y);
    }

    /** A page is placed on its host screen: its corner on the display is the host's plus its own. */
    @Override
    public int getX() {
        // E.g. a host at (100, 50) and a page at (10, 20) give 110 here and 70 from getY.
        return host != null ? host.getX() + x : super.getX();
    }

    @Override
    public int getY() {
        return host != null ? host.getY() + y : super.getY();
    }

    /** Puts the origin back at (x, y) after a scrolled list, for what is drawn over it. */
    public final void drawButtons(Graphics g, int x, int y) {
        // Does the same as restoreOffset below and draws no buttons.
        setOrigin(g, x, y);
    }

    public final void restoreOffset(Graphics g, int x, int y) {
        setOrigin(g, x, y);
    }

    // ---- widgets: the names the pages use for the members above and for their frame

    public final ScrollBar[] createHandlers(Button2[] buttons) {
        return createItemBars(buttons);
    }

    public final ScrollBar[] createScrollBars(Button2[] buttons) {
        return createItemBars(buttons);
    }

    public final void updateButtons(Button2[] buttons, ScrollBar[] bars) {
        placeButtons(buttons, bars);
    }

    public final void layoutButtons(Button2[] buttons, ScrollBar[] bars) {
        placeButtons(buttons, bars);
    }

    public final void setPreferredSize(int width, int height) {
        setSize(width, height);
    }

    /** The page's box, width x height from its corner. */
    public final void drawBackground(Graphics g, int width, int height) {
        drawFrame(g, 0, 0, width, height, -11, 55, 56);
    }

    public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected, String label) {
        BaseScreen.drawSlot(g, x, y, item, selected, label);
    }

    public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected) {
        BaseScreen.drawSlot(g, x, y, item, selected);
    }

    public final void drawItemIcon(Graphics g, int x, int y, Item item, boolean selected) {
        BaseScreen.drawSlot(g, x, y, item, selected);
    }

    public final void drawStatLine(Graphics g, int x, int y, String text, byte currency) {
        BaseScreen.drawCost(g, x, y, text, currency);
    }
}
