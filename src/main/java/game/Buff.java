/*
 * Builds a timed effect from a template id, a value and a duration, fixes its end time from
 * Util.now() and creates the owner's visual at the owner's centre and bottom. On each tick the
 * unit calls apply, which keeps the visual on it, and a turn restarts the visual. isVisible
 * decides whether the head icon is drawn. The two draw methods paint the same template icon but
 * record the screen position in different fields, so each tap area finds where its own icon last
 * appeared.
 */
package game;

import java.util.Vector;

/**
 * An effect on a character or monster for a while: its template (Game.itemDataTable[type]), a
 * value, the time it runs out, a look (skinId, for transforms) and the visual it shows on its
 * owner (link). Buffs of one stacking group that arrive later are kept in the first one's stacked
 * list (Unit.addBuff). x and y are where its icon in the HUD's buff row was last drawn, headX and
 * headY where its icon over the owner's head was.
 */
public final class Buff extends Label {

    /** The template id: the kind of effect (8 red tint, 12 stun, 38 freeze, 53 invisible, ...). */
    public short type;
    public int value;
    /** When it runs out (ms). */
    public long endTime;
    public int skinId;
    public final Entity owner;
    public Vector stacked = new Vector();
    /** The visual shown on the owner while the buff lasts (Game.buffEffects[type]). */
    public Animation2 link;

    /** A buff of template type with the value, the milliseconds it lasts and its look. */
    public Buff(short type, int value, long duration, int skinId, Entity owner) {
        this.type = type;
        this.value = value;
        // endTime is absolute: a 5000 ms buff made when now is 1000 ends at 6000, the value
        // isVisible and the popup compare against Util.now().
        this.endTime = Util.now() + duration;
        this.skinId = skinId;
        this.owner = owner;
        int[] effects = Game.getInstance().buffEffects;
        // A type past the end of the table passes -1 as the visual id instead of reading outside
        // the array.
        this.link = new Animation2(type < effects.length ? effects[type] : -1, owner.centerX(), owner.getBottom(), -1);
        this.id = type;
        this.effect = this.link;
    }

    /** The template id again (type), as the buff packets name it; set once with type. */
    public final short id;
    /** The visual again (link), as the world's trigger packets name it: effect.apply(target) plays it on a target. */
    public final Animation2 effect;

    public ItemData getTemplate() {
        return Game.getInstance().itemDataTable[type];
    }

    public ItemData getData() {
        return getTemplate();
    }

    /** One tick of the buff on the unit: its visual stays with it. */
    public void apply(Unit unit) {
        link.update(unit);
    }

    /** The owner turned: the visual starts again facing the new way. */
    public void onFacingChanged() {
        link.apply(owner);
    }

    /** Shown as an icon over the head while it lasts, when its template has an icon. */
    public boolean isVisible() {
        // The time is checked first, so an expired buff is hidden even when its template has an
        // icon, and a missing template hides it too.
        return Util.now() < endTime && getTemplate() != null && getTemplate().iconId > 0;
    }

    /** Where the icon over the owner's head was last drawn on the screen; off the screen till then. */
    public int headX = -100, headY = -100;

    /**
     * Draws the icon over the owner's head with its top-left at (x, y) from the camera's origin;
     * its place on the screen is kept in headX, headY, where the world's tap area for it goes.
     */
    public void drawIcon(Graphics g, int x, int y) {
        headX = x + g.originX;
        headY = y + g.originY;
        Drawing.drawIcon(g, getTemplate().iconId, 0, x, y, 20);
    }

    /**
     * The buff row of the HUD draws it here, from the footer's origin: its place on the screen is
     * kept as the icon's place (x, y), where the world's other tap area for it goes.
     */
    public void draw(Graphics g, int x, int y) {
        // Adding the graphics origin turns the position into screen coordinates, the same kind
        // headX and headY hold.
        setPosition(x + g.originX, y + g.originY);
        Drawing.drawIcon(g, getTemplate().iconId, 0, x, y, 20);
    }
}
