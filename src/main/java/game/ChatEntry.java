/*
 * Builds a non-player character from a type, an id and a position. The id also serves as its
 * sprite template and as its key into the character table. Its bounds come from the template,
 * centred on x and standing on y, so (x, y) is the foot point. paint draws the current frame
 * unless displayMode is 6, and paintOverlay adds the speech bubble under the same condition.
 * getLayer orders it by the template's baseline.
 */
package game;

import java.util.Vector;

/**
 * A non-player character standing on the level, as the level packet lists it: its type, its id
 * (the quests and the travel command name characters by this id), its place and the sprite it is
 * drawn with. Players can target it, it can say a line in a speech bubble, and quest markers are
 * attached to it.
 */
public final class ChatEntry extends Entity {

    public final byte type;
    public final short spawnId;
    /** The type and the id again, under the names the travel command and the menus use. */
    public final byte entryType;
    public final short id;
    public final short code;
    /** The sprite template; the same number as the character id. */
    public short spriteId;
    /** The markers shown over the character (Animation2). */
    public final Vector effects = new Vector();
    /** The markers again, as the frame update names them. */
    public final Vector particles = effects;
    public SpeechBubble bubble;
    /** The row of the template's frames being played; 6 hides the character. */
    public int displayMode;
    public int animIndex;
    /** The image of the current frame. */
    public short frame;

    public ChatEntry(int type, int spawnId, int x, int y) {
        this.type = this.entryType = (byte) type;
        // One value fills spawnId, id and code, narrowed to a short.
        this.spawnId = this.id = this.code = (short) spawnId;
        // spriteId starts as the id, but unlike the final fields it can be changed later.
        this.spriteId = (short) spawnId;
        setPosition(x, y);
    }

    /** The character's entry in the table of non-player characters. */
    public TaskDef get() {
        return Game.getInstance().taskDefs[spawnId];
    }

    /** X1: its level (the HUD's target panel): its entry's. */
    public int getLevel() {
        return get().level;
    }

    /** The sprite template: size and frames. */
    public Sprite2 getTemplate() {
        return GameWorld.getInstance().sprites[spriteId];
    }

    /** Back to the state of a freshly placed character: no markers, no bubble, first frame. */
    public void reset() {
        // Only the markers, the bubble and the animation state are cleared, so frame and spriteId
        // keep their values.
        effects.removeAllElements();
        bubble = null;
        displayMode = 0;
        animIndex = 0;
    }

    /** The x the speech bubble is centred on. */
    public int getTopLeft() {
        return getCenterX();
    }

    @Override
    public int getLeft() {
        // With a template 41 wide and x at 100, the box runs from 80 to 120, because the integer
        // half drops the odd pixel.
        return x - getTemplate().width / 2;
    }

    @Override
    public int getRight() {
        return x + getTemplate().width / 2;
    }

    @Override
    public int getTop() {
        return y - getTemplate().height;
    }

    @Override
    public int getBottom() {
        return y;
    }

    @Override
    public void paint(Graphics g) {
        if (displayMode != 6) {
            Drawing.drawImage(g, frame, 0, x, y, 33);
        }
    }

    @Override
    public void paintOverlay(Graphics g) {
        if (displayMode != 6 && bubble != null) {
            bubble.draw(g);
        }
    }

    @Override
    public int getLayer() {
        return getTemplate().baseline;
    }

    @Override
    public String getLabel() {
        return get().name;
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
