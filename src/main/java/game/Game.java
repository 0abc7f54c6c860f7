/*
 * Central mutable state of the client: one lazily built instance reached through many static
 * accessors that all return it. It keeps the root screen under a dozen field names that setScreen
 * assigns together. It also holds the display size in game units and its derived view values, the
 * frame counters, the session values and the data tables, several of them under second names.
 * apply and revert switch the display size and can undo the last switch; returnToMenu and close
 * wind down the current connection task.
 */
package game;

import java.util.Vector;

/**
 * The client's state: one instance that holds the root screen, the display metrics, the frame
 * counters, the session values and the data tables. Screens reach it as getInstance() and under
 * the other accessor names below, which all return the same instance.
 */
public final class Game {

    /**
     * Created on the first getInstance call; every static accessor below goes through that method,
     * so none builds a second instance.
     */
    private static Game instance;

    // ---- start-up flags
    /** Set by the launcher once the window and graphics exist; DataLoader waits for it. */
    public static volatile boolean ready;
    /** Set when the loading screen has finished. */
    public static boolean started;
    public static boolean hasNativeUi;
    public static boolean isMobile;
    public static boolean compactMode;
    public static boolean limitedMode;
    public static boolean autoMode;
    public static boolean showManaWarning;
    public static boolean autoBuyPending;
    public static boolean autoEquipPending;
    public static int phase;
    public static int syncLevel;
    public static int targetMapId = -1;
    public static int targetX;
    public static int targetY;

    // ---- the root screen: the Base at the bottom of the stack that gets the input. Screens
    // reach it under several names; setScreen keeps them all on the same screen.
    public Base screenManager;
    /**
     * setScreen writes all of these names in one chained assignment; assigning a single one
     * directly leaves the others on the old screen.
     */
    public Base screens;
    public Base dialogs;
    public Base dialog;
    public Base messageBox;
    public Base inventory;
    public Base screen;
    public Base notifier;
    public Base notices;
    public Base messageLog;
    public Base chatBox;
    public Base currentScreen;
    /** The tutorial's hint arrow, under the names the screens use for it. */
    public final Tutorial pointer = Tutorial.getInstance();
    /**
     * These names hold the one Tutorial fetched when Game was built, so they always refer to the
     * same arrow object.
     */
    public final Tutorial hintArrow = pointer;
    public final Tutorial cursor = pointer;
    public final Tutorial cursorHint = pointer;
    public final Tutorial cursorIndicator = pointer;
    public boolean showingMenu;
    public int closeCountdown;

    // ---- display, in game units (one unit is scale pixels)
    public int width;
    public int height;
    /**
     * screenWidth and screenHeight are both the applied size and a request: the settings write a
     * new size here, apply() reads it, and setSize writes it back equal to width and height.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Pixels per game unit; setSize reads it for viewScaleX and viewScaleY and revert reads it for
     * the desktop window, so set it before those calls.
     */
    public int scale = 1;
    public int scaleMode;
    public int charWidth = 6;
    public int viewX;
    public int viewY;
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;
    public int viewWidth;
    public int cameraX;
    public int cameraY;
    public Label viewOffset = new Label();
    /** The size images are stretched to when they fill the display. */
    public int viewScaleX;
    public int viewScaleY;
    public boolean needsRedraw;
    public boolean frameDrawn;

    // ---- frame counters: both advance once per frame
    public int tick;
    /**
     * advanceFrame bumps these together with tickCount, so all three stay equal unless one is set
     * elsewhere.
     */
    public int frameCount;

    // ---- session values sent in the opening packet and shown on screen
    public String playerName = "";
    public int playerId;
    public boolean debugMode;
    public boolean debug;
    public boolean devMode;
    public int mapIndex;
    public int mapId;
    public int difficulty;
    public int gold;
    public int xp;
    public int tickCount;
    public int hp;
    public int maxHp;
    public int mana;
    public int maxMana;
    public boolean waiting;
    /** Set when records wait to be written out before a character is chosen. */
    public boolean pendingSave;
    public PendingCommand pendingCommand = new PendingCommand();

    // ---- data tables (filled by Assets.initialize from the client's data)
    /** The character classes; class 0 is "none". */
    public ClassInfo[] classes = new ClassInfo[0];

    // ---- social: the tables of the quest tracker
    /** The NPCs by NPC id; the quest tracker names the one to go to. */
    public TaskDef[] taskDefs = new TaskDef[0];

