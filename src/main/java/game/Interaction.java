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
        this.ticks = skill.duration;
        if (target != null && skill.effectId >= 0) {
            GameWorld.getInstance().effects.addElement(new Animation2(skill.effectId, target.centerX(), target.getBottom()));
        }
    }

    /** One tick; when the skill is done the user is free and stops. */
    public void update() {
        user.faceTarget(target);
        if (--ticks <= 0) {
            user.interaction = null;
            user.stopMoving();
        }
    }
}
