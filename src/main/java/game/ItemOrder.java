/*
 * Game.skills holds the templates. Copies made by copy, or by its other names create and
 * getAnimation, carry their own readyAt, so a cooldown started on one copy does not touch the
 * template or any other copy. The cooldown state is readyAt alone: startCooldown sets it ahead,
 * expire sets it to now, and the readiness tests compare the clock with it. getDefinition,
 * getTemplate, getDef and getItem all index Game.skills by id.
 */
package game;

import java.util.Comparator;

/**
 * A skill (callers also call it Skill). Game.skills holds one template per skill id; a character
 * uses copies of them (copy()), which keep their own cooldown. Kinds the client treats apart: 5,
 * 10, 23, 28 and 29 shout their line, 28 also shows clone images, 36 plays its sound when queued.
 */
public final class ItemOrder {

    /** Skill bar order: lower required level first, then lower id. */
    public static final Comparator<Object> ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            ItemOrder p = (ItemOrder) a, q = (ItemOrder) b;
            // Subtraction gives ascending order: level 10 comes before level 20. At equal levels,
            // ids 3 and 7 return -4, so skill 3 comes first.
            return p.requiredLevel != q.requiredLevel ? p.requiredLevel - q.requiredLevel : p.id - q.id;
        }
    };
    /**
     * The same object as ORDER.
     */
    public static final Comparator<Object> comparator = ORDER;

    public int id;
    public int kind;
    public String name = "";
    /** Said in a speech bubble when the player uses a shouting kind. */
    public String shout = "";
    public int requiredLevel;
    public int manaCost;
    /** Milliseconds before the skill can be used again. */
    public int cooldown;
    /** Ticks a delayed skill waits between being used and taking effect; 0 takes effect at once. */
    public int delay;
    /** Ticks the user is busy with the skill (state 3). */
    public int duration;
    /** The effect played on the target (Game.effectFrames id), or -1. */
    public int effectId = -1;
    /** When the cooldown of this copy ends (ms). */
    public long readyAt;
    /** Set while the skill waits to be used. */
    public boolean queued;

    public ItemOrder(int id) {
        this.id = id;
    }

    /** The template of this skill in Game.skills. */
    public ItemOrder getDefinition() {
        // Indexed by id on every call; an id outside Game.skills throws
        // ArrayIndexOutOfBoundsException.
        return Game.getInstance().skills[id];
    }

    public ItemOrder getTemplate() {
        return getDefinition();
    }

    /** A copy with its own cooldown. */
    public ItemOrder copy() {
        // readyAt, queued and requeued are not copied, so a new copy starts ready (readyAt 0) and
        // not queued.
        ItemOrder c = new ItemOrder(id);
        c.kind = kind;
        c.name = name;
        c.shout = shout;
        c.requiredLevel = requiredLevel;
        c.manaCost = manaCost;
        c.cooldown = cooldown;
        c.delay = delay;
        c.duration = duration;
        c.effectId = effectId;
        c.iconId = iconId;
        c.iconKey = iconKey;
        c.range = range;
        c.targetType = targetType;
        c.amount = amount;
        return c;
    }

    /** Off cooldown, and the unit has the level and the mana for it. */
    public boolean canUse(Unit unit) {
        // All three conditions must hold. A unit at level 12 with 30 mana cannot use a level-10
        // skill that costs 40, even when the skill is off cooldown.
        return Util.now() >= readyAt && unit.getLevel() >= requiredLevel && unit.mp >= manaCost;
    }

    public boolean isReady(Unit unit) {
        return canUse(unit);
    }

    public boolean isDelayed() {
        // A negative delay counts as not delayed.
        return delay > 0;
    }

    public void startCooldown() {
        // Measured from the moment of the call: a cooldown of 1500 at clock 10000 sets readyAt to
        // 11500.
        readyAt = Util.now() + cooldown;
    }

    // ---- the names the world's handlers and the HUD use

    /** The icon of the skill button. */
    public int iconId;
    /** How far from the user (px, each way) the skill reaches; auto-play casts only on targets inside. */
    public int range;

    /** A copy with its own cooldown: copy. */
    public ItemOrder create() {
        return copy();
    }

    /** The template: getDefinition. */
    public ItemOrder getDef() {
        return getDefinition();
    }

    /** Off cooldown, whoever uses it. */
    public boolean isReady() {
        // Checks only the clock, unlike canUse, which also tests the unit's level and mana.
        return Util.now() >= readyAt;
    }

    /** Milliseconds of cooldown left; 0 when ready. */
    public long getRemaining() {
        // With readyAt 11500 at clock 11000 this gives 500; once the clock passes readyAt, the max
        // keeps it at 0.
        return Math.max(0L, readyAt - Util.now());
    }

    // ---- the names the world's skill bar, auto-play and packet handlers use

    /** iconId again, as the skill bar reads it from getItem(); setIconId and copy set both. */
    public int iconKey;
    /** Who the skill is used on: 0 the user itself (it needs no target), otherwise a target. */
    public int targetType = 1;
    /**
     * The skill's level for the character that has it: a skill it has is at least level 1; one at
     * 0 is left off the skill bar (GameWorld.buildButtons).
     */
    public int amount = 1;
    /** Set when the skill bar sends the skill again (GameWorld.selectItem), before it is applied. */
    public boolean requeued;

    /** Sets iconId and its second name iconKey (the data tables set the icon through here). */
    public void setIconId(int iconId) {
        this.iconId = iconId;
        // iconKey is kept equal to iconId here and in copy; writing iconId directly leaves iconKey
        // unchanged.
        this.iconKey = iconId;
    }

    /**
     * A skill the user shouts: the kinds Unit.useSkill gives a speech bubble (5, 10, 23, 28, 29:
     * war cries and the mirror image), which work on the user; auto-play casts them as buffs.
     */
    public boolean isBuff() {
        // A fixed set of kind values: any other kind, 36 included, is not a buff.
        return kind == 5 || kind == 10 || kind == 23 || kind == 28 || kind == 29;
    }

    /** What the skill bar shows for the skill: its template (icon iconKey, id). */
    public ItemOrder getItem() {
        return getDefinition();
    }

    /** The local player has the level the skill asks for (the skill bar lists only these). */
    public boolean isAvailable() {
        // Reads the local player, not the unit that holds this copy, so it gives the same answer
        // for every character's copy.
        return Unit.getPlayer().getLevel() >= requiredLevel;
    }

    /** Used on the user itself at once: its template's targetType is 0, so it needs no target. */
    public boolean isInstant() {
        // Reads the template's targetType, so changing targetType on a copy does not change this
        // answer.
        return getDefinition().targetType == 0;
    }

    /** Needs nothing more to be applied (no target): isInstant. */
    public boolean isComplete() {
        return isInstant();
    }

    /** The cooldown is over now (the server ended it early). */
    public void expire() {
        // Sets readyAt to now rather than to 0, so isReady and canUse treat the cooldown as over
        // from this moment.
        readyAt = Util.now();
    }

    /** A copy with its own cooldown for the one who plays it (a summon's attack): copy. */
    public ItemOrder getAnimation() {
        // Returns a new copy on each call, starting off cooldown.
        return copy();
    }
}
