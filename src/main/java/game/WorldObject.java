package game;

public final class WorldObject extends Entity {
    private int baseline;
    public short spriteId;
    public short phase2;
    public short variant;
    public byte animFrame;
    public Animation2 effect;
    public Monster monster;
    public Monster carried;

    /**
     * Null when sprites are not loaded or spriteId is out of range, because the exception is
     * caught. Callers below dereference the result without checking.
     */
    public final Sprite2 getTemplate() {
        try {
            return GameWorld.get().layers == null ? null : GameWorld.get().layers[spriteId];
        } catch (Exception e) {
            return null;
        }
    }

    public WorldObject(int i) {
        spriteId = (short) i;
        typeId = spriteId;
        // Baseline is read once here, so the template must already exist.
        baseline = getTemplate().baseline;
    }

    @Override
    public final int getLeft() {
        // Box is centred on x, with y as its bottom edge. Width 40 at x=100 spans 80..120.
        return x - getTemplate().width / 2;
    }

    @Override
    public final int getRight() {
        return x + getTemplate().width / 2;
    }

    @Override
    public final int getTop() {
        return y - getTemplate().height;
    }

    @Override
    public final int getBottom() {
        return y;
    }

    @Override
    public final void paint(Graphics d) {
        // Precedence: item, then overlay, then carried, then the object's own sprite.
        if (monster != null) {
            monster.paint(d);
        } else if (effect != null) {
            effect.paint(d);
        } else if (carried != null) {
            carried.paint(d);
        } else {
            // Sprite 302 draws with specialDraw set. Its frame advances once per 50 global frame
            // ticks, and the flag is cleared right after.
            if (spriteId == 302) {
                d.specialDraw = true;

                Drawing.drawSprite(d, spriteId, Game.get().frameCount / 50, x, y, getTemplate().width, getTemplate().height);
                d.specialDraw = false;
            } else {
                Drawing.drawSprite(d, spriteId, Util.frameFor(animFrame), x, y, getTemplate().width, getTemplate().height);
            }

        }
    }

    @Override
    public final void paintOverlay(Graphics d) {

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
    public final int getLayer() {
        // Baseline captured at construction. Changing spriteId later does not update the layer.
        return baseline;
    }

    /** The size of what it holds (its monster's or effect's box). */
    public final void setBounds(int w, int h) {
        setSize(w, h);
    }

    /** Moves with what it holds: to its monster's or effect's place. */
    public final void follow(int x, int y) {
        setPosition(x, y);
    }

    // ---- the names the map loader and the world's render use

    /** The template id again (spriteId, set once in the constructor), as the map loader names it. */
    public final short typeId;
    /** Where the map stream put it; x and y follow its monster or effect. */
    public short startX;
    public short startY;

    /** Its template: getTemplate. */
    public final Sprite2 getData() {
        return getTemplate();
    }
}
