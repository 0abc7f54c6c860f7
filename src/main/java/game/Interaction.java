/*
 * The constructor starts the effect animation on the target and, only when the user is the player,
 * sends the use packet. update then counts the skill's duration down one tick per call and frees
 * the user when it reaches zero.
 */
package game;

/**
 * A skill being used: the user stays busy (state 3) for the skill's duration, turned to the
 * target, and the skill's effect plays on the target. Unit.update calls update every tick while
 * the user has it.
 */
public final class Interaction {

    public final ItemOrder skill;
    public final Unit user;
    public final Entity target;
    private int ticks;

    public Interaction(ItemOrder skill, Unit user, Entity target) {
        this.skill = skill;
        this.user = user;
        this.target = target;
        // A duration of 0 or less still lasts one update, because update decrements before it
        // tests.
        this.ticks = skill.duration;
        if (target != null && skill.effectId >= 0) {
            GameWorld.getInstance().effects.addElement(new Animation2(skill.effectId, target.centerX(), target.getBottom()));
        }
        if (user.isPlayer()) {
            send(skill, target);
        }
    }

    /**
     * Client to server: the player uses a skill. short skill id, byte what it is used on (0
     * nothing: the user itself, 1 a monster, 2 a character), int that one's id. The server answers
     * with its effects (damage, buffs, vitals).
     */
    public static final byte USE = -61;

    private static void send(ItemOrder skill, Entity target) {
        try {
            Packet p = new Packet(USE);
            p.writeShort(skill.id);
            p.writeByte(target instanceof Monster ? 1 : target instanceof Unit ? 2 : 0);
            // With a null target both instanceof checks fail, so kind 0 and id -1 are sent.
            p.writeInt(target instanceof Monster ? ((Monster) target).id : target instanceof Unit ? ((Unit) target).id : -1);
            p.send();
        } catch (java.io.IOException e) {
            Util.logError(e);
        }
    }

    /** One tick; when the skill is done the user is free and stops. */
    public void update() {
        user.faceTarget(target);
        // Clearing user.interaction is what ends the per-tick calls for this skill.
        if (--ticks <= 0) {
            user.interaction = null;
            user.stopMoving();
        }
    }
}
