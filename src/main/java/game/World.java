/*
 * Forwards every static call unchanged to Unit's static method of the same name, so World.player()
 * and Unit.player() return the same object. The private constructor means the class is used only
 * through these statics.
 */
package game;

/**
 * The name some screens use for the player's unit: each member is Unit's of the same name.
 */
public final class World {

    private World() {
    }

    public static void readItems(final Packet packet, final Item[] array) {
        Unit.readItems(packet, array);
    }

    public static Unit getInstance() {
        return Unit.getInstance();
    }

    public static Unit get() {
        return Unit.get();
    }

    public static Unit current() {
        return Unit.current();
    }

    public static Unit instance() {
        return Unit.instance();
    }

    public static Unit player() {
        return Unit.player();
    }

    public static void stopAuto() {
        Unit.stopAuto();
    }
}
