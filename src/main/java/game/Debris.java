/*
 * Moves one weather or scenery particle that is drawn as an image. definition holds the drifting
 * position, and place adds a sine sway to it to get the drawn x and y. A drifting particle steps
 * each frame and wraps inside its area. A burst particle falls at 7 pixels per frame until it
 * reaches the area's height and then stays there, still swaying.
 */
package game;

/**
 * One particle of the weather or of a level's scenery (leaves, rain, snow, falling water): an
 * image that drifts by a fixed step each frame, sways from side to side and wraps around inside
 * its area, which is the whole map unless setArea narrows it. A particle of a burst instead falls
 * once from above its start to the bottom of the map and then stays there.
 */
public class Debris extends Entity {

    /** The image id. */
    public final int kind;
    /** The drifting position; the particle is drawn at it plus the sway. */
    public final Label definition = new Label();
    private final int stepX;
    private final int stepY;
    private final int sway;
    private final int index;
    private final boolean once;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    /**
     * Counts frames since creation and drives the sway phase.
     */
    private int ticks;

    /**
     * The index-th of count particles of one kind, moving stepX and stepY per frame and swaying
     * by up to sway pixels. The particles start spread over the area's height by index, each at a
     * random x.
     */
    public Debris(int kind, int stepX, int stepY, int sway, int index, int count, int mapWidth, int mapHeight) {
        this.kind = kind;
        this.stepX = stepX;
        this.stepY = stepY;
        this.sway = sway;
        this.index = index;
        this.once = false;
        this.areaWidth = mapWidth;
        this.areaHeight = mapHeight;
        // Particles are spread evenly down the map by index. For example, index 3 of 10 on a
        // 200-pixel map starts at y 60, while a count of 0 gives a random height.
        definition.setPosition(Util.random(mapWidth), count > 0 ? mapHeight * index / count : Util.random(mapHeight));
        place();
    }

    /**
     * A particle of a burst around x: it starts somewhere within one and a half view widths to
     * either side, up to a map height above y, and falls to the bottom of the map.
     */
    public Debris(int kind, int x, int y, int mapHeight) {
        this.kind = kind;
        this.stepX = 0;
        this.stepY = 7;
        this.sway = 3;
        this.index = Util.random(100);
        this.once = true;
        // For example, a view 240 wide gives a spread of 360, an area from x-360 that is 720 wide,
        // and an areaY left at 0.
        int spread = 3 * Game.getInstance().viewWidth / 2;
        this.areaX = x - spread;
        this.areaWidth = 2 * spread;
        this.areaHeight = mapHeight;
        // The start lies up to one map height above y, so particles reach the ground at different
        // times.
        definition.setPosition(Util.randomRange(x - spread, x + spread), y - Util.random(mapHeight));
        place();
    }

    public void setX(int x) {
        // Values outside the short range wrap on the cast.
        definition.x = (short) x;
        place();
    }

    public void setY(int y) {
        definition.y = (short) y;
        place();
    }

    /** Keeps the particle inside the box at (x, y) of the given size. */
    public void setArea(int x, int y, int width, int height) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
    }

    public void update() {
        ++ticks;
        if (once) {
            // The particle is clamped to land exactly on areaHeight and then stops.
            if (definition.y < areaHeight) {
                definition.y = (short) Math.min(areaHeight, definition.y + stepY);
            }
            // place still runs after landing, so a landed particle keeps swaying.
            place();
            return;
        }
        int nx = definition.x + stepX, ny = definition.y + stepY;
        // Leaving one side of the area brings the particle back in at the opposite side.
        if (areaWidth > 0) {
            if (nx >= areaX + areaWidth) {
                nx = areaX;
            } else if (nx < areaX) {
                nx = areaX + areaWidth - 1;
            }
        }
        if (areaHeight > 0) {
            if (ny >= areaY + areaHeight) {
                ny = areaY;
            } else if (ny < areaY) {
                ny = areaY + areaHeight - 1;
            }
        }
        definition.setPosition(nx, ny);
        place();
    }

    /** The drawn position: the drifting one plus the sideways sway. */
    private void place() {
        // index*7 shifts the phase so that particles do not sway in step; one full sway takes
        // about 63 frames. For example, sway 3 at ticks 0 and index 0 gives offset 0.
        int offset = sway == 0 ? 0 : (int) Math.round(sway * Math.sin((ticks + index * 7) / 10.0));
        setPosition(definition.x + offset, definition.y);
    }

    @Override
    public int getLeft() {
        // Bounds form an 8 by 8 box around the drawn position, whatever the image's size.
        return x - 4;
    }

    @Override
    public int getRight() {
        return x + 4;
    }

    @Override
    public int getTop() {
        return y - 4;
    }

    @Override
    public int getBottom() {
        return y + 4;
    }

    @Override
    public void paint(Graphics g) {
        Drawing.drawImage(g, kind, 0, x, y, 3);
    }

    @Override
    public void paintOverlay(Graphics g) {
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "";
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
