/*
 * Draws a fading sprite at the position its owner had when the effect was made. It starts at alpha
 * 100 and loses 2 on each fadeStep call made while Util.now() is odd. Once alpha is zero or less,
 * the next call takes it out of the owner's queue. Its bounds are all zero, and it has no label,
 * sound or icon.
 */
package game;

public final class FlashEffect extends Entity {

    private int sourceId;
    private int spriteId;
    private int alpha;
    /** The entity whose list (queue) holds this effect. */
    private final Entity owner;

    public FlashEffect(Entity w) {
        owner = w;
        setPosition(w.x, w.y);
        sourceId = w.state;
        alpha = 100;

        spriteId = 553;

    }

    @Override
    public final void paint(Graphics d) {
        d.setAlpha(alpha);
        Drawing.drawSpriteAnchored(d, spriteId, 0, x, y, 3);
        // Puts opacity back to full so that later draws on the same Graphics are not faded.
        d.alpha = 1.0F;
    }

    @Override
    public final int getLeft() {
        return 0;
    }

    @Override
    public final int getRight() {
        return 0;
    }

    @Override
    public final int getTop() {
        return 0;
    }

    @Override
    public final int getBottom() {
        return 0;
    }

    public final void fadeStep() {
        if (alpha > 0) {
            // Steps only on odd times, so about half the calls change alpha; from 100, fifty steps
            // of 2 reach 0.
            if (Util.now() % 2L == 1L) {
                alpha -= 2;
            }
        } else {
            owner.queue.remove(this);
        }
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getSound() {
        return null;
    }

    @Override
    public final String getIcon() {
        return null;
    }

    @Override
    public final void paintOverlay(Graphics d) {

    }

    @Override
    public final int getLayer() {
        return 4;
    }

}
