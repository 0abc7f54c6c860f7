/*
 * Gives a monster's hp bar its own place in the draw list. Its bounds are a 30 by 4 box centred on
 * centerX, 8 to 4 units above y, and it draws in the overlay pass from the owner's hp at that
 * moment. It takes the owner's layer so the two are listed together.
 */
package game;

/**
 * An hp bar in the world's draw list, listed each frame with the unit, pet, monster or NPC it
 * belongs to (owner) at the top left of its box (x, y). Characters draw their own bar with their
 * nameplate (Unit.paintOverlay), so only a monster that has hp gets one from here: 30 by 4 px,
 * centred on centerX just above the top of the box, filled by the monster's share of hp.
 */
public final class HealthBar extends Entity {

    /** What the bar belongs to. */
    public final Entity owner;
    private final int centerX;

    public HealthBar(int centerX, int x, int y, Entity owner) {
        this.centerX = centerX;
        this.owner = owner;
        setPosition(x, y);
    }

    @Override
    public int getLeft() {
        return centerX - 15;
    }

    @Override
    public int getRight() {
        return centerX + 15;
    }

    @Override
    public int getTop() {
        return y - 8;
    }

    @Override
    public int getBottom() {
        return y - 4;
    }

    /** Nothing in the bodies' pass: the bar is drawn over every body (paintOverlay). */
    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void paintOverlay(Graphics g) {
        if (!(owner instanceof Monster)) {
            return;
        }
        Monster monster = (Monster) owner;
        // A monster with no max hp, or one that is not alive, shows no bar.
        if (monster.maxHp <= 0 || !monster.isAlive()) {
            return;
        }
        // An opaque black (0xFF000000) 30 by 4 frame, then a red (0xFFFF0000) fill one unit inside
        // it, 2 high, whose width the monster gives out of a full 28.
        g.setColor(-16777216);
        g.fillRect(getLeft(), getTop(), 30, 4);
        g.setColor(-65536);
        g.fillRect(getLeft() + 1, getTop() + 1, monster.primaryBarWidth(28), 2);
    }

    /** The owner's layer, so the bar is listed with it. */
    @Override
    public int getLayer() {
        return owner.getLayer();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSound() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }
}