    // ---- items: the item templates (Item.typeId indexes them) and the forge tables. itemCosts
    // is the value of a material by its forge code; goldCostsA/B/C and targetsA/B/C are the gold
    // cost and the material value needed to forge a weapon / armor / accessory to level 0..100.
    public ItemTemplate[] itemDefs = new ItemTemplate[0];
    /**
     * Every table starts as an empty array rather than null, so reading its length works before
     * the data is loaded, but any index into it throws until Assets fills it.
     */
    public int[] itemCosts = new int[0];
    public int[] goldCostsA = new int[0];
    public int[] goldCostsB = new int[0];
    public int[] goldCostsC = new int[0];
    public int[] targetsA = new int[0];
    public int[] targetsB = new int[0];
    public int[] targetsC = new int[0];

    // ---- characters: skills, levels, body layers and effects
    /** The skill templates by skill id; characters use copies. */
    public ItemOrder[] skills = new ItemOrder[0];
    /** The experience each level takes, from level 0 on. */
    public long[] levelExperience = new long[0];
    /** The body animations (0 stand, 1 walk, 2 up, 3 air, 4 down, 5 act, 6 dead): the frame shown on each tick. */
    public byte[][] animations = new byte[0][];
    /** The body layers by layer id. */
    public TextLine[] layerTemplates = new TextLine[0];
    /** The variants of body layers (BodyLayers.resolve): {layer, gender, class, race, min refine, variant, layer}. */
    public short[][] layerVariants = new short[0][];
    public Transform[] transforms = new Transform[0];
    /** The stat templates (ItemStat) a character sheet can name. */
    public Vector statTemplates = new Vector();
    /** The item stat kinds by stat id (ItemStat.getTemplate). */
    public ObjectTemplate[] objectTemplates = new ObjectTemplate[0];
    public LevelText[] levelTexts = new LevelText[0];
    /** The buff templates by buff type. */
    public ItemData[] itemDataTable = new ItemData[0];
    /** The effect (Game.effectFrames id) each buff type shows on its owner; -1 none. */
    public int[] buffEffects = new int[0];
    /** The images of each effect animation, by effect id (Animation2). */
    public short[][] effectFrames = new short[0][];
    /** The monster and pet kinds by monster type. */
    public MonsterTemplate[] monsterTemplates = new MonsterTemplate[0];

    // ---- widgets: the levels of the progress track that LevelProgress counts toward
    public LevelDef[] levels = new LevelDef[0];

    // ---- the menu screens' state and background
    private MenuState state = new MenuState();
    public Frame background;

    /**
     * Returns the current object; closeState replaces it with a new one, so a reference kept from
     * an earlier call no longer sees later state.
     */
    public MenuState getState() {
        return state;
    }

    /** Ends the menu state: its countdown stops. */
    public void closeState() {
        // Nothing of the old state carries over.
        state = new MenuState();
    }

    // ---- the auto-play's settings, kept in Session's values by index (see Session)
    /** The auto-play's values by slot: the same array as Session's settings. */
    public final int[] slotSettings = Session.getInstance().settings;
    /** Set while the auto-play attacks by itself. */
    public boolean autoFight;
    /** Pixels the tutorial arrow keeps from the screen's edge. */
    public int offset = 5;
    /** Icon ids whose cached images are to be dropped when the world's caches are next trimmed. */
    public Vector pendingSlots = new Vector();
    /** Set while a request blocks the item popup's buttons. */
    public boolean busy;

    /**
     * Forwards to Session; the flag lives there, not in Game.
     */
    public void setAutoActive(boolean on) {
        Session.getInstance().setActive(on);
    }

    /**
     * Each pickup setting is a number in Session's array, read as on when it is nonzero.
     */
    public boolean pickupEnabled() {
        return slotSettings[Session.PICKUP] != 0;
    }

    public boolean pickupFirst() {
        return slotSettings[Session.PICKUP_FIRST] != 0;
    }

    public boolean pickupEquipment() {
        return slotSettings[Session.PICKUP_EQUIPMENT] != 0;
    }

    /**
     * Returned as stored, not read as a flag.
     */
    public int minEquipmentId() {
        return slotSettings[Session.MIN_EQUIPMENT];
    }

    public boolean pickupPotions() {
        return slotSettings[Session.PICKUP_POTIONS] != 0;
    }

    public boolean pickupQuestItems() {
        return slotSettings[Session.PICKUP_QUEST] != 0;
    }

    public boolean pickupOthers() {
        return slotSettings[Session.PICKUP_OTHERS] != 0;
    }

    /** How far from its spot the auto-play looks for targets and drops. */
    public int getRange() {
        // Read from Session on each call, so a change there takes effect at once.
        return slotSettings[Session.RANGE];
    }

    public int getMaxRange() {
        return slotSettings[Session.MAX_RANGE];
    }

