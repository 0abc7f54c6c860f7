/*
 * Runs a countdown timer over the effect's frame list. Each play lasts frames times FRAME_TICKS
 * ticks; update counts the timer down and starts another play while plays remain. frameImage turns
 * the ticks already played into a frame index. The effect is finished when the timer has run out
 * and no plays remain, and draw also skips mode -2. The box accessors centre the effect on x and
 * stand it on y.
 */
package game;

/**
 * An effect animation played at a point: a landing puff, a level-up glow, a projectile, a cursor.
 * Its frames are the images listed for its id in Game.effectFrames, each shown for FRAME_TICKS
 * ticks; an id without frames plays nothing and is finished at once. It plays a number of times
 * (-1: until removed), and can follow a unit. Its box (width, height) is empty unless a user sizes
 * it.
 */
public class Animation2 extends Entity {

    public static final int FRAME_TICKS = 3;

    /** The effect id. */
    public int type;
    /** Ticks left of the current play. */
    public int timer;
    /** Plays left after the current one; -1 repeats for ever, -2 repeats without being drawn. */
    public int mode;
    /** Set by the world for objects whose effect is drawn with the special blend. */
    public boolean flag;

    public Animation2(int id, int x, int y) {
        this(id, x, y, 1);
    }

    public Animation2(int id, int x, int y, int plays) {
        this.type = id;
        this.mode = plays;
        setPosition(x, y);
        restart();
    }

    private short[] frames() {
        short[][] table = Game.getInstance().effectFrames;
        // An id outside the table, or one with a null entry, gives an empty list, so the timer
        // starts at 0.
        return type >= 0 && type < table.length && table[type] != null ? table[type] : new short[0];
    }

    private void restart() {
        // Resets to a full play and uses up one counted play; negative modes are left as they are,
        // so they keep repeating. For example, 4 frames set the timer to 12, and plays 1 becomes
        // mode 0 in the constructor, so only that one play runs.
        timer = frames().length * FRAME_TICKS;
        if (mode > 0) {
            --mode;
        }
    }

    /** The image of the frame showing now. */
    private int frameImage() {
        short[] f = frames();
        if (f.length == 0) {
            return 0;
        }
        // Ticks played in this play; for example, 4 frames with timer 7 give 5 played, which is
        // frame index 1. The clamp keeps the index in range when the timer is out of step with a
        // full play.
        int played = f.length * FRAME_TICKS - timer;
        return f[Math.max(0, Math.min(f.length - 1, played / FRAME_TICKS))];
    }

    /** One tick: the next frame, and the next play when this one ends. */
    public void update() {
        if (timer > 0) {
            --timer;
        }
        // The frames check stops an effect that has no frames from restarting on every tick.
        if (timer <= 0 && mode != 0 && frames().length > 0) {
            restart();
        }
    }

    /** One tick, kept at the unit's feet. */
    public void update(Unit unit) {
        setPosition(unit.x, unit.y);
        update();
    }

    /** One tick of a marker shown over the entity: kept standing on its head. */
    public void updateFor(Entity entity) {
        // Horizontal centre and top of the entity, so the marker's bottom centre rests on the
        // entity's head.
        setPosition(entity.centerX(), entity.getTop());
        update();
    }

    public final void advance() {
        update();
    }

    /** Moves the effect onto the entity and plays it from the start. */
    public final void apply(Entity target) {
        // Placed at the target's bottom centre, which is the point draw anchors the frame on.
        setPosition(target.centerX(), target.getBottom());
        restart();
    }

    public boolean isFinished() {
        return timer <= 0 && mode == 0;
    }

    public final boolean isExpired() {
        return isFinished();
    }

    public final boolean isDone() {
        return isFinished();
    }

    /** Draws the current frame with its bottom centre at (x + dx, y + dy). */
    public void draw(Graphics g, int dx, int dy) {
        if (!isFinished() && mode != -2 && frames().length > 0) {
            Drawing.drawImage(g, frameImage(), 0, x + dx, y + dy, 33);
        }
    }

    @Override
    public void paint(Graphics g) {
        draw(g, 0, 0);
    }

    @Override
    public void paintOverlay(Graphics g) {
    }

    @Override
    public int getLeft() {
        // With width and height left at 0, these bounds form an empty box at (x, y).
        return x - width / 2;
    }

    @Override
    public int getRight() {
        return x + width / 2;
    }

    @Override
    public int getTop() {
        return y - height;
    }

    @Override
    public int getBottom() {
        return y;
    }

    @Override
    public int getLayer() {
        return 4;
    }

    @Override
    public String getLabel() {
        // An effect carries no label, sound or icon, so these return null.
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
