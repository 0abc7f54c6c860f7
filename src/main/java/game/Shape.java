/*
 * Holds one title animation's image ids and their frames, which are filled in lazily; the four
 * ints set its timing, size and placement.
 */
package game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The animated picture of a player title: its images in order, each shown frameDuration
 * milliseconds, drawn scalePercent large at an offset from the title's place. The frames are
 * loaded the first time they are shown (Unit.drawTitle).
 */
public final class Shape {

    public int offsetX;
    public int offsetY;
    public int frameDuration;
    public int scalePercent;
    public final int[] imageIds;
    /** The loaded images; an entry stays null until its image is loaded. */
    public final TextureRegion[] frames;

    public Shape(int[] imageIds) {
        this.imageIds = imageIds;
        // frames[i] caches the image of imageIds[i], so both arrays share one length and one
        // order.
        this.frames = new TextureRegion[imageIds.length];
    }
}
