/*
 * Serves two roles with separate fields. As a body layer, per-frame Part entries and bit flags
 * drive draw and the clip tests. As a dialogue line, Task reads speaker, text and colour, and
 * style holds how a narrator line is shown. The layer constructor sets only the id, and the two
 * dialogue constructors leave frames empty, so draw returns at once for them. addTo either puts
 * this shared instance in a character's list or adds a copy with shifted depths, leaving the
 * original untouched.
 */
package game;

import java.util.Vector;

/**
 * One body layer of a character (hair, a helmet, a weapon, a buff's aura): for each animation
 * frame, the image to draw, where and how deep. Game.layerTemplates holds them by layer id, and
 * Unit.buildBodyParts adds the ones a character wears to its list (addTo). Flags: a layer that
 * clips high or low (a helmet) cuts the clipped layers (hair) above the head; some layers (weapons)
 * follow the secondary frame of an action.
 */
public final class TextLine {

    /**
     * These are bit values combined in flags. The four methods below each test one bit.
     */
    public static final int CLIPS_HIGH = 1;
    public static final int CLIPS_LOW = 2;
    public static final int CLIPPED = 4;
    public static final int SECONDARY_FRAME = 8;

    /** The drawing of the layer in one animation frame. */
    public static final class Part {
        /** Lower depths are drawn first, under the others. */
        public int depth;
        public short offsetX;
        public short offsetY;
        public int rotation;
        public int sprite;
    }

    public int id;
    /** Size factor while drawing; 0 draws at normal size. */
    public int scale;
    public int flags;
    /**
     * The array starts empty rather than null, so draw and addTo loop over it without a null
     * check.
     */
    public Part[] frames = new Part[0];

    public TextLine(int id) {
        this.id = id;
    }

    // ---- a line of an NPC's dialogue (GameWorld.buildMessageList; Task shows them), made by
    // the two constructors below; such a line has no frames and draws nothing as a layer.

    /** Who says the line (an NPC's name), or null for a narrator line. */
    public String speaker;
    public String text;
    /** The colour the narrator line is shown in (argb). */
    public int color = -1;
    /** How the narrator line is shown; the world passes 1. */
    public byte style;

    /** A narrator line in a colour. */
    public TextLine(int color, String text, byte style) {
        this.color = color;
        this.text = text;
        this.style = style;
    }

    /** A line an NPC says. */
    public TextLine(String speaker, String text) {
        this.speaker = speaker;
        this.text = text;
    }

    public boolean clipsHigh() {
        return (flags & CLIPS_HIGH) != 0;
    }

    public boolean clipsLow() {
        return (flags & CLIPS_LOW) != 0;
    }

    public boolean isClipped() {
        return (flags & CLIPPED) != 0;
    }

    public boolean usesSecondaryFrame() {
        return (flags & SECONDARY_FRAME) != 0;
    }

    /** Adds this layer to a character's list of layers. */
    public void addTo(Vector layers) {
        // The instance itself is added and not copied, so every list holding it sees later changes
        // to its fields.
        layers.addElement(this);
    }

    /** Adds a copy of this layer drawn depth deeper (negative: further under the others). */
    public void addTo(Vector layers, int depth) {
        // Fresh Part objects are made so that shifting depth leaves the source layer's frames as
        // they were. The dialogue fields are not copied.
        TextLine copy = new TextLine(id);
        copy.scale = scale;
        copy.flags = flags;
        copy.frames = new Part[frames.length];
        for (int i = 0; i < frames.length; ++i) {
            Part p = new Part();
            // For example a part at depth 3 added with depth -5 ends up at -2.
            p.depth = frames[i].depth + depth;
            p.offsetX = frames[i].offsetX;
            p.offsetY = frames[i].offsetY;
            p.rotation = frames[i].rotation;
            p.sprite = frames[i].sprite;
            copy.frames[i] = p;
        }
        layers.addElement(copy);
    }

    /** Draws the layer's frame (wrapping around) with its anchor at (x, y), mirrored when flipped. */
    public void draw(Graphics g, int frame, int x, int y, boolean flipped) {
        if (frames.length == 0) {
            return;
        }
        // The frame index wraps. With 7 parts, frame 9 draws part 2.
        Part p = frames[frame % frames.length];
        if (flipped) {
            // When flipped, the rotation is mirrored and offsetX is applied to the other side of
            // the anchor. offsetY stays the same.
            Drawing.drawSprite(g, p.sprite, Util.flipRotation(p.rotation), x - p.offsetX, y + p.offsetY, 33);
        } else {
            Drawing.drawSprite(g, p.sprite, Util.rotation(p.rotation), x + p.offsetX, y + p.offsetY, 33);
        }
    }
}
