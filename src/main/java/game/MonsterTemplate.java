/*
 * Holds the shared data of one monster kind, looked up by index in Game.monsterTemplates. The
 * fields are plain and filled from outside; only setType keeps two of them in step.
 */
package game;

/**
 * The kind of a monster or pet (Game.monsterTemplates, by Monster.spriteId): its name, size,
 * image and how it moves. Move kind 4 is a pet held right behind its owner; the others walk to
 * their target.
 */
public final class MonsterTemplate {

    public String name = "";
    public short speed;
    public int moveKind;
    public int width;
    public int height;
    /** The image drawn for it. */
    public int spriteId;
    /** The kind of monster: 9 and 10 show no stats in the info panel, 10 gets no target panel or target areas. */
    public int type;
    /** The look (Monster.variant) a monster of this kind takes when it decorates a map object. */
    public int defaultVariant;
    /** The hp of a monster of this kind. */
    public int health;
    /** How far from its spawn point a monster of this kind wanders. */
    public int radius;
    /**
     * X1: the grade tier of the kind (1..5, Strings.tierNames; the info panel shows it as the
     * rank) and the tiers its two tier-bound stats (the info panel's stats 24 and 25) refer to.
     */
    public int tier;
    public int slotA;
    public int slotB;

    /** E3: type again, under the name the world's hp handler reads (getData().category); setType sets both. */
    public int category;

    public void setType(int type) {
        // setType writes type and category together. Writing type directly would leave category
        // with its old value, and the hp handler, which reads category, would still see that old
        // value.
        this.type = type;
        this.category = type;
    }
}
