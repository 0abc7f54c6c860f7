package game;

import java.util.Comparator;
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
    
    /** The name shown for the entity (a character's name and level), or null. */
    public abstract String getLabel();
    
    /** A character's first status text (its hp as "hp/max"); null for other entities. */
    public abstract String getSound();
    
    /** A character's second status text (its mp as "mp/max"); null for other entities. */
    public abstract String getIcon();
    
    /**
     * True only for state 4, the dead state of units (state 2 is moving).
     */
    public boolean isDead() {
        return this.state == 4;
    }
    
    /**
     * Phases 4 to 6 count as active, and resetPhase leaves these alone.
     */
    public final boolean isActive() {
        return this.phase == 4 || this.phase == 5 || this.phase == 6;
    }
    
    private int actionPoints = 10;
    /** Strength compared by engage. */
    public int power;
    public int index;
    public byte state;
    public byte phase;
    public byte phaseTimer;
    public byte direction;
    public boolean hidden;
    public Vector queue;
    /** queue, under the names characters and the world use for it: the entity's flash effects. */
    public Vector attachedEffects;
    public Vector fadingSprites;
    
    public Entity() {
        this.queue = new Vector();
        this.attachedEffects = this.fadingSprites = this.queue;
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
            if (!(world = (Unit)this).isRestricted()) {
                return true;
            }
            if (Session.getInstance().enabled && GameWorld.getInstance().target != null) {
                return true;
            }
        }
        // keep away from the screen edges and the corner areas reserved for the HUD
        return n >= 10 && n2 >= 30 && n <= GameWorld.getInstance().mapWidth - 10 && n2 <= GameWorld.getInstance().mapHeight - 10 && (n >= 125 || n2 >= 70) && (n <= GameWorld.getInstance().mapWidth - 100 || n2 >= 100) && !GameWorld.getInstance().map.isBlocked(n, n2);
    }

    /** Nearest to the local player first (targets and drops to pick). */
    public static final Comparator<Object> DISTANCE_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            Unit p = Unit.getPlayer();
            Entity e = (Entity) a, f = (Entity) b;
            return Util.distance(e.x, e.y, p.x, p.y) - Util.distance(f.x, f.y, p.x, p.y);
        }
    };

    public final int getCenterX() {
        return this.centerX();
    }

    public final int getCenterY() {
        return this.centerY();
    }

    public final boolean canStandAt(final int n, final int n2) {
        return this.canMoveTo(n, n2);
    }

    /**
     * Turns toward the target: direction 2 faces right, 3 faces left. A target straight above or
     * below, or none, leaves the direction as it is.
     */
    public void faceTarget(final Entity target) {
        if (target != null) {
            if (target.centerX() > this.centerX()) {
                this.direction = 2;
            } else if (target.centerX() < this.centerX()) {
                this.direction = 3;
            }
        }
    }

    public boolean isFacingLeft() {
        return this.direction == 3;
    }

    /** Back to the idle state 0; moving entities also drop their route. */
    public void stopMoving() {
        this.state = 0;
    }

    // ---- the hooks under a character's names (Unit declares these): each is the hook above

    public void draw(Graphics g) {
        this.paint(g);
    }

    public void render(Graphics g) {
        this.paint(g);
    }

    public int getType() {
        return this.getLayer();
    }

    public String getDisplayName() {
        return this.getLabel();
    }

    public String getHpText() {
        return this.getSound();
    }

    public String getMpText() {
        return this.getIcon();
    }

    /** A short flash when hit; only characters show one. */
    public void flash() {
    }

    // ---- the box edges and texts under the names the world screen and the HUD target panel use

    public final int left() {
        return this.getLeft();
    }

    public final int right() {
        return this.getRight();
    }

    public final int top() {
        return this.getTop();
    }

    public final int bottom() {
        return this.getBottom();
    }

    /** The name the target panel shows: getLabel. */
    public final String getName() {
        return this.getLabel();
    }

    /** The first status line of the target panel (a character's hp): getSound. */
    public final String getPrimaryStat() {
        return this.getSound();
    }

    /** The second status line of the target panel (a character's mp): getIcon. */
    public final String getSecondaryStat() {
        return this.getIcon();
    }

    public final boolean isHidden() {
        return this.hidden;
    }
}
