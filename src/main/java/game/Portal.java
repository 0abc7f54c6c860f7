/*
 * Places a map exit as an entity whose box hangs above its anchor point. It draws nothing and
 * gives no label, sound or icon.
 */
package game;

/**
 * A way from one map to another: its place and box on this map (levelId), the map it leads to and
 * the spot a character stands on to take it (entryX, entryY). The map's own art shows it, so it
 * draws nothing itself.
 */
public final class Portal extends Entity {

    public int levelId;
    public int targetLevelId;
    public short entryX;
    public short entryY;

    /** A portal of map levelId to map targetLevelId at (x, y), entered from (entryX, entryY), w by h large. */
    public void setup(int levelId, int targetLevelId, int x, int y, int entryX, int entryY, int w, int h) {
        this.levelId = levelId;
        this.targetLevelId = targetLevelId;
        // The position is the anchor: x is the box's centre and y its bottom edge, as the box
        // getters below read them.
        setPosition(x, y);
        // The entry point is stored as shorts.
        this.entryX = (short) entryX;
        this.entryY = (short) entryY;
        setSize(w, h);
    }

    @Override
    public int getLeft() {
        // Example: x 100, y 200, 40 by 60 gives left 80, right 120, top 140, bottom 200. An odd
        // width loses a pixel to integer division.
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
    public void paint(Graphics g) {
    }

    @Override
    public void paintOverlay(Graphics g) {
    }

    @Override
    public int getLayer() {
        // The same layer, 3, whatever the portal's position.
        return 3;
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