    /** The group of units the auto-play attacks with (0: none). */
    public int getGroupCount() {
        return slotSettings[Session.GROUP];
    }

    /**
     * The same object as Session.getInstance(), whose settings array slotSettings shares.
     */
    public static Session getSettings() {
        return Session.getInstance();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Whether dropping an item asks first (option 3 turns the question off). */
    public boolean isConfirmEnabled() {
        // Reads a shared option: turning on option 3 in Features makes this false, so drops then
        // go ahead without a question.
        return !Features.getInstance().isEnabled(3);
    }

    /** The links between maps (Game.portalTable), which the route finder walks. */
    public static short[][] getMap() {
        // Hands out the live array, not a copy; getMap and getPortals return the same rows.
        return getInstance().portalTable;
    }

    /** The links between maps, for the route finder. */
    public static short[][] getPortals() {
        return getInstance().portalTable;
    }

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static Game current() {
        return getInstance();
    }

    public static Game instance() {
        return getInstance();
    }

    public static Game get() {
        return getInstance();
    }

    public static Game getLayout() {
        return getInstance();
    }

    public static Game getWorld() {
        return getInstance();
    }

    public static Game getGame() {
        return getInstance();
    }

    public static boolean isReady() {
        // ready is volatile, so a value set on another thread is seen here.
        return ready;
    }

    /** Sets the size of the display, in game units. */
    public void setSize(int width, int height) {
        // The device class decides how many display scales the player may choose from.
        scaleMode = width <= 320 ? 1 : width <= 480 ? 2 : width <= 800 ? 3 : width <= 1024 ? 4 : width <= 1280 ? 5 : 6;
        // After every call width equals screenWidth and height equals screenHeight.
        this.width = this.screenWidth = width;
        this.height = this.screenHeight = height;
        viewWidth = width;
        // With scale 2, setSize(640, 360) gives scaleMode 3 (640 is over 480 but not over 800),
        // viewScaleX 1280 and viewScaleY 720.
        viewScaleX = width * scale;
        viewScaleY = height * scale;
        // viewLeft and viewTop are left as they are; only the far edges follow the new size.
        viewRight = viewLeft + width;
        viewBottom = viewTop + height;
    }

    /** One frame has passed. */
    public void advanceFrame() {
        ++tick;
        ++frameCount;
        ++tickCount;
    }

    /** Makes screen the root screen: the one painted at the bottom and given the input. */
    public void setScreen(Base screen) {
        // All root names get the same screen in one statement, and the in-game menu flag is
        // cleared.
        screenManager = screens = dialogs = dialog = messageBox = inventory = this.screen = notifier = notices = messageLog = chatBox = currentScreen = screen;
        showingMenu = false;
    }

    public void pushScreen(Base screen) {
        // No stack is kept: the given screen replaces the root, and the screen before it is not
        // remembered.
        setScreen(screen);
    }

    /** Leaves whatever runs and shows the login screen again. */
    public void returnToMenu() {
        // No attempt runs there any more: the "connecting" line goes, and so does the connection
        // (after the world menu's quit, LoadTask.quit, the server ends it).
        Profile2.current().note = "";
        // Read once into a local, so the null check and the close act on the same task even if
        // current changes in between.
        LoadTask task = LoadTask.current;
        // A task that is already quitting is not closed a second time.
        if (task != null && !task.quitting) {
            task.close();
        }
        // Profile2.current() is both the screen shown and the one whose note was cleared above.
        setScreen(Profile2.current());
    }

    /** Ends the program (the connection's threads would keep it running). */
    public void close() {
        LoadTask task = LoadTask.current;
        if (task != null) {
            task.close();
        }
        com.badlogic.gdx.Gdx.app.exit();
    }

    // ---- menus and settings: a change of the display size. The display settings set
    // screenWidth and screenHeight (SettingsScreen3, once the window has the new size) and apply
    // them; SettingsScreen2's revert goes back to the size before.
    private int keptWidth;
    /**
     * Zero until the first apply(); revert treats zero as nothing to go back to.
     */
    private int keptHeight;

    /** The game takes screenWidth x screenHeight as its size; the size it had is kept for revert(). */
    public void apply() {
        int w = screenWidth, h = screenHeight;
        // The current size must be saved before setSize changes width and height, or revert would
        // return to the new size.
        keptWidth = width;
        keptHeight = height;
        setSize(w, h);
        // The world is laid out again only when peekInstance finds one.
        if (GameWorld.peekInstance() != null) {
            GameWorld.peekInstance().relayout();
        }
    }

    /** Goes back to the size before the last apply(), the desktop window with it; the size is saved as the one to start with. */
    public void revert() {
        // Without an earlier apply there is no size to return to, and nothing changes.
        if (keptWidth == 0) {
            return;
        }
        screenWidth = keptWidth;
        screenHeight = keptHeight;
        // Only the desktop window is resized; on other platforms only the game size changes.
        if (com.badlogic.gdx.Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
            com.badlogic.gdx.Gdx.graphics.setWindowedMode(keptWidth * scale, keptHeight * scale);
        }
        // The kept size is stored as two shorts, width then height, under "arr_screen".
        Request size = new Request();
        try {
            size.writeShort(keptWidth);
            size.writeShort(keptHeight);
            Prefs.save("arr_screen", size.buffer.toByteArray());
        } catch (java.io.IOException e) {
            // A failed save is logged and the revert still goes on.
            Util.logError(e);
        }
        // apply() saves the current size as the new kept one, so reverting twice swaps back. From
        // 800 wide, applying 1024 keeps 800; revert goes to 800 and keeps 1024; a second revert
        // returns to 1024.
        apply();
    }

    // ---- world handlers: cleared when the player's look changes (equip/unequip), so the
    // character preview is drawn again; the map's tile size in pixels (particle burst width).
    public boolean previewReady;
    public int tileSize;

    // ---- world: the stages of the main quest line, indexed by GameWorld.cursorX.
    public ChannelInfo[] stages = new ChannelInfo[0];

    // ---- market: the market's level filters (the lists of level ranges, and which list the
    // market offers), and the unit merge table: the value of a unit by its merge code (as
    // Item.code, 1005 and up at index 12 on), which is also the value each merge level needs,
    // and the cost of each merge level.
    public String[][] optionLists = new String[0][];
    public int optionListIndex;
    public int[] levelThresholds = new int[0];
    public int[] levelCosts = new int[0];

    // ---- world screen: the level entries by level id (GameWorld.getEntry); the portal table,
    // one row per link between two maps (GameWorld.loadLevel reads the columns 0-13: the level
    // and the other level in 0 and 5, the ends' places and the travel values); levelExp is the
    // same array as levelExperience under the name the HUD's experience bar reads (set with it);
    // the HUD's left margin; a hint waiting on the chat panel button (opening the panel clears it).
    public UnitState[] states = new UnitState[0];
    public short[][] portalTable = new short[0][];
    /**
     * Set from levelExperience once, when Game is built; assigning a new array to either name
     * later leaves the other on the old one, so both must be set together.
     */
    public long[] levelExp = levelExperience;
    public int marginX;
    public boolean hintPending;

    // ---- data: the second names callers use for tables, the same arrays (DataTables sets
    // them with the first names): itemTemplates = itemDefs; classIcons = classes; maps = states
    // (a map is a level entry: map ids are level ids); monsters = monsterTemplates; expRequired =
    // levelThresholds and costTable = levelCosts (the unit merge table: GameWorld's group merge
    // sums and compares it as ArmyRecruitScreen does).
    public ItemTemplate[] itemTemplates = itemDefs;
    /**
     * The same holds for these second names: each takes the array its first name held when Game
     * was built.
     */
    public ClassInfo[] classIcons = classes;
    public UnitState[] maps = states;
    public MonsterTemplate[] monsters = monsterTemplates;
    public int[] expRequired = levelThresholds;
    public int[] costTable = levelCosts;

    /** A new frame is wanted (the world asks after a handled command). */
    public void repaint() {
        // Asks libGDX for one more frame; with continuous rendering on, frames come anyway.
        com.badlogic.gdx.Gdx.graphics.requestRendering();
    }

    // ---- world screen: tables the world reads (the data that fills them comes later)

    /** The sprite templates of the map's characters (NPC spawns) by sprite id; GameWorld.sprites is this array. */
    public Sprite2[] spriteTemplates = new Sprite2[0];
    /** The professions the character sheet names (by the character's profession id). */
    public ClassInfo[] professions = new ClassInfo[0];
    /** The factions the character sheet names (by the character's faction id). */
    public Faction[] factions = new Faction[0];
    /**
     * The level entries again (states, set with it by DataTables), as the world's travel reads a
     * destination map's kind: isConsumable = kind 2, isEquipment = kind 3 (GameWorld.resolveTarget).
     */
    public UnitState[] itemTypes = states;
    /**
     * The skills again (skills, set with it by DataTables), as the world's summon handler reads
     * them: a summon attacks with its owner's class skill (ids 3/51, 64/112, 125/173, 186/233,
     * 246/287: one pair per class, about 61 ids apart; GameWorld.playAnimation).
     */
    public ItemOrder[] animationSets = skills;
}
