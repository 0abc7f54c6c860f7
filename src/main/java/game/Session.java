/*
 * Holds one shared auto-play state, made on first use by getInstance and replaceable through
 * setCurrent. settings stores the player's choices by index, and values and flags name the very
 * same array, so a write through any of the three is seen by all of them. Beside it sit the auto
 * and active switches, a run-and-wait pair read as one state number, and static fields that other
 * screens set and clear.
 */
package game;

/**
 * The auto-play of the local player and its settings: whether it runs, and the values the player
 * chose for it (settings, also called values): 0 and 1 the hp and mp percent under which a potion
 * is drunk (0: never), 2 and 3 the potion tiers used for healing and buffs (-1: none), 4 whether
 * scrolls are used (-1: no), 5 revive in place when dead (1: yes), 8 go back to town when dead
 * (0: yes).
 */
public final class Session {

    private static Session instance;

    /** Set while the auto-play runs (autoMode is the same switch). */
    public boolean autoPlay;
    public boolean autoMode;
    /** Set while the auto-play is switched on for the current map. */
    public boolean enabled;
    /**
     * 27 slots; by default no potion tiers or scrolls (slots 2 to 4 at -1), no revive in place
     * (slot 5 at 0), slot 8 at 1 so no return to town, and a search range of 150 capped at 300.
     */
    public final int[] settings = {0, 0, -1, -1, -1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 150, 300, 0};
    /**
     * The same array, not a copy: values[0] and settings[0] are one slot.
     */
    public final int[] values = settings;
    /** The same values, as the forge's auto-fill writes them. */
    public final int[] flags = settings;
    /** Slots of the settings that the pick-up, range and group getters of Game read: whether drops
     * are picked up (17) and taken before fighting (18), which kinds (equipment 19 from item id 20
     * on, potions 21, quest items 22, the rest 23), the search range (24) and its cap (25), the
     * attack group (26). 9 is 0 while items are used by themselves and 16 caps how many. */
    public static final int PICKUP = 17, PICKUP_FIRST = 18, PICKUP_EQUIPMENT = 19, MIN_EQUIPMENT = 20,
            PICKUP_POTIONS = 21, PICKUP_QUEST = 22, PICKUP_OTHERS = 23, RANGE = 24, MAX_RANGE = 25, GROUP = 26;
    /** The settings menu's page and the tick it was last opened at. */
    public int tab;
    public int lastTick;
    /** Set when an army screen should fill its ranks again by itself. */
    public static boolean autoRefill;

    public static Session getInstance() {
        // Made lazily, so the first caller after setCurrent(null) gets fresh default settings.
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static Session current() {
        return getInstance();
    }

    public void setAutoMode(boolean on) {
        // Sets both switches together, so they agree after any call.
        autoMode = autoPlay = on;
    }

    public void setActive(boolean on) {
        enabled = on;
    }

    public boolean isActive() {
        return enabled;
    }

    public int hpPotionThreshold() {
        return settings[0];
    }

    public int mpPotionThreshold() {
        return settings[1];
    }

    public int healTier() {
        return settings[2];
    }

    public int buffTier() {
        return settings[3];
    }

    public boolean autoRevive() {
        return settings[5] == 1;
    }

    // ---- the auto-play's run toward the monster the travel command names (GameWorld sets it
    // running when it finds the monster, and waiting too when the command has a flag)

    private boolean running;
    private boolean waiting;
    /** Set to drop the cached images not in use on the next frame (the world's render clears it). */
    public static boolean purgeTextures;
    /** One-shot: the next use of the selected order leaves auto-play on (the attack button consumes it). */
    public static boolean keepAuto;

    public void setRunning(boolean on) {
        running = on;
    }

    public void setWaiting(boolean on) {
        waiting = on;
    }

    /** 0 no run, 1 running, 2 running and waiting. */
    public int getState() {
        // Waiting counts only while running: waiting alone reads as 0.
        return running ? (waiting ? 2 : 1) : 0;
    }

    /** Ends the run. */
    public void reset() {
        running = waiting = false;
    }

    /** The player took over (a tap to walk): the run ends. */
    public static void cancel() {
        // Works on the shared instance and makes one if none exists yet.
        getInstance().reset();
    }

    /** Replaces the auto-play state (null: a fresh one on the next getInstance). */
    public static void setCurrent(Session session) {
        instance = session;
    }

    /** A line of the chat history; see ChatLog.add. */
    public static void addNotice(int channel, String sender, String text) {
        ChatLog.add(channel, sender, text);
    }

    /** The sound options changed: the session's sounds follow them. */
    public void refresh() {
        // muted is the inverse of the sound option, read anew at each call.
        SoundManager.getInstance().muted = !SoundManager.getInstance().isSoundEnabled();
    }

    /** The account service's ids for this login, sent with its requests; empty until it gives them. */
    public static String serverId = "";
    public static String userId = "";
    public static String nonce = "";

    // ---- the world screen's names

    /** Set while a notice waits for the player: the world shows Strings.notificationText over the HUD. */
    public boolean hasNotification;

    /**
     * The player moves by hand (the joystick): the auto-play's run ends and auto mode goes off, as
     * for a tap on the map (GameWorld.walkTo).
     */
    public static void sync() {
        // The run ends before auto mode goes off; both steps act on the shared instance.
        cancel();
        getInstance().setAutoMode(false);
    }
}
