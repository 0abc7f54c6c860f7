package game;

/**
 * The name some screens use for the world screen: each member is GameWorld's of the same name.
 */
public final class GameClient {

    private GameClient() {
    }

    public static GameWorld getInstance() {
        return GameWorld.getInstance();
    }

    public static GameWorld get() {
        return GameWorld.get();
    }

    public static GameWorld getWorld() {
        return GameWorld.getWorld();
    }

    public static void sendUseItem(Item ii) {
        GameWorld.sendUseItem(ii);
    }

    public static void sendCode(int code) {
        GameWorld.sendCode(code);
    }

    public static void useItem(Item item) {
        GameWorld.useItem(item);
    }

    // ---- the world's one-name senders under this name (ChallengeListScreen)

    public static void openProfile(String name) {
        GameWorld.openProfile(name);
    }

    public static void addFriend(String name) {
        GameWorld.addFriend(name);
    }

    /** Asks the server for UI window code (GameWorld.openWindow, packet 122). */
    public static void showScreen(int code) {
        GameWorld.sendCode(code);
    }

    public static void triggerStep(int code) {
        GameWorld.triggerStep(code);
    }
}
