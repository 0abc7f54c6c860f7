/*
 * Captures the skill, the target and the countdown at the moment a delayed skill is queued.
 */
package game;

/**
 * A delayed skill waiting to take effect: Unit counts delay down every tick and uses the skill on
 * the target when it reaches 0. While it waits the skill's effect plays on the user; without one,
 * the user is shown as a single sprite for the last ticks.
 */
public final class PendingEvent {

    public int delay;
    public final ItemOrder skill;
    public final Entity target;
    /** The effect drawn on the user while waiting, or null. */
    public final Animation2 effect;

    public PendingEvent(ItemOrder skill, Entity target) {
        this.skill = skill;
        this.target = target;
        // The delay is copied, so counting it down leaves the skill's own value alone.
        this.delay = skill.delay;
        // A negative effect id means no effect; the animation is created at 0, 0.
        this.effect = skill.effectId >= 0 ? new Animation2(skill.effectId, 0, 0) : null;
    }
}
