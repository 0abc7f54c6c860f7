package game;

import java.util.Vector;

public abstract class Entity extends Element
{
    public abstract int getLeft();
    
    public abstract int getRight();
    
    public abstract int getTop();
    
    public abstract int getBottom();
    
    public abstract void paint(Graphics p0);
    
    public abstract void paintOverlay(Graphics p0);
    
    public abstract int getLayer();
    
    public abstract String getLabel();
    
    public abstract String getSound();
    
    public abstract String getIcon();
    
    /**
     * True only for state 2, which engage sets when this entity has less power.
     */
    public boolean isDead() {
        return this.state == 2;
    }
    
    /**
     * Phases 4 to 6 count as active, and resetPhase leaves these alone.
     */
    public final boolean isActive() {
        return this.phase == 4 || this.phase == 5 || this.phase == 6;
    }
    
    private int actionPoints = 10;
    public int index;
    public byte state;
    public byte phase;
    public byte phaseTimer;
    public byte facing;
    public boolean hidden;
    public Vector queue;
    public static Buffer shared = new Buffer();
    
    public Entity() {
        this.queue = new Vector();
    }
    
    /**
     * A null opponent leaves state unchanged. Equal power counts as a win (state 3).
     */
    public void engage(final Entity entity) {
        if (entity != null) {
            if (this.power < entity.power) {
                this.state = 2;
                return;
            }
            this.state = 3;
        }
    }
    
    public void resetPhase() {
        if (this.phase != 4 && this.phase != 5 && this.phase != 6) {
            this.phaseTimer = 0;
            this.phase = 1;
        }
    }
    
    public void tick() {
    }
    
    public final int centerX() {
        // Integer division rounds down: left 10 and right 31 give 20.
        return this.getLeft() + (this.getRight() - this.getLeft()) / 2;
    }
    
    public final int centerY() {
        return this.getTop() + (this.getBottom() - this.getTop()) / 2;
    }
    
    /**
     * Unrestricted worlds, or worlds while the session is enabled and a target is set, skip every
     * bound and blocking check. For example, on an 800-wide map x = 750 passes only when y is at
     * least 100.
     */
    public final boolean canMoveTo(final int n, final int n2) {
        if (this instanceof Unit) {
            final Unit world;
            final Controller controller = (world = (Unit)this).controller;
            if (!world.isRestricted()) {
                return true;
            }
            if (Session.getInstance().enabled && GameWorld.getInstance().target != null) {
                return true;
            }
        }
        // keep away from the screen edges and the corner areas reserved for the HUD
        return n >= 10 && n2 >= 30 && n <= GameWorld.getInstance().mapWidth - 10 && n2 <= GameWorld.getInstance().mapHeight - 10 && (n >= 125 || n2 >= 70) && (n <= GameWorld.getInstance().mapWidth - 100 || n2 >= 100) && !GameWorld.getInstance().map.isBlocked(n, n2);
    }
}
