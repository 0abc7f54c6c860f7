/*
 * Extends ResultPanel with a lit received item, an extra effect and a one-shot done signal. update
 * turns dirty into done, runs the base update, then advances the effect, which paint draws only
 * while state.mode is 0.
 */
package game;

import com.game.text.Strings;

/**
 * The trade the server opens (UI code 64): a result window (see ResultPanel). The world's second
 * result handler (the spawn list) names its parts otherwise: panelSlots are the special slots,
 * animation a second effect, dirty a second done, and selected the received item, drawn lit.
 */
public final class TradeScreen extends ResultPanel {

    /**
     * The same array as specialSlots, so writes under either name reach one set of slots.
     */
    public final Item[] panelSlots = this.specialSlots;
    public Animation2 animation;
    public boolean dirty;
    public Item selected;

    public TradeScreen(Base game) {
        super(game, Strings.tradeTitle);
    }

    @Override
    protected boolean isCurrent(Item item) {
        return item != null && item == selected;
    }

    @Override
    public void update() {
        if (dirty) {
            // Cleared first so the signal sets done only once, before super.update runs in the
            // same tick.
            dirty = false;
            done = true;
        }
        super.update();
        animation = advance(animation);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (animation != null && state.mode == 0) {
            g.save();
            g.setOrigin(x, y);
            // Over the first special slot, where this handler puts the item.
            animation.draw(g, 29, getHeaderHeight() + 27);
            g.restore();
        }
    }
}
