/*
 * Item entity that glides toward a target point, fades in while returning, and can expire after a
 * set number of updates. setTarget must run before update, because it fixes the step for each
 * axis. update moves the entity, counts down its lifetime and removes it from the world's action
 * list; it also animates type 224 items, whose frames paint draws over the icon. Bounds are
 * anchored at the bottom-centre point x, y.
 */
package game;

public final class Item2 extends Entity
{
    public Item definition;
    public short targetX;
    public short targetY;
    private short stepX;
    private short stepY;
    public boolean returning;
    /**
     * Fade level passed to the icon draw; it starts at 70 and is capped at 100.
     */
    private byte alpha;
    /**
     * Values passed to Drawing.draw in turn for type 224 items.
     */
    private int[] frames;
    private int frameIndex;
    /**
     * Updates left before removal; 0 means no limit.
     */
    public int lifetime;
    public int points;
    
    public Item2() {
        this.alpha = 70;
        this.frames = new int[] { 41, 42, 43 };
        this.frameIndex = 0;
        this.lifetime = 0;
        this.setSize(25, 25);
        // Height is overridden after setSize, so the bounding box is 25 wide and 17 tall.
        this.height = 17;
    }
    
    public final void setTarget(final int targetX, final int targetY, final int x, final int y) {
        this.targetX = (short)targetX;
        this.targetY = (short)targetY;
        this.setPosition(x, y);
        final int abs = Util.abs(targetX - x);
        final int abs2 = Util.abs(targetY - y);
        // Each axis covers its distance in about six updates: from x 100 to 160 the step is 10.
        // Gaps under 6 get a step of 1, so the item keeps moving.
        this.stepX = (short)(abs / 6);
        this.stepY = (short)(abs2 / 6);
        if (this.stepX <= 0) {
            this.stepX = 1;
        }
        if (this.stepY <= 0) {
            this.stepY = 1;
        }
    }
    
    @Override
    public final int getLeft() {
        return this.x - this.width / 2;
    }
    
    @Override
    public final int getRight() {
        return this.x + this.width / 2;
    }
    
    @Override
    public final int getTop() {
        return this.y - this.height;
    }
    
    @Override
    public final int getBottom() {
        return this.y;
    }
    
    public final void update() {
        // With lifetime 3, the first update leaves 2, and the second reaches 1 and removes the
        // item; the rest of that update still runs.
        if (this.lifetime > 0 && --this.lifetime == 1) {
            GameWorld.getInstance().actions.remove(this);
        }
        if (this.x != this.targetX) {
            // A remaining gap smaller than the step snaps to the target instead of overshooting
            // it.
            if (Util.abs(this.x - this.targetX) < this.stepX) {
                this.x = this.targetX;
            }
            else if (this.x > this.targetX) {
                this.x -= this.stepX;
            }
            else {
                this.x += this.stepX;
            }
        }
        if (this.y != this.targetY) {
            if (Util.abs(this.y - this.targetY) < this.stepY) {
                this.y = this.targetY;
            }
            else if (this.y > this.targetY) {
                this.y -= this.stepY;
            }
            else {
                this.y += this.stepY;
            }
        }
        if (this.returning) {
            if (this.x == this.targetX && this.y == this.targetY) {
                GameWorld.getInstance().actions.remove(this);
            }
            else if ((this.alpha += 5) > 100) {
                this.alpha = 100;
            }
        }
        // Frames advance on every third game tick and wrap back to 0.
        if (this.definition != null && this.definition.getInfo().typeId == 224 && Game.getInstance().tick % 3 == 0) {
            if (++this.frameIndex >= this.frames.length) {
                this.frameIndex = 0;
            }
        }
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // definition must be non-null here and in getLabel and paintOverlay; only update checks
        // it.
        Icon.drawFaded(graphics, this.definition.getInfo().iconId, 0, this.x, this.y, this.alpha, 33);
        if (this.definition.getInfo().typeId == 224) {
            Drawing.draw(graphics, this.frames[this.frameIndex], 0, this.x, this.y, 33);
        }
    }
    
    @Override
    public final String getLabel() {
        return this.definition.getInfo().name;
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
    public final void paintOverlay(final Graphics graphics) {
        // The name and cursor are drawn only while this item is the world's target; the cursor
        // sits 20 pixels above the top of the box.
        if (GameWorld.getInstance().target != null && GameWorld.getInstance().target.equals(this)) {
            TextRenderer.drawCentered(TextRenderer.font, graphics, this.definition.getInfo().name, this.x, this.y - this.height - 8, 2, -16646423, -16777216);
            final int top = this.getTop();
            GameWorld.getInstance().cursor2.setPosition(this.x, top - 20);
            GameWorld.getInstance().cursor2.draw(graphics, 0, 0);
        }
    }
    
    @Override
    public final int getLayer() {
        return 3;
    }
}
