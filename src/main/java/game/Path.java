/*
 * Holds one movement leg's target, its stepping values and the jump's phase and counters. Unit
 * reads and updates these fields as the unit moves.
 */
package game;

/**
 * One leg of a unit's movement: the point to reach and how fast. A path made with a speed moves
 * that many pixels a tick (Unit adds one per waiting waypoint); one made with per-axis steps
 * (keyboard moves) moves stepX and stepY a tick. A path can also be a jump: it then rises to the
 * target height, hangs there for a few ticks and falls onto the ground below (jumpPhase 1, 2 and 3;
 * 0 is a plain walk). Unit.moveStep does the stepping.
 */
public final class Path extends Label {

    /** Pixels per tick; 0 means stepX/stepY are used. */
    public byte speed;
    public short stepX;
    public short stepY;
    /** The map the path was planned on; a unit drops a path of another map. */
    public int mapId;
    /** 0 walk, 1 rising, 2 hanging at the top, 3 falling. */
    public int jumpPhase;
    /** The height the current jump phase heads for. */
    public short baseY;
    /** Where the jump started, and how high it may climb at full step before the speed caps it. */
    public int startY;
    public int jumpHeight;
    /** The vertical speed of the jump, and the fraction of a pixel carried to the next tick (4 bits). */
    public int velocity;
    public int accumulator;
    /** Ticks left of the hang at the top of a jump. */
    public int landTimer;

    /** A path to (x, y) at the given speed. */
    public Path(int x, int y, int speed) {
        setPosition(x, y);
        this.speed = (byte) speed;
        // The map is taken from the world when the path is made, so a path built before a map
        // change no longer matches the current map afterwards.
        this.mapId = GameWorld.getInstance().mapId;
    }

    /** A path to (x, y) that moves stepX and stepY a tick. */
    public Path(int x, int y, int stepX, int stepY) {
        setPosition(x, y);
        this.stepX = (short) stepX;
        this.stepY = (short) stepY;
        this.mapId = GameWorld.getInstance().mapId;
    }

    /** Turns this path into a jump from startY up to its target height, climbing at most jumpHeight at full step. */
    public void startJump(int startY, int jumpHeight) {
        this.jumpPhase = 1;
        this.startY = startY;
        this.jumpHeight = jumpHeight;
        // The jump heads for this path's own y. Velocity and the carried fraction are reset, so a
        // path that jumps again starts from rest.
        this.baseY = this.y;
        this.velocity = 0;
        this.accumulator = 0;
    }

    public boolean isRising() {
        return jumpPhase == 1;
    }

    public boolean isLanding() {
        // True in phase 2, the hang at the top; the fall itself is isFalling.
        return jumpPhase == 2;
    }

    public boolean isFalling() {
        return jumpPhase == 3;
    }
}
