package game;

import com.game.text.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.game.text.Texts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.badlogic.gdx.Application.ApplicationType;
import java.io.IOException;
import game.core.TextureAtlas;
import java.util.Arrays;

/**
 * The in-game world screen. It holds the entity lists and rebuilds the sorted draw list and the
 * target pick list on every update.
 */
public final class GameWorld extends Base
{

    public boolean loaded;
    public Vector entities = new Vector<>();
    public Vector npcs = new Vector<>();
    private Vector pendingEntities = new Vector<>();
    private Vector effectQueue = new Vector<>();
    public Vector effects = new Vector<>();
    public Vector projectiles = new Vector<>();
    private Vector pendingEffects = new Vector<>();
    public Vector particles = new Vector<>();
    public Vector decorations;
    public Vector portals;
    public ItemOrder[] skills;
    public long lastTick;
    public long frameTime;
    public short levelId;
    public short mapType;
    public short zoneId;
    public short regionId;
    public short layerCount = 4;
    private Vector hiddenPlayers = new Vector<>();
    public Vector players = new Vector<>();
    public Vector effects2 = new Vector<>();
    public Vector pets = new Vector<>();
    public Vector actions = new Vector<>();
    public Vector dropQueue;
    public Vector mobQueue;
    public Vector summons;
    public Vector traps;
    public Vector signs;
    public Vector mines;
    private Vector spawnPoints;
    public Vector shops;
    public Vector pickedItems;
    private Vector pickupItemIds;
    public int chatTab;
    private Button[] dpadButtons = new Button[4];
    private Button[] actionButtons = new Button[3];
    public Button menuButton;
    private Button chatButton;
    private Button mapButton;
    private Button bagButton;
    private Button skillButton;
    public Button autoButton;
    private Button questButton;
    private Button friendButton;
    private Button shopButton;
    private Button mailButton;
    private Button settingsButton;
    public boolean showNames;
    public static boolean soundOn;
    private static boolean firstLoad;
    public boolean connected;
    public boolean autoMove;
    public boolean showHud;
    public boolean mapLoaded;
    public boolean paused;
    private static GameWorld instance = null;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int cellWidth = 33;
    private int cellHeight = 40;
    public int cameraX;
    public int cameraY;
    private int centerX;
    private int centerY;
    public SaveRecord[] leftSlots;
    public Vector buffSkills = new Vector<>();
    private ItemOrder lastSkill;
    public RosterList party;
    public static String serverName = "";
    public static String accountName = "";
    private static String lastMessage = "";
    public int scrollOffset;
    public int pageIndex;
    private int focusedId = -1;
    public Dialog infoDialog;
    public Dialog inputDialog;
    public Dialog listDialog;
    public Dialog menuDialog;
    private boolean dragging;
    public boolean touching;
    private boolean longPress;
    public boolean zoomed = false;
    private static int tickCount;
    public static int frameRate;
    public Vector chatHistory;
    private int touchX;
    private int touchY;
    public int touchId;
    public int potionCooldown;
    private static boolean cacheReady;
    private static Hashtable imageCache;
    private int idleTicks = 1000;
    private int idleLimit;
    private int idleCounter;
    public long lastPing;
    private long lastRender;
    private long lastInput;
    public int gold;
    private int silver;
    public int exp;
    public int maxExp;
    public int hp;
    public int maxHp;
    private int mp;
    public int maxMp;
    public int lastDamage = Integer.MIN_VALUE;
    private int comboCount = 0;
    public boolean autoPickup;
    public boolean autoPotion;
    public boolean autoSkill;
    private boolean autoRevive;
    public boolean autoReturn;
    public long lastPotionTime;
    public short spawnX;
    public short spawnY;
    public int homeMapId;
    public int homeX;
    public int homeY;
    public int homeZone;
    public String statusText = "";
    public boolean hasMail;
    public boolean showEffects = true;
    public boolean muted;
    private byte weather;
    public static GameFont font;
    private long lastIconUpdate = 0L;
    public byte moveDirection;
    public byte faceDirection;
    public byte actionState;
    public byte lastAction;
    public int tapX;
    public int tapY;
    public int tapTargetId = -1;
    private Button okButton;
    private Button cancelButton;
    private Button nextButton;
    private Button prevButton;
    private boolean menuOpen;
    private int menuDelay = 30;
    public boolean loadingMap;
    private int zoomLevel = 1;
    private long lastSendMs;
    public Vector messages = new Vector<>();
    public boolean moving;
    public int stepsLeft = 0;
    private static GameFont smallFont;
    private static long lastFontLoad;
    public int hoverId;
    public String hoverName = "";
    public int hoverLevel;
    public int selectedPlayerId = -1;
    public String selectedPlayerName = "";
    public long selectTime;
    private int maxMessages = 50;
    private Vector messageQueue = new Vector<>();
    private int dragStartX = -1;
    private int dragStartY = -1;
    public boolean showMap;
    public boolean showParty;
    public byte joystickX;
    public byte joystickY;
    public byte joystickRadius = 17;
    private int keyCode;
    private Button inputButton;
    private Button closeButton;
    private boolean popupVisible;
    private Vector popupItems;
    public Vector menuItems;
    private int menuIndex;
    private Button homeButton;
    public Tutorial tutorial = null;
    public static long serverTimeOffset;
    private boolean tutorialDone;
    private int tutorialTick = 0;
	public Sprite2[] layers;
	private Bone[] bones;
	public Vector objectList;
	private Vector sectionIds = new Vector();
	private Vector cells = new Vector();
	public Screen3 map;
	public Vector polygons = new Vector();
	public Vector buffs = new Vector();
	private Vector segmentPairs = new Vector();
	public Vector markers = new Vector();
	public Vector events = new Vector<>();
	public SaveRecord[] slots;
	public int spawnCount;
	public short mapWidth;
	public short mapHeight;
	public Vector items2 = new Vector();
	public LevelTask levelTask;
	public Board board;
	public ChatState chatState;
	public TaskPanel chatWindow;
	public Portrait cameraCtl;
	public boolean locked;
	public boolean mounted;
	private boolean hasQuit;
	private static Hashtable previousCache;
	private long lastHintTime;
	private long idleTimeB;
	private long idleTimeA;
	private boolean resetPending;
	private Debris[] removedEntities;
	private Debris[] debris;
	private Button musicToggle;
	private int dialogState;
	private ConfirmDialog confirmDialog;
	private Button inputA;
	public Vector queue2;
	private int nextIndex = 0;

	public Vector items;

	public WidgetGroup rightPanel;

	public WidgetGroup cursor;
	public WidgetGroup toolbar;

	public LoadingBar overlay;

	public int phase;

	private Button2 modeButtons[] = new Button2[4];

	private Button2 arrowButtons[] = new Button2[3];

	private Button2 backButton;
	private Button2 backButton2;
	private Button2 helpButton;
	private Button2 backLayer;

	public Button2 activeUnit;
	private Button2 leftButton;
	private Button2 centerButton;


	private Button2 bottomButton;
	private Button2 sortButton;

	public Banner2 arena;

	public PuzzleScreen activeEnv;

	private int scrollVelX;
	private int scrollStepX;
	private int scrollVelY;
	private int scrollStepY;

	public Vector chatLog = new Vector ();

	private boolean isPaused;
	public int shortcutItem = Integer.MIN_VALUE;

	public byte facing;

	private Button2 notice;

	public byte attackMode;

	private int shakeTimer;

	private Button2 confirmButton;
    public Vector entries = new Vector<>();
    private Vector extraObjects = new Vector<>();
    public Profile profile;
    public Vector history = new Vector<>();
    public Vector active;
    public Vector extras;
    public long sessionStart;
    public long sessionEnd;
    public int score;
    public int pendingActions;
    public int round;
    public short mapLayer;
    public short columns = 4;
    private Vector pendingUnits = new Vector<>();
    public Vector actors2 = new Vector<>();
    public Vector actors = new Vector<>();
    public Vector bullets;
    public Vector buildings;
    public Vector buildings2;
    public Vector candidates;
    public Vector pickups;
    public WidgetGroup topPanel;
    public WidgetGroup bottomPanel;
    public boolean hasOpenTasks;
    public static boolean autoMode;
    public int scrollX;
    public int scrollY;
    public Entity target;
    public Vector notices = new Vector<>();
    public Animation2 cursor2 = new Animation2(208, 0, 0, -1);
    private Animation2 tooltip = new Animation2(0, 0, 0, -1);
    public static String playerName = "";
    public static String remoteName = "";
    private static int counter;
    public static int frameCounter;
    private int attackCooldown;
    private int buildCooldown;
    public int cooldown;
    private int reloadTimer;
    private int lastCheckSec;
    public int selectedSlot;
    private int pointsThisTurn;
    public int offsetY;
    public int resourceB;
    public int resourceF;
    public int damage;
    private int resourceE;
    public int armor;
    private int idleFrames = 0;
    public boolean hasDanger;
    public boolean hasBoss;
    public long lastActionTime;
    public short channel;
    public String pendingMessage = "";
    public boolean disabled;
    public boolean dirty2;
    private Debris[] bindings;
    private Button optionsButton;
    public boolean isFollowing;
    private static long desktopStartTime;
    public Entity returnTarget;
    public int targetLockTicks;
    public long timeLeft;
    private boolean hasShownTutorial;
    private Vector dyingMonsters;
    public Vector effectLists;
    private Button accessoryButton;
	public ItemOrder[] tiles;
	public long startTime2;
	public int level;
	public int level2;
	public short speed = 4;
	public WidgetGroup leftPanel;
	public WidgetGroup bottomBar;
	public WidgetGroup centerPanel;
	public WidgetGroup footerPanel;
	public ChatState camera;
	private static boolean initialized;
	public boolean alertFlag;
	public Panel2 battle2;
	public LevelProgress dialog;
	public boolean dirty3 = false;
	private static int nextId;
	private static Hashtable savedCache;
	public static Frame cachedFrame;
	private Button2 primaryItem;
	private Button2 helpLabel;
	private Button2 controlsButton;
	private boolean started;
	private static Frame overlayFrame;
    public int selectedTab;
    public Button2 headSprite;
    public boolean dirty;
    public boolean attacking;
    private ItemOrder hoverTarget;
    public RosterList inventory2 = new RosterList();
    public int cursorX;
    public Input currentScene;
    public static boolean busy;
    public short difficulty;
    public short lastY;
    public Settings settings = new Settings();
    private Button2 inputB;

	public Sprite2[] sprites = Game.getInstance().spriteTemplates;

	public long timestamp;
	public int frameCounter2;
	public short level3; // Item2

	public Vector chatLog2;

	public ChannelSelector channelSelector;

    /**
     * Reset to false on every level load.
     */
    public static boolean debugMode = false;

    public boolean isActive;
    public boolean busy2;
    public boolean busy3;

	static
	{
		lastCommand = "";
	}

	public Chat battle;

    public boolean isVisible;

    public byte chatMode;
    public String lastSender = "";

    private int selectedId2 = -1;

    private Vector fadingSprites;
	public boolean autoAttackEnabled;
	public Vector mapObjects = new Vector();
	public Hud hud;
	public short frame;
	public Vector buddies;
	public WidgetGroup commandPanel;
	public Session session;
	public static boolean sharedFlag;
	
	private int chaseRange = 40;
	public Inventory inventory = new Inventory();
	public static String pendingTitle = "";
	public static String pendingText = "";
	public int cursorY;
	private int refreshTicks;
	public int scriptVar1;
	public int scriptVar2;
	public int delayTimer;
	public int lastSelection = Integer.MIN_VALUE;
	public boolean enabled = true;
	public byte flags;
	public int selectedIndex = -1;
	public byte defaultCode = 17;
    public Animation[] animations;
    public short viewMode;
    public Vector queue = new Vector<>();
    public TaskPanel taskPanel;
    public Portrait portrait;
    public PuzzleScreen puzzleScreen;
    public int selectedId = Integer.MIN_VALUE;
    private int sendSeq = 1;
    public Vector pending = new Vector<>();

    public WidgetGroup panelB;
    public WidgetGroup panelD;
    public WidgetGroup panelE;
    public WidgetGroup panelF;
    public WidgetGroup panelH;
    public WidgetGroup panelI;
    public WidgetGroup panelJ;
    public int slotCount;
    private Button2 hudButton;
    public int mapId;
    public short zoneType = 4;
    public Vector drops;
    public RosterList itemList = new RosterList();
    public int cameraMode;
    public Button softKeyLeft;
    public Button softKeyRight;
    public Button softKeyCenter;
    public Button actionKey;
    public Button menuKey;
    public boolean autoAttack = false;
    /**
     * healCD and guardCD gate tryUseHealItem and tryUseBuffItem. Both are raised on use and
     * cleared by onStatusApply.
     */
    private int healCD;
    private int guardCD;
    public int skillTimer;
    public byte uiMode;
  private static String lastCommand = "";
  public static int frameCount;
  public long lastUpdate;
  public boolean autoRefresh;
  public int goldCount;
  public int woodCount;
  public int foodCount;
  public int stoneCount;
    public Element[] elements;
    public long endTime;
    public int count;
    public int total;
    public short mapOffset;
    public short scale = 4;
    public Vector others;
    public Viewport viewport;
    public int gold2;
    public Panel2 firstPanel;
    public Panel2 secondPanel;
    public Panel2 buildPanel;
    public Panel2 chatPanel;
    public int lastValue = Integer.MIN_VALUE;
    public static Config config;
    public byte mode;
    public byte style;
    public byte shade;
    public byte tier;
    public int timer;
    public int selected = -1;
    public boolean waiting;
    public Entity pendingTarget;
    public int slotIndex;
  public SaveRecord[] rightSlots;
  public String mapName = "";
  public boolean active2;
  public boolean isDirty;
  public byte speedLevel;
  public Animation2 selectedUnit = null;

  public static long startTime;
    public Vector objects;
    public int deathCount;
    public SaveRecord[] cards;
    public Panel2 bankTab;
    public boolean toggled = false;

    private long lastPress = 0;
	public Vector entryCounts = new Vector();
	public Vector lights = new Vector();
	private Button2 									cachedSprite;
	/**
	 * Reach distance for scene objects in updatePendingAction.
	 */
	private int 										range = 33;
	public int focusIndex = -1;
	public int rank;
	/**
	 * Percentage of the next level's experience that a group attack must cover.
	 */
	private int 										threshold = 50;
	public boolean trace;
	public byte currentTab;
	private int counter2 = 0;


    /**
     * One tick of auto-play: picks up drops, travels to the chosen map,
     * selects targets and casts skills.
     */
    public static void runAutoActions()
    {
        autoActions:
        {
            try
            {
                GameWorld world = getInstance();
                try
                {
                    if (Game.getInstance().pickupEnabled() && !World.player().isDead()
                            && !(world.screenStack.lastElement() instanceof MainMenu2))
                    {
                        for (int i = 0; i < world.actions.size(); i++)
                        {
                            Item2 drop;
                            if ((drop = (Item2) world.actions.elementAt(i)) != null && drop.definition.typeId != 223
                                    && ErrorLogger.distance(World.player(), drop) < 50)
                            {
                                world.addInteractable(drop);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
                GameWorld gw = getInstance();
                if (getInstance().moving && Game.targetMapId >= 0 && !World.player().isDead())
                {
                    if (getInstance().currentScene == null || getInstance().currentScene.mapId != Game.targetMapId)
                    {
                        Game.getInstance().setAutoActive(false);
                        getInstance().currentScene = new Input(Game.targetMapId, Game.targetX, Game.targetY);
                    }
                    if (gw.stepsLeft > 0)
                    {
                        gw.stepsLeft--;
                    }
                    if (gw.stepsLeft == 0)
                    {
                        if (Game.targetMapId == gw.levelId
                                && Util.distance(Label.at(Game.targetX, Game.targetY), Unit.player()) < 40)
                        {
                            Game.getInstance().setAutoActive(true);
                            getInstance().moving = false;
                        }
                        else
                        {
                            Game.getInstance().setAutoActive(false);
                        }
                    }
                    else
                    {
                        Game.getInstance().setAutoActive(false);
                    }
                }
                else if (World.player().interaction == null)
                {
                    int minX = gw.centerX - Game.getInstance().getRange();
                    int maxX = gw.centerX + Game.getInstance().getRange();
                    int minY = gw.centerY - Game.getInstance().getRange();
                    int maxY = gw.centerY + Game.getInstance().getRange();
                    if (Game.getInstance().autoFight && !World.player().isDead()
                            && !(gw.screenStack.lastElement() instanceof MainMenu2) && gw.idleTicks >= 1000)
                    {
                        try
                        {
                            if (gw.screenStack.lastElement() instanceof ProgressScreen && gw.idleTicks == 1000
                                    && Game.getInstance().pickupFirst())
                            {
                                if (gw.pickedItems.lastElement() == null
                                        || ((Item2) gw.pickedItems.lastElement()).definition.typeId != 223)
                                {
                                    Game.getInstance().setAutoActive(false);
                                    break autoActions;
                                }
                                ((ProgressScreen) gw.screenStack.lastElement()).close();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        if (!gw.inputLock.locked
                                && (Game.getInstance().mapId < 0 || Game.getInstance().mapId == gw.levelId))
                        {
                            try
                            {
                                if (Game.getInstance().slotSettings[3] != -1)
                                {
                                    for (int i = 0; i < gw.buffSkills.size(); i++)
                                    {
                                        ItemOrder skill;
                                        if ((skill = (ItemOrder) gw.buffSkills.elementAt(i)) != null && (skill.isBuff()
                                                || skill.kind == 4
                                                || skill.getTemplate().targetType == 0 && Chance.isEnabled(9)
                                                || skill.kind == 7 || skill.kind == 31 || skill.kind == 1
                                                || skill.kind == 32 || skill.kind == 13 || skill.kind == 34
                                                || skill.kind == 19 || skill.kind == 33 || skill.kind == 25)
                                                && World.player().getLevel() >= skill.getTemplate().requiredLevel
                                                && skill.isReady(World.player())
                                                && skill.getTemplate().requiredLevel < 60)
                                        {
                                            gw.useSkill(skill, false);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                ErrorLogger.logError(e);
                            }
                            gw.connected = true;
                            Vector candidates = new Vector<>();
                            int skillMinX = 0;
                            int skillMaxX = 0;
                            int skillMinY = 0;
                            int skillMaxY = 0;
                            if (World.player().selectedSkill != null)
                            {
                                skillMinX = World.player().x
                                        - (short) (World.player().selectedSkill.range + World.player().rangeBonus);
                                skillMaxX = World.player().x
                                        + (short) (World.player().selectedSkill.range + World.player().rangeBonus);
                                skillMinY = World.player().getMidY()
                                        - (short) (World.player().selectedSkill.range + World.player().rangeBonus);
                                skillMaxY = World.player().getMidY()
                                        + (short) (World.player().selectedSkill.range + World.player().rangeBonus);
                            }
                            if (gw.target == null || !(gw.target instanceof Unit)
                                    || gw.target instanceof Unit && !gw.canAttack((Unit) gw.target))
                            {
                                for (int i = 0; i < gw.players.size(); i++)
                                {
                                    Unit other;
                                    if ((other = (Unit) gw.players.elementAt(i)) != null && gw.canAttack(other)
                                            && ErrorLogger.overlaps(other.left(), other.top(), other.right(), other.y,
                                                    minX, minY, maxX, maxY))
                                    {
                                        gw.target = other;
                                        break;
                                    }
                                }
                            }
                            if (gw.target != null && gw.target instanceof Unit)
                            {
                                Unit targetPlayer = (Unit) gw.target;
                                for (int i = 0; i < targetPlayer.effects.size(); i++)
                                {
                                    if (((Buff) targetPlayer.effects.elementAt(i)).id == 46)
                                    {
                                        gw.target = null;
                                        gw.findNextTarget(true);
                                        break;
                                    }
                                }
                            }
                            // Leaders (rank 2) and elites (rank 1) are announced and preferred when enabled.
                            Monster elite = findMonsterOfKind(1);
                            Monster leader = findMonsterOfKind(2);
                            if (gw.target != null)
                            {
                                if (gw.target instanceof Item2)
                                {
                                    Item2 drop = (Item2) gw.target;
                                    if (World.player().isIgnored(drop) && drop.definition.typeId != 223)
                                    {
                                        gw.target = null;
                                    }
                                    else if (ErrorLogger.distanceBetween(gw.target.x, gw.target.y,
                                            World.player().x, World.player().y) > 50)
                                    {
                                        if (Chance.isEnabled(8))
                                        {
                                            World.player().x = gw.target.x;
                                            World.player().y = gw.target.y;
                                        }
                                        World.player().setFocus(gw.target);
                                        World.player().path = new Path(gw.target.x, gw.target.y,
                                                World.player().speed);
                                        gw.reportWalk(gw.target.x, gw.target.y);
                                    }
                                    else
                                    {
                                        gw.addInteractable(drop);
                                        gw.target = null;
                                    }
                                }
                                else if (!(gw.target instanceof Unit) || gw.canAttack((Unit) gw.target))
                                {
                                    if (World.player().selectedSkill != null)
                                    {
                                        if (gw.target instanceof Monster)
                                        {
                                            Monster targetMonster = (Monster) gw.target;
                                            if (Chance.isEnabled(2) && leader != null && targetMonster.rank == 0)
                                            {
                                                Context.getInstance().messageLog.addMessage(
                                                        new StringBuilder("T\u00ecm th\u1ea5y th\u1ee7 l\u0129nh [")
                                                                .append(leader.getTemplate().name)
                                                                .append("] t\u1ea1i [")
                                                                .append(leader.getLocationText())
                                                                .append("]")
                                                                .toString(),
                                                        -2560);
                                                gw.target = leader;
                                            }
                                            if (Chance.isEnabled(1) && elite != null && targetMonster.rank == 0)
                                            {
                                                Context.getInstance().messageLog.addMessage(
                                                        new StringBuilder("T\u00ecm th\u1ea5y tinh anh [")
                                                                .append(elite.getTemplate().name)
                                                                .append("] t\u1ea1i [")
                                                                .append(elite.getLocationText())
                                                                .append("]")
                                                                .toString(),
                                                        -2560);
                                                gw.target = elite;
                                            }
                                        }
                                        if (ErrorLogger.overlaps(World.player().left(), World.player().top(),
                                                World.player().right(), World.player().y,
                                                skillMinX, skillMinY, skillMaxX, skillMaxY))
                                        {
                                            ItemOrder skill = Unit.player().selectedSkill;
                                            Unit player = Unit.player();
                                            boolean canCast;
                                            if (skill.getTemplate().requiredLevel < 60)
                                            {
                                                if (skill.readyAt < ErrorLogger.now() && player.mp >= skill.manaCost)
                                                {
                                                    canCast = true;
                                                }
                                                else
                                                {
                                                    if (player.maxMp < skill.manaCost && player.isSelf())
                                                    {
                                                        Context.getInstance().messageLog.addMessage(
                                                                Strings.notEnoughMana + " " + skill.getTemplate().name,
                                                                -65536);
                                                    }
                                                    else if (Game.showManaWarning && player.mp < skill.manaCost
                                                            && player.isSelf())
                                                    {
                                                        Game.showManaWarning = false;
                                                        Context.getInstance().messageLog.addMessage(
                                                                Strings.notEnoughMana + " " + skill.getTemplate().name,
                                                                -65536);
                                                    }
                                                    canCast = false;
                                                }
                                            }
                                            else
                                            {
                                                canCast = false;
                                            }
                                            if (canCast)
                                            {
                                                gw.useSkill(World.player().selectedSkill, true);
                                            }
                                        }
                                        else if (ErrorLogger.overlaps(World.player().left(), World.player().top(),
                                                World.player().right(), World.player().y, minX, minY, maxX, maxY))
                                        {
                                            World.player().path = new Path(gw.target.x, gw.target.y,
                                                    World.player().speed);
                                        }
                                        else
                                        {
                                            gw.target = null;
                                        }
                                    }
                                }
                                else
                                {
                                    gw.target = null;
                                }
                            }
                            else
                            {
                                gw.target = null;
                                Vector drops = new Vector<>();
                                if (Game.getInstance().pickupEnabled() && !World.player().isDead())
                                {
                                    for (int i = 0; i < gw.actions.size(); i++)
                                    {
                                        Item2 drop;
                                        if (ErrorLogger.overlaps((drop = (Item2) gw.actions.elementAt(i)).left(),
                                                drop.top(), drop.right(), drop.y, minX, minY, maxX, maxY))
                                        {
                                            if (drop.definition.typeId == 224)
                                            {
                                                if (drop.points != World.player().playerId && drop.points != -1)
                                                {
                                                    int ownerId = drop.points;
                                                    boolean ownedByPartyMember = false;
                                                    for (int m = 0; m < getInstance().party.members.size(); m++)
                                                    {
                                                        Unit member;
                                                        if ((member = gw.findPlayer(((Member) getInstance().party
                                                                .members.elementAt(m)).name)) != null
                                                                && member.playerId == ownerId)
                                                        {
                                                            ownedByPartyMember = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!ownedByPartyMember)
                                                    {
                                                        continue;
                                                    }
                                                }
                                                if (gw.potionCooldown <= 0 && !Unit.player().isDead())
                                                {
                                                    Unit player = Unit.player();
                                                    boolean hasBlockingEffect = false;
                                                    for (int m = 0; m < player.effects.size(); m++)
                                                    {
                                                        if (((Buff) player.effects.elementAt(m)).id == 47)
                                                        {
                                                            hasBlockingEffect = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!hasBlockingEffect && Game.getInstance().slotSettings[6] != -1)
                                                    {
                                                        Vector usable = new Vector<>();
                                                        for (int m = 0; m < World.player().inventory.length; m++)
                                                        {
                                                            Item item;
                                                            if (World.player().inventory[m] != null
                                                                    && ((item = World.player().inventory[m]).id == 265
                                                                    || item.id == 285))
                                                            {
                                                                usable.add(World.player().inventory[m]);
                                                            }
                                                        }
                                                        Collections.sort(usable, Item.ORDER);
                                                        for (int m = 0; m < usable.size(); m++)
                                                        {
                                                            Item item;
                                                            if ((item = (Item) usable.elementAt(m)).getTemplate().requiredLevel
                                                                    <= World.player().getLevel())
                                                            {
                                                                gw.potionCooldown = 50;
                                                                useItem(item);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else if (!gw.pickedItems.contains(drop) && !World.player().isIgnored(drop)
                                                    && (drop.points == World.player().playerId || drop.points == -1)

                                                    && (gw.isAutoPickupItem(drop.definition.typeId)
                                                    || drop.definition.getTemplate().valuable && drop.definition.expiry == -1L
                                                    && !drop.definition.isQuestItem()
                                                    || drop.definition.getUpgradeLevel() > 0
                                                    || Game.getInstance().pickupEquipment() && drop.definition.isEquipment()
                                                    && (Game.getInstance().minEquipmentId() == 0
                                                    || drop.definition.typeId >= Game.getInstance().minEquipmentId())
                                                    || Game.getInstance().pickupPotions() && drop.definition.isPotion()
                                                    || Game.getInstance().pickupQuestItems() && drop.definition.isQuestItem()
                                                    || Game.getInstance().pickupOthers() && !drop.definition.isEquipment()
                                                    && !drop.definition.isPotion() && !drop.definition.isQuestItem()))
                                            {
                                                drops.add(drop);
                                            }
                                        }
                                    }
                                }
                                if (drops.size() > 0)
                                {
                                    Collections.sort(drops, Entity.DISTANCE_ORDER);
                                    gw.target = (Entity) drops.firstElement();
                                }
                                else
                                {
                                    if (Chance.isEnabled(2) && leader != null)
                                    {
                                        Context.getInstance().messageLog.addMessage(
                                                new StringBuilder("T\u00ecm th\u1ea5y th\u1ee7 l\u0129nh [")
                                                        .append(leader.getTemplate().name)
                                                        .append("] t\u1ea1i [")
                                                        .append(leader.getLocationText())
                                                        .append("]")
                                                        .toString(),
                                                -2560);
                                        candidates.add(leader);
                                    }
                                    if (Chance.isEnabled(1) && elite != null)
                                    {
                                        Context.getInstance().messageLog.addMessage(
                                                new StringBuilder("T\u00ecm th\u1ea5y tinh anh [")
                                                        .append(elite.getTemplate().name)
                                                        .append("] t\u1ea1i [")
                                                        .append(elite.getLocationText())
                                                        .append("]")
                                                        .toString(),
                                                -2560);
                                        candidates.add(elite);
                                    }
                                    if (candidates.size() != 0)
                                    {
                                        gw.target = (Entity) candidates.firstElement();
                                        return;
                                    }
                                    for (int i = 0; i < gw.effects2.size(); i++)
                                    {
                                        Monster monster;
                                        if ((monster = (Monster) gw.effects2.elementAt(i)).state != 4
                                                && monster.state != 6 && monster.state != 5 && !monster.isHidden())
                                        {
                                            ErrorLogger.distance(monster, World.player());
                                            if (ErrorLogger.overlaps(monster.left(), monster.top(), monster.right(),
                                                    monster.bottom(), minX, minY, maxX, maxY) && monster.isAttackable())
                                            {
                                                candidates.add(monster);
                                            }
                                        }
                                    }
                                    if (gw.target == null && candidates.size() > 0)
                                    {
                                        Collections.sort(candidates, Entity.DISTANCE_ORDER);
                                        gw.target = (Entity) candidates.firstElement();
                                    }
                                }
                                if ((gw.target == null || gw.target != null
                                        && (gw.target.state == 4 || gw.target.state == 6 || gw.target.state == 5))
                                        && World.player().x != gw.centerX && World.player().y != gw.centerY)
                                {
                                    World.player().moveTo(gw.centerX, gw.centerY);
                                }
                            }
                        }
                        else
                        {
                            Game.getInstance().setAutoActive(false);
                        }
                    }
                    else if (Game.getInstance().autoFight && World.player().isAttacking() && gw.target != null
                            && gw.target instanceof Unit
                            && !ErrorLogger.overlaps(gw.target.left(), gw.target.top(), gw.target.right(),
                                    gw.target.bottom(), minX, minY, maxX, maxY))
                    {
                        gw.target = null;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        GameWorld world = getInstance();
        try
        {
            int group;
            if (System.currentTimeMillis() - world.lastSendMs >= 100L
                    && (!(getInstance().topScreen instanceof ForgePanel)
                    || ((ForgePanel) getInstance().topScreen).waiting)
                    && !(getInstance().topScreen instanceof ArmyRecruitScreen)
                    && (group = Game.getInstance().getGroupCount()) > 0)
            {
                for (; group >= 0 && !world.sendGroupAttack(group); group--)
                {
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private static Monster findMonsterOfKind(int wantedKind)
    {
        GameWorld gw = getInstance();
        ArrayList monsters = new ArrayList<>();
        for (int i = 0; i < gw.effects2.size(); i++)
        {
            Monster monster;
            if ((monster = (Monster) gw.effects2.elementAt(i)).state != 4 && monster.state != 6
                    && monster.state != 5 && !monster.isHidden())
            {
                byte rank = monster.rank;
                monsters.add(monster);
            }
        }
        if (monsters.size() > 0)
        {
            List monsterList = new ArrayList<>();
            for (Monster monster : (ArrayList<Monster>) monsters)
            {
                if (monster.rank == wantedKind)
                {
                    monsterList.add(monster);
                }
            }
            if (monsterList.size() > 0)
            {
                Collections.sort(monsterList, new RenderOrderComparator());
                return (Monster) monsterList.get(0);
            }
        }
        return null;
    }

    public GameWorld()
    {
        // The party is the roster (inventory2) under the name the auto-play and the units read.
        party = inventory2;
        actions = new Vector<>();
        dropQueue = new Vector<>();
        mobQueue = new Vector<>();
        summons = new Vector<>();
        traps = new Vector<>();
        signs = new Vector<>();
        mines = new Vector<>();
        spawnPoints = new Vector<>();
        decorations = new Vector<>();
        portals = new Vector<>();
        markers = new Vector<>();
        shops = new Vector<>();
        chatHistory = new Vector<>();
        pickedItems = new Vector<>();
        popupItems = new Vector<>();
        menuItems = new Vector<>();
        queue2 = new Vector<>();
        items = new Vector<>();
        active = new Vector<>();
        extras = new Vector<>();
        bullets = new Vector<>();
        // The portals of the map: the level packet lists them as buildings, the player's walk
        // looks for them in portals (Unit.walk).
        buildings = portals;
        channelSelector = new ChannelSelector();
        buildings2 = new Vector<>();
        candidates = new Vector<>();
        pickups = new Vector<>();
        dyingMonsters = new Vector<>();
        effectLists = new Vector<>();
        fadingSprites = new Vector<>();
        buddies = new Vector<>();
        drops = new Vector<>();
        others = new Vector<>();
        objects = new Vector<>();
        objectList = new Vector<>();
        chatLog2 = new Vector<>();
        imageCache = new Hashtable();
        // The HUD panels the map load fills (loadLevel, buildButtons) and render draws. What a
        // panel draws besides its buttons is its display mode (see Animation.draw): the toolbar
        // its button plate (3: the icons of the toolbar buttons), the right panel the cooldowns
        // of the tool slots it holds (5), the top left group the status bars beside the portrait
        // (4, at screen places: mode 0), the footer under the toolbar the buff row (6) and the
        // bottom bar the place and event texts (2). The chat and left panels draw only buttons.
        centerPanel = new WidgetGroup(this);
        leftPanel = new WidgetGroup(this);
        controlOptions = leftPanel;
        rightPanel = new WidgetGroup(this, (byte) 2, 5);
        toolbar = new WidgetGroup(this, (byte) 2, 3);
        cursor = new WidgetGroup(this, (byte) 0, 4);
        footerPanel = new WidgetGroup(this, (byte) 2, 6);
        bottomBar = new WidgetGroup(this, (byte) 2, 2);
        // The item menu rebuilds the HUD buttons through hud after it sets the shortcut item.
        hud = new Hud(this);
        leftSlots = new SaveRecord[0];
        rightSlots = new SaveRecord[0];
        tiles = new ItemOrder[0];
        int[] ids = {223, 177, 189, 276, 156, 157, 158, 166, 168, 185, 186, 162, 169, 170, 301, 159, 281, 182, 183,
                184, 300, 161, 277, 285, 265, 274, 267, 266, 307};
        pickupItemIds = new Vector<>();
        for (int i = 0; i < 29; i++)
        {
            pickupItemIds.add(Integer.valueOf(ids[i]));
        }
        long now = System.currentTimeMillis();
        lastRender = now;
        lastUpdate = now;
        lastInput = now;
        OptionsScreen.load();
    }

    public static GameWorld getInstance()
    {
        if (instance == null)
        {
            instance = new GameWorld();
        }
        return instance;
    }

    /** Returns the instance without creating it. */
    public static GameWorld peekInstance()
    {
        return instance;
    }

    /** The callers' other names for getInstance(). */
    public static GameWorld current()
    {
        return getInstance();
    }

    public static GameWorld get()
    {
        return getInstance();
    }

    public static GameWorld instance()
    {
        return getInstance();
    }

    public static GameWorld getWorld()
    {
        return getInstance();
    }

    public static GameWorld getConnection()
    {
        return getInstance();
    }

    /** peekInstance() under its caller's name. */
    public static GameWorld getInstanceOrNull()
    {
        return peekInstance();
    }

	// Reads the layers and bones with their collision polygons; object polygons are moved to the object's position.
	private void readModel(final StreamReader stream) {
		try {

			this.layers = new Sprite2[stream.input.readUnsignedShort()];
			short countAnim;
			Vector<Object> polyItems = new Vector<>();
			for (short i = 0; i < this.layers.length; ++i) {
				// The list is shared across layers, so clearing it keeps one layer's polygons out
				// of the next.
				polyItems.removeAllElements();
				this.layers[i] = new Sprite2();
				this.layers[i].x = stream.input.readShort();
				this.layers[i].y = stream.input.readShort();
				this.layers[i].kind = stream.input.readByte();
				this.layers[i].depth = stream.input.readShort();
				// Polygons from all groups go into one list and become a single shape.
				countAnim = (short) stream.readUByte();
				for (int k = 0; k < countAnim; ++k) {
					final short polyCount = (short) stream.readUByte();
					for (int k2 = 0; k2 < polyCount; ++k2) {
						final Control poly;
						(poly = new Control()).nodes = new Label[stream.input.readByte() / 2];
						for (int k3 = 0; k3 < poly.nodes.length; ++k3) {
							poly.nodes[k3] = new Label();
							poly.nodes[k3].setPosition(stream.input.readShort(), stream.input.readShort());

							// The first node sets the bounding box and later nodes widen it. Nodes
							// (2,5) and (-1,7) give x from -1 to 2 and y from 5 to 7.
							if (k3 == 0) {
								poly.minX = (poly.maxX = poly.nodes[k3].x);
								poly.minY = (poly.maxY = poly.nodes[k3].y);
							} else {
								if (poly.nodes[k3].x < poly.minX) {
									poly.minX = poly.nodes[k3].x;
								}
								if (poly.nodes[k3].x > poly.maxX) {
									poly.maxX = poly.nodes[k3].x;
								}
								if (poly.nodes[k3].y < poly.minY) {
									poly.minY = poly.nodes[k3].y;
								}
								if (poly.nodes[k3].y > poly.maxY) {
									poly.maxY = poly.nodes[k3].y;
								}
							}
						}
						polyItems.addElement(poly);
					}
				}

				// A layer without polygons leaves its shape unset.
				if (polyItems.size() > 0) {
					final Control[] shapes = new Control[polyItems.size()];
					for (int idx = 0; idx < polyItems.size(); ++idx) {
						shapes[idx] = (Control) polyItems.elementAt(idx);
					}
					this.layers[i].shape = new Screen3(shapes);
				}
			}
			this.bones = new Bone[stream.input.readUnsignedShort()];
			for (int j = 0; j < this.bones.length; ++j) {
				// The list is cleared here so a bone does not pick up the last layer's or bone's
				// polygons.
				polyItems.removeAllElements();
				this.bones[j] = new Bone();
				this.bones[j].x = stream.input.readShort();
				this.bones[j].y = stream.input.readShort();

				this.bones[j].objects = new WorldObject[stream.readUByte()];

				for (int k = 0; k < this.bones[j].objects.length; ++k) {
					this.bones[j].objects[k] = new WorldObject(stream.input.readShort());
					// The position that is read is also kept in phase2 and variant.
					this.bones[j].objects[k].x = (this.bones[j].objects[k].phase2 = stream.input.readShort());
					this.bones[j].objects[k].y = (this.bones[j].objects[k].variant = stream.input.readShort());

					this.bones[j].objects[k].animFrame = stream.input.readByte();

					if (this.bones[j].objects[k].getTemplate().shape != null) {
						for (int l = 0; l < this.bones[j].objects[k].getTemplate().shape.parts.length; ++l) {
							final Control objPoly = this.bones[j].objects[k].getTemplate().shape.parts[l].getShape();
							// Only animFrame 7 copies the nodes before the shift. For any other
							// value, the nodes returned by getShape are offset in place.
							if (this.bones[j].objects[k].animFrame == 7) {
								objPoly.nodes = Util.copyNodes(objPoly.nodes);
							}
							for (int m = 0; m < objPoly.nodes.length; ++m) {
								final Label nodeX = objPoly.nodes[m];
								final Label nodeXAlias = nodeX;
								nodeX.x += this.bones[j].objects[k].x;
								final Label nodeY = objPoly.nodes[m];
								final Label nodeYAlias = nodeY;
								nodeY.y += this.bones[j].objects[k].y;
								if (m == 0) {
									// The bounds are rebuilt after the shift, so they cover the
									// moved nodes.
									objPoly.minX = (objPoly.maxX = objPoly.nodes[m].x);
									objPoly.minY = (objPoly.maxY = objPoly.nodes[m].y);
								} else {
									if (objPoly.nodes[m].x < objPoly.minX) {
										objPoly.minX = objPoly.nodes[m].x;
									}
									if (objPoly.nodes[m].x > objPoly.maxX) {
										objPoly.maxX = objPoly.nodes[m].x;
									}
									if (objPoly.nodes[m].y < objPoly.minY) {
										objPoly.minY = objPoly.nodes[m].y;
									}
									if (objPoly.nodes[m].y > objPoly.maxY) {
										objPoly.maxY = objPoly.nodes[m].y;
									}
								}
							}
							polyItems.addElement(objPoly);
						}
					}
				}

				// A bone's own polygons come after its objects' polygons in the same shape.
				countAnim = (short) stream.readUByte();
				for (int group = 0; group < countAnim; ++group) {
					final short boneCount = (short) stream.readUByte();
					for (int p = 0; p < boneCount; ++p) {
						final Control bonePoly;
						(bonePoly = new Control()).nodes = new Label[stream.input.readByte() / 2];
						for (int q = 0; q < bonePoly.nodes.length; ++q) {
							bonePoly.nodes[q] = new Label();
							bonePoly.nodes[q].setPosition(stream.input.readShort(), stream.input.readShort());

							if (q == 0) {
								bonePoly.minX = (bonePoly.maxX = bonePoly.nodes[q].x);
								bonePoly.minY = (bonePoly.maxY = bonePoly.nodes[q].y);
							} else {
								if (bonePoly.nodes[q].x < bonePoly.minX) {
									bonePoly.minX = bonePoly.nodes[q].x;
								}
								if (bonePoly.nodes[q].x > bonePoly.maxX) {
									bonePoly.maxX = bonePoly.nodes[q].x;
								}
								if (bonePoly.nodes[q].y < bonePoly.minY) {
									bonePoly.minY = bonePoly.nodes[q].y;
								}
								if (bonePoly.nodes[q].y > bonePoly.maxY) {
									bonePoly.maxY = bonePoly.nodes[q].y;
								}
							}
						}
						polyItems.addElement(bonePoly);
					}
				}

				if (polyItems.size() > 0) {
					final Control[] boneShapes = new Control[polyItems.size()];
					for (int idx = 0; idx < polyItems.size(); ++idx) {
						boneShapes[idx] = (Control) polyItems.elementAt(idx);
					}
					this.bones[j].shape = new Screen3(boneShapes);
				}
			}
		} catch (final Throwable exception) {
			// Any failure, including a stream that ends early, goes through rethrow$.
			throw rethrow(exception);
		}
	}

	/**
	 * Loads the level given by levelId from the stream "arr_map_" + levelId (levelId 12 opens
	 * "arr_map_12") and rebuilds the map geometry, objects, debris and on-screen controls. If no
	 * stream exists, nothing past the timers and the sound reset runs, and loading stays true.
	 */
	public final void loadLevel()
	{
		long n;
		if (this.queuedTasks.size() > 0)
		{
			// Walks from the end so removeElementAt does not shift entries that have not been
			// visited yet. Each task is released before it is dropped.
			for (int i = this.queuedTasks.size() - 1; i >= 0; i--)
			{
				((QueuedTask) this.queuedTasks.get(i)).release();
				this.queuedTasks.removeElementAt(i);
			}
		}
		// The hint and idle timers all start from one instant, so none of them counts time from
		// before the load.
		this.idleTimeB = n = System.currentTimeMillis();
		this.lastHintTime = n;
		this.idleTimeA = n;
		this.lastTick = Util.now();
		StreamReader reader = null;

		try {
			this.loading = true;
			this.hasQuit = false;
			SoundManager.getInstance().reset();
			if ((reader = Prefs.openStream("arr_map_" + this.levelId)) != null)
			{
				Vector pending = new Vector();
				this.nextIndex = 0;
				this.readModel(reader);
				this.sectionIds.clear();
				new Vector();
				this.mapWidth = reader.input.readShort();
				this.mapHeight = reader.input.readShort();
				// Six slots are reserved at the end for the border rectangles. The areas read from
				// the stream fill only the first length-6 slots; a count of 4 gives an array of
				// 10, with indices 4 to 9 holding borders.
				Control[] areas = new Control[reader.readCount() + 6];

				// border rectangles around the map
				areas[areas.length - 1] = makeRect(-50, -50, 128, 70);
				areas[(areas.length - 2)] = makeRect(this.mapWidth - 100, -50, this.mapWidth + 50, 110);
				areas[(areas.length - 3)] = makeRect(-50, -50, this.mapWidth + 50, 15);
				areas[(areas.length - 4)] = makeRect(-50, -50, 15, this.mapHeight + 50);
				areas[(areas.length - 5)] = makeRect(-50, this.mapHeight - 15, this.mapWidth + 50, this.mapHeight + 50);
				areas[(areas.length - 6)] = makeRect(this.mapWidth - 15, -50, this.mapWidth + 50, this.mapHeight + 50);

				for (int i = 0; i < areas.length - 6; i++)
				{
					areas[i] = new Control();
					areas[i].nodes = new Label[reader.readCount()];
					for (int j = 0; j < areas[i].nodes.length; j++)
					{
						areas[i].nodes[j] = new Label();
						areas[i].nodes[j].setPosition(reader.input.readShort(), reader.input.readShort());
						if (j == 0) {
							areas[i].minX = (areas[i].maxX = areas[i].nodes[j].x);
							areas[i].minY = (areas[i].maxY = areas[i].nodes[j].y);
						} else {
							if (areas[i].nodes[j].x < areas[i].minX) {
								areas[i].minX = areas[i].nodes[j].x;
							}
							if (areas[i].nodes[j].x > areas[i].maxX) {
								areas[i].maxX = areas[i].nodes[j].x;
							}
							if (areas[i].nodes[j].y < areas[i].minY) {
								areas[i].minY = areas[i].nodes[j].y;
							}
							if (areas[i].nodes[j].y > areas[i].maxY) {
								areas[i].maxY = areas[i].nodes[j].y;
							}
						}
					}
				}

				this.map = new Screen3(areas);
				this.terrain = this.map;
				FlaggedItem[] items = new FlaggedItem[reader.input.readShort()];
				Vector plainItems = new Vector();
				Vector flaggedItems = new Vector();
				for (int i = 0; i < items.length; i++) {
					items[i] = new FlaggedItem();
					items[i].selected = reader.input.readBoolean();
					if (items[i].selected)
						flaggedItems.add(items[i]);
					else {
						plainItems.add(items[i]);
					}
					items[i].nodes = new Label[reader.input.readShort()];
					for (int j = 0; j < items[i].nodes.length; j++) {
						items[i].nodes[j] = new Label();
						items[i].nodes[j].setPosition(reader.input.readShort(), reader.input.readShort());
					}
				}

				// points closer than 10 to an earlier point are replaced by that point
				Vector port = new Vector();
				FlaggedItem[] walls = new FlaggedItem[plainItems.size()];
				for (int i = 0; i < plainItems.size(); i++) {
					walls[i] = ((FlaggedItem) plainItems.get(i));
					for (int j = 0; j < walls[i].nodes.length; j++) {
						if (port.size() == 0)
							port.add(walls[i].nodes[j]);
						else {
							// Every earlier point is tested, so when several lie within 10 the
							// last one in port wins. The node is appended even when it was
							// replaced, so shared points appear in port more than once. Because
							// the same Label object is substituted, walls that meet end up sharing
							// one vertex instance.
							for (int k = 0; k < port.size(); k++)
								if (Util.distance((Label) port.get(k), walls[i].nodes[j]) < 10) {
									walls[i].nodes[j] = ((Label) port.get(k));
								}
							port.add(walls[i].nodes[j]);
						}
					}
				}

				Vector segments = new Vector();
				for (int i = 0; i < walls.length; i++) {
					// A wall with n nodes gives n-1 segments. A wall with one node gives none.
					for (int j = 0; j < walls[i].nodes.length - 1; j++) {
						Label from = walls[i].nodes[j];
						Label to = walls[i].nodes[j + 1];
						segments.add(new Label[] { from, to });
					}
				}

				this.polygons.clear();
				for (int i = 0; i < segments.size(); i++)
				{
					this.addPathSegment(((Label[]) segments.get(i))[0], ((Label[]) segments.get(i))[1], segments, this.polygons);
				}

				// drop polygons that have the same set of vertices
				Vector seenKeys = new Vector();
				// The key is built from positions sorted by Label.BY_POSITION, so vertex order and
				// starting point do not matter; a triangle gives a key like "0,0;10,0;10,10;". The
				// loop runs backwards, so remove(i) never shifts an unvisited entry, and the copy
				// with the highest index is the one kept.
				for (int i = this.polygons.size() - 1; i >= 0; i--) {
					Control polygon = (Control) this.polygons.get(i);
					Vector sorted = new Vector();
					for (int j = 0; j < polygon.nodes.length; j++)
						sorted.add(polygon.nodes[j]);
					Collections.sort(sorted, Label.BY_POSITION);
					String key = "";
					for (int j = 0; j < sorted.size(); j++) {
						Label point = (Label) sorted.get(j);
						key = key + point.x + "," + point.y + ";";
					}
					if (!seenKeys.contains(key))
						seenKeys.add(key);
					else
						this.polygons.remove(i);
				}
				this.segmentPairs.clear();
				// Only consecutive nodes are paired, so no pair runs from the last node back to
				// the first.
				for (int i = this.polygons.size() - 1; i >= 0; i--) {
					Control polygon = (Control) this.polygons.get(i);
					for (int j = 0; j < polygon.nodes.length - 1; j++) {
						Label from = polygon.nodes[j];
						Label to = polygon.nodes[(j + 1)];
						this.segmentPairs.add(new Label[] { from, to });
					}
				}

				// points of flagged paths that lie in a blocked area are moved out of it
				for (int i = 0; i < flaggedItems.size(); i++) {
					Control path = (FlaggedItem) flaggedItems.get(i);
					for (int j = 0; j < path.nodes.length; j++) {
						Label point = path.nodes[j];
						// This reads the map built above, so it must stay after this.map is
						// assigned. Points are moved in place, so the buffs built next use the
						// corrected positions.
						if (getWorld().map.isBlocked(point.x, point.y)) {
							Label free = getWorld().map.nearestFreePoint(point.x, point.y);
							path.nodes[j].x = free.x;
							path.nodes[j].y = free.y;
						}
					}
				}
				this.buffs.clear();
				for (int i = 0; i < flaggedItems.size(); i++) {
					Control path = (FlaggedItem) flaggedItems.get(i);
					for (int j = 0; j < path.nodes.length - 1; j++) {
						Control segment = new Control();
						segment.nodes = new Label[2];
						segment.nodes[0] = path.nodes[j];
						segment.nodes[1] = path.nodes[(j + 1)];
						this.buffs.add(segment);
					}
				}

				// These shorts are read only to keep the stream position aligned for the object
				// block that follows.
				short skipCount = reader.input.readShort();
				for (int i = 0; i < skipCount; i++) {
					reader.input.readShort();
				}

				this.cells.removeAllElements();

				// objects come in runs that share one section id
				short objectCount = reader.input.readShort();
				Short sectionId = null;
				short remaining = 0;
				Vector specialIds = new Vector();
				for (int i = 0; i < objectCount; i++) {
					// A run header gives a section id and a count. When a count of 0 is read, one
					// object is still read under that id, and the next object reads a new header.
					// sectionIds can hold the same id more than once.
					if (remaining == 0) {
						sectionId = new Short(reader.input.readShort());
						this.sectionIds.addElement(sectionId);
						remaining = reader.input.readShort();
					}
					WorldObject object = new WorldObject(sectionId.shortValue());
					object.x = (object.startX = reader.input.readShort()); object.y = (object.startY = reader.input.readShort());
					object.animFrame = reader.input.readByte();
					// Objects of type 303 are kept out of cells and only counted in specialIds,
					// which later adds one debris entry for each.
					if (object.typeId != 303)
						this.cells.addElement(object);
					else {
						specialIds.add(new Short(object.typeId));
					}
					if (remaining > 0)
					{
						remaining = (short) (remaining - 1); } }

				this.hasQuit = true;
				// The previous cache table is kept in previousCache before being replaced with an
				// empty one.
				previousCache = imageCache;
				imageCache = new Hashtable();
				int last;
				if ((last = pending.size() - 1) >= 0) {
					Object entity = pending.remove(last);
					throw null;
				}

				if (!Features.getInstance().isEnabled(18))
				{
					try {
						Vector ids = this.sectionIds;
						Vector objects = this.cells;
						cacheReady = true;
					}
					catch (Exception e)
					{
						Prefs.clear("mapsmall_" + this.levelId + "_");
						Vector objects = this.cells;
						Vector ids = this.sectionIds;
						cacheReady = true;
					}
				}

				for (int i = 0; i < this.effects2.size(); i++) {
					((Monster) this.effects2.get(i)).reset();
				}
				for (int i = 0; i < this.items2.size(); i++) {
					((ChatEntry) this.items2.get(i)).reset();
				}

				// Both are cleared first, so a scene type or level without a branch below ends
				// with null.
				this.removedEntities = (this.debris = null);

				if (this.getEntry().sceneType == 1)
				{
					// With the %4 test first, indices 0, 4, 8, 20 get kind 186; 5, 10, 15, 25 get
					// 184; all others get 185.
					this.debris = new Debris[30];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 185;
						if (i % 4 == 0) { kind = 186;
						}
						else if (i % 5 == 0) {
							kind = 184;
						}
						this.debris[i] = new Debris(kind, 5, 5, 2, i, this.debris.length, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.getEntry().sceneType == 2) {
					this.debris = new Debris[25];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 181;
						if (i % 4 == 0) { kind = 182;
						}
						else if (i % 5 == 0) {
							kind = 180;
						}
						this.debris[i] = new Debris(kind, 4, 4, 2, i, this.debris.length, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.getEntry().sceneType == 3) {
					this.debris = new Debris[100];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 187;
						if (i % 2 == 0) { kind = 188;
						}
						else if (i % 3 == 0) {
							kind = 189;
						}
						this.debris[i] = new Debris(kind, 2, 7, 3, i, 95, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.getEntry().sceneType == 6) {
					this.debris = new Debris[250];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 187;
						if (i % 2 == 0) { kind = 188;
						}
						else if (i % 3 == 0) {
							kind = 189;
						}
						this.debris[i] = new Debris(kind, 3, 8, 6, i, 95, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.getEntry().sceneType == 4) {
					this.debris = new Debris[300];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 407;
						if (i % 2 == 0) { kind = 408;
						}
						else if (i % 3 == 0) {
							kind = 409;
						}
						this.debris[i] = new Debris(kind, 4, 1, 5, i, this.debris.length, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.getEntry().sceneType == 5) {
					// i%30 is tested first, so 0, 30, 60 get kind 8; 20, 40, 80 get 6; 10, 50, 70
					// get 7; other even indices get 5; odd indices get 4.
					this.debris = new Debris[150];
					for (int i = 0; i < this.debris.length; i++) {
						int kind = 4;
						if (i % 30 == 0) kind = 8; else {
							if (i % 20 == 0) kind = 6; else
								if (i % 10 == 0) kind = 7; else
									if (i % 2 == 0) kind = 5;
						}
						this.debris[i] = new Debris(kind, 4, 1, 5, i, this.debris.length, this.mapWidth, this.mapHeight);
					}
				}

				if (this.levelId == 69) {
					this.removedEntities = new Debris[15];
					for (int i = 0; i < this.removedEntities.length; i++)
						this.removedEntities[i] = new Debris(1, 3, 0, 0, i, this.removedEntities.length, this.mapWidth, this.mapHeight);
				}
				else if (this.levelId == 60) {
					this.removedEntities = new Debris[20];
					for (int i = 0; i < this.removedEntities.length; i++)
						this.removedEntities[i] = new Debris(2, 1, 0, 1, i, this.removedEntities.length, this.mapWidth, this.mapHeight);
				}
				else if (this.levelId == 68) {
					// Fifteen entries per column. Each later column takes the y of the entry 15,
					// 30 or 45 back and its x plus 32, 64 or 96, so entry 17 sits 32 to the right
					// of entry 2. The loop runs upward, so the referenced entry always exists
					// already.
					this.removedEntities = new Debris[60];
					for (int i = 0; i < this.removedEntities.length; i++) {
						if (i >= 45) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 45, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 45)].definition.x + 96);
							this.removedEntities[i].setY(this.removedEntities[(i - 45)].definition.y);
						} else if (i >= 30) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 30, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 30)].definition.x + 64);
							this.removedEntities[i].setY(this.removedEntities[(i - 30)].definition.y);
						} else if (i >= 15) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 15, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 15)].definition.x + 32);
							this.removedEntities[i].setY(this.removedEntities[(i - 15)].definition.y);
						} else {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(280);
						}
					}
				}
				else if (this.levelId == 83) {
					// Six columns of 15 start at x 562 and are offset 32 to 160 from the first
					// column. Every entry gets the same area.
					this.removedEntities = new Debris[105];
					for (int i = 0; i < this.removedEntities.length; i++) {
						if (i >= 75) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 45, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 75)].definition.x + 160);
							this.removedEntities[i].setY(this.removedEntities[(i - 75)].definition.y);
						} else if (i >= 60) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 45, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 60)].definition.x + 128);
							this.removedEntities[i].setY(this.removedEntities[(i - 60)].definition.y);
						} else if (i >= 45) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 45, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 45)].definition.x + 96);
							this.removedEntities[i].setY(this.removedEntities[(i - 45)].definition.y);
						} else if (i >= 30) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 30, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 30)].definition.x + 64);
							this.removedEntities[i].setY(this.removedEntities[(i - 30)].definition.y);
						} else if (i >= 15) {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i - 15, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 15)].definition.x + 32);
							this.removedEntities[i].setY(this.removedEntities[(i - 15)].definition.y);
						} else {
							this.removedEntities[i] = new Debris(242, 0, 2, 4, i, 15, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(562);
						}
						this.removedEntities[i].setArea(546, 212, 224, 520);
					}
				}
				else if (this.levelId == 85) {
					this.removedEntities = new Debris[25];
					for (int i = 0; i < this.removedEntities.length; i++) {
						this.removedEntities[i] = new Debris(229, 2, 0, 1, i, 25, this.mapWidth, this.mapHeight);
					}
				}
				else if (this.levelId == 86) {
					this.removedEntities = new Debris[60];
					for (int i = 0; i < this.removedEntities.length; i++) {
						if (i >= 50) {
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i - 50, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 50)].definition.x + 128);
							this.removedEntities[i].setY(this.removedEntities[(i - 50)].definition.y);
						}

						if (i >= 40) {
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i - 40, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 40)].definition.x + 96);
							this.removedEntities[i].setY(this.removedEntities[(i - 40)].definition.y);
						}

						if (i >= 30) {
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i - 30, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 30)].definition.x + 64);
							this.removedEntities[i].setY(this.removedEntities[(i - 30)].definition.y);
						}

						if (i >= 20) {
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i - 20, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 20)].definition.x + 64);
							this.removedEntities[i].setY(this.removedEntities[(i - 20)].definition.y);
						} else if (i >= 10) {
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i - 10, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(this.removedEntities[(i - 10)].definition.x + 32);
							this.removedEntities[i].setY(this.removedEntities[(i - 10)].definition.y);
						} else {
							// Entries 0 to 9 start at x 1230. Every entry is given the same area.
							this.removedEntities[i] = new Debris(242, 0, 1, 4, i, 10, this.mapWidth, this.mapHeight);
							this.removedEntities[i].setX(1230);
						}
						this.removedEntities[i].setArea(1200, 453, 220, 400);
					}
				}

				// objects of type 303 are added as extra entries
				if (specialIds.size() > 0)
				{
					Debris[] merged;

					// With no level-specific entries, the array holds only the type-303 entries,
					// built with kind 1. Otherwise those entries come first and kind-3 entries are
					// appended after them.
					if (this.removedEntities == null) {
						merged = new Debris[specialIds.size()];
						for (int i = 0; i < specialIds.size(); i++) {
							merged[i] = new Debris(1, 3, 0, 0, i, 0, this.mapWidth, this.mapHeight);
						}
					}
					else {
						merged = new Debris[specialIds.size() + this.removedEntities.length];
						for (int i = 0; i < this.removedEntities.length; i++) {
							merged[i] = this.removedEntities[i];
						}
						for (int i = 0; i < specialIds.size(); i++) {
							merged[(i + this.removedEntities.length)] = new Debris(3, 3, 0, 0, i, this.removedEntities.length, this.mapWidth, this.mapHeight);
						}
					}

					this.removedEntities = merged;
				}
				// UI construction is isolated, so an exception here is logged and the steps after
				// the catch still run.
				try {
					this.buildHud();
				}
				catch (Exception e)
				{
					Util.logError(e);
				}
				this.resetPending = false;
				this.cameraCtl.setLevel(this.levelId);
				// A LevelTask is created if none exists, then marked finished and dropped, so
				// levelTask is always null after a load.
				if (this.levelTask == null) {
					this.levelTask = new LevelTask(this);
				}
				this.levelTask.finished = true;
				this.levelTask = null;
				this.loading = false;
			}
		}
		catch (Exception localException) {
			try {
				Packet packet = Packet.create((byte) 4);
				packet.send();
			}
			catch (Exception localException2) {
			}
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception localException4) {
			}
		}
	}
// class that actual let u perform game

	public final void updateOverlay ()
	{
		if (overlay != null)
			overlay.update ();
	}

	/** Builds the HUD's widgets at the world's size (each map's load, and a new display size). */
	private void buildHud()
	{
		this.centerPanel.children.removeAllElements();
		this.leftPanel.children.removeAllElements();
		this.rightPanel.children.removeAllElements();
		this.cursor.children.removeAllElements();
		this.footerPanel.children.removeAllElements();
		this.infoList.removeAllElements();
		this.clearWidgets();

		if (this.chatWindow != null) {
			// The old chat window and dialog are removed before new ones replace them,
			// so neither stays attached twice.
			this.removeScreen(this.chatWindow);
		}

		if (this.confirmDialog != null) {
			this.removeScreen(this.confirmDialog);
		}

		this.chatWindow = new TaskPanel(ScreenInfo.getInstance().marginX, Game.getInstance().screenHeight / 2 - 40, this);
		this.confirmDialog = new ConfirmDialog(ScreenInfo.getInstance().marginX, Game.getInstance().screenHeight / 2 - 40, 80, this);
		this.centerPanel.addChildFirst(this.inputA = this.createButton(this.chatWindow.x, this.chatWindow.y - 14, "", this, 1101, 715));
		this.centerPanel.addChildFirst(this.inputB = this.createButton(this.chatWindow.x + 16, this.chatWindow.y - 14, "", this, 1102, 245));
		// The tracker's two icons sit 16 apart just above it (14 high): 24-square buttons covered its first row.
		this.inputA.setSize(16, 14);
		this.inputB.setSize(16, 14);

		// A dialogState of 0 or 1 shows the chat window, and 2 shows the confirm
		// dialog. Any other value shows neither.
		if ((this.dialogState == 0) || (this.dialogState == 1)) {
			this.addChild(this.chatWindow);
			this.centerPanel.addChildFirst(this.chatWindow);
		} else if (this.dialogState == 2) {
			this.addChild(this.confirmDialog);
			this.centerPanel.addChildFirst(this.confirmDialog);
		}

		this.addWidget(this.centerPanel.getTopChild());

		this.setVerticalFacing(Features.getInstance().isEnabled(14));

		this.cachedSprite = this.createButton(ScreenInfo.getInstance().marginX, this.chatWindow.y + 46, "", this, 1012, -11);
		Game.getInstance();
		this.leftPanel.addChildFirst(this.cachedSprite);

		int marginX = ScreenInfo.getInstance().marginX;
		this.board = new Board(25, this.height - 80, "", this, 1011, 20, 19);
		this.inputLock = this.board;
		this.joystick = this.board;
		this.addChild(this.board);
		if (Features.getInstance().isEnabled(15))
			this.board.setPosition(this.board.x + 5, this.height - this.board.height - 25);
		else {
			this.board.setPosition(this.board.x, this.height - this.board.height - 20);
		}
		this.board.refresh();
		this.leftPanel.addChildFirst(this.board);
		this.addWidget(this.leftPanel.getTopChild());

		this.buildButtons();

		this.arena = this.createSlider(-200, -200, 100, "", this, 1083, 0);
		this.arena.maxLength = 80;
		this.arena.setVisible(true);
		this.arena.pinned = (this.arena.passive = true);

		int buttonX = Game.getInstance().screenWidth - 86;
		Game.getInstance();

		Button2 rotated;
		// Toolbar buttons go leftward in columns 25 apart, at rows y=5 and y=30. On a
		// 320-wide screen, buttonX takes the values 234, 209, 184, 159, 134 and 109.
		this.footerPanel.addChildFirst(rotated = this.createButton(buttonX - 14, 54, "", this, 1100, 715));
		rotated.rotation = 180;
		this.addMenuButtons(buttonX - 150);
		this.addCommandButtons(buttonX - 200);
		this.footerPanel.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 1063, 687));
		this.footerPanel.addChildFirst(this.createButton(buttonX, 30, "", this, 1034, 82));
		this.footerPanel.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 1032, 36));
		this.footerPanel.addChildFirst(this.createButton(buttonX, 30, "", this, 1035, 648));
		this.footerPanel.addChildFirst(this.musicToggle = this.createButton(buttonX -= 25, 5, "", this, 1033, 49));
		this.footerPanel.addChildFirst(this.createButton(buttonX, 30, "", this, 1036, 647));
		this.footerPanel.addChildFirst(this.primaryItem = this.createButton(buttonX -= 25, 5, "", this, 1067, 81));
		this.footerPanel.addChildFirst(this.controlsButton = this.createButton(buttonX, 30, "", this, 1037, 660));
		this.footerPanel.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 9997, 1172));
		this.footerPanel.addChildFirst(this.createButton(buttonX, 30, "", this, 9998, 1171));
		this.footerPanel.addChildFirst(this.createButton(buttonX, 60, "", this, 9999, 1900));

		this.setHorizontalFacing(Features.getInstance().isEnabled(23));

		this.backButton = this.createButton(0, this.height - 186, "", this, 1040, 712);
		this.backButton2 = this.createButton(0, 0, "", this, 7000, -16);
		this.arrowButtons[0] = this.createButton(0, 0, Strings.menuLabels[0], this, 7001, 734);
		this.arrowButtons[1] = this.createButton(0, 0, Strings.menuLabels[1], this, 7002, 722);
		this.arrowButtons[2] = this.createButton(0, 0, Strings.menuLabels[2], this, 7003, 728);
		this.backButton.rotation = -270;

		this.modeButtons[0] = this.createButton(18, this.height - 186, "", this, 1049, 373);
		this.modeButtons[1] = this.createButton(70, this.height - 186, "", this, 1050, 374);
		this.modeButtons[2] = this.createButton(82, this.height - 186 + 84, "", this, 1043, 38);
		this.modeButtons[3] = this.createButton(101, this.height - 186 + 84, "", this, 1042, 33);

		// chat box sits between the board and the back layer
		if (this.chatState == null) {
			Element bounds = new Element();
			bounds.setSize(220, 24);
			bounds.setPosition(this.width / 2 - bounds.width / 2 - 5, this.height - bounds.height - 8);
			if (bounds.x < this.board.x + this.board.width + 5)
				bounds.x = (short) (this.board.x + this.board.width + 5);
			if (bounds.x + bounds.width + 18 > this.backLayer.x)
				bounds.width = (short) (this.backLayer.x - bounds.x - 18);
			this.chatState = new ChatState(bounds.x, bounds.y, bounds.width, bounds.height, this, (byte) 0, 1048, 12);
			// The chat box is the camera box that render frames on the HUD plate.
			this.camera = this.chatState;
		}
		if (this.cameraCtl == null) {
			this.cameraCtl = new Portrait(this.height - 184 + 16, this);
		}
		this.leftPanel.addChildFirst(this.helpLabel = this.createButton(this.chatState.x + this.chatState.width - 6, this.chatState.y + this.chatState.height / 2 - 9, "", this, 1083, 73));
		this.addChild(this.chatState);
		this.leftPanel.addChildFirst(this.chatState);

		this.activeEnv = createPicker(2, this.height - 184 + 80, 4, this, 1047);

		layoutWidgets();

		initBars();

		// Layout is computed a second time, after feature 4 is enabled, so the final
		// positions reflect it.
		Features.getInstance().enable(4);
		layoutWidgets();

		if (Features.getInstance().isEnabled(5)) {
			boolean toolbarEnabled = this.footerPanel.enabled;
		}

		if (Features.getInstance().isEnabled(6)) {
			this.mounted = true;
		}
		else {
			this.mounted = false;
		}

		this.cursor.setAutoSize(this.cursor.isExpanded());
	}

	private void initBars ()
	{
		Features.instance ().set (3, true);
		toolbar.startAnimation (width - 16, 0, true);
		Button2 topButton = (Button2) toolbar.getTopChild ();
		topButton.rotation = 270;
	}
	private void layoutWidgets ()
	{
		phase = 2;
		toolbar.children.clear ();
		cursor.children.clear ();
		resetWidget (backButton);
		resetWidget (arena);
		for (int i = 0; i < modeButtons.length; i++)
			resetWidget (modeButtons[i]);
		resetWidget (cameraCtl);
		resetWidget (activeEnv);

		backButton2.setPosition (36, 37);
		arrowButtons[0].setPosition (61, 37);
		arrowButtons[1].setPosition (86, 37);
		arrowButtons[2].setPosition (111, 37);

		cursor.addChildFirst (backButton2);
		cursor.addChildFirst (arrowButtons[0]);
		cursor.addChildFirst (arrowButtons[1]);
		cursor.addChildFirst (arrowButtons[2]);
		cursor.setAutoSize (false);

		// The mode buttons, arena, environment and camera control are offset from this position,
		// so it must be set first.
		backButton.setPosition (width - 16, 0);

		short baseX = backButton.x;
		short baseY = backButton.y;

		modeButtons[0].setPosition (baseX - 70, baseY);
		modeButtons[1].setPosition (baseX - 18, baseY);
		modeButtons[2].setPosition (baseX + 82 - 106, baseY + 84);
		modeButtons[3].setPosition (baseX + 101, baseY + 84);
		arena.setPosition (baseX + 20, baseY + 82 - 1);
		activeEnv.setPosition (baseX + 2, baseY + 80);
		cameraCtl.setPosition (baseX - 68, baseY + 16);
		// the chat line and its row are shown by 1083; till then they stand parked
		moveChatLine (-200, -200);

		backButton.setVisible (true);
		modeButtons[1].setVisible (true);
		modeButtons[0].setVisible (true);

		phase = 2;

		toolbar.addChildFirst (backButton);
		toolbar.addChildFirst (modeButtons[0]);
		toolbar.addChildFirst (modeButtons[1]);

		String fullLabel = getInstance ().getEntry ().label;
		String label2 = "";
		// A blank label stays empty. Otherwise only the first line wrapped at 43 is shown, with "
		// ..." added when text was cut.
		if (!fullLabel.trim ().equals (""))
		{
			label2 = TextRenderer.wrapLines (TextRenderer.defaultFont,
							fullLabel, 43)
							.
											firstElement ().toString ();
			if (!label2.equals (fullLabel))
				label2 += " ...";
		}
		modeButtons[0].label = label2;

		Game.getInstance ();
		toolbar.addChildFirst (cameraCtl);

		for (int i = 0; i < toolbar.children.size (); i++)
			attachChild ((Component) toolbar.children
							.elementAt (i));
		focusChild (toolbar.getTopChild ());
	}

	/** Here he create icon of buttons */
	public final void buildButtons ()
	{
		// Without a right panel nothing is built, but frameDrawn is still cleared.
		if (rightPanel != null)
		{
			for (int i = 0; i < rightPanel.children.size (); i++)
			{
				resetWidget ( (Component) rightPanel.children
								.elementAt (i));
			}
			rightPanel.children.clear ();
			chatLog.clear ();
			final Vector buttons = new Vector ();
			final Vector circleItems = new Vector ();
			helpButton = createButton (width - 36 - 2 - 14, height - 42 - 14, "", this, 1020, 17);
			helpButton.setPosition (
							width - helpButton.width - 8,
							height - helpButton.height - 14);
			rightPanel.addChildFirst (helpButton);

			activeUnit = createButton (helpButton.x - 68,
							Game.getInstance ().height - 35,
							"", this, 1084, 554);
			circleItems.add (activeUnit);
			rightPanel.addChildFirst (activeUnit);
			leftButton = createButton (
							rightPanel.width - 35, helpButton.y - 36 * 2 - 1, "",
							this, 1080, -13);
			circleItems.add (leftButton);
			rightPanel.addChildFirst (leftButton);

			centerButton = createButton (helpButton.x - 20, helpButton.y - 52, "",
							this, 1081, -14);
			circleItems.add (centerButton);
			rightPanel.addChildFirst (centerButton);
			bottomButton = createButton (helpButton.x - 34, Game.getInstance ().height
							- 65, "", this,
							1082, -12);
			circleItems.add (bottomButton);
			rightPanel.addChildFirst (bottomButton);
			shortcutItem = Prefs.getInt ("shortcutItem");
			int buttonGap = 5;// distance between buttons on right-bottom panel
			if (Features.instance ().isEnabled (15))
			{
				// Radius is 64 with feature 15 and 48 without; the wider layout also widens the
				// gap from 5 to 7.
				rightPanel.layoutCircle (circleItems, helpButton.x
								+ (helpButton.width / 2), helpButton.y
								+ (helpButton.height / 2), 64);
				buttonGap = 7;
			} else
				rightPanel.layoutCircle (circleItems, helpButton.x
								+ (helpButton.width / 2), helpButton.y
								+ (helpButton.height / 2), 48);
			// Placed relative to activeUnit and bottomButton as they stand after the circle
			// layout.
			backLayer = createButton (
							activeUnit.x, activeUnit.y
											- activeUnit.height - buttonGap, "",
							this, 1085, -15);
			rightPanel.addChildFirst (backLayer);
			sortButton = createButton (bottomButton.x
							- bottomButton.width - buttonGap,
							bottomButton.y, "", this, 7004, -12);
			rightPanel.addChildFirst (sortButton);

			rightPanel.addChildFirst (notice = createButton (x + 35,
							50, "", this, 6009, 716));
			if (Game.getInstance ().height <= 240)
				notice.setPosition (notice.x, notice.y - 12);
			notice.setHighlighted (true);
			// The tool row centre is halfway between the board's right edge and sortButton. On
			// screens wider than 400 it is the screen middle plus 6.
			final int centreX = board.x
							+ board.width
							+ ((sortButton.x - (board.x + board.width)) / 2);
			int centreX2 = centreX;
			if (Game.getInstance ().width > 400)
				centreX2 = ((Game.getInstance ().width / 2) + 6);
			int ab = 1021;
			// Lookup item's icon for tool buttons
			int khoangdem = 5;
			getInstance ().chatLog.clear ();

			// Only tiles with a positive amount that report available are listed, then sorted;
			// this order fills the slots.
			for (int i = 0; i < getInstance ().tiles.length; i++)
			{
				if (getInstance ().tiles[i].amount <= 0)
					continue;
				if (!getInstance ().tiles[i].isAvailable ())
					continue;
				getInstance ().chatLog.addElement (
								getInstance ().tiles[i]);

			}
			Collections.sort (getInstance ().chatLog,
							ItemOrder.comparator);
			if (Unit.instance ().findItem (127) != null)
				khoangdem = 6;
			ItemOrder patronageitem;
			// There are five tool slots, or six when the unit holds item 127. Slot i sits at
			// centreX2 - (count/2)*32 - 16 + i*31, so with five slots the first is 80 left of
			// centre. Narrow screens shift an even count right by 28. Ids run up from 1021, and
			// slots past the end of the list get no icon.
			for (int i3 = 0; i3 < khoangdem; i3++)
			{
				Button2 btn = createButton (centreX2 - ((khoangdem / 2) << 5)
								- 16 + (i3 * 31), Game.getInstance ().height - 62,
								"",
								this, ab, 460);
				if (Game.getInstance ().width <= 400)
					btn.setPosition (centreX2 - ((khoangdem / 2) << 5) - 16 + (i3 * 31)
									+ ((khoangdem % 2 == 0) ? 28 : 0), btn.y);
				if (i3 < getInstance ().chatLog.size ())
				{
					patronageitem = (ItemOrder) getInstance ().chatLog
									.elementAt (i3);
					btn.itemIcon = patronageitem.getItem ().iconKey;
				}
				rightPanel.addChildFirst (btn);
				buttons.addElement (btn);
				ab++;
			}

			if (Game.getInstance ().width <= 400 && khoangdem == 6)
				confirmButton = createButton (
								centreX2 - 30 - 23 + 155, Game.getInstance ().height - 72,
								"",
								this, 1090, 620);
			else
				confirmButton = createButton (
								centreX2 - 64 - 16 + 155, Game.getInstance ().height - 62,
								"",
								this, 1090, 620);
			rightPanel.addChildFirst (confirmButton);
			buttons.addElement (confirmButton);
			rightPanel.extraItems = buttons;
		}

		Game.getInstance ().frameDrawn = false;
	}

	/**
	 * levelId indexes the states array directly; an out-of-range id throws.
	 */
	public final UnitState getEntry ()
	{
		return Game.getInstance ().states[levelId];
	}

	/**
	 * Returns true when not in debug mode and no loading overlay is shown
	 *
	 */

	public final boolean isReady ()
	{
		return (!debugMode && (overlay == null));
	}

	/**
	 * Called to follow the unit. The target view is centred half a unit height above the unit,
	 * then clamped to the map. Any exception silently ends the update, leaving the view and layers
	 * as they were.
	 */
	@Override
	public final void initialize ()
	{
		try
		{
			int leftX = Unit.instance ().x
							- (Game.getInstance ().width / 2);
			int topY = Unit.instance ().y
							- (Game.getInstance ().height / 2)
							- (Unit.instance ().height / 2);
			int rightX = Unit.instance ().x
							+ (Game.getInstance ().width / 2);
			int bottomY = Unit.instance ().y
							+ ((Game.getInstance ().height / 2) -
							 (Unit.instance ().height / 2));

			// While shakeTimer counts down, every side of the view bounds is pushed out by a sway
			// value.
			if (shakeTimer > 0)
			{
				shakeTimer--;
				leftX -= Util.sway (shakeTimer / 2);
				topY -= Util.sway (shakeTimer / 2);
				rightX += Util.sway (shakeTimer / 2);
				bottomY += Util
								.sway (shakeTimer / 2);
			}

			if (leftX < 0)
			{
				leftX = 0;
				rightX = Game.getInstance ().width;
			}
			if (topY < 0)
			{
				topY = 0;
				bottomY = Game.getInstance ().height;
			}

			// These clamps run after the left and top ones and override them, pinning the view to
			// the far map edge. Map sizes are in pixels.
			if (rightX > mapWidth)
				leftX = (short) (mapWidth - Game
								.getInstance ().width);
			if (bottomY > mapHeight)
				topY = (short) (mapHeight - Game
								.getInstance ().height);

			// Eases the view toward the target. Each frame adds four times the gap to a carry and
			// moves by the carry shifted right five bits, which is about an eighth of the gap.
			// With a gap of 80 the carry is 320 and viewX moves 10. The mask keeps only the low
			// four bits of the carry for the next frame.
			if (Game.getInstance ().viewX != leftX)
			{
				scrollVelX = (leftX
								- Game.getInstance ().viewX) << 2;
				scrollStepX += scrollVelX;
				Game.getInstance ().viewX += scrollStepX >> 5;
				scrollStepX &= 0x0f;
			}
			if (Game.getInstance ().viewY != topY)
			{
				scrollVelY = (topY - Game.getInstance ().viewY)
								<< 2;
				scrollStepY += scrollVelY;
				Game.getInstance ().viewY += scrollStepY >> 5;
				scrollStepY &= 0x0f;
			}
			Game.getInstance ().viewRight = (Game.getInstance ().viewX + Game.getInstance ().width);
			Game.getInstance ().viewBottom = (Game.getInstance ().viewY + Game.getInstance ().height);

			// Let's parallax!

			WorldObject layer;
			// Background layers of template types 7 to 10 scroll slower than the view, each at its
			// own fraction of viewX added to its phase2 offset. At viewX 230 a type 7 layer moves
			// 200 and a type 10 layer moves 191.
			for (int i = 0; i < cells.size (); i++)
			{
				layer = (WorldObject) cells
								.get (i);
				if (layer.getTemplate ().type == 7)
				{
					layer.x = (short) (layer.phase2
									+ (Game.getInstance ().viewX
									 * 20) / 23);
				} else if (layer.getTemplate ().type == 8)
				{
					layer.x = (short) (layer.phase2
									+ (Game.getInstance ().viewX
									 * 10) / 13);
				} else if (layer.getTemplate ().type == 9)
				{
					layer.x = (short) (layer.phase2
									+ (Game.getInstance ().viewX
									 * 20) / 22);
				} else if (layer.getTemplate ().type == 10)
				{
					layer.x = (short) (layer.phase2
									+ (Game.getInstance ().viewX
									 * 10) / 12);
				}
			}
		} catch (Exception lala)
		{
		}
	}

	/**
	 * Sends packet -23, then builds an arr_reset request from the last saved login pair. When
	 * history is empty it uses the trimmed name and class fields instead. Errors are only logged,
	 * and the request is closed in every case.
	 */
	public static void sendArrReset ()
	{
		Request r = null;
		try
		{
			Packet.create ((byte) -23)
							.send ();
			r = new Request ();
			String userPass[] = null;
			Profile2 profile = Profile2.current;
			if (profile.history.size () > 0)
				userPass = (String[]) profile.history
								.lastElement ();
			else
				userPass = new String[] {
								profile.nameField.getText ().trim (),
								profile.classField.getText ()
												.trim ()
				};
			r.addParam (Util.normalize (userPass[0]));
			r.addParam (Util.normalize (userPass[1]));
			r.addParam (Util.normalize (Unit
							.instance ().name));
			r.addParam (
							Game.getInstance ().playerName);
			r.addInt (Game.getInstance ().playerId);
			r.addSessionParam (Session.serverId);
			r.addSessionParam (Session.userId);
			r.addSessionParam (Session.nonce);
			r.addInt (0);
			r.setCommand ("arr_reset");
			Util.pause (1500);
		} catch (Exception ex)
		{
			Util.logError (ex);
		} finally
		{
			if (r != null)
				r.close ();
		}
	}

	/** Handles an incoming message unless it is filtered by the feature settings */
	public final void handleMessage (Packet hr)
	{
		try
		{
			if (!Settings.isBlocked ())
			{
				// The int and then the boolean are read in this order from the packet. Feature 22
				// mutes server chat, 21 mutes other chat, and 20 mutes messages whose id equals
				// this unit's session id. When Settings.isBlocked() is true nothing is read.
				int triggerId = hr.reader.input
								.readInt ();
				boolean serverChat = hr.reader.input
								.readBoolean ();

				if ((serverChat && Features
								.instance ().isEnabled (22)) ||
				 (!serverChat && Features
								.instance ().isEnabled (21))
				 || ((triggerId == Unit.instance ().playerId)
								&& Features.instance ()
								.isEnabled (20)))
					return;
				// Each accepted message plays on a new thread, so this handler returns without
				// waiting. Exceptions drop the message silently.
				new Thread (new SoundPlayer (this, hr)).start ();
			}
		} catch (Exception ex1)
		{
		}
	}

    @Override
    public final void update() {
        // The world is updated once a frame; a second call in the same frame moves the camera
        // after it (initialize).
        if (this.updatedAt == Game.getInstance().tick) {
            initialize();
            return;
        }
        this.updatedAt = Game.getInstance().tick;
        // dirty2 is recomputed on every update and consumed near the end, where a non-ready state
        // stops all sounds.
        if (isReady()) {
            dirty2 = false;
        } else {
            dirty2 = true;
        }
        
        // Counts consecutive disabled updates. On the 51st one, the flag is cleared and the world
        // is left. Any update that is not disabled resets the count.
        if (getInstance().disabled) {
            ++this.idleFrames;
            if (this.idleFrames > 50) {
                getInstance().disabled = false;
                World.current().leave();
            }
        } else {
            this.idleFrames = 0;
        }
        if (this.confirmButton != null) {
            if (Context.pendingFlag || this.pendingActions > 0) {
                this.confirmButton.setEnabled(true);
            } else {
                this.confirmButton.setEnabled(false);
            }
        }
        try {
            // Sends the packet once more than 300 seconds have passed. lastCheckSec holds whole
            // seconds, and from its initial 0 the first send happens as soon as Util.now() exceeds
            // 300 seconds.
            if (Util.now() / 1000L - (long)this.lastCheckSec > 300L) {
                this.lastCheckSec = (int)(Util.now() / 1000L);
                new Packet((byte)-87).send();
            }
            // A value of 1000 means idle. A lower value set elsewhere counts down once per update
            // and snaps back to 1000 after passing below 0, so a value of 10 returns to idle after
            // 11 updates.
            if (this.idleTicks < 1000) {
                --this.idleTicks;
                if (this.idleTicks < 0) {
                    this.idleTicks = 1000;
                }
            }
            // The totals are cleared and rebuilt from worldItems on every update, so they always
            // reflect only the items present this frame.
            GameWorld self = this;
            self.resourceE = 0;
            self.resourceF = 0;
            self.resourceB = 0;
            self.armor = 0;
            self.damage = 0;
            self.offsetY = 0;
            self.pointsThisTurn = 0;
            self.hasBoss = false;
            try {
            	// Evaluated once before the loop, so updating lastSendMs inside the loop does not
            	// stop more items from being sent in the same update.
            	boolean elapsedFlag = System.currentTimeMillis() - self.lastSendMs > 1000L;
            	
                for (int index = 0; index < World.current().worldItems.length; ++index) {
                    Item itemEntry;
                    if ((itemEntry = World.current().worldItems[index]) != null) {
                        if (itemEntry.typeId == 601) {
                            self.hasBoss = true;
                        }
                        // With speed 45, only item 659 feeds offsetY, and the type 22/23/24 and
                        // item 720 checks are skipped entirely.
                        if (self.speed == 45) {
                            if (itemEntry.typeId == 659) {
                                self.offsetY += itemEntry.getAmount();
                            }
                        } else if (itemEntry.getTemplate().category == 22) {
                            self.offsetY += itemEntry.getAmount();
                        } else if (itemEntry.getTemplate().category == 23) {
                            self.damage += itemEntry.getAmount();
                        } else if (itemEntry.getTemplate().category == 24) {
                            self.resourceE += itemEntry.getAmount();
                        } else if (itemEntry.typeId == 720) {
                            self.pointsThisTurn += itemEntry.getAmount();
                        }
                        // This chain is independent of the one above, so one item can add to both
                        // a type total and one of these id totals.
                        if (itemEntry.typeId == self.shortcutItem) {
                            self.armor += itemEntry.getAmount();
                        } else if (itemEntry.typeId == 160) {
                            self.resourceB += itemEntry.getAmount();
                        } else if (itemEntry.typeId == 548) {
                            self.resourceF += itemEntry.getAmount();
                        }
                        if (elapsedFlag && Session.getInstance().settings[9] == 0 && Unit.current().pendingCount > 0 && itemEntry.canUse() && itemEntry.getState() == 0 && itemEntry.getCooldown() == 0) {
                            int count = 0;
                            ItemStat[] stats;
                            if ((stats = itemEntry.getRequirements()) != null) {
                                count = stats.length;
                            }
                            int cap;
                            // A cap of zero or less means no limit. Otherwise only items with at
                            // most cap requirements are sent. With cap 2, an item with 3
                            // requirements is skipped.
                            if ((cap = Session.getInstance().settings[16]) <= 0 || count <= cap) {
                                sendUnitFlag(itemEntry, true);
                                self.lastSendMs = System.currentTimeMillis();
                            }
                        }
                    }
                }
                // at most one supply warning per update
                if (World.current().getLevel() >= 10) {
                    // The hint flags are refreshed on every update at level 10 or above, whether
                    // or not a notice is shown.
                    SupplyHints.lowMain = self.offsetY == 0 || self.damage == 0;
                    SupplyHints.lowExtra = self.resourceE == 0;
                    // The timestamps start at 0, so the first update that qualifies shows its
                    // warning right away. The intervals are 800,000 ms (about 13 minutes),
                    // 900,000,000 ms (about 10.4 days) and 1,000,000,000 ms (about 11.6 days).
                    if (self.offsetY == 0 && System.currentTimeMillis() - self.lastHintTime >= 800000L) {
                        Notifier.getInstance().show(Texts.lowSupplyA, TextRenderer.regular, -2560);
                        self.lastHintTime = System.currentTimeMillis();
                    } else if (self.damage == 0 && System.currentTimeMillis() - self.idleTimeA >= 900000000L) {
                        Notifier.getInstance().show(Texts.lowSupplyB, TextRenderer.regular, -2560);
                        self.idleTimeA = System.currentTimeMillis();
                    } else if (self.resourceE == 0 && System.currentTimeMillis() - self.idleTimeB >= 1000000000L && !World.current().hasFlag(0)) {
                        Notifier.getInstance().show(Texts.lowSupplyC, TextRenderer.regular, -2560);
                        self.idleTimeB = System.currentTimeMillis();
                    }
                }
            }
            catch (Exception ex) {}
            // While an overlay exists, the overlay is updated and advanced on even ticks until its
            // progress reaches 90. Unless hasQuit is set, the method returns here, which also
            // skips updateActionState at the end.
            if (this.overlay != null) {
                this.updateOverlay();
                try {
                    this.overlay.update();
                    if (Context.getWorld().tick % 2 == 0 && this.overlay.progress < 90) {
                        this.overlay.advance();
                    }
                }
                catch (Exception ex2) {}
                if (!this.hasQuit) return;
            }
            Game game;
            if (Options.getInstance().get(18) && (game = Game.getGame()).devMode && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // The clock starts on the first update where all conditions hold and drops back to
                // 0 whenever they stop holding, so switching the option off restarts the count.
                if (desktopStartTime == 0L) {
                    desktopStartTime = System.currentTimeMillis();
                }
                if (Options.getInstance().getValue(19) > 0) {
                    long limit;
                    long timeoutSetting;
                    if ((timeoutSetting = Options.getInstance().getValue(19)) == 1) {
                        limit = 1800000L;
                    } else {
                        // Option value 1 means 30 minutes (1,800,000 ms). A value n above 1 means
                        // n-1 hours, so 3 gives 7,200,000 ms.
                        limit = (long)(timeoutSetting - 1) * 3600000L;
                    }
                    // desktopStartTime is not reset here, so once the limit has passed this branch
                    // runs on every update while the conditions still hold.
                    if (System.currentTimeMillis() - desktopStartTime > limit) {
                        sendArrReset();
                        Game.getInstance();
                    }
                } else {
                    desktopStartTime = 0L;
                }
            } else {
                desktopStartTime = 0L;
            }
            if (this.delayTimer > 0) {
                --this.delayTimer;
                if (this.delayTimer == 0) {
                    this.updateOverlay();
                }
            }
            if (Context.resumeState == 2) {
                Context.resumeState = 0;
                if (Game.phase >= 0) {
                    this.moving = true;
                }
            }
            if (getInstance().timeLeft > 0L) {
                if (this.screenStack.size() == 1) {
                    Achievements.getInstance().refresh();
                }
            }
            // The draw list (particles) and the pick list (candidates) are rebuilt from scratch on
            // every update, so anything not re-added below is neither drawn nor targetable this
            // frame.
            this.particles.removeAllElements();
            this.candidates.removeAllElements();
            this.buildings2.removeAllElements();
            // A target is dropped if it is a dead monster, a type 224 Item2, or no longer present
            // in any of the four entity lists.
            if (this.target != null && (this.target instanceof Monster && !((Monster)this.target).isAlive() || this.target instanceof Item2 && ((Item2)this.target).definition.typeId == 224 || !this.actions.contains(this.target) && !this.actors2.contains(this.target) && !this.items2.contains(this.target) && !this.effects2.contains(this.target))) {
                self = this;
                this.target = null;
            }
            // Buildings are culled against the view with a 60-pixel margin, and none are drawn
            // while hasDanger is set.
            if (!this.hasDanger) {
                for (int index = 0; index < getInstance().buildings.size(); ++index) {
                    Entity tile;
                    if ((tile = (Portal)getInstance().buildings.elementAt(index)) == null) continue;
                    if (!Util.overlaps2(tile.getLeft() - 60, tile.getTop() - 60, tile.getRight() + 60, tile.getBottom() + 60, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                    this.particles.addElement(tile);
                    // a portal is tapped through (onAction, 9000)
                    this.candidates.addElement(tile);
                }
            }
            for (int index = 0; index < getInstance().cells.size(); ++index) {
                WorldObject obj;
                if ((obj = (WorldObject)getInstance().cells.elementAt(index)) == null) continue;
                WorldObject o = obj;
                try {
                    if (o.getTemplate().kindId == 152 || o.getTemplate().kindId == 162 || o.getTemplate().kindId == 163 || o.getTemplate().kindId == 164 || o.getTemplate().kindId == 165 || o.getTemplate().kindId == 166 || o.getTemplate().kindId == 167 || o.getTemplate().kindId == 168 || o.getTemplate().kindId == 169 || o.getTemplate().kindId == 268) {
                        // these object kinds are animated by a monster sprite
                        if (o.monster == null) {
                            o.monster = new Monster();
                            switch (o.getTemplate().kindId) {
                                case 152: {
                                    o.monster.spriteId = 204;
                                    break;
                                }
                                case 162: {
                                    o.monster.spriteId = 206;
                                    break;
                                }
                                case 163: {
                                    o.monster.spriteId = 205;
                                    break;
                                }
                                case 164: {
                                    o.monster.spriteId = 209;
                                    break;
                                }
                                case 165: {
                                    o.monster.spriteId = 207;
                                    break;
                                }
                                case 166: {
                                    o.monster.spriteId = 212;
                                    break;
                                }
                                case 167: {
                                    o.monster.spriteId = 208;
                                    break;
                                }
                                case 168: {
                                    o.monster.spriteId = 210;
                                    break;
                                }
                                case 169: {
                                    o.monster.spriteId = 211;
                                    break;
                                }
                                case 190: {
                                    o.monster.spriteId = 247;
                                    break;
                                }
                                case 268: {
                                    o.monster.spriteId = 272;
                                }
                            }
                            o.monster.phase2 = 1;
                            o.monster.moveTo(o.x, o.y);
                            o.setBounds(o.monster.getTemplate().width, o.monster.getTemplate().height);
                            o.monster.variant = o.monster.getTemplate().defaultVariant;
                            // Direction 2 is used on touch devices and 3 otherwise.
                            o.monster.direction = (byte)(Util.isTouch() ? 2 : 3);
                        }
                    } else if (o.getTemplate().kindId >= 0 && o.effect == null) {
                        if (o.getTemplate().kindId != 181) {
                            o.effect = new Animation2(o.getTemplate().kindId, o.x, o.y, -1);
                            o.effect.flag = o.spriteId == 7;
                        } else if (Util.random(100) == 0) {
                            // Kind 181 spawns an ambient effect with a 1-in-100 chance per update,
                            // and only when none is active. The position is jittered up to ±100 in
                            // x and ±10 in y, then clamped to [10, mapWidth-10] and [720,
                            // mapHeight-5]. For example, posX 5 with a jitter of -50 becomes 10.
                            int px = o.x + Util.randomRange(-100, 100);
                            int py = o.y + Util.randomRange(-10, 10);
                            if (px < 10) {
                                px = 10;
                            }
                            if (px > getInstance().mapWidth - 10) {
                                px = getInstance().mapWidth - 10;
                            }
                            if (py < 720) {
                                py = 720;
                            }
                            if (py > getInstance().mapHeight - 5) {
                                py = getInstance().mapHeight - 5;
                            }
                            o.effect = new Animation2(o.getTemplate().kindId, px, py, 1);
                            o.effect.flag = o.spriteId == 7;
                        }
                    }
                    // The object takes its size from its monster or effect and follows it, except
                    // that a kind 181 effect never moves the object. Clearing an expired effect
                    // lets a new one spawn on a later update.
                    if (o.monster != null) {
                        o.monster.update();
                        o.width = o.monster.width;
                        o.height = o.monster.height;
                        o.follow(o.monster.x, o.monster.y);
                    } else if (o.effect != null) {
                        o.effect.update();
                        o.width = o.effect.width;
                        o.height = o.effect.height;
                        if (o.getTemplate().kindId != 181) {
                            o.follow(o.effect.x, o.effect.y);
                        }
                        if (o.effect.isExpired()) {
                            o.effect = null;
                        }
                    }
                }
                catch (Exception ex) {
                    Util.logError(ex);
                }
                if (!Util.overlaps2(obj.getLeft(), obj.getTop(), obj.getRight(), obj.getBottom(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                this.particles.addElement(obj);
            }
            Unit world = Unit.current();
            if (this.accessoryButton != null) {
                Item probe;
                // The accessory button is hidden when equipment slot 14 holds item 788 or an item
                // whose tags contain ";333,0".
                if ((probe = world.equipment[14]) != null && (probe.typeId == 788 || probe.options != null && probe.options.contains(";333,0"))) {
                    this.accessoryButton.visible = false;
                } else {
                    this.accessoryButton.visible = true;
                }
            }
            if (!Cinematic.isPlaying()) {
                this.updateDebris();
            }
            // The current world is always added to the draw list, without culling.
            this.particles.addElement(world);
            if (world.state != 6 && world.frames == 0) {
                this.particles.addElement(new HealthBar(world.getCenterX(), world.barX, world.barY, world));
                if (world.buffPet != null) {
                    this.particles.addElement(new HealthBar(world.buffPet.getCenterX(), world.buffPet.barX, world.buffPet.barY, world.buffPet));
                }
                if (world.weaponPet != null) {
                    this.particles.addElement(new HealthBar(world.weaponPet.getCenterX(), world.weaponPet.barX, world.weaponPet.barY, world.weaponPet));
                }
                if (world.companionPet != null) {
                    this.particles.addElement(new HealthBar(world.companionPet.getCenterX(), world.companionPet.barX, world.companionPet.barY, world.companionPet));
                }
            }
            // Fading sprites are stepped and added without a view check.
            for (int index = 0; index < world.fadingSprites.size(); ++index) {
                FlashEffect flash;
                (flash = (FlashEffect)world.fadingSprites.elementAt(index)).fadeStep();
                this.particles.addElement(flash);
            }
            int visibleCount;
            visibleCount = 0;
            // Of the other actors in view, only the first 30 are drawn normally. Beyond that they
            // are marked culled, except the target and the current world. The fading sprites of
            // every actor are stepped even when it is off-screen.
            for (int index = 0; index < this.actors2.size(); ++index) {
                (world = (Unit)this.actors2.elementAt(index)).update2();
                if (Util.overlaps2(world.getLeft(), world.getTop(), world.getRight(), world.getBottom(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) {
                    world.culled = false;
                    if (++visibleCount > 30 && !world.equals(this.target) && !world.equals(World.current())) {
                        world.culled = true;
                    }
                    this.particles.addElement(world);
                    if (world.state != 6 && world.frames == 0) {
                        this.particles.addElement(new HealthBar(world.getCenterX(), world.barX, world.barY, world));
                        if (world.buffPet != null) {
                            this.particles.addElement(new HealthBar(world.buffPet.getCenterX(), world.buffPet.barX, world.buffPet.barY, world.buffPet));
                        }
                    }
                    this.candidates.add(world);
                }
                for (int index2 = 0; index2 < world.fadingSprites.size(); ++index2) {
                    FlashEffect flash;
                    (flash = (FlashEffect)world.fadingSprites.elementAt(index2)).fadeStep();
                    this.particles.addElement(flash);
                }
            }
            int index;
            // Walks backwards so removals do not skip entries. A unit leaves pendingUnits once it
            // is gone from actors2. Once it has nothing attached and an empty queue, it is removed
            // from both lists.
            for (index = this.pendingUnits.size() - 1; index >= 0; --index) {
                world = (Unit)this.pendingUnits.elementAt(index);
                if (!this.actors2.contains(world)) {
                    this.pendingUnits.removeElementAt(index);
                    continue;
                }
                if (world.pendingEvent != null || world.queue.size() != 0) continue;
                this.pendingUnits.removeElementAt(index);
                this.actors2.remove(world);
            }
            this.isFollowing = false;
            for (index = 0; index < this.effects2.size(); ++index) {
                Monster mon;
                (mon = (Monster)this.effects2.elementAt(index)).update();
                boolean following;
                if (mon.spriteId == 293 || mon.spriteId == 294) {
                    following = false;
                } else if (getInstance().cursorX != 4 && getInstance().cursorX != 14 || !mon.owner.equals(Unit.current().playerRef) || Unit.current().isDead()) {
                    following = false;
                } else {
                    // keep the player close to the monster it owns
                    following = true;
                    // The player is pulled to within 15 pixels of the monster: to its right when
                    // the monster's direction is 3, and to its left otherwise.
                    if (mon.direction == 3 && Util.distanceBetween(World.current(), mon) > 15) {
                        World.current().moveTo(mon.x + 15, mon.y, mon.direction);
                    } else if (mon.direction != 3 && Util.distanceBetween(World.current(), mon) > 15) {
                        World.current().moveTo(mon.x - 15, mon.y, mon.direction);
                    } else if (Util.distanceBetween(World.current(), mon) > 15) {
                        World.current().moveTo(mon.x, mon.y, mon.direction);
                    }
                }
                if (following) {
                    this.isFollowing = true;
                }
                // Monsters in display modes 4 and 6 get no health bar. Those in modes 4, 5 and 6
                // are drawn but cannot be targeted.
                if (Util.overlaps2(mon.getLeft(), mon.getTop(), mon.getRight(), mon.getBaseY(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) {
                    this.particles.addElement(mon);
                    if (mon.displayMode != 4 && mon.displayMode != 6) {
                        this.particles.addElement(new HealthBar(mon.getCenterX(), mon.barX, mon.barY, mon));
                    }
                    if (mon.displayMode == 4 || mon.displayMode == 6 || mon.displayMode == 5) continue;
                    this.candidates.add(mon);
                }
                for (int index2 = 0; index2 < mon.fadingSprites.size(); ++index2) {
                    FlashEffect flash;
                    (flash = (FlashEffect)mon.fadingSprites.elementAt(index2)).fadeStep();
                    this.particles.addElement(flash);
                }
            }
            // A dying monster is forced into display mode 2 and counts down remaining. It is
            // dropped when the count goes below 0 or as soon as it is outside the view.
            for (index = this.dyingMonsters.size() - 1; index >= 0; --index) {
                Monster mon;
                (mon = (Monster)this.dyingMonsters.elementAt(index)).displayMode = 2;
                mon.update();
                --mon.remaining;
                if (mon.remaining < 0) {
                    this.dyingMonsters.removeElement(mon);
                    continue;
                }
                if (Util.overlaps2(mon.getLeft(), mon.getTop(), mon.getRight(), mon.getBottom(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) {
                    this.particles.addElement(mon);
                    continue;
                }
                this.dyingMonsters.removeElement(mon);
            }
            for (index = 0; index < this.items2.size(); ++index) {
                ChatEntry sprite;
                ChatEntry spr2;
                spr2 = sprite = (ChatEntry)this.items2.elementAt(index);
                try {
                    // Sprite 72 is hidden (mode 6) while chatLog is empty.
                    if (spr2.spriteId == 72) {
                        if (getInstance().chatLog.size() > 0) {
                            spr2.displayMode = 0;
                        } else {
                            spr2.displayMode = 6;
                        }
                    }
                    // A template without a size gets 100 × 100, so bounds and culling have
                    // something to work with.
                    if (spr2.getTemplate().width <= 0) {
                        spr2.getTemplate().width = 100;
                    }
                    if (spr2.getTemplate().height <= 0) {
                        spr2.getTemplate().height = 100;
                    }
                    if (spr2.displayMode != 6) {
                        if (spr2.bubble != null && spr2.bubble.isExpiredAt(spr2.getTopLeft(), spr2.y - spr2.height + 2)) {
                            spr2.bubble = null;
                        }
                        ++spr2.animIndex;
                        // The animation loops over the frames of the current display mode.
                        if (spr2.animIndex >= spr2.getTemplate().frames[spr2.displayMode].length) {
                            spr2.animIndex = 0;
                        }
                        spr2.frame = spr2.getTemplate().frames[spr2.displayMode][spr2.animIndex];
                        // Walks backwards because expired animations are removed during the loop.
                        for (int index3 = spr2.particles.size() - 1; index3 >= 0; --index3) {
                            Animation2 anim;
                            (anim = (Animation2)spr2.particles.elementAt(index3)).updateFor(spr2);
                            if (!anim.isExpired()) continue;
                            spr2.particles.removeElement(anim);
                        }
                    }
                }
                catch (Exception ex3) {}
                if (!Util.overlaps2(sprite.getLeft(), sprite.getTop(), sprite.getRight(), sprite.y + sprite.height, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                this.particles.addElement(sprite);
                if (sprite.displayMode != 6) {
                    this.particles.addElement(new HealthBar(sprite.getCenterX(), sprite.x, sprite.y, sprite));
                }
                if (sprite.displayMode == 4 || sprite.displayMode == 6 || sprite.displayMode == 5) continue;
                this.candidates.add(sprite);
            }
            for (index = this.actions.size() - 1; index >= 0; --index) {
                Item2 entity;
                (entity = (Item2)this.actions.elementAt(index)).update();
                if (!Util.overlaps2(entity.getLeft(), entity.getTop(), entity.getRight(), entity.getBottom(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                this.particles.addElement(entity);
                // Type 224 entities are drawn but never added to the pick list.
                if (entity.definition.typeId == 224) continue;
                this.candidates.add(entity);
            }
            for (index = this.projectiles.size() - 1; index >= 0; --index) {
                Animation2 proj;
                (proj = (Animation2)this.projectiles.elementAt(index)).update();
                // An expired projectile is removed right after its update, so it is never drawn.
                if (proj.isExpired()) {
                    this.projectiles.removeElement(proj);
                } else {
                    if (!Util.overlaps2(proj.getLeft(), proj.getTop(), proj.getRight(), proj.getBottom(), Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                    this.particles.addElement(proj);
                }
            }
            for (index = this.bullets.size() - 1; index >= 0; --index) {
                Animation2 anim;
                if ((anim = (Animation2)this.bullets.elementAt(index)) == null) continue;
                anim.update();
                if (anim.isExpired()) {
                    this.bullets.removeElement(anim);
                    continue;
                }
                // Bullets, events, bindings and debris use a 50-pixel margin so effects near the
                // view edge are still drawn.
                if (!Util.overlaps2(anim.getLeft() - 50, anim.getTop() - 50, anim.getRight() + 50, anim.getBottom() + 50, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                this.particles.addElement(anim);
            }
            for (index = this.events.size() - 1; index >= 0; --index) {
                Event ev;
                (ev = (Event)this.events.elementAt(index)).update();
                if (ev.isExpired()) {
                    this.events.removeElement(ev);
                    continue;
                }
                if (!Util.overlaps2(ev.getLeft() - 50, ev.getTop() - 50, ev.getRight() + 50, ev.getBottom() + 50, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                this.particles.addElement(ev);
            }
            // The tooltip is drawn only while it has not expired. cursor2 is updated but not added
            // to the draw list.
            if (!this.tooltip.isExpired()) {
                this.particles.addElement(this.tooltip);
            }
            this.cursor2.update();
            FloatingText.ageAll(); // chars: the floating texts rise and go with the world's ticks
            this.tooltip.update();
            // Each cooldown counts down by one per update and stops at 0.
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            if (this.buildCooldown > 0) {
                this.buildCooldown--;
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.reloadTimer > 0) {
                this.reloadTimer--;
            }
            World.current();
            if (!Cinematic.isPlaying()) {
                this.updateEntities();
            }
            if (this.bindings != null) {
                for (index = 0; index < this.bindings.length; ++index) {
                    if (this.bindings[index] == null) continue;
                    this.bindings[index].update();
                    if (this.bindings[index] == null || !Util.overlaps2(this.bindings[index].getLeft() - 50, this.bindings[index].getTop() - 50, this.bindings[index].getRight() + 50, this.bindings[index].getBottom() + 50, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                    this.particles.add(this.bindings[index]);
                }
            }
            if (this.debris != null) {
                for (index = 0; index < this.debris.length; ++index) {
                    if (this.debris[index] == null) continue;
                    this.debris[index].update();
                    if (this.debris[index] == null || !Util.overlaps2(this.debris[index].getLeft() - 50, this.debris[index].getTop() - 50, this.debris[index].getRight() + 50, this.debris[index].getBottom() + 50, Context.getWorld().viewLeft, Context.getWorld().viewTop, Context.getWorld().viewRight, Context.getWorld().viewBottom)) continue;
                    this.particles.add(this.debris[index]);
                }
            }
            if (this.effectLists.size() > 0) {
                for (index = this.effectLists.size() - 1; index >= 0; --index) {
                    if (((ParticleBurst)this.effectLists.get(index)).isDone()) {
                        this.effectLists.removeElementAt(index);
                        continue;
                    }
                    Debris[] parts = ((ParticleBurst)this.effectLists.get(index)).parts;
                    for (int index3 = 0; index3 < parts.length; ++index3) {
                        if (parts[index3] == null) continue;
                        parts[index3].update();
                        // Parts are culled against a horizontal window centred on the entry,
                        // extending 1.5 view widths to each side. With a viewWidth of 800, that is
                        // X±1200.
                        if (parts[index3] == null || !Util.overlaps2(parts[index3].getLeft() - 50, parts[index3].getTop() - 50, parts[index3].getRight() + 50, parts[index3].getBottom() + 50, ((ParticleBurst)this.effectLists.get(index)).getX() - 3 * Game.getWorld().viewWidth / 2, Game.getWorld().viewTop, ((ParticleBurst)this.effectLists.get(index)).getX() + 3 * Game.getWorld().viewWidth / 2, Game.getWorld().viewBottom)) continue;
                        this.particles.add(parts[index3]);
                    }
                }
            }
            try {
                // If sorting fails, the error is logged and the list keeps its insertion order for
                // this frame.
                Collections.sort(this.particles, Label.renderOrder);
            }
            catch (Exception ex4) {
                Util.logError(ex4);
            }
            if (this.leftPanel != null) {
                this.leftPanel.update();
            }
            if (this.rightPanel != null) {
                this.rightPanel.update();
            }
            if (this.centerPanel != null) {
                this.centerPanel.update();
                // The whisper is sent only once per instance, on the first update after a dialog
                // exists.
                if (!this.hasShownTutorial && this.dialog != null) {
                    this.hasShownTutorial = true;
                    this.sendWhisper(Options.getInstance().getValue(13));
                }
                // While the center panel is hidden, inputB is disabled for as long as the panel is
                // animating.
                if (!this.centerPanel.isVisible() && this.inputB != null) {
                    this.inputB.setEnabled(!this.centerPanel.isAnimating());
                }
            }
            if (this.toolbar != null) {
                this.toolbar.update();
            }
            if (this.footerPanel != null) {
                this.footerPanel.update();
            }
            ScreenFx.update();
            // During a lock, the target is forced back to returnTarget on every update without the
            // validation below.
            if (this.targetLockTicks > 0) {
                this.targetLockTicks--;
                this.target = this.returnTarget;
            } else if (this.paused && this.target != null) {
                self = this;
                this.handleTargetAction();
            } else {
                self = this;
                if (this.target == null) {
                    self.findNextTarget(false);
                } else {
                    Entity previousTarget = self.target;
                    // Type 224 entities are never kept as a target. In dev mode, sprites and
                    // monster sprite 30 are not kept either.
                    if (self.target instanceof Item2 && ((Item2)self.target).definition.typeId == 224 || Game.getGame().devMode && (self.target instanceof ChatEntry || self.target instanceof Monster && ((Monster)self.target).spriteId == 30)) {
                        self.target = null;
                    } else if (self.target instanceof Unit) {
                        Unit tgt2;
                        if ((tgt2 = (Unit)self.target).flagged) {
                            self.target = null;
                        } else if (self.getMap().code == 45 && tgt2.team != 2) {
                            self.target = null;
                        } else if (self.getMap().type == 6 || self.getMap().type == 5 || self.getMap().type == 10) {
                            if (!tgt2.isDead()) {
                                for (index = 0; index < tgt2.buffs.size(); ++index) {
                                    if (((Buff)tgt2.buffs.elementAt(index)).type != 46) continue;
                                    self.target = null;
                                    break;
                                }
                            } else {
                                self.target = null;
                            }
                        }
                    } else if (self.candidates.indexOf(self.target) < 0 && !self.connected || self.target instanceof Monster && self.target.isDead()) {
                        self.target = null;
                    } else {
                        int dist = Util.distance(World.current().x, World.current().y, self.target.x, self.target.y);
                        // The target is dropped once it is farther than one view width. In dev
                        // mode, a larger getMaxRange extends this, so with a viewWidth of 800 and
                        // a range of 1200 the limit becomes 1200.
                        int range = Context.getWorld().viewWidth;
                        if (Game.getGame().devMode && Game.getGame().getMaxRange() > range) {
                            range = Game.getGame().getMaxRange();
                        }
                        if (dist > range) {
                            self.target = null;
                        }
                    }
                }
            }
            // True when at least one active task is not done.
            this.hasOpenTasks = false;
            for (int index2 = 0; index2 < this.active.size(); ++index2) {
                if (((Task)this.active.elementAt(index2)).done) continue;
                this.hasOpenTasks = true;
                break;
            }
            // A message dialog is queued on every update that meets these conditions while
            // pendingMessage is non-empty.
            if (this.pendingMessage.length() > 0 && this.screenStack.size() == 1 && this.autoAttackEnabled) {
                this.addPending(new MessageDialog(this.pendingMessage, this));
            }
            // A disabled world whose player reaches or passes either horizontal map edge is closed
            // and reinitialised. The early return skips the rest of this update and
            // updateActionState.
            if (this.disabled && (World.current().x >= getInstance().mapWidth || World.current().x <= 0)) {
                World.current().close();
                this.initialize2();
                return;
            }
            if (this.dirty2) {
            	this.dirty2 = false;
            	SoundManager.getInstance().stopAll();
            }
            self = this;
            // The cursor indicator is hidden only in the outer else. The branches below only ever
            // show it, so once shown it stays visible while these conditions hold.
            if (!(this.screenStack.lastElement() instanceof ForgePanel) && self.overlay == null && !(self.screenStack.lastElement() instanceof TaskPanel)) {
                if ((self.cursorX == 0 && self.cursorY == 1 || self.cursorX == 14 && self.cursorY == 0 && Unit.current().getLevel() >= 15) && self.screenStack.lastElement().equals(self)) {
                    Tutorial cursorIndicator = Game.getWorld().cursorIndicator;
                    int offset = Game.getInstance().offset;
                    cursorIndicator.setPosition(5, self.height / 2 + 20);
                    Context.getWorld().cursorIndicator.visible = true;
                } else if (self.getBestSlot() != null && self.getBestSlot().state == 2 && self.target != null && self.target instanceof Monster && self.screenStack.lastElement().equals(self)) {
                    // The hint appears only within 40 pixels horizontally of the monster the best
                    // slot targets.
                    if (self.target instanceof Monster && ((Monster)self.target).spriteId == self.getBestSlot().targetSpriteId && Util.absDiff(World.current().x, self.target.x) < 40) {
                        int sx = self.width - 30;
                        Context.getWorld().cursorIndicator.setPosition(sx, self.height - 30);
                        Context.getWorld().cursorIndicator.visible = true;
                    }
                } else if (self.cursorX == 3 && self.cursorY == 1 || self.cursorX == 0 && self.cursorY == 0 || self.cursorX == 8 && (self.cursorY == 9 || self.cursorY == 10 || self.cursorY == 11)) {
                    Context.getWorld().cursorIndicator.setPosition(20, 20);
                    Context.getWorld().cursorIndicator.visible = true;
                } else if (self.cursorX == 6 && self.cursorY >= 0 || self.cursorX == 9 && (self.cursorY == 1 || self.cursorY == 2)) {
                    Action act1;
                    if ((act1 = self.getBestSlot()) != null && World.current().x == act1.targetX && World.current().y == act1.targetY) {
                        Context.getWorld().cursorIndicator.setPosition(20, 20);
                        Context.getWorld().cursorIndicator.visible = true;
                    }
                } else {
                    Action act1;
                    if (self.cursorX == 11 && (act1 = self.getBestSlot()) != null && Unit.current().x == act1.targetX && Unit.current().y == act1.targetY) {
                        Context.getWorld().cursorIndicator.setPosition(20, 20);
                        Context.getWorld().cursorIndicator.visible = true;
                    }
                }
            } else {
                Context.getWorld().cursorIndicator.visible = false;
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
        // Runs even when the body above threw, because exceptions are caught and logged. It is
        // skipped by the early returns taken while an overlay is active or after the disabled-edge
        // reinitialisation.
        this.updateActionState();
    }
// Game world screen: the per-frame render pass, the HUD and minimap drawing, and the hit areas
// that the world reports back to the input layer.
	
	@Override
	public final void render(Graphics graphics)
	{
		try
		{
			Game.getInstance();
			Client.tick();
			if (Client.getInstance().closeCountdown > 0)
			{
				Client.getInstance().closeCountdown -= 1;
				if (Client.getInstance().closeCountdown == 0)
				{
					Game.getInstance().close();
					return;
				}
			}
			// Draining from the back means each remove does not shift the entries still to be
			// visited. Every queued Action is uploaded once and leaves the history.
			for (int i = history.size() - 1; i >= 0 ; i--)
			{
				Prefs.upload((Frame) history.remove(i));
			}
			if (Session.purgeTextures)
			{
				// Drop every cached image and icon that is not currently in use
				Session.purgeTextures = false;
				// Keys are collected first and removed in a second pass, so the cache is never
				// changed while its key set is being iterated.
				java.util.Vector v2 = new java.util.Vector();
				for (java.util.Iterator it = Drawing.imageCache.keySet().iterator(); it.hasNext();)
				{
					int i2 = ((java.lang.Short)it.next()).shortValue();
					if (!Drawing.imagesInUse.contains(Short.valueOf((short)i2)))
					{
						v2.add(Short.valueOf((short)i2));
					}
				}
				for (int j = 0; j < v2.size(); j++)
				{
					((Frame)Drawing.imageCache.remove(v2.get(j))).dispose();
				}
				v2.clear();
				for (java.util.Iterator it = Drawing.iconCache.keySet().iterator(); it.hasNext();)
				{
					int i2 = ((java.lang.Short)it.next()).shortValue();
					if (!Drawing.iconsInUse.contains(Short.valueOf((short)i2)))
					{
						v2.add(Short.valueOf((short)i2));
					}
				}
				for (int j = 0; j < v2.size(); j++)
				{
					((Frame)Drawing.iconCache.remove(v2.get(j))).dispose();
				}
				Drawing.cleanup();
			}
			else
			{
				// This is the regular path when no full purge is pending. Feature 18 replaces the
				// size-based trimming below with a frame-cache cleanup that runs only when the
				// frame cache has entries.
				Icon.trimCache(imageCache);
				if (Features.getInstance().isEnabled(18))
				{
					if (Drawing.frameCache.size() > 0)
					{
						Drawing.cleanup();
					}
				}
				else
				{
					// Shrink oversized caches back down to 350 entries
					if (Drawing.imageCache.size() > 600)
					{
						java.util.Vector v2 = new java.util.Vector();
						for (java.util.Iterator it = Drawing.imageCache.keySet().iterator();
								it.hasNext();)
						{
							int i2 = ((java.lang.Short) it.next()).shortValue();
							if (!Drawing.imagesInUse.contains(Short.valueOf((short) i2)))
							{
								v2.add(Short.valueOf((short) i2));
							}
						}
						for (int j = 0; j < v2.size(); j++)
						{
							((Frame) Drawing.imageCache.
									remove(v2.get(j))).dispose();
							if (Drawing.imageCache.size() <= 350)
							{
								break;
							}
						}
					}
					if (Drawing.iconCache.size() > 750)
					{
						java.util.Vector v2 = new java.util.Vector();
						for (java.util.Iterator it = Drawing.iconCache.keySet().iterator();
								it.hasNext();)
						{
							int i2 = ((java.lang.Short) it.next()).shortValue();
							if (!Drawing.iconsInUse.contains(Short.valueOf((short) i2)))
							{
								v2.add(Short.valueOf((short) i2));
							}
						}
						for (int j = 0; j < v2.size(); j++)
						{
							((Frame) Drawing.iconCache.remove(v2.get(j))).dispose();
							if (Drawing.iconCache.size() <= 350)
							{
								break;
							}
						}
					}
				}
			}
			if (!started)
			{
				// The first frame requests a full purge, which takes effect on the following
				// frame.
				Session.purgeTextures = true;
				started = true;
				Prefs.upload(Client.startupImage);
				Prefs.upload(Client.startupOverlay);
			}
			if ((savedCache != null) && (savedCache.size() > 0))
			{
				savedCache.size();
				Icon.trimCache(savedCache);
			}
			// This is a one-shot pass, cleared at the end. It disposes icons for pending slots,
			// uploads every cached frame, then drops the frames of cells whose data count is
			// positive.
			if (cacheReady)
			{
				for (int i = 0; i < Game.getInstance().pendingSlots.size(); i++)
				{
					int i2 = ((java.lang.Short) Game.getInstance().pendingSlots.elementAt(i)).shortValue();
					if (Drawing.iconCache.get(Short.valueOf((short) i2)) != null)
					{
						Prefs.dispose((Frame) Drawing.iconCache.remove(Short.valueOf((short) i2)));
					}
				}
				for (java.util.Iterator it = Drawing.frameCache.keySet().iterator();
						it.hasNext();)
				{
					int i2 = ((java.lang.Short) it.next()).shortValue();
					Prefs.upload((Frame) Drawing.frameCache.get(Short.valueOf((short) i2)));
				}
				for (int i = 0; i < cells.size(); i++)
				{
					WorldObject furnace;
					furnace = (WorldObject) cells.get(i);
					if (furnace.getData().count > 0)
					{
						// A failure for one cell is ignored so the remaining cells are still
						// processed.
						try
						{
							Prefs.dispose((Frame) Drawing.frameCache.remove(Short.valueOf(furnace.spriteId)));
						}
						catch (java.lang.Exception e)
						{}
					}
				}
				cacheReady = false;
			}
			drawScene(graphics, 0, 0);
			// While the loading bar exists, nothing after it is drawn this frame.
			if (overlay != null)
			{
				overlay.render(graphics);
				// Keep-alive packet every three seconds while the loading bar is shown
				if (Util.currentTime() - lastTick >= 3000L)
				{
					lastTick = Util.currentTime();
					new Packet((byte) -38).send();
					lastTick = Util.currentTime();
					return;
				}
				return;
			}
			if (isReady())
			{
				overlay = null;
			}
			else if (debugMode)
			{
				initialized = false;
				if (cachedFrame != null)
				{
					graphics.drawRegion(cachedFrame, 0, 0, cachedFrame.width, cachedFrame.height, 0, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, Graphics.getWidth(), Graphics.getHeight(), 3);
				}
				return;
			}
			// initialized is static, so the thread starts once per ready period for all instances.
			if (!initialized)
			{
				initialized = true;
				startNetworkThread();
			}
			drawScene(graphics, 0 - Game.getInstance().cameraX, 0 - Game.getInstance().cameraY);
			int i;
			Entity entity;
			int i2;
			// Bodies are drawn in a first pass and overlays in a second, so every overlay lies
			// above every body. Events are skipped in low quality mode.
			for (i = 0; i < particles.size(); i++)
			{
				entity = (Entity) particles.elementAt(i);
				if ((entity instanceof Event))
				{
					Entity entity2 = (Event) entity;
					if (!(Util.isLowQuality()))
					{
						entity2.render(graphics);
					}
				}
				else if (entity.hidden)
				{
					entity.paintOverlay(graphics);
				}
				else
				{
					entity.render(graphics);
				}
			}
			for (i = 0; i < particles.size(); i++)
			{
				entity = (Entity) particles.elementAt(i);
				entity.paintOverlay(graphics);
			}
			EffectLayer.render(graphics);
			FloatingText.drawAll(graphics); // chars: over every body and nameplate, under the HUD
			boolean war2 = dirty3;
			// A display resize drops the plate (SettingsScreen3 clears screenCache): it is drawn again.
			if (screenCache == null)
				Game.getInstance().frameDrawn = false;
			// The static HUD is drawn once into an off-screen frame and reused every frame
			if (Game.getInstance().frameDrawn == false && screenStack.lastElement().equals(this) && (popupQueue.size() == 0))
			{
				Game.getInstance().frameDrawn = true;
				Prefs.dispose(overlayFrame);
				Pixmap pixmap;
				// All HUD coordinates are in unscaled units and multiplied by scale because the
				// pixmap is at device resolution. The transparent fill lets the world show
				// through.
				pixmap = (overlayFrame = Prefs.createFrame(width * Game.getInstance().scale, height * Game.getInstance().scale)).pixmap;
				screenCache = overlayFrame;

				pixmap.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
				pixmap.fill();
				Game.getInstance();
				Icon.drawTiled(pixmap, Drawing.getImage(17).pixmap, 44 * Game.getInstance().scale, 44 * Game.getInstance().scale, helpButton.x * Game.getInstance().scale, helpButton.y * Game.getInstance().scale, helpButton.width * Game.getInstance().scale, helpButton.height * Game.getInstance().scale, Blending.None);
				short left = camera.x;
				// The camera box extends 3 units above and below the camera. Corners are 6 units,
				// so the top edge spans width - 12; a camera width of 100 gives an 88-unit edge
				// starting at left + 6.
				int top = camera.y - 3;
				pixmap.setColor(Util.toColor(-1278446549L));
				pixmap.setBlending(Blending.SourceOver);
				pixmap.fillRectangle((left + 1) * Game.getInstance().scale, (top + 1) * Game.getInstance().scale, (camera.width - 2) * Game.getInstance().scale, (camera.height + 6 - 2) * Game.getInstance().scale);
				Frame corner = Drawing.getImage(84);
				Icon.drawPixmap(pixmap, corner.pixmap, (left * Game.getInstance().scale), (top * Game.getInstance().scale), Blending.SourceOver);
				// Rotated copies are disposed right after drawing. Images from Drawing.getImage
				// stay with the cache and are not disposed here.
				Frame corner2 = Frame.rotate(corner, corner.width, corner.height, -360);
				Icon.drawPixmap(pixmap, corner2.pixmap, ((left + camera.width - 6) * Game.getInstance().scale), top * Game.getInstance().scale, Blending.SourceOver);
				corner2.dispose();
				Frame corner3 = Frame.rotate(corner, corner.width, corner.height, -180);
				Icon.drawPixmap(pixmap, corner3.pixmap, (left * Game.getInstance().scale), ((top + camera.height + 6 - 6) * Game.getInstance().scale), Blending.SourceOver);
				corner3.dispose();
				Frame corner4 = Frame.rotate(corner, corner.width, corner.height, -270);
				Icon.drawPixmap(pixmap, corner4.pixmap, ((left + camera.width - 6) * Game.getInstance().scale), ((top + camera.height + 6 - 6) * Game.getInstance().scale), Blending.SourceOver);
				corner4.dispose();
				Frame edge = Drawing.getImage(5);
				Icon.drawStretched(pixmap, edge.pixmap, ((left + 6) * Game.getInstance().scale), top * Game.getInstance().scale, (camera.width - 12) * Game.getInstance().scale, 0, Blending.SourceOver);
				Frame edge2 = Frame.rotate(edge, edge.width, edge.height, 180);
				Icon.drawStretched(pixmap, edge2.pixmap, ((left + 6) * Game.getInstance().scale), ((top + camera.height + 6 - 20) * Game.getInstance().scale), (camera.width - 12) * Game.getInstance().scale, 0, Blending.SourceOver);
				edge2.dispose();
				Frame edge3 = Frame.rotate(edge, edge.width, edge.height, 270);
				Icon.drawStretched(pixmap, edge3.pixmap, (left * Game.getInstance().scale), ((top + 6) * Game.getInstance().scale), 0, (camera.height + 6 - 12) * Game.getInstance().scale, Blending.SourceOver);
				edge3.dispose();
				Frame edge4 = Frame.rotate(edge, edge.width, edge.height, 90);
				Icon.drawStretched(pixmap, edge4.pixmap, ((left + camera.width - 20) * Game.getInstance().scale), ((top + 6) * Game.getInstance().scale), 0, (camera.height + 6 - 12) * Game.getInstance().scale, Blending.SourceOver);
				edge4.dispose();
				Icon.drawPixmap(pixmap, Drawing.getImage(73).pixmap, helpLabel.x * Game.getInstance().scale, helpLabel.y * Game.getInstance().scale, Blending.SourceOver);
				int gold = Client.getInstance().gold;
				Game.getInstance();
				Icon.drawPixmap(pixmap, Drawing.getImage(59).pixmap, 0 * Game.getInstance().scale, (chatWindow.y + 46) * Game.getInstance().scale, Blending.SourceOver);
				{
					if (!Features.getInstance().isEnabled(12))
					{
						Icon.drawTiled(pixmap, Drawing.getImage(20).pixmap, 60 * Game.getInstance().scale, 60 * Game.getInstance().scale, board.x * Game.getInstance().scale, board.y * Game.getInstance().scale, board.width * Game.getInstance().scale, board.height * Game.getInstance().scale, Blending.None);
					}
					Icon.drawTiled(pixmap, Drawing.getImage(554).pixmap, 25*Game.getInstance().scale, 25*Game.getInstance().scale, activeUnit.x * Game.getInstance().scale, activeUnit.y * Game.getInstance().scale, activeUnit.width * Game.getInstance().scale, activeUnit.height * Game.getInstance().scale, Blending.None);
					Icon.drawTiled(pixmap, Drawing.getImage(554).pixmap, 25*Game.getInstance().scale, 25*Game.getInstance().scale, leftButton.x * Game.getInstance().scale, leftButton.y * Game.getInstance().scale, leftButton.width * Game.getInstance().scale, leftButton.height * Game.getInstance().scale, Blending.None);
					Icon.drawTiled(pixmap, Drawing.getImage(554).pixmap, 25*Game.getInstance().scale, 25*Game.getInstance().scale, centerButton.x * Game.getInstance().scale, centerButton.y * Game.getInstance().scale, centerButton.width * Game.getInstance().scale, centerButton.height * Game.getInstance().scale, Blending.None);
					Icon.drawTiled(pixmap, Drawing.getImage(554).pixmap, 25*Game.getInstance().scale, 25*Game.getInstance().scale, bottomButton.x * Game.getInstance().scale, bottomButton.y * Game.getInstance().scale, bottomButton.width * Game.getInstance().scale, bottomButton.height * Game.getInstance().scale, Blending.None);
					Icon.drawTiled(pixmap, Drawing.getImage(554).pixmap, 25*Game.getInstance().scale, 25*Game.getInstance().scale, backLayer.x * Game.getInstance().scale, backLayer.y * Game.getInstance().scale, backLayer.width * Game.getInstance().scale, backLayer.height * Game.getInstance().scale, Blending.None);
					Icon.drawPixmap(pixmap, Drawing.getImage(553).pixmap, (bottomButton.x+bottomButton.width/2-5) * Game.getInstance().scale, (bottomButton.y+bottomButton.height/2-8) * Game.getInstance().scale, Blending.SourceOver);
					Icon.drawPixmap(pixmap, Drawing.getImage(751).pixmap, (backLayer.x+backLayer.width/2-8) * Game.getInstance().scale, (backLayer.y+backLayer.height/2-8) * Game.getInstance().scale, Blending.SourceOver);
				}
				int i3;
				Game.getInstance();
				if (Game.getInstance().screenWidth > 400)
				{
					Game.getInstance();
				}
				for (i3 = 0; i3 < rightPanel.children.size(); i3++)
				{
					if (rightPanel.children.get(i3) instanceof Button2)
					{
						Button2 button;
						Frame action8;
						button = (Button2) rightPanel.children.get(i3);
						// The item icon is drawn once per matching order in chatLog, so duplicate
						// orders draw it repeatedly.
						for (i = 0; i < chatLog.size(); i++)
						{
							if (((ItemOrder) chatLog.get(i)).getItem().id == button.itemId)
							{
								action8 = Drawing.getItemIcon(button.itemId);
								Icon.drawPixmap(pixmap, action8.pixmap, button.x * Game.getInstance().scale, button.y * Game.getInstance().scale, Blending.None);
								action8.dispose();
							}
						}
					}
				}
				{
					Icon.drawPixmap(pixmap, Drawing.getImage(34).pixmap, (0 * Game.getInstance().scale), 0 * Game.getInstance().scale, Blending.SourceOver);
					Frame action11 = Drawing.getImage((int) (Game.getInstance().skills[Unit.getPlayer().defaultSkill.id]).iconId);
					Icon.drawPixmap(pixmap, action11.pixmap, (3 * Game.getInstance().scale), 7 * Game.getInstance().scale, Blending.SourceOver);
				}
				// Experience bar frame, split into ten segments
				for (i3 = 0; i3 < 10; i3++)
				{
					int x = i3 * (width / 10), w;
					if (i3 == 9)
					{
						w = width - x;
					}
					else
					{
						w = width / 10;
					}
					int y = height - 4;
					pixmap.setColor(Util.toColor(-16777216L));
					pixmap.setBlending(Blending.SourceOver);
					pixmap.fillRectangle((x + 1) * Game.getInstance().scale, (y + 1) * Game.getInstance().scale, (w - 2) * Game.getInstance().scale, 2 * Game.getInstance().scale);
					Frame action11 = Drawing.getImage(705);
					Icon.drawPixmap(pixmap, action11.pixmap, x * Game.getInstance().scale, y * Game.getInstance().scale, Blending.SourceOver);
					Frame action12 = Frame.rotate(action11, action11.width, action11.height, -360);
					Icon.drawPixmap(pixmap, action12.pixmap, (x + w - 2) * Game.getInstance().scale, y * Game.getInstance().scale, Blending.SourceOver);
					action12.dispose();
					action11 = Drawing.getImage(706);
					// The middle of each segment is filled one column at a time between the two
					// 2-unit caps.
					for (int n = 2; n < w - 2; n++)
					{
						Icon.drawPixmap(pixmap, action11.pixmap, (x + n) * Game.getInstance().scale, y * Game.getInstance().scale, Blending.SourceOver);
					}
				}
				// The map-name panel is 86 wide at the top right. The name is centered at side +
				// 43, its midpoint.
				int side = Game.getInstance().screenWidth - 80 - 6;
				Game.getInstance();
				pixmap.setColor(Util.toColor(-347593959L));
				pixmap.fillRectangle(side * Game.getInstance().scale, 0 * Game.getInstance().scale, 86 * Game.getInstance().scale, 16 * Game.getInstance().scale);
				TextRenderer.drawCentered(TextRenderer.smallFont, pixmap, getInstance().getMapInfo().name, side + (3 + 40));
				Frame action10 = Drawing.getImage(375);
				Frame action11 = action10;
				Frame action13 = Frame.rotate(action10, action10.width, action11.height, -360);
				Icon.drawStretched(pixmap, action13.pixmap, (side * Game.getInstance().scale), (0 * Game.getInstance().scale), 0, 66 * Game.getInstance().scale, Blending.SourceOver);
				action13.dispose();
				action13 = Frame.rotate(action11, action11.width, action11.height, 90);
				Icon.drawStretched(pixmap, action13.pixmap, (side * Game.getInstance().scale), (66 * Game.getInstance().scale), 86 * Game.getInstance().scale, 0, Blending.SourceOver);
				action13.dispose();
				action11 = Drawing.getImage(376);
				action13 = Frame.rotate(action11, action11.width, action11.height, -360);
				Icon.drawPixmap(pixmap, action13.pixmap, (side * Game.getInstance().scale), (66 * Game.getInstance().scale), Blending.SourceOver);
				action13.dispose();
				Prefs.upload(overlayFrame);
			}
			// && binds tighter than ||. The HUD is drawn when this screen is on top, or when
			// exactly two screens exist and the top one is a Dialog2.
			if (screenStack.size() > 0 && screenStack.lastElement().equals(this) || screenStack.size() == 2 && screenStack.lastElement() instanceof Dialog2)
			{
				// The world offset is saved so it can be handed back to drawScene after the HUD
				// has been drawn from the origin.
				int m = graphics.offsetX;
				int n = graphics.offsetY;
				drawScene(graphics, 0, 0);
				boolean cond3 = dirty3;
				graphics.drawImage(overlayFrame, 0, 0);
				if (Element.loading)
				{
					TextRenderer.drawText(TextRenderer.boldFont, graphics, com.game.text.Strings.waitingText, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 34 - 40, 2, -2560, 2, 1);
				}
				else if (hasDanger)
				{
					TextRenderer.drawText(TextRenderer.boldFont, graphics, com.game.text.Strings.dangerText, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 34 - 40, 2, -32576, 4, 1);
				}
				else if (Unit.getPlayer().isBusy())
				{
					TextRenderer.drawText(TextRenderer.boldFont, graphics, com.game.text.Strings.busyText, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 34 - 40, 2, -2560, 4, 1);
				}
				else if (Session.getInstance().hasNotification)
				{
					TextRenderer.drawText(TextRenderer.boldFont, graphics, com.game.text.Strings.notificationText, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - 34 - 40, 2, -16711808, 4, 1);
				}
				// Subtract each level's requirement to find the current level and the remaining experience
				long exp = Unit.getPlayer().experience;
				i = 0;
				for (; i < Game.getInstance().levelExp.length && exp >= Game.getInstance().levelExp[i]; exp -= Game.getInstance().levelExp[i], i++);
				
				// Past the last level, levelExp[i] is out of range; the exception is swallowed and
				// the bar stays empty.
				try
				{
					int percent = (int) (exp * 100L / Game.getInstance().levelExp[i]);
					// Each segment holds 10 percent. At 75 percent, seven segments are full and
					// the eighth gets 5 * 10 * w / 100 - 2 units, which is 22 for w = 48.
					for (i2 = 0; i2 < 10; i2++)
					{
						int i4 = i2 * (width / 10), w;
						if (i2 == 9)
						{
							w = width - i4;
						}
						else
						{
							w = width / 10;
						}
						if (percent <= 0)
						{
							break;
						}
						if (percent >= 10)
						{
							Icon.drawSprite(graphics, 707, 0, i4 + 1, height - 3, w - 2, 2);
						}
						else
						{
							Icon.drawSprite(graphics, 707, 0, i4 + 1, height - 3, ((percent * 10 * w / 100) - 2), 2);
						}
						percent -= 10;
					}
				}
				catch (java.lang.Exception e)
				{}
				
				boolean cond2 = dirty3;
				Graphics g6;
				Element element6;
				g6 = graphics;
				element6 = this;
				try
				{
					long exp2 = Unit.getPlayer().experience;

					int level2 = 0;
					for (; level2 < Game.getInstance().levelExp.length && exp2 >= Game.getInstance().levelExp[level2]; exp2 -= Game.getInstance().levelExp[level2], level2++);
					// This repeats the level lookup with float precision for the two-decimal
					// label. Failures here are logged instead of ignored.
					float fpercent = (float) ((float) exp2 * 100.0F / (float) Game.getInstance().levelExp[level2]);
					Game.getInstance();
					TextRenderer.drawOutlined(TextRenderer.boldFont, g6, com.game.text.Strings.levelPrefix + level2 + " + " + java.lang.String.format("%.2f", Float.valueOf(fpercent)) + "%",  5, element6.height - 10 - 2, 0, -2560, -10275328);
					TextRenderer.drawOutlined(TextRenderer.boldFont, g6, com.game.text.Strings.expPrefix + Util.formatNumber(exp2) + "/" + Util.formatNumber(Game.getInstance().levelExp[level2]), element6.width - 12, element6.height - 10 - 2, 1, -2560, -10275328);
				}
				catch (java.lang.Exception e)
				{
					java.lang.Exception e207 = e;
					Util.logError(e);
				}
				primaryItem.setHighlighted(Game.autoMode);
				// The controls button is highlighted whenever the player's karma is negative.
				controlsButton.setHighlighted(Unit.getPlayer().karma < 0);
				drawScene(graphics, m, n);
				boolean cond1 = dirty3;
				leftPanel.render(graphics);
				cursor.render(graphics);
				centerPanel.render(graphics);
				rightPanel.render(graphics);
				bottomBar.render(graphics);
				toolbar.render(graphics);
				footerPanel.render(graphics);
				// the chat line's row, whose parent is the world (moveChatLine shows it): drawn with the
				// HUD, so a window opened over the HUD hides it too; the picker last, over the line
				Component[] chatRow = {arena, modeButtons[2], modeButtons[3], activeEnv};
				for (int r = 0; r < chatRow.length; r++)
					if (children.contains(chatRow[r]))
						chatRow[r].render(graphics);
				java.util.Vector v40;
				v40 = new java.util.Vector();
				v40.addAll(effects2);
				v40.addAll(actors2);
				v40.addAll(items2);
				v40.addAll(actions);

				// Debug lines from the player to nearby entities
				for (i = 0; i < v40.size(); i++)
				{
					Entity entity41;
					entity41 = (Entity) v40.elementAt(i);
					if (!(entity41 instanceof Monster))
					{
						if (entity41 instanceof Unit)
						{
							if (!Chance.check(3))
							{
								continue;
							}
							((Sprite) com.app.App.getInstance().screen).renderer.shape.setColor(Color.BLUE);
						}
						else if (entity41 instanceof ChatEntry)
						{
							if (!Chance.check(5))
							{
								continue;
							}
							((Sprite) com.app.App.getInstance().screen).renderer.shape.setColor(Color.RED);
						}
						else if (entity41 instanceof Item2)
						{
							if (!Chance.check(4))
							{
								continue;
							}
							((Sprite) com.app.App.getInstance().screen).renderer.shape.setColor(Color.BLACK);
						}
						else if (entity41 instanceof Portal)
						{
							((Sprite) com.app.App.getInstance().screen).renderer.shape.setColor(Color.WHITE);
						}
						// Only entities whose isActive is false get a line.
						if (!entity41.isActive())
						{
							((Sprite) com.app.App.getInstance().screen).renderer.shape.line((Unit.getPlayer().x + graphics.offsetX) * Game.getInstance().scale, (Unit.getPlayer().getTop() + Unit.getPlayer().height / 2 + graphics.offsetY) * Game.getInstance().scale, (entity41.x + graphics.offsetX) * Game.getInstance().scale, (entity41.getTop() + entity41.height / 2 + graphics.offsetY) * Game.getInstance().scale);
						}
					}
				}
			}
			return;
		}
		catch (java.lang.Exception e)
		{
			java.lang.Exception e165 = e;
			Util.logError(e);
			return;
		}
	}
	
	@Override
	public final Vector getEvents()
	{
		// Each area is an id followed by left, top, right and bottom, as the notice and buff
		// entries show. On an exception, the areas added so far are returned.
		Vector buttons = new Vector();
		try
		{
			buttons.addElement(new Event2(1001, 0, 0, 40, 40, null, this));
			buttons.addElement(new Event2(1001, 40, 0, 110, 34, null, this));
			if (toolbar != null)
			{
				Game.getInstance();
				buttons.addElement(new Event2(9002, width - toolbar.width, 0, width, toolbar.height, null, this));
				// the strip under it: the buffs' timers (TimerPanel), which open below the strip
				buttons.addElement(new Event2(9001, width - toolbar.width, toolbar.height, width, toolbar.height + 32, null, this));
			}
			// The target areas are skipped for items and for monsters whose template type is 10.
			if (target != null && !(target instanceof Item2) && (!(target instanceof Monster) || ((Monster) target).getTemplate().type != 10))
			{
				buttons.addElement(new Event2(1002, 130, 10, 159, 37, null, this));
				buttons.addElement(new Event2(1002, 159, 11, 218, 35, null, this));
			}
			Buff buff;
			for (int i = 0; i < Unit.getPlayer().buffs.size(); i++)
			{
				buff = (Buff) Unit.getPlayer().buffs.elementAt(i);
				// Buff ids are 6000 plus the buff's index, with a 2-unit margin around each icon.
				buttons.addElement(new Event2(i + 6000, buff.x - 2, buff.y - 2, buff.x + 15, buff.y + 15, null, this));
				buttons.addElement(new Event2(i + 6000, buff.headX - 2, buff.headY - 2, buff.headX + 15, buff.headY + 15, null, this));
			}
			if (notice != null && !notice.hidden)
			{
				buttons.addElement(new Event2(9003, notice.x, notice.y, notice.x + notice.width, notice.y + notice.height, null, this));
			}
			// This full-screen catch-all is added last, so it follows every specific area in the
			// list.
			buttons.addElement(new Event2(9000, 0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight, null, this));
		}
		catch (java.lang.Exception e)
		{}
		return buttons;
	}
	
	/**
	 * Touches within 200 units of either edge start a walk off that side of the map. For a screen
	 * width of 800, the right zone begins at 600. Below 400 wide the zones overlap and the right
	 * check wins.
	 */
	public final void onTouchEdge(final int X_COORDINATE)
	{
		if (!disabled)
		{
			// A touch near either screen edge walks the player off that side of the map
			if (X_COORDINATE >= Game.getInstance().screenWidth - 200)
			{
				{
				mode = 2;
				// disabled blocks further edge touches once a transition has started.
				disabled = true;
				// The destination is 20 units past the map edge so the walk crosses the boundary.
				Unit.getPlayer().level3 = new Transition((short) ((getInstance().mapWidth + 20)), Unit.getPlayer().y,
						Unit.getPlayer().stateValue);
				leaveMap();
				return;
				}
			}
			else if (X_COORDINATE <= 200)
			{
				{
				mode = 3;
				disabled = true;
				Unit.getPlayer().level3 = new Transition((short) (-20), Unit.getPlayer().y, Unit.getPlayer().stateValue);
				leaveMap();
				return;
				}
			}
			// A touch outside both edge zones refreshes the current scene instead of starting a
			// transition.
			Unit.getPlayer().updateCurrentScene();
			initialize2();
		}
	}
/*
 * Input dispatcher for the world screen. onAction takes pointer events with screen coordinates,
 * and handleMessage takes command codes from widgets and menus.
 */

    @Override
    public final void onAction(final Event2 it, final int xx, final int y) {
        // Events are dropped entirely while the world is not ready or is disabled.
        if (this.isReady() && !this.disabled) {
            this.cursor.setAutoSize(false);
            // Every accepted event spawns an effect at the touched world point, which is the
            // screen position plus the camera offset.
            this.bullets.add(new Animation2(146, xx + Game.getInstance().cameraX, y + Game.getInstance().cameraY, 1));
            if (it.id >= 2000 && it.id < 6000) {
                try {
                    switch (it.id) {
                        case 2100: {
                        	chatWindow.toggleFlag();
                            return;
                        }
                        case 2101: {
                        	(this.createDialog(Strings.logTitle)).clearLines();
                            // Clears the log dialog's lines and sets the client cooldown to 50.
                            ClientState.getInstance().cooldown = 50;
                            return;
                        }
                        // The declined branch of the confirm in code 1103 has nothing to do.
                        case 2102: {
                            return;
                        }
                        case 2986: {
                            final Packet packet = Packet.create((byte) -102);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2999: {
                            new Packet((byte) 84).send();
                            return;
                        }
                        case 2992: {
                            final Packet packet = new Packet((byte) 30);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2996: {
                            final Packet packet = new Packet((byte) 38);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2985: {
                            final Packet packet = Packet.create((byte) -100);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2991: {
                            ClientState.getInstance();
                            ClientState.refresh();
                            return;
                        }
                        case 2998: {
                            new Packet((byte) 85).send();
                            return;
                        }
                        case 2990: {
                            final Packet packet = new Packet((byte) -91);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2995: {
                            final Packet packet = new Packet((byte) 41);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2994: {
                            final Packet packet = new Packet((byte) 40);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2988: {
                            final Packet packet = Packet.create((byte) -103);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2993: {
                            final Packet packet = new Packet((byte) 31);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2997: {
                            final Packet packet = new Packet((byte) 39);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2987: {
                            final Packet packet = Packet.create((byte) -101);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        case 2989: {
                            final Packet packet = new Packet((byte) -90);
                            packet.writeString(GameWorld.playerName);
                            packet.send();
                            return;
                        }
                        default: {
                            // When isTargetValid is true the tap is ignored and the current target
                            // is kept.
                            if (this.isTargetValid()) {
                                return;
                            }
                            if (it.data != null) {
                                // target is assigned before the type checks. A data object that
                                // matches no branch below (a non-interactable Monster, or a Portal
                                // while busy) leaves target set with no action taken.
                                this.target = (Entity)it.data;
                                if (it.data instanceof Unit) {
                                    // On level 41, a unit in state 4 or 6, or one whose id is
                                    // already in inventory2, is not targeted, and target is
                                    // cleared again.
                                    if (this.levelId != 41) {
                                        this.hoverTarget = null;
                                        this.connected = true;
                                        this.dirty = true;
                                        this.handleTargetAction();
                                        return;
                                    }
                                    final Unit unit = (Unit)it.data;
                                    if (unit.state != 4 && unit.state != 6 && !this.inventory2.containsEntry(unit.name)) {
                                        this.hoverTarget = null;
                                        this.connected = true;
                                        this.dirty = true;
                                        this.handleTargetAction();
                                        return;
                                    }
                                    this.target = null;
                                    return;
                                }
                                else if (it.data instanceof ChatEntry) {
                                    Session.getInstance().setAutoMode(false);
                                    this.connected = true;
                                    this.dirty = true;
                                    this.handleTargetAction();
                                    return;
                                }
                                else if (it.data instanceof Monster && ((Monster)it.data).canInteract()) {
                                    // In auto mode an engaged monster is skipped and both target
                                    // fields are cleared.
                                    if (Session.getInstance().autoMode && ((Monster)this.target).isEngaged()) {
                                        this.target = null;
                                        this.hoverTarget = null;
                                        return;
                                    }
                                    this.hoverTarget = null;
                                    this.connected = true;
                                    this.dirty = true;
                                    this.handleTargetAction();
                                    return;
                                }
                                else if (it.data instanceof Item2) {
                                    Session.getInstance().setAutoMode(false);
                                    this.connected = true;
                                    this.dirty = true;
                                    this.handleTargetAction();
                                    return;
                                }
                                else if (it.data instanceof Portal && !this.busy && Unit.getPlayer().state == 0) {
                                    final Portal portal = (Portal)it.data;
                                    // The player walks to the portal when farther than 80 from
                                    // both its entry point and its position. Otherwise the portal
                                    // is treated as touched, passing the screen x.
                                    if (Util.distance(portal.entryX, portal.entryY, Unit.getPlayer().x, Unit.getPlayer().y) > 80 && Util.distance(portal.x, portal.y, Unit.getPlayer().x, Unit.getPlayer().y) > 80) {
                                        this.walkTo(portal.x, portal.y);
                                        return;
                                    }
                                    this.onTouchEdge(xx);
                                }
                            }
                        }
                    }
                    // The normal path returns here without a repaint. Only a caught exception
                    // reaches the dispatch switch below, where no case matches ids 2000-5999, so
                    // that path ends in the repaint.
                    return;
                }
                catch (Exception ex) {
                    Util.logError(ex);
                }
            }
            else if (it.id >= 6000 && it.id < 7000) {
                // 6000-6999: index into the player's buff list
                final int i = it.id - 6000;
                // An id beyond the end of the buff list throws here. This branch is outside the
                // try of the 2000-5999 range, so nothing logs it.
                final Buff buff = (Buff)Unit.getPlayer().buffs.elementAt(i);
                SoundManager.getInstance().playTap();
                // The panel opens 20 below the buff and is then clamped in a fixed order: right
                // edge, flip, left edge, bottom. The left clamp comes after the flip so a flipped
                // panel never starts off screen. Example with screenWidth 480, panel.width 200,
                // this.posX 0 and buffX 400: posX 400 is clamped to 280, which is under 300, so it
                // flips to 400 - 403 = -3 and is then clamped to 0.
                buff.setPosition(it.x + 2, it.y + 2); // the icon tapped, over the head or in the HUD's row: the panel opens under it
                final int panelY = buff.y + 20;
                final short buffX = buff.x;
                final BuffPanel panel = new BuffPanel(buffX, panelY, this, buff);
                if (panel.x > Game.getInstance().screenWidth - panel.width - this.x) {
                    panel.x = (short)(Game.getInstance().screenWidth - panel.width - this.x);
                }
                // The flip fires only when the right-edge clamp moved the panel more than 100 left
                // of the buff. It then places the panel width plus 203 to the left of buffX.
                if (panel.x < buffX - 100) {
                    panel.x = (short)(buffX - (panel.width + 200 + 3));
                }
                if (panel.x < -this.x) {
                    panel.x = (short) -this.x;
                }
                if (panel.y > Game.getInstance().screenHeight - panel.height - this.y) {
                    panel.y = (short)(Game.getInstance().screenHeight - panel.height - this.y);
                }
                this.pushScreen(panel);
                this.popup = panel;
                return;
            }
            dispatch:
            switch (it.id) {
                case 1001: {
                    new Packet((byte) -95).send();
                	this.pushScreen(new Layout(this, Unit.getPlayer(), getInstance().tiles));
                    SoundManager.getInstance().playClick();
                    break;
                }
                case 1002: {
                    this.currentScene = null;
                    if (this.target != null) {
                        SoundManager.getInstance().playClick();
                        if (target instanceof ChatEntry) {
                            this.applyTarget(null, false);
                        }
                        else if (target instanceof Unit) {
                            this.openPlayerMenu((Unit)target);
                        }
                        else if (target instanceof Monster) {
                            final Monster monster = (Monster)target;
                            // The panel is anchored at a fixed 122,45 and uses the same clamp
                            // order as the buff panel. The flip test "posX < 22" is the same rule
                            // as "more than 100 left of 122". A flipped posX is 122 - (width +
                            // 203), and the left clamp then brings it back to -this.posX if
                            // needed.
                            final ItemDetailPanel panel = new ItemDetailPanel(122, 45, this, monster);
                            if (panel.x > Game.getInstance().screenWidth - panel.width - this.x) {
                                panel.x = (short)(Game.getInstance().screenWidth - panel.width - this.x);
                            }
                            if (panel.x < 22) {
                                panel.x = (short)(122 - (panel.width + 200 + 3));
                            }
                            if (panel.x < -this.x) {
                                panel.x = (short) -this.x;
                            }
                            if (panel.y > Game.getInstance().screenHeight - panel.height - this.y) {
                                panel.y = (short)(Game.getInstance().screenHeight - panel.height - this.y);
                            }
                            this.pushScreen(panel);
                            this.popup = panel;
                        }
                        break;
                    }
                    break;
                }
                default: {
                    switch (it.id) {
                        case 9002: {
                            this.pushScreen(new MailPanel(this));
                            break;
                        }
                        case 9001: {
                            SoundManager.getInstance().playClick();
                            final TimerPanel buff = new TimerPanel(this.toolbar.height + 32, this);
                            this.pushScreen(buff);
                            this.popup = buff;
                            break;
                        }
                        case 9000: {
                            // On desktop, a tap while the arena is showing only hides it and
                            // consumes the tap. Showing means not being edited and not parked at
                            // -200,-200. Parking at -200,-200 is what marks it hidden, and both
                            // coordinates must differ from -200 for this branch to fire.
                            if (Gdx.app.getType() == ApplicationType.Desktop && !this.arena.isFocused() && this.arena.x != -200 && this.arena.y != -200) {
                                this.moveChatLine(-200, -200);
                                this.arena.setHidden(true);
                                break;
                            }
                            final int worldX = xx + Game.getInstance().cameraX;
                            final int worldY = y + Game.getInstance().cameraY;
                            final int pickX = worldX;
                            // The scan runs from the end of the vector, so the later entry wins
                            // where hit boxes overlap. Only entities whose isActive() is false are
                            // considered, and the player's own unit is skipped.
                            for (int i = this.candidates.size() - 1; i >= 0; --i) {
                                final Entity entity = (Entity)this.candidates.elementAt(i);
                                if (!entity.isActive()
                                        && (entity instanceof Unit && (Unit)entity != Unit.getPlayer() || entity instanceof ChatEntry || entity instanceof Monster || entity instanceof Item2 || entity instanceof Portal)
                                        && Util.contains(entity.getLeft(), entity.getTop(), entity.getRight(), entity.getBottom(), pickX, worldY)) {
                                    this.target = entity;
                                    if (entity instanceof Unit) {
                                        if (this.levelId != 41) {
                                            this.hoverTarget = null;
                                            this.connected = true;
                                            this.dirty = true;
                                            this.handleTargetAction();
                                            break dispatch;
                                        }
                                        final Unit unit = (Unit)entity;
                                        if (unit.state != 4 && unit.state != 6 && !this.inventory2.containsEntry(unit.name)) {
                                            this.hoverTarget = null;
                                            this.connected = true;
                                            this.dirty = true;
                                            this.handleTargetAction();
                                            break dispatch;
                                        }
                                        this.target = null;
                                        break dispatch;
                                    }
                                    else if (entity instanceof ChatEntry) {
                                        Session.getInstance().setAutoMode(false);
                                        this.connected = true;
                                        this.dirty = true;
                                        this.handleTargetAction();
                                        break dispatch;
                                    }
                                    else if (entity instanceof Monster && ((Monster)entity).canInteract()) {
                                        if (Session.getInstance().autoMode && ((Monster)this.target).isEngaged()) {
                                            this.target = null;
                                            this.hoverTarget = null;
                                            break dispatch;
                                        }
                                        this.hoverTarget = null;
                                        this.connected = true;
                                        this.dirty = true;
                                        this.handleTargetAction();
                                        break dispatch;
                                    }
                                    else if (entity instanceof Item2) {
                                        Session.getInstance().setAutoMode(false);
                                        this.connected = true;
                                        this.dirty = true;
                                        this.handleTargetAction();
                                        break dispatch;
                                    }
                                    else {
                                        if (entity instanceof Portal && !this.busy && Unit.getPlayer().state == 0) {
                                            final Portal portal = (Portal)entity;
                                            if (Util.distance(portal.entryX, portal.entryY, Unit.getPlayer().x, Unit.getPlayer().y) > 80 && Util.distance(portal.x, portal.y, Unit.getPlayer().x, Unit.getPlayer().y) > 80) {
                                                this.walkTo(portal.x, portal.y);
                                            }
                                            else {
                                                this.onTouchEdge(pickX);
                                            }
                                        }
                                        // Every hit that reaches this else ends the dispatch,
                                        // including a Monster whose canInteract is false and a
                                        // Portal tapped while busy or while the player's state is
                                        // not 0. Such a tap never falls through to walkTo, and
                                        // target stays set to the hit entity.
                                        break dispatch;
                                    }
                                }
                            }
                            // Nothing was hit, so the player walks to the tapped world point and
                            // the arena input is reset.
                            this.walkTo(pickX, worldY);
                            this.resetInput(this.arena);
                            break;
                        }
                        case 9003: {
                			SoundManager.getInstance().playTap();
							sendCode122(89);
                            break;
                        }
                    }
                    break;
                }
            }
            // Reached for the dispatch-switch ids and after a caught exception in the 2000-5999
            // range. The buff panel branch returns before this.
            this.canvas.repaint();
        }
    }
    
    /**
     * Cancels any pending session work and current scene, then moves the player to the world point
     * (par1, par2). Coordinates are world coordinates, with the camera already added by the
     * caller.
     */
    private void walkTo(int par1, int par2) {
        Game.getInstance();
        this.board.reset();
        Session.cancel();
        this.dirty = false;
        this.currentScene = null;
        Game.getInstance();
        Label node;
        // The target y snaps to a nearby node's y when it is off by 2 to 49 pixels. For example,
        // par2 130 with node posY 100 becomes 100. An offset of 1 or of 50 and more is kept as
        // given.
        if ((node=getInstance().map.nodeAt(par1, par2))!=null
        		&&Util.abs(par2-node.y)>1
        		&&Util.abs(par2-node.y)<50)
        	par2=node.y;
        Unit.getPlayer().moveTo(par1, par2);
        Session.getInstance().setAutoMode(false);
        // Records the player's starting position into difficulty and lastY, and restarts the idle
        // counter at its initial 1000.
        this.difficulty = Unit.getPlayer().x;
        this.lastY = Unit.getPlayer().y;
        this.lastActionTime = Util.now();
        this.idleTicks = 1000;
        this.moving = false;
        boolean b = this.settings.autoWalk;
    }

    @Override
	public final void handleMessage(int code, final Object value2, final Listener obj) {
        if (this.isReady() && !this.disabled) {
            // 7000 toggles the cursor's auto size itself, so it skips this reset, which would
            // otherwise overwrite the toggle.
            if (code != 7000) {
                this.cursor.setAutoSize(false);
            }
            // Codes 1021-1028 select items 0-7 and return without the repaint at the end.
            if (code >= 1021 && code < 1029) {
                this.currentScene = null;
                this.selectItem(code - 1021);
                return;
            }
            switch (code) {
                case 1012: {
                	short[] kinds;
                	// Limited mode omits kind 11. Each label is looked up in Strings.optionNames
                	// by its kind value, so that array must reach index 13.
                	if(!Game.limitedMode)
                		kinds=new short[]{7, 9, 10, 11, 12, 13, 6};
                	else
                		kinds=new short[]{7, 9, 10, 12, 13, 6};
                	String[] labels=new String[kinds.length];
                	for(int i = 0; i < labels.length; i++){
                		labels[i]=Strings.optionNames[kinds[i]];
                	}
                    this.pushScreen(new OptionDialog(this, new ListModel(0, kinds, labels), 1));
                    break;
                }
                case 1020: {
                    // keepAuto is a one-shot flag. When it is set, it is consumed and auto mode
                    // stays on. Otherwise auto mode is switched off before the selected order is
                    // applied.
                    if (Session.keepAuto) {
                        Session.keepAuto = false;
                    }
                    else {
                        Session.getInstance().setAutoMode(false);
                    }
                    this.applyTarget(Unit.getPlayer().selectedOrder, false);
                    break;
                }
                case 1030: {
                    final boolean enabled = this.footerPanel.enabled;
                    // Stores the footer panel's current enabled state as feature 5.
                    Features.getInstance().set(5, this.footerPanel.enabled);
                    break;
                }
                case 1031: {
                    this.pushScreen(new MailPanel(this));
                    break;
                }
                case 1032: {
                    this.pushScreen(new MailInbox(this));
                    break;
                }
                case 1033: {
                    sendCode122(88);
                	break;
                }
                case 1034: {
                	sendCode122(6);
                	break;
                }
                case 1035: {
                    this.pushScreen(new QueueScreen(this));
                    break;
                }
                case 1036: {
                    // The default case sits between the others but still catches only kinds not
                    // listed. Kinds 16 and 10 share the list panel.
                    switch (getEntry().kind) {
                        case 16:
                        case 10: {
                            this.pushScreen(new EntryListScreen(this));
                            break;
                        }
                        case 6: {
                            this.pushScreen(new FilteredItemDialog(this));
                            break;
                        }
                   	default: {
                            this.pushScreen(new MarketPanel(this));
                            break;
                        	}
                        case 18: {
                            this.pushScreen(new CraftPanel(this));
                            break;
                        }
                    }
                    break;
                }
                case 1037: {
                    final String ma = Strings.menuTitle;
                	String[] strings;
                	strings=Strings.menuItems;
                    // The int array pairs with Strings.menuItems by position, so the two must stay
                    // in the same order.
                    this.pushScreen(new ChoiceMenu(this, ma, strings, new int[]{1, 207,  0, 2, 201, 206}));
                    break;
                }
                case 1050: {
                    // Every tab re-lays out the widgets, and tab 2 also rebuilds the chat list.
                    // The chosen tab is stored as feature 4.
                    if (this.selectedTab == 0) {
                        this.layoutWidgets();
                    }
                    else if (this.selectedTab == 1) {
                        this.layoutWidgets();
                    }
                    else if (this.selectedTab == 2) {
                        this.layoutWidgets();
						this.chatWindow.rebuildList();
                    }
                    this.toolbar.ready = true;
                    Features.getInstance().set(4, this.selectedTab);
                    break;
                }

                case 1040: {
                    // Collapsing stores feature 3 as false, slides the toolbar to 16 from the
                    // right edge and turns its top button by 90. In any other state the bars are
                    // rebuilt.
                    if (this.toolbar.isExpanded()) {
						Features.getInstance().set(3, false);
                        this.toolbar.startAnimation(this.width -16, 0, false);
						this.toolbar.collapse();
                        final Button2 button2 = (Button2)this.toolbar.getTopChild();
                        button2.rotation = 90;
                    }
                    else {
					    this.initBars();
                    }
                    break;
                }

                case 1042: {
                    this.pushScreen(this.arena);
                    break;
                }
                case 1043: {
                    // The dialog opens at an offset from the widget that sent the command. Its
                    // result returns as code 1044, with the text in value2.
                    this.pushScreen(new TextDialog(obj.x - 44, obj.y - 88, 1044, this));
                    break;
                }
                case 1044: {
                    // value2 must be non-null, since toString is called on it.
                    this.arena.setText(value2.toString());
                    this.sendInput(this.arena);
                    break;
                }
                case 1047: {
                    // the picker's row is the channel (Strings.chatChannels: 6 whispers)
                    this.channelSelector.select((byte) this.activeEnv.listData.selected);
                    this.sendInput(this.arena);
                    break;
                }
                case 1045: {
                    this.pushScreen(new OptionsScreen(this));
                    break;
                }
                case 1046: {
                    Util.log("1046");
                    break;
                }
                case 1048: {
                    Util.log("1048");
                    // a tapped chat line (ChatState.selected): the menu of 6004-6008 on its sender, above the chat box
                    this.popup = this.showMenu(this, this.chatState.x, this.chatState.y - 116, new ListModel(0, new short[] {6004, 6005, 6006, 6007, 6008},
                            new String[] {Strings.whisperLabel, Strings.addFriendLabel, Strings.chatLabel, Strings.groupInviteLabel, Strings.ignoreLabel}));
                    break;
                }
                case 1060: {
                    this.startTask();
                    break;
                }
                case 1061: {
                    this.pushScreen(new Layout(this, Unit.getPlayer(), getInstance().tiles));
                    break;
                }
                case 1062: {
                	this.pushScreen(new FriendListPanel(this));
                    break;
                }
                case 1064: {
                    if (getEntry().kind == 6) {
                        this.pushScreen(new FilteredItemDialog(this));
                    }
                    else {
                        this.pushScreen(new MarketPanel(this));
                    }
                    break;
                }
                case 1065: {
                    this.pushScreen(new DiplomacyPanel(this));
                    break;
                }
                case 1063: {
					sendCode122(56);
                    break;
                }
                case 1067: {
                    getInstance();
					sendCode122(86);
                    break;
                }
                case 1069: {
					sendCode122(54);
                    break;
                }
                case 1068: {
					
					String[] strings=null;
					int[] keys=null;
					if(Game.limitedMode){
						// Limited mode drops item 2 and its key 904. Keys pair with strings by
						// position: the full list is 903, 900, 904, 901, 905, 902, and the limited
						// list is the same minus 904. With six settingsItems the limited menu gets
						// five strings for five keys.
						strings=new String[Strings.settingsItems.length-1];
						keys=new int[]{903,900,901,905,902};
						for(int i=0,n=0;i<Strings.settingsItems.length;i++){
							if(i==2)continue;
							strings[n++]=Strings.settingsItems[i];
						}
					}else{
						strings=Strings.settingsItems;
						keys=new int[]{903, 900,904, 901,905,902};
					}
                    this.pushScreen(new ChoiceMenu(this, "", strings, keys));
                    break;
                }
                case 1070: {
                    // Byte.valueOf throws NumberFormatException for text that is not a whole
                    // number in -128..127. A null value2 throws NullPointerException.
                    Unit.getPlayer().mode = Byte.valueOf(value2.toString());
                    break;
                }
                case 1082: {
                    this.resetView();
                    break;
                }
                case 1083: {
                    // Feature 9 value 0 shows the arena 122 above the bottom. Value 2 shows it 85
                    // above the bottom, pinned and pushed as a screen. Any other value leaves its
                    // placement alone. The input prompt opens in every case.
                    if (Features.getInstance().getInt(9) == 0) {
                        this.arena.setHint("");
                        this.arena.setHidden(false);
						this.moveChatLine(Game.getInstance().screenWidth / 2 - this.arena.width / 2, Game.getInstance().screenHeight - 122);
                    }
                    else if (Features.getInstance().getInt(9) == 2) {
                        this.arena.setHint("");
                        this.arena.setHidden(false);
                        this.moveChatLine(Game.getInstance().screenWidth / 2 - this.arena.width / 2, Game.getInstance().screenHeight - 85);
                        this.arena.pinned = true;
                        this.pushScreen((Component)this.arena);
                    }
                    final Banner2 arena = this.arena;
                    final String text = this.arena.getText();
					final String prompt = Strings.chatPrompt;

                    Drawer.showInput(arena, text, prompt);
                    break;
                }
                case 1087: {
                    getInstance();
					sendCode122(54);
					break;
				}
                case 1084: {
                    // While crafting with a boss present, the current scene's slots go to the
                    // server. slot is used when it is non-negative and altSlot otherwise. A
                    // failure here is logged and does not fall back to using an item.
                    if (Unit.getPlayer().isCrafting() && (getInstance()).hasBoss) {
                        final Input currentScene = getInstance().currentScene;
                        try {
							final Packet packet = Packet.create((byte)-49);
							packet.writeShort(currentScene.itemId);
							packet.writeShort(currentScene.slots);
							if (currentScene.slot >= 0) {
                                packet.writeShort(currentScene.slot);
                            }
                            else {
                                packet.writeShort(currentScene.altSlot);
                            }
							packet.writeShort(currentScene.consumeSlot);
							packet.writeShort(currentScene.inventoryIndex);
							packet.send();
                        }
                        catch (Exception ex) {
                        	Util.logError(ex);
                        }
                        break;
                    }
                    // The lookup uses shortcutItem, which starts at Integer.MIN_VALUE until something
                    // assigns it. Nothing is sent when no item is found.
                    final Item item = Unit.getPlayer().findItem(this.shortcutItem);
                    if (item != null) {
                        this.sendUseItem(item);
                    }
                    break;
                }
                case 1085: {
                    Session.getInstance().setAutoMode(!Session.getInstance().autoMode);
                    break;
                }
                case 1086: {
                    this.pushScreen(new MailPanel(this));
                    break;
                }
                case 1088: {
                    // The session is cleared and re-laid out, scrolled to the top with the first
                    // entry selected, and resized before it is pushed. The active list is emptied
                    // afterwards.
                    final NoticeLog session = NoticeLog.getInstance();
                    session.clearEntries();
                    session.layout();
                    session.scrollY = 0;
                    session.selectedIndex = 0;
                    session.setSize(session.width, session.height);
                    getInstance().pushScreen(session);
                    getInstance().active.clear();
                    break;
                }
                case 1089: {
                    getInstance().pushScreen(new DiplomacyPanel(getInstance()));
                    break;
                }
                case 1102: {
	                final Vector vector = new Vector();
	                Game.getInstance();
	                if (this.cursorX < Game.getInstance().maps.length) {
						vector.addElement(new ListEntry(3000, "c#cyan" + Strings.mapPrefix + "c#white" + Game.getInstance().maps[this.cursorX].name));
	                }
	                else {
						vector.addElement(new ListEntry(3000, "c#cyan" + Strings.mapPrefix + "c#white" + Strings.unknownMap));
	                }
	                if (Unit.getPlayer().dailyTasksLeft > 0) {
						// questProgress counts what is left, so the display is done/10. For
						// example, progress 3 shows "7/10". The reward line works the same way:
						// total 5 with progress 2 shows "3/5".
						vector.addElement(new ListEntry(3001, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.dailyTask + (10 - Unit.getPlayer().dailyTasksLeft) + "/10"));
	                }
	                if (Unit.getPlayer().bonusTasksLeft > 0) {
						vector.addElement(new ListEntry(3002, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.rewardTask + (Unit.getPlayer().bonusTasksTotal - Unit.getPlayer().bonusTasksLeft) + "/" + Unit.getPlayer().bonusTasksTotal));
	                }
	                // The nest entry needs level 20 or more, a positive nestTime, and either no
	                // event or an unfinished one.
	                if (Unit.getPlayer().getLevel() >= 20 && Unit.getPlayer().nestTime > 0
	                		&&(getInstance().levelTask==null||!getInstance().levelTask.finished)) {
	                	vector.addElement(new ListEntry(3003, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.nestTask));
	                }
	                vector.addElement(new ListEntry(3006, "c#yellow" + Strings.taskPrefix + "c#white" + Strings.mainQuestTitle)); // its steps (UI 72)
	                int count=0;
                	// A null inventory2 shows a count of 0.
                	if(inventory2!=null)
                		count=inventory2.entries.size();
                	vector.addElement(new ListEntry(3010, Util.format(Strings.rosterCount, Util.formatNumber(count))));
	        		// Entry texts and kinds are copied into parallel arrays for the menu. A chosen
	        		// kind (3000-3010) comes back into this method as a command code.
	        		String[] array = new String[vector.size()];
	        		short[] array2 = new short[vector.size()];
	        		for (int i = 0; i < vector.size(); ++i) {
	        			final ListEntry listEntry = (ListEntry)vector.elementAt(i);
	        			array[i] = listEntry.text;
	        			array2[i] = (short)listEntry.kind;
	        		}
	        		// The menu opens 16 to the right of inputB.
	        		this.popup = this.showMenu(
	        				this, inputB.x+16, inputB.y, new ListModel(0, array2, array));
	                break;
                }
				case 3010:{
					applyStateChange(2);
					break;
				}
				case 3000:{
					applyStateChange(0);
					break;
				}
				case 3001:
				case 3002:
                case 3003:{
					// Maps 3001, 3002 and 3003 to task panel modes 0, 1 and 2.
					TaskPanel.mode=code - 3001;
                    this.applyStateChange(1);
					break;
				}
				case 3006:{
					getInstance();
					sendCode122(72);
					break;
				}
                case 1103: {
                    // Confirming sends 2101 back through onAction, which clears the log.
                    // Declining sends 2102, which does nothing.
                    Game.getInstance().dialogs.confirm(Strings.confirmTitle, Strings.confirmText, 2101, 2102, this);
                    break;
                }
				case 7004:{
					startTask();
				}
				// 7004 falls through to 10000
				case 10000:{
					sendCode122(31);
					break;
				}
				case 7000: {
                    this.cursor.setAutoSize(!this.cursor.isExpanded());
                    break;
                }
				case 7001:{
					sendPing2(0);
					break;
				}
				case 7002:{
					sendPing2(2);
					break;
				}
				case 7003:{
					sendPing2(3);
					break;
				}
                case 1090: {
                    openWindow(14);
                    break;
                }
                case 1100: {
                    this.setFooterVisible(!this.footerPanel.isExpanded());
                    break;
                }
                case 1101: {
                    // Stops the button blinking, toggles the center panel and clears the pending
                    // hint flag.
                    this.inputB.setBlinking(false);
                    this.setCenterVisible(!this.centerPanel.isExpanded());
                    Game.getInstance().hintPending=false;
                    break;
                }
                case 1080: {
                    this.setHorizontalFacing(true);
                    break;
                }
                case 1081: {
                    this.setVerticalFacing(true);
                    break;
                }
                case 6005: {
                    // Codes 6004-6009 act on ChatState.selected, which must be set before one of
                    // these commands arrives.
                    this.addFriend(ChatState.selected.name);
                    break;
                }
                case 6004: {
					this.whisperTo(ChatState.selected.name);
                    break;
                }
                case 6006: {
                    ChatState.lastName = ChatState.selected.name;
                    this.openChat(ChatState.selected.name, new Chat(getInstance(), 6));
                    break;
                }
                case 6007: {
                    invitePlayer(ChatState.selected.name);
                    break;
                }
                case 6008: {
                    ignorePlayer(ChatState.selected.name);
                    break;
                }
                case 6009: {
					sendCode122(89);
                    break;
                }
				case 9999:		
					// Any exception while sending is discarded without logging, unlike the other
					// branches that log through Util.logError.
					try{
                        final Packet packet = new Packet((byte) 122);
                        packet.writeByte(54);
                        packet.writeByte(0);
						packet.writeInt(0);
                        packet.send();
					}catch(Exception e){}
					break;
				case 9998:
					try{
                        final Packet packet = new Packet((byte) 122);
                        packet.writeByte(101);
                        packet.writeByte(0);
						packet.writeInt(0);
                        packet.send();
					}catch(Exception e){}
					break;
				case 9997:
					pushScreen(new InputScreen(getInstance()));
					break;
			}
            // Runs after every accepted command, including codes no case handles.
            this.canvas.repaint();
        }
	}

    /**
     * Places 25 type-290 monsters within 100 units of the local player on each axis. Each home
     * point lies up to the template radius either side of its spawn point, truncated to short.
     */
    public final void spawnMonsters()
    {
        int index;
        Monster monster;

        for (index = 0; index < 25; ++index)
        {
            monster = new Monster();
            monster.spriteId = 290;
            monster.group = 1;
            monster.aggressive = true;
            monster.spawnDelay = 100;
            monster.state = (byte) Util.random(4);
            monster.phase = 2;
            monster.setPosition(Util.randomBetween(Unit.getLocalPlayer().x - 100, Unit.getLocalPlayer().x + 100), Util.randomBetween(Unit.getLocalPlayer().y - 100, Unit.getLocalPlayer().y + 100));
            monster.homeX = (short) (monster.x + monster.getTemplate().radius - Util.random(monster.getTemplate().radius << 1));
            monster.homeY = (short) (monster.y + monster.getTemplate().radius - Util.random(monster.getTemplate().radius << 1));
            monster.maxHp = monster.getTemplate().health;

            this.fadingSprites.add(monster);
        }

        return;
    }

    /**
     * Nothing happens, and dialogState is kept, unless both panels exist. Both panels are first
     * taken out of centerPanel, and only the one chosen by param goes back in front. Any other
     * param leaves both out of centerPanel. Exceptions are swallowed, so menuOpen is only cleared
     * when every step succeeds.
     */
    private void applyStateChange(int param)
    {
        try
        {
            if (this.chatWindow == null || this.confirmDialog == null)
            {
                return;
            }

            this.dialogState = param;

            Features.getInstance().record(13, param);
            this.centerPanel.removeChild(this.chatWindow);
            this.addInteractable(this.chatWindow);
            this.centerPanel.removeChild(this.confirmDialog);
            this.addInteractable(this.confirmDialog);

            switch (param)
            {
                case 0:
                case 1:
                    this.sendInteract(this.chatWindow);
                    this.centerPanel.addChildFirst(this.chatWindow);
                    break;
                case 2:
                    this.sendInteract(this.confirmDialog);
                    this.centerPanel.addChildFirst(this.confirmDialog);
                    break;
                default:
            }

            this.chatWindow.rebuildList();
            Game.getInstance().showingMenu = false;
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void startTask()
    {
        this.push(new QuestScreen(this));
    }

    private void selectItem(int item)
    {
        ItemOrder itemOrder;

        // A tool slot past the end of the list has no order behind it.
        if (item >= getInstance().chatLog.size()) {
            return;
        }
        itemOrder = (ItemOrder) getInstance().chatLog.elementAt(item);

        // An order is applied when it is complete, when there is no target, when the target is a
        // monster, or when the target is a unit that can be attacked. requeued is set before
        // applyTarget sees the order.
        if (itemOrder.isComplete() || this.target == null || (this.target instanceof Monster) || ((this.target instanceof Unit) && this.canAttack((Unit) this.target)))
        {
            itemOrder.requeued = true;
            this.applyTarget(itemOrder, false);
        }
    }

    /**
     * Exceptions are swallowed, so a failed move just does nothing.
     */
    public final void moveEntity(int val, short ex, short ey, boolean param)
    {
        Unit unit;

        try
        {
            unit = this.findEntityById(val);

            if (unit != null)
            {
                unit.moveTo(ex, ey, param);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * The two coordinate shorts are read only when the id matches a known unit.
     */
    public final void applyMove(Packet packet) throws IOException
    {
        int index;
        Unit unit;

        index = packet.reader.input.readInt();
        unit = this.findEntityById(index);

        if (unit != null)
        {
            unit.moveTo(packet.reader.input.readShort(), packet.reader.input.readShort(), false);
        }

        return;
    }

    /**
     * The id is read before readFrom because the constructor takes it. An existing unit with the
     * same index is dropped, and the new one goes to the end of actors2. This also covers
     * duplicates inside one level packet.
     */
    public final void addEntity(Packet packet) throws IOException
    {
        Unit entity;
        int index;

        entity = new Unit(packet.reader.input.readInt());
        entity.readFrom(packet);

        for (index = 0; index < this.actors2.size(); ++index)
        {
            if (((Unit) this.actors2.elementAt(index)).index == entity.index)
            {
                this.actors2.removeElementAt(index);
                break;
            }
        }

        this.actors2.addElement(entity);

        return;
    }

    /**
     * The id may be the local player, who is not in actors2. An unknown id leaves the rest of the
     * record unread. A unit that reports itself finished also closes any open menu.
     */
    public final void updateEntity(Packet packet) throws IOException
    {
        Unit unit;

        int id = packet.reader.input.readInt();
        unit = this.getEntityOrSelf(id);

        if (unit != null)
        {
            unit.readFrom(packet);

            if (unit.isFinished())
            {
                Game.getInstance().showingMenu = false;
            }
        }

        return;
    }

    /**
     * The loader thread only starts when the setting is off.
     */
    public final void startNetworkThread()
    {
        if (!Settings.isEnabled())
        {
            new Thread(new ResourceLoadTask(this)).start();
        }
    }

    /**
     * Opcode 21 is the same one channel 0 uses in handleChatInput. Failures are only logged.
     */
    public static void sendChatMessage(String msg)
    {
        Packet packet;

        try
        {
            packet = new Packet((byte) 21);
            packet.writeString(msg);
            packet.send();
        }
        catch (Exception e)
        {
            Util.logError(e);
        }

        return;
    }

    /**
     * Any stored lastSender is put in front of the typed text. Text of the form "/name: ..."
     * forces channel 6. For example, a lastSender of "/bob: " plus typed "hi" gives "/bob: hi",
     * which is sent on channel 6. Empty text sends nothing and leaves the input box as it was.
     * Channel 6 holds for that line only: the next goes out on the channel chosen before.
     */
    public final void handleChatInput(Banner2 input)
    {
        String prefix;
        byte channel;
        Packet packet;

        try
        {
            prefix = input.getText();

            if (this.lastSender.length() > 0)
            {
                prefix = this.lastSender + prefix;
            }

            if (prefix.length() > 0)
            {
                byte chosen = this.channelSelector.current();
                if (prefix.startsWith("/") && prefix.contains(": "))
                {
                    this.channelSelector.select((byte) 6);

                    if (this.battle != null)
                    {
                        this.battle.selector.select((byte) 6);
                    }
                }

                input.setText("");
                channel = this.channelSelector.current();

                // When the battle window exists, its selector decides the channel, not the main
                // one. chatMode only changes for channels 0, 1, 2, 8 (to 7) and 9. The other
                // channels only switch the visible tab.
                if (this.battle != null)
                {
                    channel = this.battle.selector.current();

                    switch (channel)
                    {
                        case 0:
                            this.chatMode = 0;
                            this.battle.tabs.show(0);
                            break;
                        case 1:
                            this.chatMode = 1;
                            this.battle.tabs.show(0);
                            break;
                        case 2:
                            this.chatMode = 2;
                            this.battle.tabs.show(0);
                            break;
                        case 3:
                            this.battle.tabs.show(4);
                            break;
                        case 4:
                            this.battle.tabs.show(2);
                            break;
                        case 5:
                            this.battle.tabs.show(3);
                            break;
                        case 6:
                            this.battle.tabs.show(1);
                            break;
                        case 7:
                            this.battle.tabs.show(0);
                            break;
                        case 8:
                            this.chatMode = 7;
                            this.battle.tabs.show(0);
                            break;
                        case 9:
                            this.chatMode = 9;
                            this.battle.tabs.show(0);
                    }
                }

                packet = null;

                switch (channel)
                {
                    case 0:
                        packet = new Packet((byte) 21);
                        break;
                    case 1:
                        packet = new Packet((byte) 22);
                        packet.writeBoolean(false);
                        break;
                    case 2:
                        packet = new Packet((byte) 23);
                        break;
                    case 3:
                        packet = new Packet((byte) 24);
                        break;
                    case 4:
                        packet = new Packet((byte) 25);
                        break;
                    case 5:
                        packet = new Packet((byte) 26);
                        break;
                    case 6:
                        packet = new Packet((byte) 28);

                        try
                        {
                            // The recipient is the text before the first ": " with every slash
                            // removed, so "/bob: hi" gives "bob".
                            lastCommand = prefix.split(": ")[0];
                            lastCommand = lastCommand.replaceAll("/", "");
                        }
                        catch (Exception e)
                        {
                            lastCommand = "";
                        }

                        break;
                    case 7:
                        packet = new Packet((byte) 27);
                        break;
                    case 8:
                        this.channelSelector.cursor.value = channel;
                        packet = new Packet((byte) -59);
                        break;
                    case 9:
                        // Channels 1 and 9 share one opcode. Only the leading boolean tells them
                        // apart.
                        packet = new Packet((byte) 22);
                        packet.writeBoolean(true);
                }

                // The text always follows any channel-specific header already written.
                packet.writeString(prefix);
                packet.send();
                this.channelSelector.select(chosen);
            }
        }
        catch (Exception e)
        {
            Util.logError(e);
        }

        return;
    }

    @Override
    public final void onKey(int code)
    {
        if (this.isReady())
        {
            switch (code)
            {
                case 1011:
                    Session.sync();

                    // the dial's angle picks the direction to move in
                    if (Unit.getLocalPlayer().zoneType == 2)
                    {

                        // Angles below 15 or above 345 count as east. Each exact boundary, such as
                        // 75, 115, 165, 195, 255 and 285, falls to a diagonal.
                        if (this.board.dial.angle >= 15 && this.board.dial.angle <= 345)
                        {
                            // Angles from 76 to 114 count as south.
                            if (this.board.dial.angle <= 75 || this.board.dial.angle >= 115)
                            {
                                if (this.board.dial.angle > 165 && this.board.dial.angle < 195)
                                {
                                    if (!Unit.getLocalPlayer().canMoveWest())
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }
                                }
                                else if (this.board.dial.angle > 255 && this.board.dial.angle < 285)
                                {
                                    if (!Unit.getLocalPlayer().canMoveNorth())
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }
                                }
                                else if (this.board.dial.angle >= 15 && this.board.dial.angle <= 75)
                                {

                                    // A diagonal step moves stepSize on both axes at once. The
                                    // final byte is 2 for the steps that add to x and 3 for those
                                    // that subtract.
                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().x + Unit.getLocalPlayer().speed, Unit.getLocalPlayer().y - Unit.getLocalPlayer().speed, (byte) 2))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }

                                    Game.getInstance();
                                    return;
                                }
                                else if (this.board.dial.angle >= 115 && this.board.dial.angle <= 165)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().x - Unit.getLocalPlayer().speed, Unit.getLocalPlayer().y - Unit.getLocalPlayer().speed, (byte) 3))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }

                                    Game.getInstance();
                                    return;
                                }
                                else if (this.board.dial.angle >= 195 && this.board.dial.angle <= 255)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().x - Unit.getLocalPlayer().speed, Unit.getLocalPlayer().y + Unit.getLocalPlayer().speed, (byte) 3))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }
                                }
                                else if (this.board.dial.angle >= 285 && this.board.dial.angle <= 345)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().x + Unit.getLocalPlayer().speed, Unit.getLocalPlayer().y + Unit.getLocalPlayer().speed, (byte) 2))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }
                                }
                            }
                            else if (!Unit.getLocalPlayer().canMoveSouth())
                            {
                                Inventory.showBlocked();
                                return;
                            }
                        }
                        else if (!Unit.getLocalPlayer().canMoveEast())
                        {
                            Inventory.showBlocked();
                            return;
                        }
                    }
                    else
                    {
                        // Outside zone type 2 there are only four sectors: 35-144 south, 145-259
                        // west, 260-279 north, and everything else east. The results are not
                        // checked here.
                        if (this.board.dial.angle >= 35 && this.board.dial.angle < 145)
                        {
                            Unit.getLocalPlayer().canMoveSouth();
                            return;
                        }

                        if (this.board.dial.angle >= 145 && this.board.dial.angle < 260)
                        {
                            Unit.getLocalPlayer().canMoveWest();
                            return;
                        }

                        if (this.board.dial.angle >= 260 && this.board.dial.angle < 280)
                        {
                            Unit.getLocalPlayer().canMoveNorth();
                            return;
                        }

                        Unit.getLocalPlayer().canMoveEast();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The board is reset on every tick.
     */
    @Override
    public final void tick()
    {
        this.board.reset();
    }

    /**
     * Each entry is an int, three shorts and an Item record. The position starts at the target so
     * the entry appears at rest. A count of zero or less just empties actions.
     */
    public final void loadEntities(Packet packet)
    {
        Vector list;
        short count;
        Item2 entry;
        int index;

        try
        {
            list = new Vector();
            count = packet.reader.input.readShort();

            for (index = 0; index < count; ++index)
            {
                entry = new Item2();
                entry.points = packet.reader.input.readInt();
                entry.index = packet.reader.input.readShort();
                entry.targetX = packet.reader.input.readShort();
                entry.x = entry.targetX;
                entry.targetY = packet.reader.input.readShort();
                entry.y = entry.targetY;
                entry.definition = new Item();
                entry.definition.read(packet);
                list.addElement(entry);
            }

            // The list is filled completely before actions is touched. If a read fails partway,
            // the old entries stay in place rather than a partial list.
            this.actions.clear();
            this.actions.addAll(list);
        }
        catch (Throwable thrown)
        {
            // passes read errors on unchanged
            throw rethrow(thrown);
        }
    }

    /**
     * Reads one whole level record, in this order: level3, levelId, spawn x and y, the Item2
     * entries, the actors, the monsters, the spawn entries, then stance, lastTick, gold, isVisible
     * and busy. Every read consumes the stream, so a field can't be moved or dropped unless the
     * sender changes to match. buildings and active are cleared here, so both must be set before
     * the first level load.
     */
    public final void loadLevel(Packet packet) throws IOException
    {
        Item2 entry;
        Portal portal;
        Monster monster;
        ChatEntry spawnEntry;
        short spawnCount;
        short actorCount;
        int i;
        short count;

        Unit.getLocalPlayer().reset();
        Unit.getLocalPlayer().partnerId = -1;
        this.level3 = packet.reader.input.readShort();
        this.levelId = packet.reader.input.readShort();
        Tile.lastX = Unit.getLocalPlayer().x = packet.reader.input.readShort();
        Tile.lastY = Unit.getLocalPlayer().y = packet.reader.input.readShort();
        this.actions.clear();
        this.actors2.clear();
        this.effects2.clear();
        this.items2.clear();
        this.buildings.clear();
        this.active.clear();


        count = packet.reader.input.readShort();

        for (i = 0; i < count; ++i)
        {
            entry = new Item2();
            entry.points = packet.reader.input.readInt();
            entry.index = packet.reader.input.readShort();
            entry.targetX = packet.reader.input.readShort();
            entry.x = entry.targetX;
            entry.targetY = packet.reader.input.readShort();
            entry.y = entry.targetY;
            entry.definition = new Item();
            entry.definition.read(packet);
            this.actions.addElement(entry);
        }

        // The actor count is one unsigned byte, so at most 255 actors come in per level. Monsters
        // and spawn entries use a short count.
        actorCount = packet.reader.readUByte();

        for (i = 0; i < actorCount; ++i)
        {
            this.addEntity(packet);
        }

        spawnCount = packet.reader.input.readShort();

        for (i = 0; i < spawnCount; ++i)
        {
            monster = new Monster();
            monster.readFrom(packet);
            this.effects2.addElement(monster);
        }

        spawnCount = packet.reader.input.readShort();

        for (i = 0; i < spawnCount; ++i)
        {
            spawnEntry = new ChatEntry(packet.reader.input.readByte(), packet.reader.input.readShort(), packet.reader.input.readShort(), packet.reader.input.readShort());
            // A spawn's index is its position in this list, not its spawnId. sendAttack sends this
            // position to the server.
            spawnEntry.index = i;
            this.items2.addElement(spawnEntry);
        }

        // A row whose column 0 equals this level makes a portal from columns 1-4, 10 and 11, with
        // column 5 as the far end. A row matching on column 5 uses columns 6-9, 12 and 13, with
        // column 0 as the far end. A row matching on both sides only yields the column-0 portal.
        for (i = 0; i < GameCanvas.getInstance().portalTable.length; ++i)
        {
            if (GameCanvas.getInstance().portalTable[i][0] == this.levelId)
            {
                portal = new Portal();
                portal.setup(GameCanvas.getInstance().portalTable[i][0], GameCanvas.getInstance().portalTable[i][5], GameCanvas.getInstance().portalTable[i][1], GameCanvas.getInstance().portalTable[i][2], GameCanvas.getInstance().portalTable[i][3], GameCanvas.getInstance().portalTable[i][4], GameCanvas.getInstance().portalTable[i][10], GameCanvas.getInstance().portalTable[i][11]);
                this.buildings.addElement(portal);
            }
            else if (GameCanvas.getInstance().portalTable[i][5] == this.levelId)
            {
                portal = new Portal();
                portal.setup(GameCanvas.getInstance().portalTable[i][5], GameCanvas.getInstance().portalTable[i][0], GameCanvas.getInstance().portalTable[i][6], GameCanvas.getInstance().portalTable[i][7], GameCanvas.getInstance().portalTable[i][8], GameCanvas.getInstance().portalTable[i][9], GameCanvas.getInstance().portalTable[i][12], GameCanvas.getInstance().portalTable[i][13]);
                this.buildings.addElement(portal);
            }
        }

        // These three run before the trailing fields are read, so they see the old stance, gold
        // and busy values.
        this.initLevel();
        this.updateMode();
        this.resetState();

        Unit.getLocalPlayer().pvpStatus = packet.reader.input.readByte();

        this.lastTick = packet.reader.input.readLong();
        this.gold = packet.reader.input.readInt();
        this.isVisible = packet.reader.input.readBoolean();
        this.busy = packet.reader.input.readBoolean();

        // A zero mode falls back to 2. Either way combatMode and state get the same value.
        if (this.mode != 0)
        {
            Unit.getLocalPlayer().combatMode = Unit.getLocalPlayer().state = this.mode;
        }
        else
        {
            Unit.getLocalPlayer().combatMode = Unit.getLocalPlayer().state = 2;
        }

        return;
    }

    private void resetState()
    {
        this.resetBoard();
        debugMode = false;
        this.disabled = false;
    }

    /**
     * A unit that still has a pending action or queued steps stays in actors2 and is parked in
     * pendingUnits. Only idle units are removed at once. Only the first unit with that id is
     * handled.
     */
    public final void removeEntity(Packet packet) throws IOException
    {
        int searchId;
        Unit unit;
        searchId = packet.reader.input.readInt();

        for (int index = 0; index < this.actors2.size(); ++index)
        {
            unit = (Unit) this.actors2.elementAt(index);

            if (unit.index == searchId)
            {
                if (unit.pendingEvent == null && unit.queue.size() <= 0)
                {
                    this.actors2.removeElementAt(index);
                }
                else
                {
                    this.pendingUnits.addElement(unit);
                }

                return;
            }
        }

        return;
    }

    /**
     * The fifth point repeats the first, which closes the outline.
     */
    private static Control makeRect(int x0, int y0, int x1, int y1)
    {
        Control rect;

        rect = new Control();
        rect.points = new Label[5];
        rect.points[0] = Label.of(x0, y0);
        rect.points[1] = Label.of(x1, y0);
        rect.points[2] = Label.of(x1, y1);
        rect.points[3] = Label.of(x0, y1);
        rect.points[4] = Label.of(x0, y0);

        return rect;
    }

    private Monster findMonsterById(int id)
    {
        Monster monster;
        int index;

        for (index = 0; index < this.effects2.size(); ++index)
        {
            monster = (Monster) this.effects2.elementAt(index);

            if (monster.index == id)
            {
                return monster;
            }
        }

        return null;
    }

    /**
     * The target only counts when it is a unit matching the local player's targetId that is still
     * in actors2.
     */
    private boolean isTargetValid()
    {
        Unit targetUnit;

        if (this.target != null && (this.target instanceof Unit))
        {
            targetUnit = (Unit) this.target;

            if (targetUnit.index == Unit.getLocalPlayer().partnerId && this.findEntityById(targetUnit.index) != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Only actors2 is searched, so the local player is never found here.
     */
    private Unit findEntityById(int targetId)
    {
        for (int i = 0; i < this.actors2.size(); ++i)
        {
            Unit entity = (Unit) this.actors2.elementAt(i);

            if (entity.index == targetId)
            {
                return entity;
            }
        }

        return null;
    }

    public final ChatEntry findSpawnById(int id)
    {
        for (int i = 0; i < this.items2.size(); ++i)
        {
            ChatEntry entry = (ChatEntry) this.items2.elementAt(i);

            if (entry.spawnId == id)
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * The local player is looked up separately because actors2 never holds it.
     */
    public final Unit getEntityOrSelf(int id)
    {
        if (id == Unit.getLocalPlayer().index)
        {
            return Unit.getLocalPlayer();
        }
        else
        {
            return this.findEntityById(id);
        }
    }

    /**
     * This is an exact, case-sensitive match, and the first match wins.
     */
    public final Unit findEntityByName(String name)
    {
        for (int i = 0; i < this.actors2.size(); ++i)
        {
            Unit entity = (Unit) this.actors2.elementAt(i);

            if (entity.name.equals(name))
            {
                return entity;
            }
        }

        return null;
    }

    /**
     * A roster entry is offered when there is no roster, or when the local player leads one that
     * lacks this unit. Attack needs both stances 0, no current target and a visible unit. The ally
     * options need guild rank 3 or more.
     */
    private void openPlayerMenu(Unit unit)
    {
        Vector vector = new Vector();

        if (this.inventory2 != null && !this.inventory2.isEmpty())
        {
            if (this.inventory2.isLocalPlayerFirst() && !this.inventory2.containsName(unit.name))
            {
                vector.addElement(new ListEntry(50, Strings.rosterInvite));
            }
        }
        else
        {
            vector.addElement(new ListEntry(50, Strings.rosterAdd));
        }

        if (!this.hasRelation(unit.name))
        {
            vector.addElement(new ListEntry(51, Strings.addFriend));
        }

        vector.addElement(new ListEntry(54, Strings.whisper));
        vector.addElement(new ListEntry(53, Strings.trade));
        vector.addElement(new ListEntry(56, Strings.transferLabel));
        vector.addElement(new ListEntry(55, Strings.inspect));
        vector.addElement(new ListEntry(59, Strings.duel));

        if (Unit.getLocalPlayer().pvpStatus == 0 && unit.pvpStatus == 0 && Unit.getLocalPlayer().partnerId == -1 && !unit.hidden)
        {
            vector.addElement(new ListEntry(52, Strings.attack));
        }

        if (Unit.getLocalPlayer().pvpStatus != 1 && Unit.getLocalPlayer().partnerId == -1 && !unit.hidden)
        {
            vector.addElement(new ListEntry(58, Strings.follow));
        }

        if (Unit.getLocalPlayer().faction == null && unit.faction != null && unit.faction.rank >= 3)
        {
            vector.addElement(new ListEntry(60, Strings.allyRequest));
        }

        if (Unit.getLocalPlayer().faction != null && Unit.getLocalPlayer().faction.rank >= 3 && unit.faction == null)
        {
            vector.addElement(new ListEntry(61, Strings.allyCancel));
        }

        // labels and codes share indexes, so each label keeps its action code.
        String[] labels = new String[vector.size()];
        int[] codes = new int[vector.size()];

        for (int i = 0; i < vector.size(); ++i)
        {
            ListEntry entry = (ListEntry) vector.elementAt(i);
            labels[i] = entry.text;
            codes[i] = entry.kind;
        }

        this.push(new ChoiceMenu(this, unit.name + Strings.menuSuffix, labels, codes, unit));
    }

    /**
     * The path is cleared before the attack is sent, so the player stops walking toward the old
     * spot. Errors are logged, not thrown.
     */
    public static void sendAttack(ChatEntry spawn)
    {
        Packet packet;

        try
        {
            Unit.getLocalPlayer().clearPath();
            packet = new Packet((byte) 54);
            packet.writeInt(spawn.index);
            packet.send();
        }
        catch (Exception e)
        {
            Util.logError(e);
        }

        return;
    }

    public final void openTradeDialog()
    {
        String message;
        String[] items;
        int[] actions;

        message = Strings.tradeTitle;
        items = Strings.tradeOptions;
        // These 16 codes must line up one to one with Strings.tradeOptions. 9 is skipped and 904
        // comes last. This local shadows the actions field.
        actions = new int[]
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 904
        };

        this.push(new ChoiceMenu(this, message, items, actions));
    }

	/**
	 * Dispatches one server UI message. The first byte picks the screen or action, and the rest of
	 * the packet is read in the exact order that branch expects. Any exception is logged, and the
	 * finally block still runs.
	 */
	public final void handleMessage2(Packet packet)
	{
		// The -1 default lets the finally block build a key even when readByte itself throws.
		byte code = -1;
		try
		{
			code = packet.reader.input.readByte();
			switch (code)
			{
				default:
					break;
				case 102:
					CommandRouter.handleResponse(packet);
					break;
				case 89:
					pushScreen(new SlotSelectScreen(this, packet));
					break;
				case 94:
					pushScreen(new WorldMapScreen(this));
					break;
				case 88:
					// Chức năng đang bị khóa: giữ giao diện lại để mở sau
					if (TextureAtlas.get("OpenFunc" + code).locked)
						Chance.inventory = new InventoryScreen(this, packet);
					else
						pushScreen(new InventoryScreen(this, packet));
					break;
				case 57:
				{
					ScoreWindow window = null;
					// At most one ScoreWindow is kept. If one exists, it is reused instead of
					// stacking a second.
					for (int i = 0; i < screenStack.size(); i++)
					{
						if (screenStack.get(i) instanceof ScoreWindow)
						{
							window = (ScoreWindow) screenStack.get(i);
							break;
						}
					}
					if (window == null)
					{
						pushScreen(new ScoreWindow(this, packet));
					}
					else
					{
						// This walks backwards so each removal does not shift indexes still to be
						// visited. Every other Widget is dropped, wherever it sits in the stack.
						for (int i = screenStack.size() - 1; i >= 0; i--)
							if (!screenStack.get(i).equals(window)
									&& screenStack.get(i) instanceof Component)
								screenStack.remove(i);
						window.update(packet);
						refreshView();
					}
				}
					break;
				// Case 105 falls through on purpose. It sets autoAttackEnabled, then shares the
				// shop parsing below; the guard at the next check keeps it true only for 105.
				case 105:
					autoAttackEnabled = true;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 18:
				case 19:
				case 30:
				case 37:
				case 38:
				case 39:
				case 40:
					if (code != 105)
					{
						autoAttackEnabled = false;
					}
					try
					{
						effects.clear();
						short itemCount = packet.reader.input.readShort();
						// This is allocated for every code but filled only for code 39. Other
						// codes pass rows of nulls on to buildTab.
						Item offers[][] = new Item[itemCount][3];
						boolean offerFlags[] = new boolean[itemCount];
						for (int i = 0; i < itemCount; i++)
						{
							Item item = new Item();
							item.typeId 					= packet.reader.input.readShort();
							item.count 					= packet.reader.input.readShort();
							item.equipped 				= packet.reader.input.readBoolean();
							item.id 					= packet.reader.input.readLong();
							item.label  				= packet.reader.readString();
							item.goldPrice       		= packet.reader.input.readInt();
							item.crystalPrice 				= packet.reader.input.readInt();
							item.tokenPrice 				= packet.reader.input.readInt();
							item.shardPrice             	= packet.reader.input.readInt();
							item.resourcePrice 					= packet.reader.input.readInt();
							effects.add(item);
							// The wire layout per entry differs by code. Code 39 adds a flag and
							// three nested items, code 40 adds two ints, and every other code has
							// neither. Reordering these reads would misalign everything that
							// follows.
							if (code == 39)
							{
								offerFlags[i] = packet.reader.input.readBoolean();
								for (int j = 0; j < offers[i].length; j++)
								{
									offers[i][j] = new Item();
									offers[i][j].handleMessage(packet);
								}
							}
							else if (code == 40)
							{
								item.basePrice = packet.reader.input.readInt();
								item.stock = packet.reader.input.readInt();
							}
						}
						// The item list is read into effects before this check. So when the
						// function is locked, effects still holds the new list, but no screen is
						// opened or updated.
						if (TextureAtlas.get("OpenFunc" + code).locked)
							break;
						long minBid = -1L;
						long maxBid = -1L;
						if (code == 40)
						{
							// For code 40 these two longs come after the whole item list, not per
							// item.
							minBid = packet.reader.input.readLong();
							maxBid = packet.reader.input.readLong();
						}
						int tab = 0;
						String text = "";
						switch (code)
						{
							case 0:
								text = Strings.shopTitles[0];
								break;
							case 1:
								text = Strings.shopTitles[0];
								tab = 1;
								break;
							case 2:
								text = Strings.storeTitles[0];
								break;
							case 3:
								text = Strings.storeTitles[0];
								tab = 1;
								break;
							case 4:
								text = Strings.marketTitles[0];
								break;
							case 5:
								text = Strings.marketTitles[0];
								tab = 1;
								break;
							case 7:
								tab = 1;
								break;
							case 18:
								text = Strings.specialShopTitle;
								tab = 0;
								break;
							case 19:
								text = Strings.specialShopTitle;
							// Case 19 has no break, so it keeps its title and ends with tab 2, the
							// same as 39. Case 37 below falls into 40 the same way and ends with
							// tab 3.
							case 39:
								tab = 2;
								break;
							case 30:
								text = Strings.specialShopTitle;
								tab = 1;
								break;
							case 37:
								text = Strings.specialShopTitle;
							case 40:
								tab = 3;
								break;
							case 38:
								text = Strings.specialShopTitle;
								tab = 4;
								break;
							case 105:
								tab = 4;
								break;
						}
						if (TextureAtlas.get("OpenFunc" + code).locked)
							break;
						Screen top = topScreen;
						// Codes 6, 7, 39, 40 and 105 go to the auction panel path below. All other
						// shop codes open or retarget a DialogMenu and return at the inner break.
						if (code != 6 && code != 7 && code != 39 && code != 40
								&& code != 105)
						{
							if (top instanceof DialogMenu)
								(((DialogMenu) top))
										.selectTab(tab);
							else
								pushScreen(new DialogMenu(this,
												code, text, tab));
							if (Game.autoBuyPending)
							{
								Game.autoBuyPending = false;
								Unit world = Unit.getInstance();
								int emptySlots = 0;
								for (int i = 0; i < world.equippedItems.length; i++)
									if (world.equippedItems[i] == null)
										emptySlots++;
								// Số lượng gửi đi nằm trong khoảng 1..3
								int requested = emptySlots;
								if (emptySlots > 3)
									requested = 3;
								else if (emptySlots <= 0)
									requested = 1;
								// Integer division rounds the level down to a multiple of 5. For
								// example, level 23 gives 20 and level 4 gives 0.
								int levelBand = World.getInstance().getLevel() / 5 * 5;
								for (int i = 0; i < effects
										.size(); i++)
								{
									Item candidate = (Item) effects
											.get(i);
									if (candidate.getDefinition().category == 24
											&& candidate.getDefinition().requiredLevel == levelBand)
									{
										Packet request = new Packet((byte) 121);
										request.writeShort(candidate.typeId);
										request.writeShort(requested);
										request.send();
										// At most one purchase request is sent, for the first
										// kind-24 item at the level band.
										break;
									}
								}
							}
							else if (Game.autoEquipPending)
							{
								// The flag is cleared before sending, so a failure inside the loop
								// does not retry on the next message.
								Game.autoEquipPending = false;
								for (int i = 0; i < World.getInstance().equippedItems.length; i++)
								{
									Item equipped = World.getInstance().equippedItems[i];
									if (equipped != null
											&& equipped.isUsable()
											&& equipped.getState() == 0)
										sendUnitFlag(equipped,
												true);
								}
								// This is set after the flags are sent; other code counts it down.
								refreshTicks = 10;
							}
							break;
						}
						// Only an auction panel already on top is refreshed with the parsed data.
						// Otherwise a fresh panel is pushed, and minBid, maxBid and offers are not
						// passed to it.
						if (top instanceof AuctionPanel)
						{
							AuctionPanel auctionPanel = ((AuctionPanel) top);
							if (code == 40)
							{
								auctionPanel.minBid = minBid;
								auctionPanel.maxBid = maxBid;
							}
							auctionPanel.buildTab(tab, offers, offerFlags);
						}
						else
							pushScreen(new AuctionPanel(this));
					}
					catch (Exception exception)
					{
						ErrorLogger.log(exception);
					}
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
					try
					{
						effects.clear();
						byte kind = packet.reader.input.readByte();
						// Kind is one-based on the wire, so kind 1 selects tab 0. A kind of 0
						// gives tab -1.
						int tab = kind - 1;
						short itemCount = packet.reader.input.readShort();
						for (int i = 0; i < itemCount; i++)
						{
							Item item = new Item();
							item.kindId         = kind;
							item.typeId         = packet.reader.input.readShort();
							item.count          = packet.reader.input.readShort();
							item.id            = packet.reader.input.readLong();
							item.label          = packet.reader.readString();
							item.goldPrice       = packet.reader.input.readInt();
							item.crystalPrice        = packet.reader.input.readInt();
							item.tokenPrice         = packet.reader.input.readInt();
							item.shardPrice        = packet.reader.input.readInt();
							item.resourcePrice           = packet.reader.input.readInt();
							item.extraC         = packet.reader.input.readInt();
							// There is no break because only one statement follows. Listed codes
							// mark every item equipped, and the rest leave the default.
							switch (code)
							{
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 32:
								case 35:
								case 36:
									item.equipped = true;
							}
							effects.add(item);
						}
						String title = "";
						switch (code)
						{
							case 8:
							case 20:
								title = Strings.firstCategoryTitle;
								break;
							case 9:
							case 21:
								title = Strings.secondCategoryTitle;
								break;
							case 10:
							case 22:
								title = Strings.thirdCategoryTitle;
								break;
							case 11:
							case 23:
								title = Strings.fourthCategoryTitle;
								break;
							case 12:
							case 24:
								title = Strings.fifthCategoryTitle;
								break;
							case 13:
							case 25:
								title = Strings.sixthCategoryTitle;
								break;
							case 14:
							case 26:
								title = Strings.seventhCategoryTitle;
								break;
							case 15:
							case 27:
								title = Strings.eighthCategoryTitle;
								break;
							case 16:
							case 28:
								title = Strings.ninthCategoryTitle;
								break;
							case 17:
							case 29:
								title = Strings.tenthCategoryTitle;
								break;
							case 32:
								title = Strings.extraCategoryTitles[0];
								break;
							case 33:
								title = Strings.extraCategoryTitles[1];
								break;
							case 34:
								title = Strings.extraCategoryTitles[2];
								break;
							case 35:
								title = Strings.extraCategoryTitles[3];
								break;
							case 36:
								title = Strings.miscCategoryTitle;
								break;
						}
						Screen top;
						if (!(((top = topScreen) instanceof DialogMenu)))
							pushScreen(new DialogMenu(
									this, code, title, tab));
						else
							(((DialogMenu) top))
									.selectTab(tab);
					}
					catch (Exception exception)
					{
					}
					break;
				case 63:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.primaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 62:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.primaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 61:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.primaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 60:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.primaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 71:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.secondaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 70:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.secondaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 69:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.secondaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 68:
					pushScreen(new PauseMenu(this, new String[] {
							Strings.secondaryOptionLabel, Strings.closeLabel }, code));
					break;
				case 67:
					pushScreen(new QuestScreen(this));
					break;
				case 66:
					pushScreen(new PartyScreen(this));
					break;
				case 64:
					pushScreen(new TradeScreen(this));
					break;
				case 65:
					pushScreen(new ShopScreen(this));
					break;
				case 54:
				{
					RosterPanel rosterPanel = null;
					for (int i = 0; i < screenStack.size(); i++)
					{
						if (screenStack.get(i) instanceof RosterPanel)
						{
							rosterPanel = ((RosterPanel) screenStack
									.get(i));
							break;
						}
					}
					if (rosterPanel == null)
					{
						pushScreen(new RosterPanel(this, packet));
					}
					else
					{
						// This is the same reuse rule as the score window: keep the existing
						// roster panel and strip every other Widget.
						for (int i = screenStack.size() - 1; i >= 0; i--)
							if (!screenStack.get(i).equals(rosterPanel)
									&& screenStack.get(i) instanceof Component)
								screenStack.remove(i);
						rosterPanel.update(packet);
						refreshView();
					}
				}
					break;
				case 95:
					pushScreen(new ScoreScreen(this));
					break;
				case 99:
					pushScreen(new TutorialScreen(this));
					break;
				case 50:
					try
					{
						// The array is sized from the count before readItems fills it. A count of
						// 0 leaves an empty array.
						Unit.getInstance().storage = new Item[packet.reader.input.readShort()];
						World.getInstance();
						Unit.readItems(packet, Unit.getInstance().storage);
						Screen top;
						StatsWindow statsWindow;
						if ((top = topScreen) instanceof StatsWindow)
							statsWindow = ((StatsWindow) top);
						else
							statsWindow = new StatsWindow(this);
						// These trailing fields are optional. If the packet ends early, the window
						// keeps whatever values it already had, and it is still pushed.
						try
						{
							statsWindow.expanded = packet.reader.input.readBoolean();
							statsWindow.iron     = packet.reader.input.readLong();
							statsWindow.wood     = packet.reader.input.readLong();
							statsWindow.gold     = packet.reader.input.readLong();
							statsWindow.food     = packet.reader.input.readLong();
						}
						catch (Exception e)
						{
						}
						pushScreen(statsWindow);
					}
					catch (Exception exception)
					{
						ErrorLogger.log(exception);
					}
					break;
				case 72:
					pushScreen(new ChatScreen(getInstance(), packet));
					break;
				case 76:
					pushScreen(new ProfileScreen(this));
					break;
				case 79:
					pushScreen(new NameEntryDialog(this));
					break;
				case 58:
					try
					{
						Base screen;
						(screen = Context.getInstance().currentScreen).closeAll();
						screen.pushScreen(new TextListWindow(screen, packet));
					}
					catch (Exception exception)
					{
					}
					break;
				case 83:
					pushScreen(new InfoScreen(this));
					break;
				case 73:
					try
					{
						Base screen;
						(screen = Context.getInstance().currentScreen).closeAll();
						// The input dialog is built on the current screen after closing it, the
						// same way as the notice above.
						InputDialog dialog = new InputDialog(screen, packet.readName(), 0, 300);
						dialog.state = packet.reader.input.readShort();
						screen.pushScreen(dialog);
					}
					catch (Exception exception)
					{
					}
					break;
				case 59:
					try
					{
						String text = packet.reader.readString();
						pushScreen(new MessageDialog2(text, this));
					}
					catch (Exception exception)
					{
					}
					break;
				case 85:
					pushScreen(new CombineDialog(this));
					break;
				// The crafting windows no line of the first commit opens, as the server opens its other ones.
				case 106:
					pushScreen(new ForgePanel(this));
					break;
				case 107:
					pushScreen(new ItemCombineWindow(this));
					break;
				case 108:
					pushScreen(new ItemFusionWindow(this));
					break;
				// The world's trade menu, the update notes and the pet window, which no line of the first commit opens either.
				case 109:
					openTradeDialog();
					break;
				case 110:
					pushScreen(new UpdateScreen(this, packet));
					break;
				case 111:
					pushScreen(new PetPanel(this));
					break;
				case 77:
					if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS);
					break;
				case 86:
					try
					{
						byte selected = 0;
						// When the flag is false, no style bytes follow. Inventory is reset, and
						// selected stays 0, so the first option is highlighted.
						if (packet.reader.input.readBoolean()) {
							selected = packet.reader.input.readByte();
							inventory.firstStyle = packet.reader.input.readByte();
							inventory.secondStyle = packet.reader.input.readByte();
							inventory.thirdStyle = packet.reader.input.readByte();
							inventory.styleEnabled = packet.reader.input.readBoolean();
						} else {
							inventory = new Inventory();
						}
						// This int is present in both layouts and is read after the optional
						// block.
						World.getInstance().styleValue = packet.reader.input.readInt();
						LookSelector selector = new LookSelector(this);
						selector.config.styleIndex = selected;
						for (int i = 0;
							 i < selector.options.length;
							 i++)
							(selector.options[i]).selected = false;
						(selector.options[selected]).selected = true;
						pushScreen(selector);
					}
					catch (Exception exception)
					{
						ErrorLogger.log(exception);
					}
					break;
				case 81:
					pushScreen(new ArmyRecruitScreen(this));
					break;
				case 90:
					pushScreen(new BattleScreen(this));
					break;
				case 104:
					pushScreen(new LoginScreen(
									this, '\0'));
					break;
				case 103:
					pushScreen(
							new LoginScreen(this, (byte) 0));
					break;
				case 101:
					CommandRouter.handleRequest(packet);
					break;
				case 75:
					pushScreen(new MailInbox(this));
					break;
				case 84:
					pushScreen(new HelpScreen(this));
					break;
				case 96:
					try
					{
						pushScreen(new InventoryPanel(this));
					}
					catch (Exception exception)
					{
						ErrorLogger.log(exception);
					}
					break;
				case 87:
					// The byte passed here is part of the message and must be read before the
					// screen is built.
					pushScreen(new ScorePage(this, packet.reader.input.readByte()));
					break;
				case 82:
					pushScreen(new CraftScreen(this));
					break;
				case 80:
					try
					{
						pushScreen(new InventoryPanel(this));
					}
					catch (Exception exception)
					{
						ErrorLogger.log(exception);
					}
					break;
				case 78:
					pushScreen(new PauseMenu(this, Strings.specialMenuOptions, code));
					break;
				case 97:
					pushScreen(new AchievementScreen(this));
					break;
				case 49:
					pushScreen(new RankingScreen(this, packet));
					break;
				case 55:
					pushScreen(new InputDialog(this, Strings.codeInputTitle, 0, 102));
					break;
				case 91:
					pushScreen(new RankWindow(this, packet));
					break;
				case 52:
					pushScreen(new InputDialog(this, Strings.numberInputTitle, 2, 101));
					break;
				case 100:
					pushScreen(new LoginScreen(this));
					break;
				case 51:
					pushScreen(new InputDialog(this, Strings.nameInputTitle, 0, 100));
					break;
				case 56:
					pushScreen(new TimetableScreen(this, packet));
					break;
				case 74:
					pushScreen(new ClanScreen(this, packet));
					break;
				case 53:
					pushScreen(new ChatComposer(this));
					break;
				case 98:
					// The chat log opens only while this world is active; otherwise the message is
					// ignored.
					if (isActive())
						pushScreen(new ChatLogScreen(getInstance(), packet));
					break;
			}
		}
		catch (Exception exception)
		{
			ErrorLogger.log(exception);
		}
		finally
		{
			// This runs for every code, even when the branch threw. If the first read failed, code
			// is still -1, so the key released is "OpenFunc-1".
			TextureAtlas.get("OpenFunc" + code).release();
		}
	}
	
	public static void sendPing(int timestamp)
	{
		try
		{
			Packet packet = new Packet((byte) 117);
			packet.writeInt(timestamp);
			packet.send();
		}
		catch (Exception exception)
		{
			ErrorLogger.log(exception);
		}
	}
	
	/**
	 * Writes the item's slot as a short, then the flag. Exceptions are logged, not thrown.
	 */
	public static void sendUnitFlag(Item item, boolean selected)
	{
		try
		{
			Packet packet = new Packet((byte) 119);
			packet.writeShort(item.slot);
			packet.writeBoolean(selected);
			packet.send();
		}
		catch (Exception exception)
		{
			ErrorLogger.log(exception);
		}
	}
	
	/**
	 * The same opcode as sendPair, but with one int instead of two.
	 */
	public static void sendCode122(int id)
	{
		try
		{
			Packet packet = new Packet((byte) 122);
			packet.writeInt(id);
			packet.send();
		}
		catch (Exception exception)
		{
		}
	}
	
	/**
	 * The same opcode as sendCode122, followed by a second int for the quantity.
	 */
	public static void sendPair(int id, int quantity)
	{
		try
		{
			Packet packet = new Packet((byte) 122);
			packet.writeInt(id);
			packet.writeInt(quantity);
			packet.send();
		}
		catch (Exception exception)
		{
		}
	}
	
	/**
	 * Reads a count of items and places each into equippedItems at its own slot, replacing what
	 * was there. Any exception stops the loop silently, so later entries are skipped.
	 */
	public static void readUnits(Packet packet)
	{
		try
		{
			short unitCount = packet.reader.input.readShort();
			for (int i = 0; i < unitCount; i++)
			{
				Item arm = new Item();
				arm.handleMessage(packet);
				// old becomes the gain in quantity. For example, the slot held 5 and the new item
				// has 8, so the notice shows 3. An empty slot shows the full quantity.
				int old = arm.getQuantity();
				if (World.getInstance().equippedItems[arm.slot] != null)
					old -= World.getInstance().equippedItems[arm.slot].getQuantity();
				World.getInstance().equippedItems[arm.slot] = arm;
				// A uid of 0 empties the slot instead of storing the item, and no notice is shown
				// for it.
				if (arm.id == 0L)
				{
					World.getInstance().equippedItems[arm.slot] = null;
				}
				else
				{
					Session.addNotice(7, Strings.receivedTitle, Strings.receivedPrefix + " " + old + " " + arm.getDefinition().name);
					Context.getInstance().currentScreen.showMessage(Strings.receivedPrefix + " " + old + " " + arm.getDefinition().name, -1);
				}
			}
		}
		catch (Exception exception)
		{
		}
	}

    public final void applyWorldState(Packet packet) {
        try {
            Unit.getLocal().coins = packet.connection.input.readLong();
            Unit.getLocal().gems = packet.connection.input.readLong();
            Unit.getLocal().boundGems = packet.connection.input.readLong();
            Unit.getLocal().boundCoins = packet.connection.input.readLong();

            short count = packet.connection.input.readShort();
            for (int i = 0; i < count; i++) {
                Item item;
                (item = new Item()).read(packet);
                int gained = item.getCount();
                if (Unit.getLocal().bag[item.slot] != null) {
                    gained -= Unit.getLocal().bag[item.slot].getCount();
                }
                Unit.getLocal().bag[item.slot] = item;
                if (item.id == 0L) {
                    Unit.getLocal().bag[item.slot] = null;
                } else if (item.typeId != 160) {
                    ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                    Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
                }
            }
            Screen screen = this.topScreen;
            if (!(screen instanceof BuyPage)) {
                AuctionPanel panel;
                if (screen instanceof AuctionPanel && (panel = (AuctionPanel) screen).selectedButton != null) {
                    panel.selectedButton.refresh(true);
                }
            } else {
                cloneEntity(screen.savedPacket);
            }
        } catch (Exception exception) {
        }

    }

    public static void removeEntities(Packet packet) {
        try {
            Unit.getLocal();
            Unit.setGems(packet.connection.input.readLong(), false, true);
            Unit.getLocal();
            Unit.setCoins(packet.connection.input.readLong(), false, true);
            Unit.getLocal().bag[packet.connection.input.readShort()] = null;
        } catch (Exception e2) {
            Util.log(e2);
        }

    }

    public static void cloneEntity(Packet packet) {
        try {
            short source = packet.connection.input.readShort();
            int sourceCount = packet.connection.input.readInt();
            Unit.getLocal().bag[source].setCount(sourceCount);
            Unit.getLocal().bag[source].slot = source;
            short target = packet.connection.input.readShort();
            int targetCount = packet.connection.input.readInt();
            Unit.getLocal().bag[target] = Unit.getLocal().bag[source].copy();
            Unit.getLocal().bag[target].setCount(targetCount);
            Unit.getLocal().bag[target].slot = target;
        } catch (Exception exception) {
        }

    }

    public static void clearByType(Packet packet) {
        try {
            switch (packet.connection.input.readByte()) {
                case 0: {
                    mergeStacks(Unit.getLocal().bag);
                    break;
                }
                case 1: {
                    mergeStacks(Unit.getLocal().storage);
                    break;
                }
            }
        } catch (Exception exception) {
        }

    }

    public final void relocateEntity(Packet packet) {
        try {
            short slot = packet.connection.input.readShort();
            Item item = Unit.getLocal().bag[slot];
            item.locked = packet.reader.input.readBoolean();
            Unit.getLocal().bag[slot] = null;
            if (item.isEquipment() && !item.isExtraEquipment()) {
                Item item2;
                if ((item2 = Unit.getLocal().equipment[item.getTemplate().equipSlot]) != null) {
                    item2.slot = item.slot;
                    Unit.getLocal().bag[slot] = item2;
                }
                item.slot = item.getTemplate().equipSlot;
                Unit.getLocal().equipment[item.slot] = item;
                Unit.getLocal().gearState = (byte) (Unit.getLocal().equipment[10] != null ? 50 : -1);
                if (item.getTemplate().equipSlot == 10) {
                    Unit.getLocal().weaponPet = null;
                }
            } else if (item.isExtraEquipment()) {
                Item item3;
                if ((item3 = Unit.getLocal().extraEquipment[item.getTemplate().equipSlot - 40]) != null) {
                    item3.slot = item.slot;
                    Unit.getLocal().bag[slot] = item3;
                }
                item.slot = item.getTemplate().equipSlot - 40;
                Unit.getLocal().extraEquipment[item.slot] = item;
            } else if (item.getTemplate().equipSlot == 28) {
                // bag extension: grow the bag and keep the item in the first free extension slot
                Item[] itemArray = new Item[packet.connection.input.readShort()];
                for (int i = 0; i < Unit.getLocal().bag.length; i++) {
                    itemArray[i] = Unit.getLocal().bag[i];
                }
                Unit.getLocal().bag = itemArray;
                Unit.getLocal().setInventory(Unit.getLocal().bag);
                for (int i = 0; i < Unit.getLocal().bagExtensions.length; i++) {
                    if (Unit.getLocal().bagExtensions[i] == null) {
                        item.slot = i;
                        Unit.getLocal().bagExtensions[i] = item;
                        break;
                    }
                }
            } else {
                item.setCount(packet.connection.input.readInt());
                Unit.getLocal().bag[slot] = item;
            }
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                Layout layout = (Layout) screen;
                layout.loading = false;
                layout.showPage(0);
            }

            if (item.changesLook()) {
                this.buildButtons();
                Game.getInstance().previewReady = false;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void retireEntity(Packet packet) {
        try {
            short slot = packet.connection.input.readShort();
            Item item = Unit.getLocal().bag[slot];
            item.locked = true;
            Unit.getLocal().bag[slot] = null;
            if (item.isEquipment()) {
                Item item2;
                if ((item2 = Unit.getLocal().outfit[item.getTemplate().equipSlot]) != null) {
                    item2.slot = item.slot;
                    Unit.getLocal().bag[slot] = item2;
                }
                item.slot = item.getTemplate().equipSlot;
                Unit.getLocal().outfit[item.slot] = item;
            }
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                ((Layout) screen).showPage(1);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void unequip(Packet packet) {
        try {
            Screen current = this.topScreen;
            byte equipSlot = packet.connection.input.readByte();
            short bagSlot = packet.connection.input.readShort();
            Item item = Unit.getLocal().equipment[equipSlot];
            Unit.getLocal().equipment[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            if (current instanceof Layout) {
                ((Layout) current).loading = false;
                ((Layout) current).showPage(((Layout) current).getActiveTab());
            }
            if (item.changesLook()) {
                Game.getInstance().previewReady = false;
                getInstance().buildButtons();
            }
        } catch (Exception exception) {
        }

    }

    public final void unequipExtra(Packet packet) {
        try {
            Screen current = this.topScreen;
            byte equipSlot = packet.connection.input.readByte();
            short bagSlot = packet.connection.input.readShort();
            Item item = Unit.getLocal().extraEquipment[equipSlot];
            Unit.getLocal().extraEquipment[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            if (current instanceof Layout) {
                ((Layout) current).loading = false;
                ((Layout) current).showPage(((Layout) current).getActiveTab());
            }
            if (item.changesLook()) {
                Game.getInstance().previewReady = false;
                getInstance().buildButtons();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void unequipOutfit(Packet packet) {
        try {
            byte equipSlot = packet.connection.input.readByte();
            short bagSlot = packet.connection.input.readShort();
            Item item = Unit.getLocal().outfit[equipSlot];
            Unit.getLocal().outfit[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            Screen current = this.topScreen;
            if (current instanceof Layout) {
                ((Layout) current).showPage(((Layout) current).getActiveTab());
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void restoreAllSlots(Packet packet) {
        try {
            Unit.getLocal();
            Unit.readItems(packet, Unit.getLocal().equipment);
            Unit.getLocal();
            Unit.readItems(packet, Unit.getLocal().outfit);
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                ((Layout) screen).loading = false;
                ((Layout) screen).showPage(((Layout) screen).getActiveTab());
            }
        } catch (Exception exception) {
            Util.log(exception);
        }
    }

    public static void compactSlots(Packet packet) {
        try {
            byte extensionSlot = packet.connection.input.readByte();
            Item[] resized = new Item[packet.connection.input.readShort()];
            Item item = Unit.getLocal().bagExtensions[extensionSlot];
            Unit.getLocal().bagExtensions[extensionSlot] = null;
            mergeStacks(Unit.getLocal().bag);
            for (int i = 0; i < resized.length; ++i) {
                if (Unit.getLocal().bag[i] == null) {
                    item.slot = i;
                    resized[i] = item;
                    break;
                }
                resized[i] = Unit.getLocal().bag[i];
            }
            Unit.getLocal().bag = resized;
            Unit.getLocal().setInventory(Unit.getLocal().bag);
        } catch (Exception ex) {
        }
    }

    public static void moveToStorage(Packet packet) {
        try {
            short from = packet.connection.input.readShort();
            short to = packet.connection.input.readShort();
            Item item = Unit.getLocal().bag[from];
            Unit.getLocal().bag[from] = null;
            if (Unit.getLocal().storage[to] == null) {
                Unit.getLocal().storage[to] = item;
                Unit.getLocal().storage[to].slot = to;
            } else {
                Unit.getLocal().storage[to].setCount(Unit.getLocal().storage[to].getCount() + item.getCount());
            }
        } catch (Exception ex) {
        }
    }

    public static void moveToBag(Packet packet) {
        try {
            short from = packet.connection.input.readShort();
            short to = packet.connection.input.readShort();
            Item item = Unit.getLocal().storage[from];
            Unit.getLocal().storage[from] = null;
            if (Unit.getLocal().bag[to] == null) {
                Unit.getLocal().bag[to] = item;
                Unit.getLocal().bag[to].slot = to;
            } else {
                Unit.getLocal().bag[to].setCount(Unit.getLocal().bag[to].getCount() + item.getCount());
            }
        } catch (Exception ex) {
        }
    }

    public static void addEntity2(Packet packet) {
        try {
            Item item;
            (item = new Item()).read(packet);
            int gained = item.getCount();
            if (Unit.getLocal().bag[item.slot] != null) {
                gained -= Unit.getLocal().bag[item.slot].getCount();
            }
            Unit.getLocal().bag[item.slot] = item;
            if (item.id == 0L) {
                Unit.getLocal().bag[item.slot] = null;
            } else if (item.typeId < 269 || item.typeId > 273) {
                ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
            }
        } catch (Exception exception) {
        }

    }

    public final void playAnimation(Packet packet, boolean targetsUnit) {
        Unit find;
        int animId;
        Unit target;

        try {
            if ((find = getEntityOrSelf(packet.reader.input.readInt())).summon == null) {
                return;
            }
            switch (find.characterClass) {
                case 1:
                    animId = find.getLevel() > 40 ? 51 : 3;
                    break;
                case 2:
                    animId = find.getLevel() > 40 ? 112 : 64;
                    break;
                case 3:
                    animId = find.getLevel() > 40 ? 173 : 125;
                    break;
                case 4:
                    animId = find.getLevel() > 40 ? 233 : 186;
                    break;
                case 5:
                    animId = find.getLevel() > 40 ? 287 : 246;
                    break;
                default:
                    return;
            }
            target = find.summon;
            ItemOrder animation;
            if ((animation = Game.getInstance().animationSets[animId].getAnimation()) == null) {
                return;
            }
            if (!targetsUnit) {
                Monster byId;
                if ((byId = this.findMonsterById(packet.connection.input.readShort())) != null) {
                    byId.target = target;
                }
                if (target.id != Unit.getLocal().id) {
                    if (target.moveQueue.size() > 0) {
                        target.path = target.path = (Path) target.moveQueue.lastElement();
                        target.moveQueue.clear();
                    } else {
                        target.path = target.path;
                    }
                    target.play(animation, byId);
                }
            } else {
                Unit find2 = getEntityOrSelf(packet.connection.input.readInt());
                if (target.id != Unit.getLocal().id) {
                    target.play(animation, find2);
                }
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void spawnProjectile(Packet packet) {
        Entity entity;

        try {
            entity = this.getEntityOrSelf(packet.connection.input.readInt());
            Item2 item;
            (item = new Item2()).points = packet.connection.input.readInt();
            item.index = packet.reader.input.readShort();
            item.setTarget(packet.connection.input.readShort(), packet.connection.input.readShort(), entity.centerX(), entity.centerY());
            item.definition = new Item();
            item.definition.read(packet);
            this.actions.addElement(item);
            SoundManager sound;
            if ((sound = SoundManager.getInstance()).muted) {
                return;
            }
            try {
                if (sound.sounds[21] != null) {
                    sound.sounds[21].play();
                }
            } catch (Exception e) {
                Util.log(e);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void updateProjectile(Packet packet) {
        try {
            Item2 item2 = null;
            Unit entity;
            short projectileId = packet.connection.input.readShort();
            for (int i = 0; i < this.actions.size(); i++) {
                Item2 candidate = (Item2) this.actions.elementAt(i);
                if (candidate.index == projectileId) {
                    item2 = candidate;
                    break;
                }
            }
            if (item2 == null) {
                return;
            }
            item2.returning = true;
            entity = this.getEntityOrSelf(packet.connection.input.readInt());
            if (entity != null) {
                if (entity.id == Unit.getLocal().id) {
                    Item item;
                    (item = new Item()).read(packet);
                    int gained = item.getCount();
                    if (entity.bag[item.slot] != null) {
                        gained -= entity.bag[item.slot].getCount();
                    }
                    entity.bag[item.slot] = item;
                    ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                    Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
                    SoundManager sound;
                    if (!(sound = SoundManager.getInstance()).muted) {
                        try {
                            if (sound.sounds[22] != null) {
                                sound.sounds[22].play();
                            }
                        } catch (Exception e) {
                            Util.log(e);
                        }
                    }
                }
                item2.lifetime = 0x14;
                item2.setTarget(entity.centerX(), entity.centerY(), item2.x, item2.y);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void removeProjectile(Packet packet) {
        try {
            short projectileId = packet.connection.input.readShort();
            for (int i = 0; i < this.actions.size(); ++i) {
                if (((Item2) this.actions.elementAt(i)).index != projectileId) continue;
                this.actions.remove(i);
                return;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }

    public final void resetWorld(Packet packet) {
        try {
            for (int i = 0; i < Unit.getLocal().bag.length; ++i) {
                Unit.getLocal().bag[i] = null;
            }
            Unit.getLocal().coins = packet.connection.input.readLong();
            int count = packet.connection.input.readShort();
            for (int i = 0; i < count; ++i) {
                Item item;
                (item = new Item()).read(packet);
                Unit.getLocal().bag[item.slot] = item;
            }
            Unit.getLocal().bagLevel = packet.connection.input.readByte();
            Unit.getLocal().bagMaxLevel = packet.connection.input.readByte();
            Unit.getLocal().bagUpgradePrice = packet.connection.input.readInt();
            Screen screen = this.topScreen;
            if (screen instanceof Layout) {
                ((Layout) screen).selection = null;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }

    public final void placeEntity(Packet packet) {
        try {
            int count = packet.connection.input.readByte();
            for (int j = 0; j < count; ++j) {
                byte containerId = packet.connection.input.readByte();
                try {
                    Unit.getLocal().getContainer(containerId)[packet.connection.input.readShort()] = null;
                } catch (Exception ex) {
                }
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.connection.input.readByte();
            item.bag = item.container;
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof UpgradeScreen) {
                UpgradeScreen upgradeScreen = (UpgradeScreen) screen;
                upgradeScreen.effect = new Animation2(114, 0, 0, 1);
                for (int i = 0; i < upgradeScreen.slots.length; ++i) {
                    upgradeScreen.slots[i] = null;
                }
                upgradeScreen.result = item;
            }
        } catch (Exception ex) {
        }

    }

    public final void placeEntityAndNotify(Packet packet) {
        try {
            Unit.getLocal();
            Unit.setCoins(packet.connection.input.readLong(), false, false);
            Unit.getLocal();
            Unit.setGems(packet.connection.input.readLong(), false, false);
            int count = packet.connection.input.readByte();
            for (int i = 0; i < count; ++i) {
                Unit.getLocal().bag[packet.connection.input.readShort()] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            Unit.getLocal().bag[item.slot] = item;
            Screen screen = this.topScreen;
            this.sendSeq = 1;
            if (screen instanceof ArmyRecruitScreen) {
                ArmyRecruitScreen armyRecruitScreen = (ArmyRecruitScreen) screen;
                armyRecruitScreen.popup = new Animation2(114, 0, 0, 1);
                for (int i = 0; i < armyRecruitScreen.units.length; ++i) {
                    armyRecruitScreen.units[i] = null;
                }
                armyRecruitScreen.selectedUnit = item;
            } else {
                Game.getInstance().notices.show(Strings.craftedText + " " + item.getTemplate().name, -2560);
            }
        } catch (Exception ex) {
        }

    }

    public final void placeHeroAndNotify(Packet packet) {
        boolean success;

        try {
            boolean perfect = packet.connection.input.readBoolean();
            success = packet.connection.input.readBoolean();
            Unit.getLocal();
            Unit.setCoins(packet.connection.input.readLong(), false, false);
            Unit.getLocal();
            Unit.setGems(packet.connection.input.readLong(), false, false);
            int count = packet.connection.input.readByte();
            for (int i = 0; i < count; ++i) {
                Unit.getLocal().bag[packet.connection.input.readShort()] = null;
            }
            int removedSlot;
            if ((removedSlot = packet.connection.input.readShort()) >= 0) {
                Unit.getLocal().bag[removedSlot] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.connection.input.readByte();
            item.bag = item.container;
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof ForgePanel) {
                ForgePanel forgePanel = (ForgePanel) screen;
                forgePanel.errorTimer = 100;
                forgePanel.cursorEffect = new Animation2(114, 0, 0);
                if (perfect) {
                    forgePanel.effectStage = 1;
                } else if (success) {
                    forgePanel.effectStage = 3;
                } else {
                    forgePanel.effectStage = 2;
                }
                for (int i = 0; i < forgePanel.materials.length; ++i) {
                    forgePanel.materials[i] = null;
                }
                for (int i = 0; i < forgePanel.forgeSlots.length; ++i) {
                    forgePanel.forgeSlots[i] = null;
                }
                forgePanel.forgeSlots[0] = item;
                Unit.getLocal().getContainer(item.container)[item.slot] = null;
            }
        } catch (Exception ex) {
        }

    }

    public final void placeEntityWithEffect(Packet packet) {
        try {
            int count = packet.connection.input.readByte();
            for (int j = 0; j < count; ++j) {
                Unit.getLocal().bag[packet.connection.input.readShort()] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.connection.input.readByte();
            item.bag = item.container;
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof ItemCombineWindow) {
                ItemCombineWindow panel = (ItemCombineWindow) screen;
                panel.flashTimer = 100;
                panel.popup = new Animation2(114, 0, 0);
                for (int i = 0; i < panel.materials.length; ++i) {
                    panel.materials[i] = null;
                }
                for (int i = 0; i < panel.results.length; ++i) {
                    panel.results[i] = null;
                }
                panel.results[0] = item;
                Unit.getLocal().getContainer(item.container)[item.slot] = null;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }
/*
 * Unit state plus handlers for incoming packets. Each handler reads fields in a fixed order that
 * must match the packet layout. Most handlers drop exceptions silently and keep any changes made
 * before the failure.
 */

    /**
     * Reads one item, stores it in the current unit, and if a TradeScreen is on top shows it as
     * the result.
     */
    public final void applyNewSlot(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            item.bag = item.kind;
            // For kinds 2 and 3 the slot comes from the item's stats, replacing the one read from
            // the packet. The kind byte follows the item data, so this read must stay after
            // readFrom.
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getTemplate().equipSlot;
            }

            // Overwrites whatever the slot held.
            Unit.current().slotsFor(item.kind)[item.slot] = item;
            Screen screen;
            if ((screen = this.topScreen) instanceof TradeScreen) {
                TradeScreen trade;
                (trade = (TradeScreen) screen).done = true;
                trade.effect = new Animation2(114, 0, 0);

                int index;
                for (index = 0; index < trade.slots.length; ++index) {
                    trade.slots[index] = null;
                }

                for (index = 0; index < trade.items.length; ++index) {
                    trade.items[index] = null;
                }

                // After the clears, the trade screen holds only this item, in items[1].
                trade.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same packet layout as applyNewSlot; the result goes to a MarketScreen instead.
     */
    public final void applyNewSlotAlt(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            item.bag = item.kind;
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getTemplate().equipSlot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            Screen screen;
            if ((screen = this.topScreen) instanceof MarketScreen) {
                MarketScreen market;
                (market = (MarketScreen) screen).done = true;
                market.effect = new Animation2(114, 0, 0);

                int index;
                for (index = 0; index < market.slots.length; ++index) {
                    market.slots[index] = null;
                }

                for (index = 0; index < market.items.length; ++index) {
                    market.items[index] = null;
                }

                market.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Layout: two items, each followed by its kind byte, then a short inventory slot to empty.
     */
    public final void applyTwoSlots(Packet packet) {
        try {
            Item first;
            (first = new Item()).readFrom(packet);
            first.kind = packet.reader.input.readByte();
            first.bag = first.kind;
            if (first.kind == 2 || first.kind == 3) {
                first.slot = first.getTemplate().equipSlot;
            }

            Unit.current().slotsFor(first.kind)[first.slot] = first;
            Item second;
            (second = new Item()).readFrom(packet);
            second.kind = packet.reader.input.readByte();
            second.bag = second.kind;
            if (second.kind == 2 || second.kind == 3) {
                second.slot = second.getTemplate().equipSlot;
            }

            Unit.current().slotsFor(second.kind)[second.slot] = second;
            Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            Screen screen;
            if ((screen = this.topScreen) instanceof CombineDialog) {
                CombineDialog dialog;
                (dialog = (CombineDialog) screen).combined = true;
                dialog.effect = new Animation2(114, 0, 0);

                int index;
                for (index = 0; index < dialog.slots.length; ++index) {
                    dialog.slots[index] = null;
                }

                // The dialog shows both items in order, first in slots[0] and second in slots[1].
                dialog.slots[0] = first;
                dialog.slots[1] = second;
            }

        } catch (Exception e) {
        }
    }

    public final void applySlotsAndClear(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            item.bag = item.kind;
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getTemplate().equipSlot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            // This is a signed byte, so counts above 127 read as negative and no slots are
            // cleared.
            int count = packet.reader.input.readByte();

            for (int index = 0; index < count; ++index) {
                Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            }

            Screen screen;
            ItemCombineWindow potion;
            if ((screen = this.topScreen) instanceof ItemCombineWindow) {
                (potion = (ItemCombineWindow) screen).flashTimer = 100;
                potion.popup = new Animation2(114, 0, 0);

                int index;
                for (index = 0; index < potion.materials.length; ++index) {
                    potion.materials[index] = null;
                }

                // The item moves into the potion screen and is taken back out of the unit slot it
                // was just written to.
                potion.items[0] = item;
                Unit.current().slotsFor(item.kind)[item.slot] = null;
            }

        } catch (Exception e) {
        }
    }

    public final void applySlotsAndRelease(Packet packet) {
        try {
            Item item;
            (item = new Item()).readFrom(packet);
            item.kind = packet.reader.input.readByte();
            item.bag = item.kind;
            if (item.kind == 2 || item.kind == 3) {
                item.slot = item.getTemplate().equipSlot;
            }

            Unit.current().slotsFor(item.kind)[item.slot] = item;
            int count = packet.reader.input.readByte();

            for (int index = 0; index < count; ++index) {
                Unit.current().itemSlots[packet.reader.input.readShort()] = null;
            }

            Screen screen;
            SellScreen sell;
            // Only one screen type can match, and each branch returns. Each clears its input
            // slots, empties items[0] and shows the result in items[1].
            if ((screen = this.topScreen) instanceof SellScreen) {
                (sell = (SellScreen) screen).effect = new Animation2(114, 0, 0);
                sell.delay = 200;
                sell.done = true;

                int index;
                for (index = 0; index < sell.slots.length; ++index) {
                    sell.slots[index] = null;
                }

                sell.items[0] = null;
                sell.items[1] = item;
                return;
            }

            BuyScreen buy;
            if (screen instanceof BuyScreen) {
                (buy = (BuyScreen) screen).effect = new Animation2(114, 0, 0);
                buy.delay = 200;
                buy.done = true;

                int index;
                for (index = 0; index < buy.slots.length; ++index) {
                    buy.slots[index] = null;
                }

                buy.items[0] = null;
                buy.items[1] = item;
                return;
            }

            CraftScreen craft;
            if (screen instanceof CraftScreen) {
                (craft = (CraftScreen) screen).effect = new Animation2(114, 0, 0);
                craft.delay = 200;
                craft.done = true;

                int index;
                for (index = 0; index < craft.slots.length; ++index) {
                    craft.slots[index] = null;
                }

                craft.items[0] = null;
                craft.items[1] = item;
                return;
            }

            ReforgeScreen reforge;
            if (screen instanceof ReforgeScreen) {
                (reforge = (ReforgeScreen) screen).effect = new Animation2(114, 0, 0);
                reforge.delay = 200;
                reforge.done = true;

                int index;
                for (index = 0; index < reforge.slots.length; ++index) {
                    reforge.slots[index] = null;
                }

                reforge.items[0] = null;
                reforge.items[1] = item;
                return;
            }

            UpgradeScreen upgrade;
            if (screen instanceof UpgradeScreen) {
                (upgrade = (UpgradeScreen) screen).effect = new Animation2(114, 0, 0);
                upgrade.delay = 200;
                upgrade.done = true;

                int index;
                for (index = 0; index < upgrade.slots.length; ++index) {
                    upgrade.slots[index] = null;
                }

                upgrade.items[0] = null;
                upgrade.items[1] = item;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Layout: short page, short record count, then the records.
     */
    public final void updateTimedRecords(Packet packet) {
        try {
            // Length is captured before the array is replaced, for the comparison below.
            int oldLength = current().rightSlots.length;
            short page = packet.reader.input.readShort();
            current().rightSlots = new SaveRecord[packet.reader.input.readShort()];

            // Record layout: long time, string name, int count, int level, then an item. The reads
            // must stay in this order.
            for (int index = 0; index < current().rightSlots.length; ++index) {
                current().rightSlots[index] = new SaveRecord();
                current().rightSlots[index].endTime = packet.reader.input.readLong();
                current().rightSlots[index].name = packet.reader.readString();
                current().rightSlots[index].price = packet.reader.input.readInt();
                current().rightSlots[index].id = packet.reader.input.readInt();
                current().rightSlots[index].item = new Item();
                current().rightSlots[index].item.readFrom(packet);
            }

            // Only the first QueueScreen found in the stack is rebuilt.
            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    QueueScreen queue = (QueueScreen) screenStack.get(index);
                    if (current().rightSlots.length > 0) {
                        queue.pageIndex = page;
                    } else if (oldLength != current().rightSlots.length) {
                        queue.pageIndex = page;
                    }

                    queue.buildBuildPanel();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void updateTimedRecordsAlt(Packet packet) {
        try {
            current().cards = new SaveRecord[packet.reader.input.readShort()];

            // Same layout as the right-hand records but without a name; the name is filled from
            // the player.
            for (int index = 0; index < current().cards.length; ++index) {
                current().cards[index] = new SaveRecord();
                current().cards[index].endTime = packet.reader.input.readLong();
                current().cards[index].name = Unit.current().name;
                current().cards[index].price = packet.reader.input.readInt();
                current().cards[index].id = packet.reader.input.readInt();
                current().cards[index].item = new Item();
                current().cards[index].item.readFrom(packet);
            }

            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    ((QueueScreen) screenStack.get(index)).buildUpgradePanel();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void syncCounter(Packet packet) {
        try {
            Unit.current().selectEntity(packet.reader.input.readLong(), false, true);

            for (int index = 0; index < screenStack.size(); ++index) {
                if (screenStack.get(index) instanceof QueueScreen) {
                    QueueScreen queue = (QueueScreen) screenStack.get(index);
                    // Only the first QueueScreen in the stack is used, and the static claim goes
                    // out before the selection.
                    QueueScreen.sendClaim();
                    queue.sendSelection();
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void updateItemList(Packet packet) {
        try {
            // Cleared first, so if reading fails partway the list holds only the records read so
            // far.
            current().items.clear();
            short count = packet.reader.input.readShort();

            for (int index = 0; index < count; ++index) {
                MailEntry quest;
                (quest = new MailEntry()).readFrom(packet);
                current().items.add(quest);
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof MailInbox) {
                ((MailInbox) screen).buildRows();
            }

        } catch (Exception e) {
        }
    }

    // ---- Structured Network Packet Handlers ----

    public static void syncCounters(Packet packet) {
        try {
            // Reads three ints in order: primary, entity, secondary. Only the middle call passes
            // true as its last argument.
            Unit.current().setPrimary(packet.reader.input.readInt(), false, false);
            Unit.current().selectEntity(packet.reader.input.readInt(), false, true);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, false);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncCountersAlt(Packet packet) {
        try {
            Unit.current().setPrimary(packet.reader.input.readInt(), false, false);
            // Same layout as syncCounters, but only the last call passes true as its last
            // argument.
            Unit.current().selectEntity(packet.reader.input.readInt(), false, false);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncLongFlag(Packet packet) {
        try {
            // Arguments evaluate left to right, so the long is read before the boolean.
            Unit.current().selectEntity(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyLongFlagToggle(Packet packet) {
        try {
            Unit.current().setSecondary(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void syncLongFlagOff(Packet packet) {
        try {
            Unit.current().setPrimary(packet.reader.input.readLong(), packet.reader.input.readBoolean(), true);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyTimeDelta(Packet packet) {
        try {
            Unit.current();
            long gold = packet.reader.input.readLong();
            boolean announce = packet.reader.input.readBoolean();
            // The packet carries the new total, not the change. Example: with lastGold 500, a
            // value of 750 shows "+250" and a value of 400 shows "-100", the sign coming from the
            // number itself. Equal values show nothing, but the total is still stored.
            if (gold - Unit.current().lastGold > 0L) {
                String message = Strings.gainPrefix + " " + Util.formatDuration(gold - Unit.current().lastGold) + " " + Strings.timeUnits[1];
                if (Unit.isDebugEnabled()) {
                    ChatState.addMessage(7, Strings.systemChannel, message);
                }

                if (announce) {
                    Game.current().messageLog.addLine(message, -1);
                }

                FloatingText.add("+" + (gold - Unit.current().lastGold), Unit.current(), Unit.current().displayOffset, 10);
            } else if (gold - Unit.current().lastGold < 0L) {
                // The duration text is formatted from the positive amount; the loss prefix gives
                // the direction.
                String message = Strings.lossPrefix + " " + Util.formatDuration(-(gold - Unit.current().lastGold)) + " " + Strings.timeUnits[1];
                if (Unit.isDebugEnabled()) {
                    ChatState.addMessage(7, Strings.systemChannel, message);
                }

                if (announce) {
                    Game.current().messageLog.addLine(message, -1);
                }

                FloatingText.add("" + (gold - Unit.current().lastGold), Unit.current(), Unit.current().displayOffset, 10);
            }

            Unit.current().lastGold = gold;
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void applyIntDelta(Packet packet) {
        try {
            int amount = packet.reader.input.readInt();
            Unit unit = Unit.current();
            // The amount is only shown, never stored. Any exception is dropped without logging.
            FloatingText.add("+" + amount, unit, unit.displayOffset, 6);
        } catch (Exception e) {
        }
    }

    public final void updateFromPacket(Packet packet) {
        try {
            long value = packet.reader.input.readLong();
            Unit unit = Unit.current();

            // If the id lookup throws, the update applies to the current unit instead.
            try {
                unit = this.getEntityOrSelf(packet.reader.input.readInt());
            } catch (Exception e) {
            }

            // Taken before lastUpdate is written. That write is the only change between the two
            // getLevel calls, so the effect and sound play only when this update moves the level.
            int oldLevel = unit.getLevel();
            if (unit.isVisible()) {
                if (value - unit.experience > 0L) {
                    // A gain shows a debug message only when it is above 1,000,000; a loss always
                    // does in debug mode.
                    if (Unit.isDebugEnabled() && value - unit.experience > 1000000L) {
                        ChatState.addMessage(7, Strings.systemChannel, Strings.gainPrefix + " " + Util.formatDuration(value - unit.experience) + " " + Strings.unitSuffix);
                    }

                    FloatingText.add("+" + (value - unit.experience), unit, unit.displayOffset, 6);
                } else if (value - unit.experience < 0L) {
                    if (Unit.isDebugEnabled()) {
                        ChatState.addMessage(7, Strings.systemChannel, Strings.lossPrefix + " " + Util.formatDuration(value - unit.experience) + " " + Strings.unitSuffix);
                    }

                    FloatingText.add("" + (value - unit.experience), unit, unit.displayOffset, 6);
                }
            }

            unit.experience = value;
            if (unit.getLevel() != oldLevel && unit.isVisible()) {
                unit.pendingEvents.addElement(new Animation2(84, unit.x, unit.y));
                SoundManager sound;
                if (!(sound = SoundManager.instance()).muted) {
                    // Has its own try block so a sound failure is logged and the chat list still
                    // rebuilds.
                    try {
                        if (sound.clips[23] != null) {
                            sound.clips[23].play();
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                }
            }


            // Runs even when the unit is not visible.
            this.chatWindow.rebuildList();
        } catch (Exception e) {
        }
    }

    public static void removeItem(Packet packet) {
        try {
            GameWorld world = current();
            short questId = packet.reader.input.readShort();
            MailEntry found = null;

            for (int index = 0; index < world.items.size(); ++index) {
                MailEntry quest;
                // Stops at the first quest with a matching id.
                if ((quest = (MailEntry) world.items.get(index)).id == questId) {
                    found = quest;
                    break;
                }
            }

            found.icon = null;
            found.stat1 = 0;
            found.stat2 = 0;
            found.stat3 = 0;
            found.stat4 = 0;
            found.stat5 = 0L;
            if (current().topScreen.popup != null && current().topScreen.popup instanceof ItemDialog) {
                ((ItemDialog) current().topScreen.popup).close();
            }

        } catch (Exception e) {
        }
    }

    // Compacts the array to its front, merging stackable items of the same kind, and renumbers their slots.
    private static void mergeStacks(Item[] slots) {
        try {
            Vector stacks = new Vector<>();

            int index;
            // Every slot is nulled while collecting, so the array is rebuilt only from the
            // collected list.
            for (index = 0; index < slots.length; ++index) {
                if (slots[index] != null) {
                    stacks.add(slots[index]);
                }

                slots[index] = null;
            }

            for (index = 0; index < stacks.size(); ++index) {
                Item item;
                if ((item = (Item) stacks.get(index)).getTemplate().stackable) {
                    // Walks backward from the end so removing a merged entry never shifts an index
                    // still to be visited. Two items merge only when itemId, upgrade and bound all
                    // match. Non-stackable items are never merged.
                    for (int other = stacks.size() - 1; other > index; --other) {
                        Item candidate;
                        if ((candidate = (Item) stacks.get(other)).typeId == item.typeId && candidate.refineLevel == item.refineLevel && candidate.locked == item.locked) {
                            item.setCount(item.getCount() + candidate.getCount());
                            stacks.remove(other);
                        }
                    }
                }
            }

            // Renumbers from zero in list order. Example: slots [A×3, null, B, A×2] end as [A×5,
            // B, null, null], with A at slot 0 and B at slot 1.
            short position = 0;
            while (position < stacks.size()) {
                slots[position] = (Item) stacks.get(position);
                slots[position].slot = position++;
            }

        } catch (Exception e) {
        }
    }

    public final void clearHistory(Packet packet) {
        try {
            Unit.current().selectEntity(packet.reader.input.readInt(), false, false);
            Unit.current().setSecondary(packet.reader.input.readInt(), false, true);
            short slot;
            // A negative slot means no inventory slot is emptied.
            if ((slot = packet.reader.input.readShort()) >= 0) {
                Unit.current().itemSlots[slot] = null;
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof MailCompose) {
                MailCompose compose = (MailCompose) screen;

                // Moves the entered receiver to the front of the recent receivers list.
                try {
                    String receiver;
                    if ((receiver = compose.subjectField.getText().trim()).length() > 0) {
                        // Removing before inserting keeps each receiver once. The trim below
                        // leaves at most 11 entries, indices 0 to 10; for example, 12 entries lose
                        // the one at index 11.
                        compose.receivers.remove(receiver);
                        compose.receivers.insertElementAt(receiver, 0);
                        for (int index = compose.receivers.size() - 1; index > 10; --index) {
                            compose.receivers.removeElementAt(index);
                        }
                    }
                } catch (Exception e) {
                    Util.logError(e);
                }

                // Because the receiver update has its own try block, the form below is reset even
                // if that update failed. saveReceivers runs before the fields are cleared.
                compose.addButton.setEnabled(compose.receivers.size() == 0);
                compose.saveReceivers();
                compose.subjectField.setText("");
                compose.toField.setText("");
                compose.bodyField.setText("");
                compose.amountField.setText("");
                compose.attachment = null;
            }

            Game.current().messageLog.addLine(Strings.chatCleared, -2560);
        } catch (Exception e) {
        }
    }

    public final void resetSlots(Packet packet) {
        try {
            Screen screen;
            if ((screen = this.topScreen) instanceof ExchangeScreen) {
                ((ExchangeScreen) screen).clearSlots();
            }

            // Layout: int, short count, then that many items, each stored at the slot it carries.
            Unit.current().selectEntity(packet.reader.input.readInt(), false, true);
            short count = packet.reader.input.readShort();

            int index;
            // All slots are emptied first, so slots absent from the packet stay empty.
            for (index = 0; index < Unit.current().itemSlots.length; ++index) {
                Unit.current().itemSlots[index] = null;
            }

            for (index = 0; index < count; ++index) {
                Item item;
                (item = new Item()).readFrom(packet);
                Unit.current().itemSlots[item.slot] = item;
            }

            Game.current().messageLog.addLine(Strings.chatLoaded, -2560);
        } catch (Exception e) {
        }
    }

    public final void setTimedRequest(Packet packet) {
        try {
            Screen screen;
            // The delay and items are read only while an ExchangeScreen is on top; otherwise the
            // rest of the packet is left unread.
            if ((screen = this.topScreen) instanceof ExchangeScreen) {
                ExchangeScreen exchange;
                (exchange = (ExchangeScreen) screen).mode = 1;
                exchange.delay = packet.reader.input.readInt();
                byte count = packet.reader.input.readByte();

                // Fills from index 0; slots past count keep their earlier contents.
                for (int index = 0; index < count; ++index) {
                    exchange.slots[index] = new Item();
                    exchange.slots[index].readFrom(packet);
                }

                // mode was just set to 1, so the deadline, 5999 after Util.now(), is set only when
                // slotCount is 1.
                if (exchange.slotCount == exchange.mode) {
                    exchange.deadline = Util.now() + 5999L;
                }
            }

        } catch (Exception e) {
        }
    }

    public final void addContact(Packet packet) {
        try {
            Config entry;
            (entry = new Config()).title = packet.reader.readString();
            entry.visible = packet.reader.input.readBoolean();
            current().queue2.add(entry);
            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void removeContact(Packet packet) {
        try {
            String name = packet.reader.readString();

            for (int index = 0; index < current().queue2.size(); ++index) {
                Config entry;
                // Names match case-sensitively, and only the first match is removed.
                if ((entry = (Config) current().queue2.elementAt(index)).title.equals(name)) {
                    current().queue2.remove(entry);
                    break;
                }
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void updateContactFlag(Packet packet) {
        try {
            String name = packet.reader.readString();

            for (int index = 0; index < current().queue2.size(); ++index) {
                Config entry;
                // The flag is read only when a name matches; for an unknown name the boolean stays
                // unread.
                if ((entry = (Config) current().queue2.elementAt(index)).title.equals(name)) {
                    entry.visible = packet.reader.input.readBoolean();
                    break;
                }
            }

            Screen screen;
            if ((screen = this.topScreen) instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshEnemies();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void addFriendRecord(Packet packet) {
        try {
            GameState record;
            (record = new GameState()).label = packet.reader.readString();
            record.mode = packet.reader.input.readByte();
            record.enabled = packet.reader.input.readBoolean();
            current().buddies.add(record);
            // Runs after the add, so the new record is already in buddies.
            this.refreshAlertFlag();
            Screen screen;
            if ((screen = this.topScreen) instanceof TextInputDialog) {
                TextInputDialog social;
                (social = (TextInputDialog) screen).clearInput();
                social.callback.onConfirm();
                return;
            }

            if (screen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) screen).refreshFriends();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }
/*
 * Turns server packets into changes to units, entities, buffs and items, and chooses which heal or
 * buff item to use.
 */

    public final void onUnitTurn(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            int newHp = p.reader.input.readInt();
            boolean crit = false;
            try {
                // The crit flag is optional, and a failed read leaves it false.
                crit = p.reader.input.readBoolean();
            } catch (Exception ex) {
                Util.logError(ex);
            }
            if (m != null) {
                // The difference must be taken before m.hp is overwritten below; an unchanged hp
                // gives empty style-2 text, skipped for category 8.
                if (newHp == m.hp) {
                    if (m.getData().category != 8) FloatingText.add("", m, m.labelY + 10, 2);
                } else if (crit) FloatingText.add(String.valueOf(m.hp - newHp), m, m.labelY + 10, 1);
                else FloatingText.add(Util.formatSigned(m.hp - newHp), m, m.labelY + 10, 0);

                m.hp = newHp;

                if (m.hp == 0) {
                    Monster sb = m;
                    Unit tar = m.target;
                    sb.effectTimer = 0;
                    sb.moveDelay = 0;
                    sb.moveCounter = 0;
                    sb.phase = 5;
                    sb.startX = sb.x;
                    byte nstat;
                    // The new state comes from the target's state: 1 gives 0 and a step up in Y, 0
                    // gives 1 and a step down, 2 gives 3 and a step right in X, 3 gives 2 and a
                    // step left. Any other state is kept, and no target gives 3.
                    if (tar == null) nstat = 3;
                    else {
                        switch (tar.state) {
                            case 1:
                                sb.direction = (byte) (sb.x < tar.x ? 2 : 3);
                                nstat = 0;
                                sb.targetY = (short) (sb.y - sb.speed);
                                sb.targetX = sb.x;
                                sb.moveDelay = -4;
                                break;
                            case 0:
                                sb.direction = (byte) (sb.x < tar.x ? 2 : 3);
                                nstat = 1;
                                sb.targetY = (short) (sb.y + sb.speed);
                                sb.targetX = sb.x;
                                sb.moveDelay = -4;
                                break;
                            case 2:
                                nstat = 3;
                                sb.targetX = (short) (sb.x + sb.speed);
                                sb.targetY = sb.y;
                                break;
                            case 3:
                                nstat = 2;
                                sb.targetX = (short) (sb.x - sb.speed);
                                sb.targetY = sb.y;
                                break;
                            default:
                                nstat = sb.state;
                        }
                    }

                    sb.state = nstat;

                    if (Util.isInView(sb.getLeft(), sb.getTop(), sb.getRight(), sb.y, Context.current().viewX, Context.current().viewY,
                            Game.current().width, Game.current().height)) {
                        SoundManager x = SoundManager.getInstance();
                        if(!x.muted) {
                            try {
                                // Sound failures are caught here so the effect below still spawns.
                                if(x.sounds[27]!=null)x.sounds[27].play();
                            } catch (Exception ex) {
                                Util.logError(ex);
                            }
                        }
                    }

                    // The effect and its 30-tick timer are added only for an active unit.
                    if (sb.isActive()) {
                        current().bullets.add(new Animation2(190, sb.x, sb.y, 1));
                        sb.effectTimer = 30;
                    }
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onProjectileSpawn(Packet p) {
        try {
            // An unknown id makes m null. The throw is then logged and the item is dropped after
            // its bytes have been read.
            Monster m = findMonsterById(p.reader.input.readShort());
            Item2 item = new Item2();
            // The read order is fixed: points, power, x, y, then the item definition. The position
            // also seeds the target.
            item.points = p.reader.input.readInt();
            item.power = p.reader.input.readShort();
            item.targetX = item.x = p.reader.input.readShort();
            item.targetY = item.y = p.reader.input.readShort();
            item.definition = new Item();
            item.definition.readFrom(p);
            m.effects.addElement(item);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitUpdate(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            // Buffs are cleared and the spawn is reset before the stats are read. Errors,
            // including an unknown id, are silently dropped.
            m.buffs.clear();
            m.setSpawn(m.spawnX, m.spawnY);
            m.spawned = true;
            m.groupId = p.reader.input.readShort();
            m.kind = p.reader.input.readByte();
            m.hp = p.reader.input.readInt();
            m.maxHp = p.reader.input.readInt();
            m.maxMp = p.reader.input.readInt();
            m.rank = p.reader.input.readByte();
            m.phase = p.reader.input.readByte();
            // Phase 0 starts animation 14 and a particle at the unit's centre.
            if(m.phase==0){
                m.animState = 14;
                current().particles.addElement(new Event(143, m.x, m.centerY()));
            }
        } catch (Exception ignored) {
        }
    }

    public final void onUnitStats2(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            // These fields are read in the same order as the tail of onUnitUpdate.
            m.hp = p.reader.input.readInt();
            m.maxHp = p.reader.input.readInt();
            m.maxMp = p.reader.input.readInt();
            m.rank = p.reader.input.readByte();
            m.phase = p.reader.input.readByte();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitAssign(Packet p) {
        try {
            Monster m = findMonsterById(p.reader.input.readShort());
            Unit tar = getEntityOrSelf(p.reader.input.readInt());
            // An unknown entity leaves the current target unchanged.
            if (tar != null) m.setTarget(tar);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onTriggerUnit(Packet p) {
        try {
            // 触发增益
            Unit gw = getEntityOrSelf(p.reader.input.readInt());
            if (gw != null) {
                Monster m = findMonsterById(p.reader.input.readShort());

                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.get(i);
                    if (buff.effect != null) buff.effect.apply(m);
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onTriggerTransfer(Packet p) {
        try {
            // 触发增益 转移
            Unit gw = getEntityOrSelf(p.reader.input.readInt()), m = getEntityOrSelf(p.reader.input.readInt());
            if (gw != null && m != null) {
                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.get(i);
                    if (buff.effect != null) buff.effect.apply(m);
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitLink(Packet p) {
        try {
            // 关联目标
            Monster m = findMonsterById(p.reader.input.readShort());
            Monster target = findMonsterById(p.reader.input.readShort());
            m.setTarget(target);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onBuildingHealth(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());
            if (gw == null) return;

            int maxPower = p.reader.input.readInt();
            int curHp = p.reader.input.readInt();
            boolean crit = p.reader.input.readBoolean();

            // Damage text appears only when hp did not rise. Equal hp shows empty style-5 text.
            if (curHp <= gw.hp) {
                if (curHp == gw.hp) FloatingText.add("", gw, gw.labelY + 10, 5);
                else if (crit) FloatingText.add(String.valueOf(gw.hp - curHp), gw, gw.labelY + 10, 4);
                else FloatingText.add(String.valueOf(gw.hp - curHp), gw, gw.labelY + 10, 3);
            }

            // Mana loss is shown only when it drops by at least 1000
            if (maxPower <= gw.mp - 1000) {
                // The clamp applies only when the loss is shown. For example, mp going from 5000
                // to 3500 shows "-1500", while a small drop to a negative value is stored
                // unclamped.
                if (maxPower < 0) maxPower = 0;
                FloatingText.add(String.valueOf(maxPower - gw.mp), gw, gw.labelY + 10, 13);
            }

            gw.hp = curHp;
            gw.mp = maxPower;
            // While hp stays positive the packet ends here. Only on death does it carry a last
            // position and a name, and a negative hp is stored as 0.
            if (gw.hp > 0) {
                gw.refresh();
                return;
            }

            gw.hp = 0;
            gw.deathX = p.reader.input.readShort();
            gw.deathY = p.reader.input.readShort();
            gw.becomeSpirit(p.reader.readString());
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void sendUseItem(Item ii) {
        try {
            // 请求使用物品
            Packet packet;
            (packet = new Packet((byte) 116)).writeInt(ii.id);
            packet.send();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    private Item findBestHealItem(boolean emergency) {
        Item ii = null;
        try {
            Vector list = new Vector();
            for (int i = 0; i < World.get().itemSlots.length; i++) {
                if (World.get().itemSlots[i] != null)
                    if (levelId == 45) {
                        if (World.get().itemSlots[i].typeId == 659) list.add(World.get().itemSlots[i]);
                    } else if (World.get().itemSlots[i].getData().step == 22) list.add(World.get().itemSlots[i]);
            }

            Collections.sort(list, Item.comparator);
            int maxLv;
            if (!emergency) {
                // Highest item level allowed by the configured tier
                maxLv = 60;
                // A tier outside 0 to 6 leaves the cap at 60.
                if (Session.current().healTier() >= 0) {
                    switch (Session.current().healTier()) {
                        case 0:
                            maxLv = 60;
                            break;
                        case 1:
                            maxLv = 55;
                            break;
                        case 2:
                            maxLv = 50;
                            break;
                        case 3:
                            maxLv = 40;
                            break;
                        case 4:
                            maxLv = 30;
                            break;
                        case 5:
                            maxLv = 20;
                            break;
                        case 6:
                            maxLv = 10;
                            break;
                    }
                }
                // The loop runs from last to first, so the match that sticks is the earliest one
                // in comparator order. For example, tier 3 allows only items whose required level
                // is at most both 40 and the player's level.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Item ii2 = (Item) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= World.get().getLevel()) {
                        if (ii2.getData().requiredLevel <= maxLv) {
                            ii = ii2;
                        }
                    }
                }
            } else {
                // found stays true only when nothing in the list is usable at the current level,
                // and then the message is sent. An empty list sends nothing.
                boolean found = true;
                for (int i = list.size() - 1; i >= 0; i--) {
                    Item ii2 = (Item) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= World.get().getLevel()) {
                        ii = ii2;
                        found = false;
                    }
                }
                if (list.size() > 0 && found) sendRequest(Strings.noItemMessage, -1);
            }
        } catch (Exception ignored) {}
        return ii;
    }

    public static int countSupplyTier()
    {
        int total = 0;
        int bossCount = 0;
        for (int i = 0; i < World.get().itemSlots.length; i++) {
            if (World.get().itemSlots[i] != null) {
                if (World.get().itemSlots[i].typeId == 176) {
                    total += World.get().itemSlots[i].getStackCount();
                }
                if (World.get().itemSlots[i].typeId == 160 && !World.get().itemSlots[i].equipped) {
                    bossCount += World.get().itemSlots[i].getStackCount();
                }
            }
        }
        // The result ranges from 0 to 3. For example, two or more type-176 stacks plus any
        // unequipped type-160 at stage 5 or above gives 1 + 2 = 3.
        int level = 0;
        if (total >= 2) level++;
        if (World.get().stage >= 5) if (bossCount > 0) level += 2;
        return level;
    }

    public static int getBestHealId() {
        short best = -1;
        try {
            Vector list = new Vector();
            for (int i = 0; i < World.get().itemSlots.length; i++) {
                if (World.get().itemSlots[i] == null) continue;
                if (World.get().itemSlots[i].getData().step == 22) list.add(World.get().itemSlots[i]);
            }
            Collections.sort(list, Item.comparator);
            // The first sorted item is the fallback when none meets the player's level. With no
            // heal items the result stays -1. The tier cap and the level-45 rule do not apply
            // here.
            if (list.size() > 0) best = ((Item) list.firstElement()).getData().typeId;

            for (int i = list.size() - 1; i >= 0; i--) {
                Item ii2 = (Item) list.elementAt(i);
                if (ii2.getData().requiredLevel <= Unit.get().getLevel()) best = ii2.getData().typeId;
            }
        } catch (Exception ignored) {}
        return best;
    }

    private Item findBestBuffItem(boolean useAll) {
        Item ii = null;
        try {
            Vector list = new Vector();
            for (int i = 0; i < World.get().itemSlots.length; i++) {
                if (World.get().itemSlots[i] == null) continue;
                if (World.get().itemSlots[i].getData().step == 23) list.add(World.get().itemSlots[i]);
            }

            Collections.sort(list, Item.comparator);
            int maxLv;
            if (!useAll) {
                // Highest item level allowed by the configured tier
                maxLv = 60;
                if (Session.current().buffTier() >= 0) {
                    switch (Session.current().buffTier()) {
                        case 0:
                            maxLv = 60;
                            break;
                        case 1:
                            maxLv = 55;
                            break;
                        case 2:
                            maxLv = 50;
                            break;
                        case 3:
                            maxLv = 40;
                            break;
                        case 4:
                            maxLv = 30;
                            break;
                        case 5:
                            maxLv = 20;
                            break;
                        case 6:
                            maxLv = 10;
                            break;
                    }
                }
                for (int i = list.size() - 1; i >= 0; i--) {
                    Item ii2 = (Item) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= World.get().getLevel()) {
                        if (ii2.getData().requiredLevel <= maxLv) {
                            ii = ii2;
                        }
                    }
                }
            } else {
                boolean found = true;
                for (int i = list.size() - 1; i >= 0; i--) {
                    Item ii2 = (Item) list.elementAt(i);
                    if (ii2.getData().requiredLevel <= World.get().getLevel()) {
                        ii = ii2;
                        found = false;
                    }
                }
                if (list.size() > 0 && found) sendRequest(Strings.noItemMessage, -1);
            }
        } catch (Exception ignored) {}
        return ii;
    }

    public static int getBestBuffId() {
        short best = -1;
        try {
            Vector list = new Vector();
            for (int i = 0; i < World.get().itemSlots.length; i++) {
                if (World.get().itemSlots[i] == null) continue;
                if (World.get().itemSlots[i].getData().step == 23) list.add(World.get().itemSlots[i]);
            }

            Collections.sort(list, Item.comparator);
            if (list.size() > 0) best = ((Item) list.firstElement()).getData().typeId;

            for (int i = list.size() - 1; i >= 0; i--) {
                Item ii2 = (Item) list.elementAt(i);
                if (ii2.getData().requiredLevel <= Unit.get().getLevel()) best = ii2.getData().typeId;
            }
        } catch (Exception ignored) {}
        return best;
    }

    public final void tryUseHealItem(boolean emergency) {
        // Being busy cancels the attempt, and only an emergency attempt also stops auto mode.
        if (World.get().isBusy()) {
            if (emergency) {
                World.get();
                World.stopAuto();
            }
            return;
        }
        Item k;
        // Buff 6 normally blocks another heal unless Chance.roll(10) passes. After a use the
        // cooldown is either 0 or 50, decided by a second roll.
        if (healCD <= 0 && !World.get().isBusy() && (!World.get().hasBuff(6) || Chance.roll(10))
                && (k = findBestHealItem(emergency)) != null) {
            healCD = Chance.roll(10) ? 0 : 50;
            sendUseItem(k);

            // The potion sound plays only when hp is below maximum at send time.
            if (World.get().hp < World.get().maxHp) SoundManager.getInstance().playPotionSound();
        }
    }

    public final void tryUseBuffItem(boolean forceMax2) {
        if (World.get().isBusy()) {
            if (forceMax2) {
                World.get();
                World.stopAuto();
            }
            return;
        }
        // guardCD is set to 50 after each use and is cleared by onStatusApply. Nothing is used
        // while buff 7 is present.
        if (guardCD > 0) return;
        if (!World.get().isBusy()) {
            if (!World.get().hasBuff(7)) {
                Item k = findBestBuffItem(forceMax2);
                if (k != null) {
                    guardCD = 50;
                    sendUseItem(k);

                    if (World.get().mp < World.get().maxMp) SoundManager.getInstance().playPotionSound();
                }
            }
        }
    }

    public final void onStatusApply(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());

            if (gw != null) {
                short id = p.reader.input.readShort();
                ItemData ii = Context.current().itemDataTable[id];
                // At most one existing buff sharing the new buff's minLevel is removed first. This
                // keeps one buff per minLevel group as long as that already held.
                for (int i = 0; i < gw.buffs.size(); i++) {
                    Buff buff = (Buff) gw.buffs.elementAt(i);
                    if (buff.getData().minLevel == ii.minLevel) {
                        gw.buffs.remove(i);
                        break;
                    }
                }

                // The field order is fixed: a short id, then int, long and int. The id indexes
                // itemDataTable, so an out-of-range id throws and is only logged.
                Buff buff = new Buff(id, p.reader.input.readInt(), p.reader.input.readLong(), p.reader.input.readInt(), gw);
                gw.addBuff(buff);

                // A new buff of group 6, 7 or 0 clears the matching cooldown, so the next heal,
                // guard or skill attempt is not held back.
                if (buff.getData().minLevel == 6) healCD = 0;
                if (buff.getData().minLevel == 7) guardCD = 0;
                if (buff.getData().minLevel == 0) cooldown = 0;
                // Buff 59 moves the entity up by 20 each time it is applied.
                if (buff.id == 59) gw.y -= 20;
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onStatusRemove(Packet p) {
        try {
            Unit gw = getEntityOrSelf(p.reader.input.readInt());

            if (gw == null) return;
            short id = p.reader.input.readShort();

            // Only the first buff with a matching id is removed.
            for (int j = 0; j < gw.buffs.size(); j++) {
                if (((Buff) gw.buffs.elementAt(j)).id == id) {
                    gw.buffs.remove(j);
                    break;
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);

        }
    }

    public final void onUnitStatusApply(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            short id = p.reader.input.readShort();
            ItemData ii = Context.current().itemDataTable[id];
            for (int i = 0; i < ai.buffs.size(); i++) {
                Buff buff = (Buff) ai.buffs.elementAt(i);
                if (buff.getData().minLevel == ii.minLevel) {
                    ai.buffs.remove(i);
                    break;
                }
            }

            Buff buff = new Buff(id, p.reader.input.readInt(), p.reader.input.readLong(), p.reader.input.readInt(), ai);
            // The buff is added directly, and no cooldowns are reset as they are for entities.
            ai.buffs.add(buff);
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onSkillTargets(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            // The stat shorts are read only while an ItemDetailPanel is open. Their count is
            // statValues.length, and the rest of the packet is otherwise left unread.
            if (current().popup != null && current().popup instanceof ItemDetailPanel) {
                ItemDetailPanel id = (ItemDetailPanel) current().popup;
                for (int i = 0; i < id.statValues.length; i++) {
                    id.statValues[i] = p.reader.input.readShort();
                }
                id.buildInfoLines(ai);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onUnitHide(Packet p) {
        try {
            Monster ai = findMonsterById(p.reader.input.readShort());
            // Phase 4 is set with no further cleanup here.
            ai.phase = 4;
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void onClearItems(Packet p) {
        try {
            GameWorld c = GameWorld.current();
            Screen ani = c.topScreen;

            // An open main or pause menu is closed before slots are cleared.
            if (ani instanceof InventoryPanel) {
                InventoryPanel mm = (InventoryPanel) ani;
                mm.close();
            } else if (ani instanceof PauseMenu) {
                PauseMenu cpp = (PauseMenu) ani;
                cpp.close();
            }

            // The count is a signed byte, so any value above 127 arrives negative and clears
            // nothing. Each following short is a slot index.
            byte len = p.reader.input.readByte();

            for (int i = 0; i < len; i++)
                World.get().itemSlots[p.reader.input.readShort()] = null;
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final Vector buildMessageList(String[] lines) {
        Vector msgs = new Vector();
        int li = 0;
        for (int i = 0; i < lines.length; i++) {
            // "text" is a plain line, and "speaker@text" uses only the first two tokens. The
            // speaker token is a numeric id or "%", which picks one by class.
            String[] toks = lines[i].split("@");
            String line;

            if (toks.length == 1) {
                // replaceAll treats its replacement as Matcher replacement syntax, so a '$' or '\'
                // inside the name or texts is not copied literally.
                line = lines[i].replaceAll("#", Unit.get().name);
                line = line.replaceAll("\\$", Game.current().classes[Unit.get().characterClass].title);
                line = line.replaceAll("\\*", Strings.starTexts[World.get().language]);
                line = line.replaceAll("\\&", Strings.ampTexts[World.get().language]);
                line = line.replaceAll("\\^", Strings.caretTexts[World.get().language]);
                line = line.replaceAll("\\%", Strings.percentTexts[World.get().language]);
                // The "_" substitution uses li before this line's speaker tag can change it, so it
                // takes the value set by an earlier "%" line, or 0 if there was none.
                line = line.replaceAll("\\~", Strings.tildeTexts[World.get().language]);
                line = line.replaceAll("\\_", Strings.underscoreTexts[li]);

                msgs.addElement(new TextLine(World.get().textColor, line, (byte) 1));
            } else {
                line = toks[1].replaceAll("#", Unit.get().name);
                line = line.replaceAll("\\$", Game.current().classes[Unit.get().characterClass].title);
                line = line.replaceAll("\\*", Strings.starTexts[World.get().language]);
                line = line.replaceAll("\\&", Strings.ampTexts[World.get().language]);
                line = line.replaceAll("\\^", Strings.caretTexts[World.get().language]);
                line = line.replaceAll("\\%", Strings.percentTexts[World.get().language]);
                line = line.replaceAll("\\~", Strings.tildeTexts[World.get().language]);
                line = line.replaceAll("\\_", Strings.underscoreTexts[li]);

                int k = -1;
                // Class indexes 1 to 5 map to speakers 4, 7, 6, 8 and 5. Any other class leaves k
                // at -1 and li unchanged.
                if (toks[0].equals("%")) {
                    switch (Unit.get().characterClass) {
                        case 1:
                            k = 4;
                            li = 1;
                            break;
                        case 2:
                            k = 7;
                            li = 1;
                            break;
                        case 3:
                            k = 6;
                            li = 0;
                            break;
                        case 4:
                            k = 8;
                            li = 1;
                            break;
                        case 5:
                            k = 5;
                            li = 1;
                            break;
                    }
                } else k = Integer.parseInt(toks[0]);

                ChatEntry f = findSpawnById(k);

                msgs.addElement(new TextLine(f.get().name, line));
            }
        }
        return msgs;
    }

    public final void onChatMessage2(Packet p) {
        try {
            String s = p.reader.readString();
            // The separator passed is the two characters backslash and n, not a newline. Any
            // failure is swallowed and nothing is queued.
            String[] lines = Util.splitLines(s, "\\n");
            Vector msgs = buildMessageList(lines);

            queueTask(new Task(this, msgs, -10));
        } catch (Exception ignored) {}
    }
/*
 * Packet handlers read fields strictly in wire order, so reordering any read corrupts every field
 * after it. Each handler catches its own exceptions; most log them, while the chat handlers
 * discard them.
 */

  public final void onRoomClosed(Packet packet) {
    try {
      Unit unit;
      if ((unit = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        unit.waitState = -1;
        // 1000 is the same value idleTicks starts with.
        idleTicks = 1000;
        if (unit.isReady()) {
          // The stack is walked from the top down, and every ProgressScreen gets a tick, not only
          // the top one.
          for (int i = GameWorld.getInstance().screenStack.size() - 1; i >= 0; --i) {
            Screen screen;
            if ((screen = (Screen)GameWorld.getInstance().screenStack.get(i)) instanceof ProgressScreen) {
              ProgressScreen progress;
              (progress = (ProgressScreen)screen).tick();
              // Only after the tick brings seconds to 4 is the waiting screen beneath finished and
              // shown again.
              if (progress.seconds == 4 && progress.previousScreen instanceof WaitingScreen) {
                WaitingScreen waiting = (WaitingScreen)progress.previousScreen;
                Game.getInstance().waiting = false;
                waiting.finish();
                showScreen(progress.previousScreen);
              }
            }
          }
          GameWorld.getInstance().updateScreens();
          // Once the unit is ready, waiting is cleared even if no progress screen matched.
          Game.getInstance().waiting = false;
        }

      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onItemRemoved(Packet packet) {
    try {
      Monster monster = findMonsterById(packet.reader.input.readShort());
      short buffId = packet.reader.input.readShort();

      // Only the first buff with the id is removed; returning at once keeps the index shift from
      // remove out of the scan.
      for (int i = 0; i < monster.buffs.size(); ++i) {
        if (((Buff) monster.buffs.elementAt(i)).id == buffId) {
          monster.buffs.remove(i);
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onPositionUpdate(Packet packet) {
    try {
      Unit unit;
      if ((unit = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        // Current and destination coordinates get the same value, so no move is left pending.
        unit.anchorX = (short) packet.reader.input.readInt();
        unit.x = unit.anchorX;
        unit.anchorY = (short) packet.reader.input.readInt();

        unit.y = unit.anchorY;
        unit.updateLocation();
        Screen top;
        if ((top = GameWorld.getInstance().topScreen) instanceof Listener2) {
          ((Listener2)top).refresh();
        }

      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onObjectRemoved(Packet packet) {
    try {
      Unit unit = findEntityById(packet.reader.input.readInt());
      Unit.readSlots(packet, unit.slots);
      unit.slotImage = null;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onSettingsUpdate(Packet packet) {
    try {
      int unitId = packet.reader.input.readInt();
      Layout layout;
      (layout = (Layout)this.topScreen).baseValue = packet.reader.input.readInt();
      layout.bonusValue = packet.reader.input.readInt();
      layout.firstIconId = packet.reader.input.readInt();
      layout.lastIconId = packet.reader.input.readInt();
      layout.totalValue = packet.reader.input.readInt();
      Unit unit;
      // A unit missing from the entity lookup still resolves when the id is the player's own.
      if ((unit = this.findEntityById(unitId)) == null && unitId == Unit.getPlayer().id) {
        unit = Unit.getPlayer();
      }

      Unit.readEffects(packet, unit.effects);
      // There are always four slots; any slot past slotCount stays 0.
      layout.slotIds = new int[4];
      byte slotCount = packet.reader.input.readByte();

      for (int i = 0; i < slotCount; ++i) {
        layout.slotIds[i] = packet.reader.input.readShort();
      }

      layout.mainIconId = packet.reader.input.readShort();
      layout.sideIconId = packet.reader.input.readShort();

      // The range is inclusive, so first 10 and last 12 preload three icons; if last is below
      // first, nothing is preloaded.
      for (int iconId = layout.firstIconId; iconId <= layout.lastIconId; ++iconId) {
        IconRenderer.preload(iconId);
      }

    } catch (Exception e) {
      Util.logError(e);
    }
  }

  /**
   * Each of these one-string senders writes the text into a packet with a fixed opcode and sends
   * it, logging any failure instead of throwing.
   */
  public static void inviteToGroup(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 41)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  /**
   * Opens the mail screen with its compose form addressed to text (a player's name); failures
   * are logged.
   */
  public static void composeMailTo(String text) {
    try {
      MailInbox mail;
      (mail = new MailInbox(getInstance())).composeNew(text);
      getInstance().showScreen((Screen)mail);
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void addFriend(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 79)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void inspectPlayer(String text) {
    try {
      Packet packet;
      (packet = Packet.obtain((byte) -54)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void openProfile(String text) {
    try {
      Packet packet;
      (packet = Packet.obtain((byte) -52)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void requestTrade(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 34)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public static void sendQuery(String text) {
    try {
      Packet packet;
      (packet = new Packet((byte) 39)).writeString(text);
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onFilterUpdate(Packet packet) {
    try {
      // The list is cleared before reading, so a read failure leaves only the members read so far.
      this.inventory2.entries.clear();
      this.inventory2.ready = packet.reader.input.readBoolean();
      // An unsigned byte, so the count runs from 0 to 255.
      short count = packet.reader.readUByte();

      for (int i = 0; i < count; ++i) {
        Member member;
        (member = new Member()).classIndex = packet.reader.input.readByte();
        member.level = packet.reader.input.readByte();
        member.iconId = packet.reader.input.readShort();
        member.name = packet.reader.readString();
        this.inventory2.entries.addElement(member);
      }

      Screen top;
      if ((top = this.topScreen) instanceof DiplomacyPanel) {
        ((DiplomacyPanel) top).refresh();
      }

      Button2 button = this.headSprite;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onDescriptionUpdate(Packet packet) {
    try {
      Unit found;
      if ((found = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      Unit unit = found;
      Packet pkt = packet;
      Unit target = unit;

      // A failure while reading the tag returns without logging and skips onTagChanged, so the
      // unit may keep a partly filled tag.
      try {
        String name;
        // An empty name means no detail or type follows in the packet and the tag is cleared.
        if ((name = pkt.reader.readString()).length() > 0) {
          target.tag = new UnitTag();
          target.tag.name = name;
          target.tag.detail = pkt.reader.readString();
          target.tag.type = pkt.reader.input.readByte();
        } else {
          target.tag = null;
        }

        target.onTagChanged();
      } catch (Exception e) {
        return;
      }

      return;
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void showServerMessage(Packet packet) {
    try {
      // The sender name stays in the static field for later use and is overwritten by every invite
      // or request.
      playerName = packet.reader.readString();
      short level = packet.reader.input.readShort();
      String time = Util.formatTime(packet.reader.input.readInt());
      Game.getInstance().screens.showConfirm(playerName + Strings.inviteLevelText + level + Strings.inviteTimeText + time + Strings.inviteSuffix, Strings.systemTitle, 2987, 2988, this);
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onChatMessage(Packet packet) {
    try {
      // The request is read and shown unless all of these hold: the top screen is a
      // ProgressScreen, the last active entry is non-null with typeId 223, and the session is
      // active. In that case the packet is left unread. Vector.lastElement throws on an empty
      // vector; the exception is logged and nothing is shown.
      if (!(this.screenStack.lastElement() instanceof ProgressScreen) || this.active.lastElement() == null
          || ((Item2)this.active.lastElement()).definition.typeId != 223
          || !Session.getInstance().isActive()) {
        playerName = packet.reader.readString();
        String target = packet.reader.readString();
        byte type = packet.reader.input.readByte();
        String typeName = "";
        // Types other than 3, 4 and 5 get an empty type name.
        if (type == 5) {
          typeName = Strings.typeNameFive;
        } else if (type == 4) {
          typeName = Strings.typeNameFour;
        } else if (type == 3) {
          typeName = Strings.typeNameThree;
        }

        Game.getInstance().screens.showConfirm(playerName + Strings.requestTypeText + typeName + Strings.requestTargetText + target + Strings.requestSuffix, Strings.systemTitle, 2985, 2986, this);
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onPartnerSet(Packet packet) {
    try {
      Unit first;
      // The first unit's state is stored before the second is looked up, so a missing second unit
      // leaves the first one updated.
      if ((first = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      first.requestState = packet.reader.input.readByte();
      Unit second;
      if ((second = this.getEntityOrSelf(packet.reader.input.readInt())) == null) {
        return;
      }

      second.requestState = packet.reader.input.readByte();
      // Partner, target and connected change only when the player is one of the two. The partnerId
      // goes on the player's own unit, pointing at the other.
      if (first.id != Unit.getPlayer().id) {
        if (second.id == Unit.getPlayer().id) {
          second.partnerId = first.id;
          Game.getInstance().screens.showStatusMessage(first.name + Strings.partnerSetSuffix, -2560);
          this.target = first;
          this.connected = true;
          return;
        }
      } else {
        first.partnerId = second.id;
        Game.getInstance().screens.showStatusMessage(second.name + Strings.partnerSetSuffix, -2560);
        this.target = second;
        this.connected = true;
        return;
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onLinkChanged(Packet packet) {
    try {
      Unit first = this.getEntityOrSelf(packet.reader.input.readInt());
      Unit second = this.getEntityOrSelf(packet.reader.input.readInt());
      if (first != null && second != null) {
        String message;
        // If the player is the second unit, the first is marked as having asked. If the player is
        // the first, the link is accepted and recorded.
        if (first.id != Unit.getPlayer().id) {
          if (second.id == Unit.getPlayer().id) {
            first.requested = true;
            message = first.name + Strings.linkRequestSuffix;
            ChatState.addMessage(7, Strings.systemTitle, message);
            Game.getInstance().screens.showStatusMessage(message, -2560);
            this.target = first;
            this.connected = true;
            return;
          }
        } else {
          first.partnerId = second.id;
          message = Strings.linkAcceptedPrefix + second.name + ".";
          ChatState.addMessage(7, Strings.systemTitle, message);
          Game.getInstance().screens.showStatusMessage(message, -2560);
          this.target = second;
          this.connected = true;
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public static void onSlotUpdate(Packet packet) {
    try {
      short slotId = packet.reader.input.readShort();

      for (int i = 0; i < getInstance().chatLog.size(); ++i) {
        ItemOrder order;
        // The first order with the id is expired and the scan stops.
        if ((order = (ItemOrder)getInstance().chatLog.elementAt(i)).id == slotId) {
          order.expire();
          return;
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onRefresh(Packet packet) {
    try {
      Unit.getPlayer().readState(packet);
      // Tiles are rebuilt before the reference is handed to the Layout, so it sees the new array.
      getInstance().refreshTiles();
      Screen top;
      if ((top = this.topScreen) instanceof Layout) {
        ((Layout) top).tiles = getInstance().tiles;
      }

    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onStatusChanged(Packet packet) {
    try {
      Unit unit = this.getEntityOrSelf(packet.reader.input.readInt());
      boolean notify = packet.reader.input.readBoolean();
      // For another unit, the pending request is dropped; for the player, the partner link is
      // cleared.
      if (unit.id != Unit.getPlayer().id) {
        unit.requested = false;
        String message;
        if (notify) {
          message = unit.name + Strings.linkCancelledSuffix;
          ChatState.addMessage(7, Strings.systemTitle, message);
          this.showStatusMessage(message, -2560);
        }
      } else {
        unit.partnerId = -1;
        if (notify) {
          String message = Strings.linkCancelledText;
          ChatState.addMessage(7, Strings.systemTitle, message);
          this.showStatusMessage(message, -2560);
        }
      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }

  public final void onRelationChanged(Packet packet) {
    try {
      byte outcome = packet.reader.input.readByte();
      Unit first = this.getEntityOrSelf(packet.reader.input.readInt());
      Unit second = this.getEntityOrSelf(packet.reader.input.readInt());
      String message = "";
      // Outcome 1 gives both units 1, outcome 2 gives first 2 and second 3, and outcome 3 mirrors
      // that. Any other outcome sets no result and leaves the message empty, but the resets below
      // still run.
      if (outcome == 1) {
        second.result = outcome;
        first.result = outcome;
        if (first != null && second != null) {
          message = first.name + Strings.resultBothMiddle + second.name + Strings.resultBothSuffix;
        }
      } else if (outcome == 2) {
        first.result = 2;
        second.result = 3;
        if (first != null && second != null) {
          message = first.name + Strings.resultWinMiddle + second.name + ".";
        }
      } else if (outcome == 3) {
        first.result = 3;
        second.result = 2;
        if (first != null && second != null) {
          message = second.name + Strings.resultWinMiddle + first.name + ".";
        }
      }

      // Every outcome clears the request state and partner, and keeps the result for five units of
      // Util.nowSeconds.
      if (first != null) {
        first.resultExpiry = Util.nowSeconds() + 5;
        first.requestState = 0;
        first.partnerId = -1;
      }

      if (second != null) {
        second.resultExpiry = Util.nowSeconds() + 5;
        second.requestState = 0;
        second.partnerId = -1;
      }

      if (first != null && second != null) {
        ChatState.addMessage(0, Strings.systemTitle, message);
      }
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onMenuUpdate(Packet packet) {
    try {
      Screen top;
      if ((top = this.topScreen) instanceof DiplomacyPanel) {
        DiplomacyPanel panel;
        (panel = (DiplomacyPanel)top).pendingEntries.clear();
        // The count is a signed byte, and a negative value reads no entries. The packet is read
        // only while a DiplomacyPanel is on top, and each roster gets exactly one member.
        byte count = packet.reader.input.readByte();

        for (int i = 0; i < count; ++i) {
          RosterList roster;
          (roster = new RosterList()).ready = packet.reader.input.readBoolean();
          roster.rank = packet.reader.input.readByte();
          Member member;
          (member = new Member()).classIndex = packet.reader.input.readByte();
          member.level = packet.reader.input.readByte();
          member.iconId = packet.reader.input.readShort();
          member.name = packet.reader.readString();
          roster.entries.addElement(member);
          panel.pendingEntries.addElement(roster);
        }

        panel.refresh();
      }
    } catch (Exception e) {
    }
  }

  public final boolean hasRelation(String name) {
    for (int i = 0; i < this.buddies.size(); ++i) {
      GameState buddy;
      // Entries with status 2 never count, and names must match exactly, case included.
      if ((buddy = (GameState)this.buddies.elementAt(i)).mode != 2 && buddy.label.equals(name)) {
        return true;
      }
    }

    return false;
  }

  public final void onObjectAdded(Packet packet) {
    try {
      Unit unit;
      (unit = new Unit()).name = packet.reader.readString();
      unit.accountId = packet.reader.input.readLong();
      unit.type = packet.reader.input.readByte();
      unit.team = packet.reader.input.readByte();
      unit.rank = packet.reader.input.readByte();
      unit.tier = packet.reader.input.readByte();
      unit.style = packet.reader.input.readByte();
      Unit.readSlots(packet, unit.slots);
      Unit.readSlots(packet, unit.extraSlots);
      // The count and each template index come from the packet; each order is made with copy()
      // from the shared template table.
      ItemOrder[] orders = new ItemOrder[packet.reader.input.readShort()];

      for (int i = 0; i < orders.length; ++i) {
        short templateIndex = packet.reader.input.readShort();
        orders[i] = Game.getInstance().skills[templateIndex].copy();
      }

      String tagName;
      if ((tagName = packet.reader.readString()).length() > 0) {
        unit.tag = new UnitTag();
        unit.tag.name = tagName;
        unit.tag.detail = packet.reader.readString();
        unit.tag.type = packet.reader.input.readByte();
      }

      unit.readStats(packet);
      // The wire value is one below the stored level, so 0 becomes 1. The byte cast wraps, so 127
      // becomes -128.
      unit.level = (byte)(packet.reader.input.readByte() + 1);
      unit.honor = packet.reader.input.readByte();
      unit.readDetails(packet);

      // trailing fields may be missing; read failures are ignored
      try {
        unit.option = packet.reader.input.readByte();
        unit.variant = packet.reader.input.readByte();
        unit.points = packet.reader.input.readInt();
        unit.badge = packet.reader.input.readByte();
        unit.mark = packet.reader.input.readByte();
      } catch (Exception e) {
      }

      // Effects are guarded on their own, so losing them keeps the trailing fields already read,
      // and a failure in those fields still lets effects be tried.
      try {
        Unit.readEffects(packet, unit.effects);
      } catch (Exception e) {
      }

      unit.finishLoading();
      // Orders are sorted after every read, before the Layout receives them.
      Arrays.sort(orders, ItemOrder.comparator);
      showScreen((Screen)(new Layout(this, unit, orders)));
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onUnitStats(Packet packet) {
    try {
      Unit unit;
      (unit = this.getEntityOrSelf(packet.reader.input.readInt())).phase = packet.reader.input.readByte();
      unit.score = packet.reader.input.readInt();
      // Integer division truncates toward zero: 250 gives 2 and -150 gives -1.
      unit.ratio = (short)(packet.reader.input.readShort() / 100);
      unit.mood = packet.reader.input.readByte();
    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onSettings(Packet packet) {
    try {
      Unit player = Unit.getPlayer();
      GameWorld.getInstance().frame = packet.reader.input.readShort();
      GameWorld.getInstance().frameRate = packet.reader.input.readShort();
      player.settingMode = packet.reader.input.readByte();
      player.settingLevel = packet.reader.input.readByte();
      player.settingScale = packet.reader.input.readByte();
      player.settingFlag = packet.reader.input.readBoolean();
      GameWorld.getInstance().level2 = packet.reader.input.readInt();
      // The chat window may not exist yet.
      if (this.chatWindow != null) {
        this.chatWindow.refresh();
      }

    } catch (Exception e) {
      Util.logError(e);
    }

  }

  public final void onWhisper(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      ChatState.addMessage(0, sender, text);

      // find the speaking unit by name: the player or one of the known actors
      Unit speaker;
      // The player is matched first, then the first actor with the exact name. An unknown sender
      // gets only the chat line.
      if (!Unit.getPlayer().name.equals(sender)) {
        speaker = null;
        for (int i = 0; i < this.actors2.size(); ++i) {
          Unit candidate;
          if ((candidate = (Unit)this.actors2.elementAt(i)).name.equals(sender)) {
            speaker = candidate;
            break;
          }
        }
      } else {
        speaker = Unit.getPlayer();
      }

      if (speaker != null) {
        speaker.speechBubble = new SpeechBubble(text);
      }

    } catch (Exception e) {
    }

  }

  public static void onSystemNotice(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      String decorated = new StringBuilder(":-loa").append(text).toString();
      // Sender names are compared ignoring case. The same decorated text goes to both the
      // notification and the chat log.
      if (sender.toLowerCase().equals(Strings.systemSenderName.toLowerCase())) {
        Game.getInstance().screens.showNotification(new StringBuilder("c#yellow").append(decorated).toString());
      } else {
        Game.getInstance().screens.showNotification(sender + ": c#white" + decorated);
      }

      ChatState.addMessage(8, sender, decorated);
    } catch (Exception e) {
    }

  }

  public static void onInfoMessage(Packet packet) {
    try {
      // Java evaluates arguments left to right, so sender is read before text, which matches the
      // packet order.
      ChatState.addMessage(2, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onWarnMessage(Packet packet) {
    try {
      ChatState.addMessage(3, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onErrorMessage(Packet packet) {
    try {
      ChatState.addMessage(4, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onNoticeMessage(Packet packet) {
    try {
      ChatState.addMessage(5, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onDebugMessage(Packet packet) {
    try {
      ChatState.addMessage(7, packet.reader.readString(), packet.reader.readString());
    } catch (Exception e) {
    }

  }

  public static void onPrivateMessage(Packet packet) {
    try {
      String sender = packet.reader.readString();
      String text = packet.reader.readString();
      String receiver = "";

      // The receiver field is optional; when it cannot be read, the remembered command and active
      // channel are reset.
      try {
        receiver = packet.reader.readString();
      } catch (Exception e) {
        lastCommand = "";
        ChatState.activeChannel = "";
      }

      // The channel switches only when a receiver is present and either side equals the remembered
      // command.
      if (receiver.length() > 0 && lastCommand.length() > 0 && (receiver.equals(lastCommand) || sender.equals(lastCommand))) {
        ChatState.activeChannel = lastCommand;
      }

      ChatState.addPrivateMessage(sender, text, receiver);
    } catch (Exception e) {
    }

  }

  public final void refreshState() {
    try {
      // The camera is updated and laid out before the panel is measured. Any exception skips the
      // remaining steps, including the battle update.
      this.camera.update();
      this.camera.layout();
      this.activeEnv.listPanel.width = (short) this.activeEnv.visibleWidth();
      if (this.battle != null) {
        this.battle.update();
      }
    } catch (Exception e) {
    }
  }
/*
 * Unit state for the client. Each handle method decodes one packet in a fixed field order, so
 * reads must not be reordered or skipped.
 */

    // Buff 46 always blocks; buff 66 blocks unless restricted types are allowed.
    public final boolean canAttack(Unit target) {
        boolean hasRestrictedType = hasRestrictedType();
        Unit me = Unit.getCurrent();
        for (int index = 0; index < me.buffs.size(); index++) {
            Buff buff = (Buff) me.buffs.elementAt(index);
            if (buff.type == 46) {
                return false;
            }
            if (!hasRestrictedType && buff.type == 66) {
                return false;
            }
        }
        for (int index = 0; index < target.buffs.size(); index++) {
            Buff buff = (Buff) target.buffs.elementAt(index);
            if (buff.type == 46) {
                return false;
            }
            if (!hasRestrictedType && buff.type == 66 && target.team == 0) {
                return false;
            }
        }
        // Statuses 4, 5 and 6 block an attack even where the later rules would allow it.
        if (target.phase == 4 || target.phase == 6 || target.phase == 5) {
            return false;
        }
        // This is reached only after the buff and status checks. An invisible target, or one whose
        // id equals my mapId, is allowed without the team, guild or level rules.
        if (target.invisible || me.partnerId == target.id) {
            return true;
        }
        // Team gate: it passes only when both sides are on team 2 or either side is on team 3, and
        // the target's nickname is not in inventory2. Everything else is refused here.
        if ((target.team != 2 || me.team != 2) && target.team != 3 && me.team != 3
                || (inventory2 != null && inventory2.containsEntry(target.name))) {
            return false;
        }
        if (getInstance().getEntry().kind == 6 || getInstance().getEntry().kind == 7
                || getInstance().getEntry().kind == 10) {
            return true;
        }
        if (target.faction == null || me.faction == null
                || !target.faction.name.equals(me.faction.name)) {
            // Across guilds, or with either guild missing, both sides need level 15 or more, a
            // non-zero zone and a level gap of at most 10. Levels 20 and 30 pass, 20 and 31 do
            // not. Same guild always ends false.
            if (Util.abs(me.getLevel() - target.getLevel()) <= 10 && me.zoneId != 0
                    && target.zoneId != 0 && me.getLevel() >= 15 && target.getLevel() >= 15) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void addPending(Screen action) {
        this.pushScreen(action);
    }

    public final void sendMessage(String text, Chat se) {
        try {
            ChatState.lastMessage = text;
            se.layout.setMode(1);
            se.refresh();
            // With no top screen, nothing is pushed.
            if (topScreen != null
                    && !topScreen.equals(se)) {
                getInstance().pushScreen(se);
            }
            se.panel.handleEvent(new Event2(
                    -1001, 0, 0, 0, 0, null, null), se.panel.scrollOffset, 0);
            // The text is echoed as "/" + text + ": ", so "hi" shows as "/hi: ".
            se.panel.appendText(
                    new StringBuilder("/").append(text).append(": ").toString());
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleMoveItem(Packet payload) {
        Game.getGame();
        try {
            int sessionId = payload.stream.input.readInt();
            Unit target;
            // The two position shorts are read only when the session id resolves to a unit.
            if ((target = getEntityOrSelf(sessionId)) != null) {
                short posX = payload.stream.input.readShort();
                short posY = payload.stream.input.readShort();
                // The unit is stopped and its path dropped before it is placed at the new
                // position.
                target.stop();
                target.clearPath();
                if (target.isOnScreen()) {
                    target.clearSelection();
                    LastPosition.x = posX;
                    LastPosition.y = posY;
                }
                target.x = posX;
                target.y = posY;
                // resetState runs only after the new position is set.
                if (target.isOnScreen()) {
                    resetState();
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    // Points the markers 112 (next step) and 113 (stage done) at the matching spawn.
    public final void updateMode() {
        Unit me = Unit.getCurrent();
        try {
            // getCurrentStep can return null, and the resulting exception is swallowed so the
            // marker refresh below still runs. Phases 0-3 pair with 5-8 on the same spawn, phase 4
            // has its own, and any other phase leaves targetIndex unchanged.
            if (getInstance().getCurrentStep().type == 17) {
                if (me.phase == 0 || me.phase == 5) {
                    getInstance().getCurrentStep().targetIndex = 4;
                } else if (me.phase == 1 || me.phase == 6) {
                    getInstance().getCurrentStep().targetIndex = 7;
                } else if (me.phase == 2 || me.phase == 7) {
                    getInstance().getCurrentStep().targetIndex = 6;
                } else if (me.phase == 3 || me.phase == 8) {
                    getInstance().getCurrentStep().targetIndex = 8;
                } else if (me.phase == 4) {
                    getInstance().getCurrentStep().targetIndex = 5;
                }
            }
        } catch (Exception error) {
        }
        try {
            for (int i = 0; i < items2.size(); i++) {
                ChatEntry spawn = (ChatEntry) items2.elementAt(i);
                // This walks backwards so that removing a marker does not shift an unvisited
                // effect into the current index.
                for (int j = spawn.effects.size() - 1; j >= 0; j--) {
                    Animation2 e = (Animation2) spawn.effects.get(j);
                    if (e.type == 112 || e.type == 113) {
                        spawn.effects.remove(e);
                    }
                }
            }
            ChannelInfo stage = getCurrentStage();
            // With no current stage, the old markers are already cleared and none are added.
            if (stage == null) {
                return;
            }
            // A negative cursorY means no step yet, so 112 goes on the stage spawn. Inside the
            // step range, 112 goes on the step's target spawn. At or past the end, 113 marks the
            // stage spawn as done.
            if (cursorY < 0) {
                ChatEntry spawn = findSpawnById(stage.npcId);
                if (spawn != null) {
                    spawn.effects
                            .addElement(new Animation2(112, 0, 0, -1));
                }
            } else if (cursorY < stage.steps.size()) {
                Action step = getCurrentStep();
                if (step != null && step.targetIndex > 0) {
                    ChatEntry spawn = findSpawnById(step.targetIndex);
                    if (spawn != null) {
                        spawn.effects
                                .addElement(new Animation2(112, 0, 0, -1));
                    }
                }
            } else {
                ChatEntry spawn = findSpawnById(stage.npcId);
                if (spawn == null) {
                    return;
                }
                spawn.effects.addElement(new Animation2(113, 0, 0, -1));
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleEffectUpdate(Packet payload) {
        try {
            byte type = payload.stream.input.readByte();
            byte id = payload.stream.input.readByte();
            // Each case reads its own field layout after the shared type and id bytes, and the
            // reads must stay in this order. A negative id clears that slot and queues 105.
            switch (type) {
                case 0:
                    if (id < 0) {
                        firstPanel = null;
                        dailyTask = firstPanel;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        // For slots 0 to 2, 105 is queued only when the slot was empty. This
                        // happens before any field is read, so it can be queued even if the reads
                        // then fail.
                        if (firstPanel == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        Panel2 panel = new Panel2(type);
                        panel.kind = id;
                        panel.progress = payload.stream.input.readShort();
                        panel.targetIndex = payload.stream.input.readShort();
                        panel.npcId = payload.stream.input.readShort();
                        panel.targetId = payload.stream.input.readShort();
                        panel.mapId = payload.stream.input.readShort();
                        panel.x = payload.stream.input.readShort();
                        panel.y = payload.stream.input.readShort();
                        panel.requiredCount = payload.stream.input.readShort();
                        panel.title = payload.stream.readString();
                        panel.subtitle = payload.stream.readString();
                        panel.label = payload.stream.readString();
                        // The panel is assigned only after every field was read. A short packet
                        // throws, is swallowed, and leaves the previous panel in place.
                        firstPanel = panel;
                        dailyTask = firstPanel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (firstPanel != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (firstPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;

                case 1:
                    if (id < 0) {
                        secondPanel = null;
                        bankTab = secondPanel;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        if (secondPanel == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        Panel2 panel = new Panel2(type);
                        panel.kind = id;
                        panel.progress = payload.stream.input.readByte();
                        panel.targetId = payload.stream.input.readShort();
                        panel.mapId = payload.stream.input.readShort();
                        panel.x = payload.stream.input.readShort();
                        panel.y = payload.stream.input.readShort();
                        panel.label = payload.stream.readString();
                        secondPanel = panel;
                        bankTab = secondPanel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (secondPanel != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (secondPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;

                case 2:
                    if (id < 0) {
                        dialog = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        if (dialog == null) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                        LevelProgress progress = new LevelProgress(id);
                        progress.progress = payload.stream.input.readShort();
                        progress.unlocked = payload.stream.input.readBoolean();
                        dialog = progress;
                        // 85 is queued only when progress is complete and not yet unlocked.
                        if (progress.isComplete() && !progress.unlocked) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        }
                    }
                    if (dialog != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (dialog.isComplete()) {
                            getInstance();
                        }
                    }
                    break;
                case 3:
                    if (id < 0) {
                        buildPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        // Slot 3 sends only requiredCount, progress and npcId; mapId is fixed at 86 here.
                        panel.mapId = 86;
                        panel.requiredCount = payload.stream.input.readByte();
                        panel.progress = payload.stream.input.readByte();
                        panel.npcId = payload.stream.input.readShort();
                        buildPanel = panel;
                        // Slots 3 to 5 queue 85 for an active panel and 105 otherwise, whether or
                        // not the slot was empty.
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (buildPanel != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (buildPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                case 4:
                    if (id < 0) {
                        battle2 = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        panel.requiredCount = payload.stream.input.readByte();
                        panel.progress = payload.stream.input.readByte();
                        panel.npcId = payload.stream.input.readShort();
                        battle2 = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (battle2 != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (battle2.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                case 5:
                    if (id < 0) {
                        chatPanel = null;
                        Unit.getCurrent().events
                                .addElement(new Animation2(105, 0, 0, 2));
                    } else {
                        Panel2 panel = new Panel2(type);
                        // Slot 5 sends only progress and targetId; requiredCount is fixed at 1.
                        panel.requiredCount = 1;
                        panel.progress = payload.stream.input.readByte();
                        panel.targetId = payload.stream.input.readShort();
                        chatPanel = panel;
                        if (panel.isActive()) {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(85, 0, 0));
                        } else {
                            Unit.getCurrent().events
                                    .addElement(new Animation2(105, 0, 0, 2));
                        }
                    }
                    if (chatPanel != null) {
                        TaskPanel.mode = type;
                        chatWindow.setFlag(true);
                        if (chatPanel.isActive()) {
                            getInstance();
                        }
                    }
                    break;
                default:
                    break;
            }
            // This runs for every type, including unknown ones that read nothing more.
            chatWindow.rebuildList();
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleTableUpdate(Packet payload) {
        try {
            // Table packets are dropped unread unless the roster screen is on top.
            if (!(topScreen instanceof RosterScreen)) {
                return;
            }
            RosterScreen screen = (RosterScreen) topScreen;
            Packet payload2 = payload;
            RosterScreen screen2 = screen;
            try {
                short count = payload2.stream.readUByte();
                screen2.rowCount = payload2.stream.readUByte();
                screen2.colCount = payload2.stream.readUByte();
                // count is an unsigned byte, so 0 to 255 tiers. A tier not named in the update
                // loop keeps a fresh LevelTier's score.
                LevelTier[] tiers = new LevelTier[count];
                for (int i = 0; i < tiers.length; i++) {
                    tiers[i] = new LevelTier();
                }
                short updateCount = payload2.stream.readUByte();
                for (int i = 0; i < updateCount; i++) {
                    try {
                        // Both the index byte and the score byte are read before the bounds check
                        // fires. An out-of-range index therefore drops only that pair, and the
                        // stream stays aligned for the next one.
                        tiers[payload2.stream.readUByte()].score = payload2.stream
                                .readUByte();
                    } catch (java.lang.Exception e2) {
                    }
                }
                // The screen's tiers are replaced only after every pair was read. An earlier
                // failure keeps the old table and skips refresh.
                screen2.tiers = tiers;
                screen2.refresh();
            } catch (java.lang.Exception e2) {
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final void handleSlotUpdate(Packet payload) {
        try {
            chatWindow.setFlag(false);
            // This is kept before the cursors are overwritten so a step change can be detected
            // below.
            int previousSlot = cursorY;
            cursorX = payload.stream.input.readShort();
            // This is a signed byte, so a negative step arrives as "before the first step".
            cursorY = payload.stream.input.readByte();
            // This is unsigned, so it ranges from 0 to 65535.
            gold2 = payload.stream.input.readUnsignedShort();
            // This runs after both cursors change so the markers follow the new stage and step.
            updateMode();
            if (previousSlot != cursorY) {
                ChannelInfo stage = getCurrentStage();
                // 85 is queued when the new step is past the last one. Any other change, including
                // a missing stage, queues 105.
                if (stage != null && cursorY >= stage.steps.size()) {
                    Unit.getCurrent().events.addElement(new Animation2(85, 0, 0));
                } else {
                    Unit.getCurrent().events.addElement(new Animation2(105, 0, 0, 2));
                }
            }
            Action selectedStep = getInstance().getCurrentStep();
            if (topScreen instanceof QuestScreen) {
                QuestScreen viewer = (QuestScreen) topScreen;
                viewer.reset();
                viewer.reload();
            }
            chatWindow.rebuildList();

            if (selectedStep != null) {
                getInstance();
            }
        } catch (java.lang.Exception e) {
        }
    }

    public final ChannelInfo getCurrentStage() {
        try {
            // Only the upper bound is checked. A negative cursorX throws, is logged, and gives
            // null.
            if (cursorX >= Game.getGame().stages.length) {
                return null;
            }
            return Game.getGame().stages[getInstance().cursorX];
        } catch (Exception error) {
            Util.logError(error);
            return null;
        }
    }

    public final Action getCurrentStep() {
        try {
            ChannelInfo stage = getCurrentStage();
            if (stage == null) {
                return null;
            }
            // Below the stage's minimum level there is no current step.
            if (Unit.getCurrent().getLevel() < stage.requiredLevel) {
                return null;
            }
            // Example: with 3 steps, cursorY 3 gives null, which updateMode treats as stage done.
            if (getInstance().cursorY < 0 || getInstance().cursorY >= stage.steps.size()) {
                return null;
            }
            return (Action) stage.steps.elementAt(getInstance().cursorY);
        } catch (Exception error) {
            Util.logError(error);
            return null;
        }
    }

    /**
     * The despawn and spawn packets carry only the monster id; they differ only in the sign of the
     * opcode.
     */
    private static void sendDespawn(Monster monster) {
        try {
            Packet packet = new Packet((byte) -8);
            packet.write(monster.id);
            packet.send();
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    private static void sendSpawn(Monster monster) {
        try {
            Packet packet = new Packet((byte) 8);
            packet.write(monster.id);
            packet.send();
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public static void applyDefaultState(Input action) {
        // The first item2 entry whose type matches sets target to levelId. With no match, target
        // is left as it was.
        for (int i = 0; i < getInstance().items2.size(); i++) {
            if (((ChatEntry) getInstance().items2.elementAt(i)).entryType == action.type) {
                action.target = getInstance().levelId;
                break;
            }
        }
    }

    public final void resolveTarget(Input scene) {
        Unit.getCurrent().clearSelection();
        Action action = getInstance().getCurrentStep();
        int itemIndex;
        if (scene.target >= 0) {
            itemIndex = scene.target;
        } else {
            ChannelInfo stage = getCurrentStage();
            itemIndex = action != null ? action.slot : stage != null ? stage.fallbackIndex : -1;
        }
        // The item index comes from the scene target, else the current step's slot, else the
        // stage's fallback. Failing all of these it is -1, which skips this block. Only entries of
        // kind two or three are retargeted.
        if (itemIndex >= 0 && (getEntry().isKindTwo() || getEntry().isKindThree())) {
            // Consumables other than levelId become type 45. Equipment becomes type 101, unless a
            // spawn with the scene's type id exists, in which case it is aimed at levelId.
            if (Game.getGame().itemTypes[itemIndex].isConsumable()
                    && itemIndex != levelId) {
                scene.type = 45;
                applyDefaultState(scene);
            } else if (Game.getGame().itemTypes[itemIndex].isEquipment()
                    && itemIndex != levelId) {
                if (getInstance().findSpawnById(scene.type) != null) {
                    scene.target = getInstance().levelId;
                } else {
                    scene.type = 101;
                    applyDefaultState(scene);
                }
            }
        }
        if (action != null) {
            // Step types 21 and 22 only show a message and return, leaving currentScene unchanged.
            if (action.type == 21) {
                showStatusMessage(com.game.text.Texts.stepType21Text, -2560);
                return;
            } else if (action.type == 22) {
                showStatusMessage(com.game.text.Texts.stepType22Text, -2560);
                return;
            } else if (action.type == 10) {
                Item item = Unit.getCurrent().findItem(action.itemId);
                boolean blocked = false;
                if (item != null) {
                    ItemStat[] stats = item.getStats();
                    if (stats != null) {
                        for (int i = 0; i < stats.length; i++) {
                            // Any stat whose first value is 105 blocks direct use. In that case
                            // the step's slot, label and hint become the pending scene instead.
                            if (stats[i].values[0] == 105) {
                                blocked = true;
                                break;
                            }
                        }
                    }
                }
                if (!blocked && item != null) {
                    Item item2 = item;
                    try {
                        // Using the item is sent as packet -3, and currentScene is not changed on
                        // this path.
                        Packet packet = new Packet((byte) -3);
                        packet.write(item2.id);
                        packet.send();
                    } catch (Exception error) {
                        Util.logError(error);
                    }
                } else {
                    getInstance().currentScene = new Input(action.slot, action.x, action.y);
                }
            } else {
                getInstance().currentScene = scene;
            }
        } else {
            getInstance().currentScene = scene;
        }
    }

    public final void handleCreateAction(Packet payload) {
        try {
            Unit target = Unit.getCurrent();
            // Arguments are evaluated left to right, so the int, the payload and the byte are read
            // in that order.
            ProgressScreen screen = new ProgressScreen(this,
                    payload.stream.input.readInt(), payload.readPayload(),
                    payload.stream.input.readByte());
            try {
                // The entity id and delay are optional. If reading them throws, target stays the
                // current unit.
                target = getEntityOrSelf(payload.stream.input.readInt());
                target.delay = payload.stream.input.readShort();
            } catch (Exception e) {
            }
            if (target.isOnScreen()) {
                pushScreen(screen);
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    // Effects 322 and 323 are shown as particle bursts instead of unit effects.
    public final void handleSpecialEffect(Packet payload) {
        try {
            Unit target = getEntityOrSelf(payload.stream.input.readInt());
            if (target == null) {
                return;
            }
            Animation2 style = new Animation2(payload.stream.input.readShort(), 0, 0);
            if (style.type == 322) {
                Particle[] particles = new Particle[3000];
                for (int i = 0; i < particles.length; i++) {
                    int particle = 187;
                    // Even indexes take 188, odd multiples of 3 take 189, and the rest take 187.
                    // For example, i = 0, 1, 3 and 6 give 188, 187, 189 and 188, so the split is
                    // about a half, a third and a sixth.
                    if (i % 2 == 0) {
                        particle = 188;
                    } else if (i % 3 == 0) {
                        particle = 189;
                    }
                    particles[i] = new Particle(particle,
                            Unit.getCurrent().x,
                            3 * Game.getGame().tileSize,
                            this.mapHeight);
                }
                this.effectLists.addElement(new ParticleBurst(
                        Unit.getCurrent().x, System.currentTimeMillis(), particles, 8));
                return;
            } else if (style.type == 323) {
                // The shake runs for 120 ticks alongside the 600-particle burst, which uses the
                // same 408/407/409 split.
                this.shakeTimer = 120;
                Particle[] particles = new Particle[600];
                for (int i = 0; i < particles.length; i++) {
                    int particle = 407;
                    if (i % 2 == 0) {
                        particle = 408;
                    } else if (i % 3 == 0) {
                        particle = 409;
                    }
                    particles[i] = new Particle(particle, 1, 5, 7, i, 95, this.mapWidth, this.mapHeight);
                }
                this.effectLists.addElement(new ParticleBurst(
                        Unit.getCurrent().x, System.currentTimeMillis(), particles, 7));
                return;
            }
            // Only effects other than 322 and 323 are attached to the unit.
            target.events.addElement(style);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleAddObject(Packet payload) {
        try {
            Monster monster = new Monster();
            monster.readFrom(payload);
            // Position is applied after readFrom so the coordinates just read take effect through
            // setPosition.
            monster.setPosition(monster.x, monster.y);
            monster.needsRefresh = true;
            // Type 236 starts with a timer of 60.
            if (monster.spriteId == 236) {
                monster.timer = 60;
            }
            effects2.addElement(monster);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleRemoveObject(Packet payload) {
        try {
            short id = payload.stream.input.readShort();
            for (int i = 0; i < effects2.size(); i++) {
                Monster monster = (Monster) effects2.elementAt(i);
                if (monster.id == id) {
                    effects2.remove(i);
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleUpdateObject(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.stream.input.readShort());
            // A monster at zero hp or less is set to 1 before it moves to state 2.
            if (monster.hp <= 0) {
                monster.hp = 1;
            }
            monster.state = 2;
            monster.speed = monster.getTemplate().speed; // it walks at its kind's pace, as a pet does
            monster.targetX = payload.stream.input.readShort();
            monster.targetY = payload.stream.input.readShort();
            // If a label sits on the destination cell, the monster is sent to the label's position
            // instead.
            Label label = Unit.findLabelAt(monster.targetX, monster.targetY);
            if (label != null) {
                monster.targetX = label.x;
                monster.targetY = label.y;
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetState(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.stream.input.readShort());
            monster.state = payload.stream.input.readByte();
            monster.setPosition(payload.stream.input.readShort(),
                    payload.stream.input.readShort());
            monster.needsRefresh = true;
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetLabel(Packet payload) {
        try {
            Monster monster = findMonsterById(payload.stream.input.readShort());
            String text = payload.stream.readString();
            monster.speech = new SpeechBubble(text);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetName(Packet payload) {
        try {
            int index = payload.stream.input.readShort();
            // index is a position in items2, not an id. One out of range throws and is logged.
            ChatEntry shop = (ChatEntry) items2.elementAt(index);
            String text = payload.stream.readString();
            shop.bubble = new SpeechBubble(text);
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleAckAction(Packet payload) {
        try {
            int experience = payload.stream.input.readInt();
            short entityId = payload.stream.input.readShort();
            short flags = payload.stream.input.readShort();
            for (int i = 0; i < actions.size(); i++) {
                Item2 effect = (Item2) actions.elementAt(i);
                if (effect.index == entityId) {
                    effect.points = experience;
                    effect.definition.typeId = flags;
                    // Only the first action with this id is updated and taken out of active.
                    active.remove(effect);
                    break;
                }
            }
            // Flags 224 restore idleTicks to its starting 1000 and pop a ProgressScreen if one is
            // on top. lastElement throws on an empty stack, which is caught and logged.
            if (flags == 224) {
                idleTicks = 1000;
                if (screenStack.lastElement() instanceof ProgressScreen) {
                    screenStack.remove(screenStack.lastElement());
                    refreshView();
                }
            }
        } catch (Exception error) {
            Util.logError(error);
        }
    }

    public final void handleSetFlag(Packet payload) {
        try {
            Unit target = getEntityOrSelf(payload.stream.input.readInt());
            // Team values feed canAttack, where teams 2 and 3 decide who may be attacked.
            target.team = payload.stream.input.readByte();
        } catch (Exception error) {
            Util.logError(error);
        }
    }

  public final void refreshObservers() {
    try {
      // Walking from the top down means removing entry i never shifts an entry still to be
      // visited. BaseScreens are closed, ScreenManagers are kept, and everything else is removed.
      for (int i = screenStack.size() - 1; i >= 0; --i) {
        if (screenStack.get(i) instanceof BaseScreen) {
          ((BaseScreen) screenStack.get(i)).close();
        } else if (!(screenStack.get(i) instanceof Base)) {
          screenStack.remove(i);
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void updateCurrentScene() {
    try {
      GameWorld b = this;
      if (b.topScreen instanceof BaseScreen) {
        ((BaseScreen) b.topScreen).close();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void showCombatText(Packet packet) {
    try {
      Unit playerEntity;
      if ((playerEntity = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        FloatingText.add("", playerEntity, 40, 14);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void showNameList(Packet packet) {
    try {
      Item item = new Item();
      item.readItem(packet);
      if (this.topScreen instanceof ItemFusionWindow) {
        ItemFusionWindow equipScreen = (ItemFusionWindow) this.topScreen;
        equipScreen.selectedItem = item;
        ItemStat[] stats = equipScreen.selectedItem.getStats();
        Vector statList = new Vector();
        for (int idx = 0; idx < stats.length; ++idx) {
          // Only stats whose template type is 2 or less are listed.
          if (stats[idx] != null && stats[idx].getTemplate().category <= 2) {
            statList.add(stats[idx]);
          }
        }
        String[] statLabels = new String[statList.size()];
        for (int idx = 0; idx < statList.size(); ++idx) {
          statLabels[idx] = ((ItemStat) statList.get(idx)).getRangeText();
        }
        ListModel model2 = new ListModel(2000, statLabels);
        // At most 5 rows are shown, even when more stats qualify.
        equipScreen.list.setItems(model2, statList.size() > 5 ? 5 : statList.size());
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyItemSlot(Packet packet) {
    try {
      Item item = new Item();
      item.readItem(packet);
      item.location = packet.reader.input.readByte();
      item.bag = item.location;
      // For locations 2 and 3 the slot comes from the template's equipSlot, not from the index
      // read with the item.
      if (item.location == 2 || item.location == 3) {
        item.slot = item.getTemplate().equipSlot;
      }
      Unit.get().getSlots(item.location)[item.slot] = item;
      // This short names the inventory slot being emptied, and it is read after the location byte.
      Unit.get().itemSlots[packet.reader.input.readShort()] = null;
      if (this.topScreen instanceof ItemFusionWindow) {
        ItemFusionWindow equipScreen = (ItemFusionWindow) this.topScreen;
        equipScreen.awaitingTarget = true;
        for (int idx = 0; idx < equipScreen.fusionItems.length; ++idx) {
          equipScreen.fusionItems[idx] = null;
        }
        // All slots on the equip screen are cleared, and only slot 1 holds the new item.
        equipScreen.fusionItems[1] = item;
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void queueAction(Packet packet) {
    try {
      pushScreen(new ChallengeListScreen(this, packet));
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyEntryList(Packet packet) {
    try {
      boolean flag = packet.reader.input.readBoolean();
      // The count is an unsigned byte, 0 to 255. Fields must be read in wire order: rank byte,
      // name, level short, value long, kind byte, note.
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].slot = packet.reader.input.readByte();
        entries[idx].title = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].timestamp = packet.reader.input.readLong();
        entries[idx].score = packet.reader.input.readByte();
        entries[idx].savedAt = packet.reader.readString();
      }
      GameWorld b = this;
      if (b.topScreen instanceof MarketPanel) {
        MarketPanel marketPanel = (MarketPanel) topScreen;
        marketPanel.active = flag;
        marketPanel.entries = entries;
        marketPanel.createList();
      } else if (topScreen instanceof EntryListScreen) {
        EntryListScreen entryListScreen = (EntryListScreen) topScreen;
        entryListScreen.entries = entries;
        entryListScreen.createList();
      } else if (topScreen instanceof FilteredItemDialog) {
        FilteredItemDialog filteredItemDialog = (FilteredItemDialog) topScreen;
        filteredItemDialog.allItems = entries;
        filteredItemDialog.applyFilter();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void openListDialog(Packet packet) {
    try {
      // The leading boolean is read and dropped, only to reach the entry list.
      packet.reader.input.readBoolean();
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].slot = packet.reader.input.readByte();
        entries[idx].title = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].timestamp = packet.reader.input.readLong();
        entries[idx].score = packet.reader.input.readByte();
        entries[idx].savedAt = packet.reader.readString();
      }
      FilteredItemDialog filteredItemDialog = new FilteredItemDialog(this);
      filteredItemDialog.allItems = entries;
      filteredItemDialog.applyFilter();
      pushScreen(filteredItemDialog);
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void openGroupDialog(Packet packet) {
    try {
      packet.reader.input.readBoolean();
      SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
      for (int idx = 0; idx < entries.length; ++idx) {
        entries[idx] = new SaveSlot();
        entries[idx].slot = packet.reader.input.readByte();
        entries[idx].title = packet.reader.readString();
        entries[idx].level = packet.reader.input.readShort();
        entries[idx].timestamp = packet.reader.input.readLong();
        entries[idx].score = packet.reader.input.readByte();
        entries[idx].savedAt = packet.reader.readString();
      }
      GroupDialog groupDialog = new GroupDialog(this);
      groupDialog.entries = entries;
      groupDialog.refresh();
      pushScreen(groupDialog);
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void updateEntryList(Packet packet) {
    try {
      GameWorld b = this;
      if (b.topScreen instanceof MarketPanel) {
        MarketPanel marketPanel = (MarketPanel) b.topScreen;
        // This layout differs from applyEntryList: level, percent, value and kind are ints. Rank
        // is not sent but taken from position, starting at 1.
        marketPanel.active = packet.reader.input.readBoolean();
        SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
        for (int idx = 0; idx < entries.length; ++idx) {
          entries[idx] = new SaveSlot();
          entries[idx].slot = idx + 1;
          entries[idx].title = packet.reader.readString();
          entries[idx].level = packet.reader.input.readInt();
          entries[idx].playerName = new StringBuilder().append(packet.reader.input.readInt()).append("%").toString();
          entries[idx].timestamp = packet.reader.input.readInt();
          entries[idx].score = packet.reader.input.readInt();
          entries[idx].savedAt = packet.reader.readString();
        }
        marketPanel.entries = entries;
        marketPanel.createList();
      } else if (b.topScreen instanceof ScoreScreen) {
        ScoreScreen scoreScreen = (ScoreScreen) b.topScreen;
        // The flag is read only to keep the offsets right; ScoreScreen does not use it.
        packet.reader.input.readBoolean();
        SaveSlot[] entries = new SaveSlot[packet.reader.readUByte()];
        for (int idx = 0; idx < entries.length; ++idx) {
          entries[idx] = new SaveSlot();
          entries[idx].slot = idx + 1;
          entries[idx].title = packet.reader.readString();
          entries[idx].level = packet.reader.input.readInt();
          entries[idx].playerName = new StringBuilder().append(packet.reader.input.readInt()).append("%").toString();
          entries[idx].timestamp = packet.reader.input.readInt();
          entries[idx].score = packet.reader.input.readInt();
          entries[idx].savedAt = packet.reader.readString();
        }
        scoreScreen.entries = entries;
        scoreScreen.updateList();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyGoldGain(Packet packet) {
    try {
      long previousGold = Unit.get().gold;
      Unit.get().gold = packet.reader.input.readInt();
      // Text is shown only on a rise. A drop or no change just updates gold silently. Example: 100
      // to 250 shows "+150".
      if (previousGold < Unit.get().gold) {
        String goldMessage = new StringBuilder().append(Strings.goldGainPrefix).append(" ").append(Util.formatNumber(Unit.get().gold - previousGold)).append(" ").append(Strings.goldGainSuffix).toString();
        ChatState.addMessage(7, Strings.goldGainTitle, goldMessage);
        Game.get().screens.showStatusMessage(goldMessage, -1);

        FloatingText.add(new StringBuilder().append("+").append(Util.formatNumber(Unit.get().gold - previousGold)).toString(), Unit.get(), Unit.get().y, 12);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyCraftingSelection(Packet packet) {
    try {
      // The slot short is read before the screen check. If the slot is empty, the exception is
      // dropped without logging.
      Item item = Unit.get().itemSlots[packet.reader.input.readShort()];
      if (this.topScreen instanceof Screen2) {
        Screen2 popupMenuScreen = (Screen2) this.topScreen;
        String itemNames = packet.reader.readString();
        ListModel model = new ListModel(item.slot);
        String[] itemsList = Util.split(itemNames, ";");
        model.labels = new String[itemsList.length];
        model.icons = new short[itemsList.length];
        for (int idx = 0; idx < itemsList.length; ++idx) {
          model.labels[idx] = itemsList[idx];
          // Choice values start at 30000, so the third name gets 30002. ChoiceMenu below is given
          // the same base.
          model.icons[idx] = (short) (30000 + idx);
        }
        ItemSlot itemSlot = popupMenuScreen.itemSlots[0];
        itemSlot.index = item.slot;
        // The popup opens only when the slot index falls inside the rows * columns grid.
        if (itemSlot.index >= 0 && itemSlot.index < itemSlot.rows * itemSlot.columns) {
          itemSlot.update();
          // With orientation 0 the grid is filled column by column and scrolling shifts i.
          // Otherwise it is filled row by row and scrolling shifts j. Example: 4 columns, index 6,
          // scrollOffset 1 gives i = 2, j = 1 - 1 = 0.
          int i = itemSlot.index % itemSlot.columns;
          int j = itemSlot.index / itemSlot.columns - (itemSlot.scrollOffset >= 0 ? itemSlot.scrollOffset : 0);
          if (itemSlot.orientation == 0) {
            i = itemSlot.index % itemSlot.rows - (itemSlot.scrollOffset >= 0 ? itemSlot.scrollOffset : 0);
            j = itemSlot.index / itemSlot.rows;
          }
          // The x position adds one extra cellSize, so the popup opens one cell to the right of
          // the slot.
          popupMenuScreen.popup = Screen2.createPopup(popupMenuScreen, itemSlot.cellSize + i * itemSlot.cellSize + itemSlot.offsetX, j * itemSlot.cellSize + itemSlot.offsetY, model);
        }
      } else if (this.topScreen instanceof GameWorld) {
        String itemNames = packet.reader.readString();
        String[] itemsList = Util.split(itemNames, ";");
        // A menu of the server's own action follows the list with it (a short); the NPCs' list has none.
        pushScreen(new ChoiceMenu(this, "", itemsList, packet.reader.input.available() > 0 ? packet.reader.input.readShort() : 30000));
      }
    } catch (Exception exception) {
    }

  }

  public final void applyStateUpdate(Packet packet) {
    try {
      Unit.get().secondaryCurrency = packet.reader.input.readInt();
      Unit.get().gold = packet.reader.input.readInt();
      short itemCount = packet.reader.input.readShort();
      for (int idx = 0; idx < itemCount; ++idx) {
        Item item = new Item();
        item.readItem(packet);
        // An expireTime of 0 means the slot is emptied instead of filled.
        if (item.id == 0L) {
          Unit.get().itemSlots[item.slot] = null;
        } else {
          Unit.get().itemSlots[item.slot] = item;
        }
      }
      // Only the first RefreshableScreen from the bottom of the stack is refreshed.
      for (int idx = 0; idx < this.screenStack.size(); ++idx) {
        Screen screen;
        if ((screen = (Screen) this.screenStack.get(idx)) instanceof Screen2) {
          ((Screen2) screen).refresh();
          return;
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }
  }

  public static void applyItemUpdates(Packet packet) {
    try {
      short itemCount = packet.reader.input.readShort();
      for (int idx = 0; idx < itemCount; ++idx) {
        Item item = new Item();
        item.readItem(packet);
        if (item.id == 0L) {
          Unit.get().itemSlots[item.slot] = null;
        } else {
          Unit.get().itemSlots[item.slot] = item;
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  // Starts a path from the edge (newNode, parent) unless both ends already touch other edges.
  private void addPathSegment(Label newNode, Label parent, Vector adjacency, Vector paths) {
    boolean hasNew = false;
    boolean hasParent = false;
    for (int idx = 0; idx < adjacency.size(); ++idx) {
      Label a = ((Label[]) adjacency.get(idx))[0];
      Label b = ((Label[]) adjacency.get(idx))[1];
      // The edge being added is skipped in both orientations, so only other edges count as
      // touching it.
      if ((!a.equals(newNode) || !b.equals(parent)) && (!b.equals(newNode) || !a.equals(parent))) {
        if (a.equals(newNode) || b.equals(newNode)) {
          hasNew = true;
        }
        if (a.equals(parent) || b.equals(parent)) {
          hasParent = true;
        }
        // Once both ends are known to touch other edges, no path starts from this edge.
        if (hasNew && hasParent) {
          return;
        }
      }
    }
    Vector vector = new Vector();
    // The path is laid out so that the end touching other edges comes last, because extendPaths
    // only grows from the last node. If newNode touches other edges the path runs parent to
    // newNode; otherwise it runs newNode to parent.
    if (hasNew) {
      vector.add(parent);
      vector.add(newNode);
    } else if (hasParent) {
      vector.add(newNode);
      vector.add(parent);
    } else {
      // An edge with neither end shared is stored as a two-node path at once. The vector stays
      // empty, so the extendPaths call below adds nothing.
      GraphPath path = new GraphPath();
      path.nodes = new Label[2];
      path.nodes[0] = newNode;
      path.nodes[1] = parent;
      paths.add(path);
    }
    extendPaths(adjacency, vector, paths);
  }

  // Extends the path through every other edge at its last node; a path that cannot go on is stored.
  private void extendPaths(Vector adjacency, Vector path, Vector result) {
    // A path needs at least two nodes to have a direction; shorter lists are ignored.
    if (path.size() > 1) {
      Label second = (Label) path.get(path.size() - 2);
      Label last = (Label) path.get(path.size() - 1);
      Vector vector = new Vector();
      for (int idx = 0; idx < adjacency.size(); ++idx) {
        Label a = ((Label[]) adjacency.get(idx))[0];
        Label b = ((Label[]) adjacency.get(idx))[1];
        // The edge just walked (second to last, in either orientation) is excluded. Every other
        // edge at the last node gives the node at its far end as a next step.
        if ((!a.equals(second) || !b.equals(last)) && (!b.equals(second) || !a.equals(last)) && (a.equals(last) || b.equals(last))) {
          if (b.equals(last)) {
            vector.add(a);
          } else {
            vector.add(b);
          }
        }
      }
      // A dead end, or a node the walk has passed before (a closed loop), ends the walk, and the
      // node list is stored as an array in result.
      if (vector.size() == 0 || path.indexOf(last) < path.size() - 1) {
        GraphPath path2 = new GraphPath();
        path2.nodes = new Label[path.size()];
        for (int idx = 0; idx < path.size(); ++idx) {
          path2.nodes[idx] = (Label) path.get(idx);
        }
        result.add(path2);
        return;
      }
      try {
        for (int idx = 0; idx < vector.size(); ++idx) {
          // Each branch gets its own copy, so sibling branches never see each other's added nodes.
          Vector vector2 = new Vector();
          vector2.addAll(path);
          vector2.add(vector.get(idx));
          extendPaths(adjacency, vector2, result);
        }
        return;
      } catch (Exception exception) {
        return;
      }

    }

  }

  public static void sendRequest(int request, int param) {
    try {
      Packet packet = new Packet((byte) 53);
      // Wire layout: one request byte, then a four-byte param.
      packet.writeByte(request);
      packet.writeInt(param);
      packet.send();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final boolean hasEdge(Label nodeA, Label nodeB) {
    if (findEdge(nodeA, nodeB) != null) {
      return true;
    }
    return false;
  }

  public final Label findEdge(Label nodeA, Label nodeB) {
    // The first segment that matches wins, and later segments are not checked.
    for (int i = 0; i < this.map.segments.length; ++i) {
      Label edge;
      if ((edge = this.map.segments[i].match(nodeA, nodeB)) != null) {
        return edge;
      }
    }
    return null;
  }

  public final boolean hasRestrictedType() {
    try {
      // Any failure while reading the entry counts as not restricted.
      if (getEntry().kind == 4 || getEntry().kind == 14 || getEntry().kind == 15 || getEntry().kind == 5 || getEntry().kind == 7 || getEntry().kind == 8 || getEntry().kind == 6 || getEntry().kind == 9 || getEntry().kind == 10 || getEntry().kind == 12 || getEntry().kind == 13 || getEntry().kind == 16 || getEntry().kind == 17 || getEntry().kind == 18) {
        return true;
      }
    } catch (Exception exception) {
    }

    return false;
  }

  public final void applyUnitUpdate(Packet packet) {
    try {
      Unit playerEntity;
      if ((playerEntity = getEntityOrSelf(packet.reader.input.readInt())) != null) {
        int previousCount = 0;
        if (playerEntity.isPlayer()) {
          GameWorld b = this;
          if (b.topScreen instanceof Layout) {
            // The buff count is taken before readState, so the Layout refreshes only when the
            // count actually changes.
            previousCount = playerEntity.buffs.size();
          }
        }
        playerEntity.readState(packet);
        // The grade stored is one above the wire byte, so 0 becomes 1.
        playerEntity.grade = (byte) (packet.reader.input.readByte() + 1);
        if (playerEntity.isPlayer()) {
          GameWorld b2 = this;
          if (b2.topScreen instanceof Layout && previousCount != playerEntity.buffs.size()) {
            GameWorld b = this;
            ((Layout) b.topScreen).refresh();
          }
        }
      }
    } catch (Exception exception) {
    }

  }

  public final void applyUnitFlag(Packet packet) {
    try {
      Unit playerEntity;
      (playerEntity = getEntityOrSelf(packet.reader.input.readInt())).phase = packet.reader.input.readByte();
      if (playerEntity.isPlayer()) {
        // The shared texture is disposed before the reference is dropped, and this happens only
        // for the player's own unit.
        WidgetGroup.sharedTexture.dispose();
        WidgetGroup.sharedTexture = null;
        Session.setCurrent((Session) null);
      }
    } catch (Exception exception) {
    }

  }

  public static void removeTileMarker(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        short tileId = packet.reader.input.readShort();
        InventoryScreen inv = (InventoryScreen) world.topScreen;
        for (int i = 0; i < inv.items.length; ++i) {
          for (int j = 0; j < inv.items[i].length; ++j) {
            for (int k = 0; k < inv.items[i][j].length; ++k) {
              // Only the first tile with a matching id is deactivated. The flags are then updated
              // once and the search stops.
              if (inv.items[i][j][k].id == tileId) {
                inv.items[i][j][k].active = false;
                inv.updateFlags();
                return;
              }
            }
          }
        }
      } else if (Chance.inventory != null) {
        InventoryScreen inventory = Chance.inventory;
        short tileId = packet.reader.input.readShort();
        InventoryScreen inv = (InventoryScreen) inventory;
        for (int i = 0; i < inv.items.length; ++i) {
          for (int j = 0; j < inv.items[i].length; ++j) {
            for (int k = 0; k < inv.items[i][j].length; ++k) {
              if (inv.items[i][j][k].id == tileId) {
                inv.items[i][j][k].active = false;
                inv.updateFlags();
                return;
              }
            }
          }
        }
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void forwardTileUpdate(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        ((InventoryScreen) world.topScreen).applyUpdate(packet);
      } else if (Chance.inventory != null) {
        Chance.inventory.applyUpdate(packet);
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyTileFlags(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof InventoryScreen) {
        InventoryScreen invScreen = (InventoryScreen) world.topScreen;
        // A short packet still triggers updateFlags, with whatever fields were read before it
        // ended.
        try {
          invScreen.pageIndex = packet.reader.input.readByte();
          invScreen.tabIndex = packet.reader.input.readByte();
          invScreen.counter = packet.reader.input.readInt();
        } catch (Exception exception) {
        }
        invScreen.updateFlags();
      } else if (Chance.inventory != null) {
        InventoryScreen invScreen = Chance.inventory;
        try {
          invScreen.pageIndex = packet.reader.input.readByte();
          invScreen.tabIndex = packet.reader.input.readByte();
          invScreen.counter = packet.reader.input.readInt();
        } catch (Exception exception) {
        }
        invScreen.updateFlags();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public final void applyCameraLock(Packet packet) {
    try {
      this.alertFlag = packet.reader.input.readBoolean();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyModeByte(Packet packet) {
    try {
      GameWorld world;
      if ((world = GameWorld.current()).topScreen instanceof ScorePage) {
        ((ScorePage) world.topScreen).mode = packet.reader.input.readByte();
      }
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void sendHeartbeat() {
    try {
      // Desktop builds never send the heartbeat.
      if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
        return;
      }
      boolean debug = Game.get().debug;

      Packet.create((byte) 0x8D).send();
    } catch (Exception exception) {
      Util.logError(exception);
    }

  }

  public static void applyItemCount(Packet packet) {
    try {
      int itemId = packet.reader.input.readInt();
      int quantity = packet.reader.input.readInt();
      // The first effect with a matching itemId takes the new quantity. If none matches, the
      // packet has no effect.
      for (int idx = 0; idx < GameWorld.current().effects.size(); ++idx) {
        Item item;
        if ((item = (Item) GameWorld.current().effects.get(idx)).typeId == itemId) {
          item.count = quantity;
          return;
        }
      }
    } catch (Exception exception) {
    }

  }

  // Among the ready skills that the unit's level allows, picks the one with the shortest path.
  public static void pickBestSkill(Input input) {
    Vector bestPath = null;
    for (int idx = 0; idx < Game.get().skills.length; ++idx) {
      // A skill is considered only when it is ready and the unit meets its level. Skill 102 needs
      // 60, 68 needs 50, 59 needs 40, 85 needs 30, 69 needs 20 and 60 needs 10. Any other id is
      // always skipped.
      if (!Game.get().skills[idx].isReady() || (Game.get().skills[idx].id != 102 || Unit.get().getLevel() < 60) && (Game.get().skills[idx].id != 68 || Unit.get().getLevel() < 50) && (Game.get().skills[idx].id != 59 || Unit.get().getLevel() < 40) && (Game.get().skills[idx].id != 85 || Unit.get().getLevel() < 30) && (Game.get().skills[idx].id != 69 || Unit.get().getLevel() < 20) && (Game.get().skills[idx].id != 60 || Unit.get().getLevel() < 10)) {
        continue;
      }

      Vector path = current().findPath(Game.getMap(), current().levelId, Game.get().skills[idx].id, true);

      // A later skill replaces the current choice only when its path is non-empty and strictly
      // shorter. On a tie the earlier skill in Game.get().skills stays chosen.
      if (bestPath == null || path.size() > 0 && path.size() < bestPath.size()) {
        input.skillId = Game.get().skills[idx].id;
        bestPath = path;
      }
    }
  }
/*
 * Reads incoming packets for buddies, inventory, vitals, stats and unit orders, and applies the
 * player's targeting. Each packet reader catches and logs its own exceptions, so a bad packet is
 * not thrown to the caller.
 */

    public final void onBuddyUpdate(Packet packet) {
        try {
            String s;
            s = packet.reader.readString();
            for (int i = 0; i < getInstance().buddies.size(); i++) {
                GameState g;
                g = (GameState) getInstance().buddies.get(i);
                // Only the first buddy with this label is updated. If none matches, the mode and
                // enabled values stay unread.
                if (g.label.equals(s)) {
                    g.mode = packet.reader.input.readByte();
                    g.enabled = packet.reader.input.readBoolean();
                    break;
                }
            }
            if (topScreen instanceof TextInputDialog) {
                TextInputDialog dialog;
                dialog = (TextInputDialog) topScreen;
                dialog.refreshList();
                dialog.callback.refresh();
            } else if (topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) topScreen).refreshFriends();
            }
            refreshAlertFlag();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * locked ends true exactly when some buddy has mode 2; an empty list leaves it false. Every
     * buddy handler re-runs this after changing the list.
     */
    public final void refreshAlertFlag() {
        locked = false;
        for (int i = 0; i < buddies.size(); i++) {
            if (((GameState) buddies.get(i)).mode == 2) {
                locked = true;
                return;
            }
        }
    }

    public final void onBuddyAdd(Packet packet) {
        try {
            GameState state;
            state = new GameState();
            state.label = packet.reader.readString();
            state.mode = packet.reader.input.readByte();
            // There is no duplicate check, so a label already present gets a second entry.
            getInstance().buddies.add(state);
            refreshAlertFlag();
            Game.getInstance().chatBox.addMessage(state.label + Strings.friendAddedSuffix, -2560);
            if (getInstance().topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) getInstance().topScreen).refreshFriends();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onBuddyRemove(Packet packet) {
        try {
            String s;

            s = packet.reader.readString();
            for (int i = 0; i < getInstance().buddies.size(); i++) {
                GameState g;
                g = (GameState) getInstance().buddies.get(i);
                if (g.label.equals(s)) {
                    // Only the first entry with this label is removed, so a duplicate stays in the
                    // list.
                    getInstance().buddies.remove(g);
                    break;
                }
            }
            if (getInstance().topScreen instanceof DiplomacyPanel) {
                ((DiplomacyPanel) getInstance().topScreen).refreshFriends();
            }
            refreshAlertFlag();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void onStatsUpdate(Packet packet) {
        try {
            short max;
            // The inventory header fields come before the item count and the items, in this order.
            inventory.columns = packet.reader.input.readByte();
            inventory.tab = packet.reader.input.readByte();
            inventory.rows = packet.reader.input.readByte();
            inventory.expanded = packet.reader.input.readBoolean();

            max = packet.reader.input.readShort();

            for (int i = 0; i < max; i++) {
                Item item;

                item = new Item();
                item.read(packet);
                // An id of 0 empties the slot instead of storing the item. item.slot comes from
                // the packet and indexes itemSlots directly.
                if (item.id == 0L) {
                    Unit.getPlayer().itemSlots[item.slot] = null;
                } else {
                    Unit.getPlayer().itemSlots[item.slot] = item;
                }
            }

            if (getInstance().topScreen instanceof InventoryPanel) {
                ((InventoryPanel) getInstance().topScreen).selectTab(inventory.tab);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    private void applyTarget(ItemOrder order, boolean flag) {
        currentScene = null;
        // A busy player only has its action cancelled. currentScene is already cleared, but dirty
        // and hoverTarget keep their old values.
        if (Unit.getPlayer().isBusy()) {
            Unit.getPlayer();
            Unit.cancelAction();
            return;
        }
        dirty = false;
        // A null order with no target does nothing more.
        if (order == null) {
            if (target != null) {
                dirty = true;
                this.hoverTarget = order;
                handleTargetAction();
                return;
            }
        } else {
            // Instant orders run at once with no target, drop any queued order and skip the checks
            // below.
            if (order.isInstant()) {
                Unit.getPlayer().queuedOrder = null;
                Unit.getPlayer().stop();
                Unit.getPlayer().perform(order, null);
                return;
            }
            if (order.getDef().kind == 6) {
                showStatusMessage(Strings.actionUnavailable, -1);
                return;
            }
            if (target != null) {
                dirty = true;
                this.hoverTarget = order;
                // Order 11 also stops the player before the target is handled.
                if (order.id == 11) {
                    Unit.getPlayer().queuedOrder = null;
                    Unit.getPlayer().stop();
                }
                handleTargetAction();
                return;
            }
            // With no current target, a search for one starts instead.
            findNextTarget(false);
        }
    }

    public static void readVitals(Packet packet, Unit unit) {
        try {
            // When a unit is passed in, the packet carries no id and the first int is already
            // maxHp. The same rule holds for readDamage, readMaxVitals and readMana. An unknown id
            // returns without reading the rest.
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit == null) {
                return;
            }
            unit.maxHp = packet.reader.input.readInt();
            unit.hp = packet.reader.input.readInt();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readDamage(Packet packet, Unit unit) {
        try {

            // The last FloatingText argument is 3 when the caller supplied the unit and 0 when the
            // unit was looked up by id from the packet.
            int i = 3;
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
                i = 0;
            }
            if (unit == null) {

                return;
            }
            int j;
            // Floating text appears only on a drop and shows the difference: hp 120 with a new
            // value of 95 shows "25". An equal or higher value updates hp silently.
            if ((j = packet.reader.input.readInt()) < unit.hp) {
                FloatingText.add(new StringBuilder().append(unit.hp - j).toString(), unit, unit.height + 28, i);
            }
            unit.hp = j;
            // Respawn coordinates and a string follow in the packet only when the new hp is 0 or
            // less. These reads must stay inside this branch to match that layout.
            if (unit.hp <= 0) {
                unit.deathX = packet.reader.input.readShort();
                unit.deathY = packet.reader.input.readShort();

                unit.becomeSpirit(packet.reader.readString());
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readMaxVitals(Packet packet, Unit unit) {
        try {
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit == null) {

                return;
            }
            unit.maxMp = packet.reader.input.readInt();
            unit.mp = packet.reader.input.readInt();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readMana(Packet packet, Unit unit) {
        try {
            if (unit == null) {
                unit = getInstance().findEntityById(packet.reader.input.readInt());
            }
            if (unit != null) {
                unit.mp = packet.reader.input.readInt();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readCharacterStats(Packet packet) {
        try {
            Layout ctu;
            // If the stats screen is not on top, the packet is dropped unread.
            if (!(getInstance().topScreen instanceof Layout)) {
                return;
            }
            ctu = (Layout) getInstance().topScreen;

            ctu.character.experience = packet.reader.input.readInt();
            ctu.character.nextExperience = packet.reader.input.readInt();
            ctu.character.freePoints = packet.reader.input.readByte();
            ctu.skillPoints = packet.reader.input.readShort();
            // Both fields receive the same value.
            ctu.statPoints = ctu.statPointsStart = packet.reader.input.readShort();
            ctu.autoButton.checked = packet.reader.input.readBoolean();
            ctu.classSelector.select(packet.reader.input.readByte());
            ctu.strength = packet.reader.input.readShort();
            ctu.dexterity = packet.reader.input.readShort();
            ctu.intelligence = packet.reader.input.readShort();
            ctu.vitality = packet.reader.input.readShort();
            ctu.baseStats[0] = packet.reader.input.readInt();
            ctu.baseStats[1] = packet.reader.input.readInt();
            ctu.baseStats[2] = packet.reader.input.readShort();
            ctu.baseStats[3] = packet.reader.input.readShort();
            ctu.baseStats[4] = packet.reader.input.readShort();
            ctu.baseStats[5] = packet.reader.input.readShort();
            ctu.baseStats[6] = packet.reader.input.readShort();
            ctu.baseStats[7] = packet.reader.input.readShort();
            ctu.baseStats[8] = packet.reader.input.readShort();
            ctu.baseStats[9] = packet.reader.input.readShort();
            ctu.baseStats[10] = packet.reader.input.readShort();
            ctu.baseStats[11] = packet.reader.input.readShort();
            ctu.baseStats[12] = packet.reader.input.readShort();
            ctu.baseStats[13] = packet.reader.input.readShort();
            ctu.baseStats[14] = packet.reader.input.readShort();
            ctu.baseStats[15] = packet.reader.input.readShort();
            ctu.baseStats[16] = packet.reader.input.readShort();
            ctu.bonusStats[0] = packet.reader.input.readShort();
            ctu.bonusStats[1] = packet.reader.input.readShort();
            ctu.bonusStats[2] = packet.reader.input.readShort();
            ctu.bonusStats[3] = packet.reader.input.readShort();
            ctu.bonusStats[4] = packet.reader.input.readShort();
            ctu.bonusStats[5] = packet.reader.input.readShort();
            ctu.bonusStats[6] = packet.reader.input.readShort();
            // Integer division truncates: 250 becomes 2, and anything under 100 gives 0. This must
            // stay after the read of bonusStats[6].
            ctu.character.scaledBonus = (short) (ctu.bonusStats[6] / 100);
            ctu.bonusStats[7] = packet.reader.input.readShort();
            ctu.bonusStats[8] = packet.reader.input.readShort();
            ctu.bonusStats[9] = packet.reader.input.readShort();
            ctu.bonusStats[10] = packet.reader.input.readShort();
            ctu.bonusStats[11] = packet.reader.input.readShort();
            ctu.bonusStats[12] = packet.reader.input.readShort();
            ctu.bonusStats[13] = packet.reader.input.readShort();
            ctu.bonusStats[14] = packet.reader.input.readShort();
            ctu.bonusStats[15] = packet.reader.input.readShort();
            ctu.bonusStats[16] = packet.reader.input.readShort();
            ctu.bonusStats[17] = packet.reader.input.readShort();

            ctu.statFields[0].setText(new StringBuilder().append(ctu.strength).toString());
            ctu.statFields[1].setText(new StringBuilder().append(ctu.dexterity).toString());
            ctu.statFields[2].setText(new StringBuilder().append(ctu.intelligence).toString());
            ctu.statFields[3].setText(new StringBuilder().append(ctu.vitality).toString());
            ctu.statFields[0].setValue(ctu.strength);
            ctu.statFields[1].setValue(ctu.dexterity);
            ctu.statFields[2].setValue(ctu.intelligence);
            ctu.statFields[3].setValue(ctu.vitality);
            ctu.loaded = true;
            ctu.showPage(ctu.page);
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public static void readDetailedInfo(Packet packet) {
        try {
            Layout ctu;
            if (!(getInstance().topScreen instanceof Layout)) {
                return;
            }
            ctu = (Layout) getInstance().topScreen;

            long[] stats;
            stats = new long[29];
            // Reads must keep this exact wire order and these widths. This inner catch swallows a
            // short or malformed read, so the text below is still built from whatever arrived, and
            // unread stats entries stay 0.
            try {
                ctu.character.maxHp = packet.reader.input.readInt();
                ctu.character.hp = packet.reader.input.readInt();

                ctu.character.maxMp = packet.reader.input.readInt();
                ctu.character.mp = packet.reader.input.readInt();
                ctu.character.grade = packet.reader.input.readByte();

                stats[0] = (packet.reader.input.readShort());
                stats[1] = (packet.reader.input.readInt());
                stats[2] = (packet.reader.input.readShort());
                stats[3] = (packet.reader.input.readShort());

                stats[4] = (packet.reader.input.readLong());

                stats[5] = (packet.reader.input.readInt());
                stats[6] = (packet.reader.input.readInt());
                stats[7] = (packet.reader.input.readInt());
                stats[8] = (packet.reader.input.readShort());

                stats[9] = (packet.reader.input.readLong());

                stats[10] = (packet.reader.input.readInt());

                stats[11] = (packet.reader.input.readShort());
                stats[12] = (packet.reader.input.readShort());
                stats[13] = (packet.reader.input.readShort());
                stats[14] = (packet.reader.input.readShort());
                stats[15] = (packet.reader.input.readShort());
                stats[16] = (packet.reader.input.readShort());
                stats[17] = (packet.reader.input.readShort());
                stats[18] = (packet.reader.input.readShort());
                stats[19] = (packet.reader.input.readShort());
                stats[20] = (packet.reader.input.readShort());

                stats[21] = (packet.reader.input.readByte());
                stats[22] = (packet.reader.input.readByte());
                stats[23] = (packet.reader.input.readByte());
                stats[24] = (packet.reader.input.readByte());
                stats[25] = (packet.reader.input.readByte());
                stats[26] = (packet.reader.input.readByte());
                stats[27] = (packet.reader.input.readByte());
                stats[28] = (packet.reader.input.readByte());

                ctu.character.petLimit = packet.reader.input.readByte();
                ctu.character.gemLimit = packet.reader.input.readByte();
            }
            catch (Exception ex) { }

            String string1;
            string1 = "";

            string1 += Strings.infoLabels[3] + " " + ctu.character.name + "\n";

            string1 += Strings.levelLabel + ctu.character.getLevelText() + Strings.gradeLabel
                    + ctu.character.grade + "\n";

            string1 += Strings.professionLabel + ": "
                    + Game.getInstance().professions[ctu.character.professionId]
                    .name
                    + " (" + Game.getInstance().factions[ctu.character.factionId].name
                    + ")\n";

            String str3 = string1 + Strings.hpLabel + ctu.character.hp + "/"
                    + ctu.character.maxHp + "\n";

            string1 = str3 + Strings.mpLabel + ctu.character.mp + "/" + ctu.character.maxMp
                    + "\n";
            if (ctu.character.faction != null) {
                string1 += Strings.guildLabel
                        + ctu.character.faction.name + "\n";
                String rankName = Strings.guildRankMember;
                // Ranks 5, 4 and 3 have their own names; any other value shows as a member.
                if (ctu.character.faction.rank == 5) {
                    rankName = Strings.guildRankTop;
                } else if (ctu.character.faction.rank == 4) {
                    rankName = Strings.guildRankSecond;
                } else if (ctu.character.faction.rank == 3) {
                    rankName = Strings.guildRankThird;
                }
                string1 += Strings.guildRankLabel + rankName + "\n";
            } else {
                string1 += Strings.noGuildLabel
                        + "\n";
            }

            int[] j1;
            j1 = new int[]{0, 4, 8, 12, 14, 16};

            // highest upgrade tier reached by at least 10 valid equipment pieces
            int k1 = 0;
            // Scanning from the top tier down, this picks the highest tier whose threshold is met
            // by at least 10 non-null, valid equipment pieces. Example: 10 pieces at 12 or more
            // but only 6 at 14 gives tier 3, so j below is 12. Tier 0 has threshold 0, so if no
            // tier matches, k1 stays 0.
            for (int tier = 5; tier >= 0; tier--) {
                int l1;
                l1 = 0;
                for (int i2 = 0; i2 < ctu.character.equipment.length; i2++) {
                    if (ctu.character.equipment[i2] != null
                            && ctu.character.equipment[i2]
                            .isValid()
                            && ctu.character.equipment[i2]
                            .refineLevel >= j1[tier]) {
                        l1++;
                    }
                }
                if (l1 >= 10) {
                    k1 = tier;
                    break;
                }
            }

            int j;
            // Only tier 0 has a threshold under 4, so fewer than 10 qualifying pieces at level 4
            // shows no set bonus.
            if ((j = j1[k1]) < 4) {

                string1 += Strings.noSetBonus + "\n";
            } else {

                string1 += Strings.setBonusLabel + " " + j
                        + "\n";
                string1 += Strings.setBonusPrefix + " " + j + Strings.setBonusSuffix + "\n";
            }
            int i1;
            // The loop is bounded by the label table, not by stats. stats holds 29 entries, so
            // statNames must have at most 29 names, or the outer catch fires and infoText is not
            // replaced. Index 0 prints as a percentage, 21 to 27 print against their matching
            // character limit, and the rest print alone.
            for (i1 = 0; i1 < Strings.statNames.length; i1++) {
                if (i1 == 0) {
                    string1 += Strings.statNames[i1] + ": +"
                            + Util.formatNumber(stats[i1])
                            + "%\n";
                } else if (i1 == 21) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.bagLimit + "\n";
                } else if (i1 == 22) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.petLimit + "\n";
                } else if (i1 == 23) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.mountLimit + "\n";
                } else if (i1 == 24) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.wingLimit + "\n";
                } else if (i1 == 25) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.gemLimit + "\n";
                } else if (i1 == 26) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.runeLimit + "\n";
                } else if (i1 == 27) {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "/" + ctu.character.titleLimit + "\n";
                } else {
                    string1 += Strings.statNames[i1] + ": "
                            + Util.formatNumber(stats[i1])
                            + "\n";
                }
            }

            Game.getInstance();
            Game.getInstance();
            Game.getInstance();
            ctu.infoText = Layout.wrapText(string1, ctu, 296, 55, 205);
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readBuffTimers(Packet packet) {
        try {

            // mp is applied before the search, so it updates even when no order matches.
            Unit.getPlayer().mp = packet.reader.input.readInt();
            short id;
            id = packet.reader.input.readShort();
            long dur;
            dur = packet.reader.input.readLong();
            // Only the first order with a matching id is updated. A duration of 0 or less marks it
            // ready now; otherwise a duration of 5000 puts readyTime 5000 after the current time.
            for (int i = 0; i < chatLog.size(); i++) {
                ItemOrder aVar;
                aVar = (ItemOrder) chatLog
                        .elementAt(i);
                if ((aVar != null) && (aVar.id == id)) {
                    if (dur <= 0L) {
                        aVar.readyAt = Util.currentTime();
                        return;
                    }
                    aVar.readyAt = (Util.currentTime() + dur);
                    return;
                }
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readWarp(Packet packet) {
        try {
            Unit fp;
            if ((fp = getEntityOrSelf(packet.reader.input.readInt())) == null) {

                return;
            }
            fp.mp = packet.reader.input.readInt();
            short aid;
            aid = packet.reader.input.readShort();

            ItemOrder aVar;

            aVar = Game.getInstance().skills[aid]
                    .create();
            // Order 11 resets the unit state for any unit, including the local player.
            if (aVar.id == 11) {
                fp.resetState();
            }

            Monster mob;
            // The mob id is read even for the local player, which keeps the read order intact. The
            // mob's target is set for every unit.
            mob = findMonsterById(packet.reader.input.readShort());
            if (mob != null) {
                mob.target = fp;
            }
            // The local player's own order is not replayed from the packet; only mp and the mob
            // target are applied to it.
            if (fp.id != Unit.getPlayer().id) {
                // For other units, a pending path is dropped and its last node becomes both the
                // last and current step, so the unit jumps to the path end before performing. With
                // an empty queue, the current step falls back to the previous last step.
                if (fp.pathQueue.size() > 0) {
                    fp.path = (Path) fp.pathQueue
                            .lastElement();
                    fp.path = fp.path;
                    fp.pathQueue.clear();
                } else {
                    fp.path = fp.path;
                }
                fp.perform(aVar, mob);
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readMove(Packet packet) {
        try {
            Unit fp;

            if ((fp = getEntityOrSelf(packet.reader.input.readInt())) == null) {

                return;
            }

            fp.mp = packet.reader.input.readInt();

            ItemOrder order = Game.getInstance().skills[packet.reader.input.readShort()].create();
            // A null result here means the id was unknown, and perform then runs with no target.
            Unit other = getEntityOrSelf(packet.reader.input.readInt());

            if (fp.id != Unit.getPlayer().id) {
                fp.perform(order, other);
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void readCooldown(Packet packet) {
        try {

            Monster mob;

            mob = findMonsterById(packet.reader.input.readShort());

            mob.cooldown = packet.reader.input.readInt();

        } catch (Exception ex) {
            Util.logError(ex);
        }
    }
// Game client controller: server packet handlers for spawn lists, shop items, stat lists,
// map names and player stats, plus the HUD frame drawing, panel toggles and the
// per-tick pending travel and interaction update.

	/**
	 * The first record is a full item preceded by its kind byte. Every later record is only a kind
	 * byte and a short index that clears that slot: kind 2 clears npcs, kind 3 clears monsters,
	 * any other kind clears objects. Exceptions are swallowed, so a short packet keeps whatever
	 * was written before the failure.
	 */
	public final void readSpawnList(Packet packet)
	{
		try 
		{
			byte count = packet.reader.input.readByte(); Item item = null;
			for (int i = 0; i < count; i++)
			{  
				byte kind = packet.reader.input.readByte(); 
				if (i == 0)
				{
					item = new Item();
					item.readFrom(packet);
					item.kind = kind;
					item.bag = item.kind;
					// Kind 2 and 3 items are stored by their definition's typeId, not by the slot
					// read from the packet.
					if (item.kind == 2 || item.kind == 3) item.slot = item.getDefinition().typeId; 
					Unit.getInstance().getGroup(item.kind)[item.slot] = item;
				} else
				{
					if (kind == 2)
						Unit.getInstance().npcs[packet.reader.input.readShort()] = null;
					else if (kind == 3)
						Unit.getInstance().monsters[packet.reader.input.readShort()] = null;
					else Unit.getInstance().objects[packet.reader.input.readShort()] = null;
				}
			}
			// Every trade slot is emptied so that only the new item shows. If count is zero or
			// negative, the loop never runs and item stays null.
			if (topScreen instanceof TradeScreen)
			{
				TradeScreen screen = (TradeScreen) topScreen;
				screen.dirty = true;
				screen.animation = new Animation2(114, 0, 0);
				for (int i = 0; i < screen.slots.length; i++) screen.slots[i] = null;
				for (int i = 0; i < screen.panelSlots.length; i++) screen.panelSlots[i] = null;
				screen.panelSlots[0] = item;
				screen.selected = item;
			}
		} catch (Exception e)
		{
		}
	}

	public final void readEntityUpdate(Packet packet)
	{
		try 
		{  
			byte kind = packet.reader.input.readByte();  
			Item item;
			if (kind == 2)
				Unit.getInstance().npcs[packet.reader.input.readShort()] = null;
			else if (kind == 3)
				Unit.getInstance().monsters[packet.reader.input.readShort()] = null;
			else Unit.getInstance().objects[packet.reader.input.readShort()] = null;
			item = new Item(); 
			item.readFrom(packet);
			// Slot -1 keeps this item out of every unit group. It is only shown on an open shop
			// screen.
			item.slot = -1; 
			if (topScreen instanceof ShopScreen)
			{
				ShopScreen screen = (ShopScreen) topScreen;
				screen.dirty = true;
				screen.animation = new Animation2(114, 0, 0);
				for (int i = 0; i < screen.slots.length; i++) screen.slots[i] = null;
				for (int i = 0; i < screen.panelSlots.length; i++) screen.panelSlots[i] = null;
				screen.items = null;
				screen.panelSlots[0] = item;
			} 
		} catch (Exception e)
		{
		}
	}

	public final void readEntityArray(Packet packet)
	{
		try 
		{  
			// The length is a signed byte, so a negative count throws and leaves the shop items
			// unchanged.
			Item[] list = new Item[packet.reader.input.readByte()];
			for (int i = 0; i < list.length; i++)
			{
				list[i] = new Item();
				list[i].readFrom(packet);
			}
			if (topScreen instanceof ShopScreen) ((ShopScreen) topScreen).items = list;
		} catch (Exception e)
		{
		}
	}

	public final void readStatList(Packet packet)
	{
		try 
		{   
			// messages keeps every entry in order with its offset. entryCounts holds one LabelInfo
			// per distinct text, and its offset goes up by one per occurrence: A, B, A adds two to
			// A and one to B. Both fields are replaced only after the whole list parses. Hashtable
			// values come back in no fixed order.
			Hashtable table = new Hashtable(); Vector list3 = new Vector();
			byte count = packet.reader.input.readByte();
			for (int i = 0; i < count; i++)
			{
				LabelInfo info = new LabelInfo();
				info.text = packet.reader.readString();
				info.offset = packet.reader.input.readShort();
				list3.add(info);
				LabelInfo info2 = (LabelInfo) table.get(info.text);
				if (info2 == null)
				{
					info2 = new LabelInfo();
					info2.text = info.text;
				}
				info2.offset++;
				table.put(info2.text, info2);
			}
			entryCounts = new Vector(table.values());
			messages = list3;
			if (Ranking.board != null) Ranking.board.refresh(); 
		} catch (Exception e)
		{ 
		}
	}

	public final void readPlayerName(Packet packet)
	{
		try
		{   
			// mapName is assigned before rank is read, so a truncated packet updates the name
			// only.
			mapName = packet.reader.readString();
			rank = packet.reader.input.readShort(); 
		} catch (Exception e)
		{ 
		}
	}

	/**
	 * Collects usable objects at or below level, sorts them with Item.comparator and takes at most
	 * 16. Objects are added one by one until their summed expRequired reaches threshold percent of
	 * expRequired[level + 1], so level + 1 must be a valid index into expRequired and costTable.
	 * Returns false in state 0 or when the threshold is never reached.
	 */
	private boolean sendGroupAttack(int level)
	{
		if (Session.current().getState() == 0) return false;
		Vector list = new Vector();
		for (int i = 0; i < Unit.getInstance().objects.length; i++)
			if (Unit.getInstance().objects[i] != null && Unit.getInstance().objects[i].isUsable() && Unit.getInstance().objects[i].getLevel() <= level)
				list.add(Unit.getInstance().objects[i]);
		Collections.sort(list, Item.comparator);
		int count = list.size() > 16 ? 16 : list.size();
		int total = 0;
		Vector selected = new Vector();
		for (int i = 0; i < count; i++)
		{
			Item item = (Item) list.get(i);
			selected.add(item); 
			total += Game.current().expRequired[item.getLevel()]; 
			// The percentage uses integer division before the float cast. With a requirement of
			// 100, a total of 49 gives 49 and keeps adding objects, while 50 gives 50 and sends.
			if ((float) (total * 100 / Game.current().expRequired[level + 1]) >= threshold)
			{
				// Gold is checked only once the threshold is reached. When it falls short, the
				// packet is not sent, values[7] is set to -1 and the session is reset.
				if (Game.current().costTable[level + 1] > Unit.getInstance().gold)
				{
					Session.current().values[7] = -1;
					Session.current().reset();
					Game.current().notifier.show(Strings.insufficientGold, -48128);
					return false;
				}
				try
				{  
					lastSendMs = System.currentTimeMillis();
					Packet packet = new Packet((byte) 108);
					packet.setEncrypted(true);
					packet.writeByte(selected.size());
					for (int j = 0; j < selected.size(); j++)
						packet.writeShort(((Item) selected.get(j)).slot);
					packet.send();
				} catch (IOException e)
				{ }
				// Returns true even when the send threw an IOException.
				return true;
			}
		}
		return false;
	}

	private static void sendPing2(int value)
	{
		try
		{   
			Packet packet = new Packet((byte) -15);
			packet.writeByte(value);
			packet.send();
		} catch (Exception e)
		{ 
		}
	}

	public final void readSkillPosition(Packet packet)
	{
		try
		{ 
			if (inventory2 != null)
			{
				Member member = inventory2.entries.size() > 0 ? (Member) inventory2.entries.firstElement() : null;
				member.x = packet.reader.input.readShort();
				member.y = packet.reader.input.readShort();
				member.width = packet.reader.input.readShort();
				member.height = packet.reader.input.readShort();
			}
		} catch (Exception e)
		{ 
		}
	}

	@Override
	public final void release()
	{
		// On desktop, the first release parks the arena at (-200, -200) and activates it. Any
		// later release, a captured arena, or a non-desktop platform shows the exit prompt
		// instead.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop || arena.isFocused() || arena.x == -200 || arena.y == -200)
		{
			showDialog(Strings.exitPrompt, 20000, this);
			return;
		}
		arena.setPosition(-200, -200);
		arena.setActive(true);
	}

	/**
	 * Coordinates are in unscaled units multiplied by scale, and size is the corner width in those
	 * units. The fill is inset by one unit. Edges stretch between the corners: for a width of 100
	 * and size 8, the top edge starts at 8 and spans 84. The rotated copies are disposed right
	 * after they are drawn.
	 */
	public static void drawFrame(Pixmap pixmap, Component bounds)
	{
		pixmap.setColor(Util.getColor(-1278446549L));
		pixmap.setBlending(Blending.SourceOver);
		pixmap.fillRectangle(1 * Game.current().scale, 1 * Game.current().scale, (bounds.width - 2) * Game.current().scale, (bounds.height - 2) * Game.current().scale);
		Frame corner = Drawing.load(84);
		int size = corner.width / Game.current().scale;
		Drawer.draw(pixmap, corner.texture, 0 * Game.current().scale, 0 * Game.current().scale, Blending.SourceOver);
		Frame cornerTopRight = Frame.rotate(corner, corner.width, corner.height, -360);
		Drawer.draw(pixmap, cornerTopRight.texture, (0 + bounds.width - size) * Game.current().scale, 0 * Game.current().scale, Blending.SourceOver);
		cornerTopRight.dispose();  
		Frame cornerBottomLeft = Frame.rotate(corner, corner.width, corner.height, -180);
		Drawer.draw(pixmap, cornerBottomLeft.texture, 0 * Game.current().scale, (0 + bounds.height - size) * Game.current().scale, Blending.SourceOver);
		cornerBottomLeft.dispose();
		Frame cornerBottomRight = Frame.rotate(corner, corner.width, corner.height, -270);
		Drawer.draw(pixmap, cornerBottomRight.texture, (0 + bounds.width - size) * Game.current().scale, (0 + bounds.height - size) * Game.current().scale, Blending.SourceOver);
		cornerBottomRight.dispose(); 
		Frame edge = Drawing.load(5);
		Drawer.draw(pixmap, edge.texture, (size  + 0) * Game.current().scale, 0 * Game.current().scale, (bounds.width - (size << 1)) * Game.current().scale, 0, Blending.SourceOver);
		Frame edgeBottom = Frame.rotate(edge, edge.width, edge.height, 180);
		Drawer.draw(pixmap, edgeBottom.texture, (size  + 0) * Game.current().scale, (0 + bounds.height - edge.width / Game.current().scale) * Game.current().scale, (bounds.width - (size << 1)) * Game.current().scale, 0, Blending.SourceOver);
		edgeBottom.dispose();
		Frame edgeLeft = Frame.rotate(edge, edge.width, edge.height, 270);
		Drawer.draw(pixmap, edgeLeft.texture, 0 * Game.current().scale, (size  + 0) * Game.current().scale, 0, (bounds.height - (size << 1)) * Game.current().scale, Blending.SourceOver);
		edgeLeft.dispose();
		Frame edgeRight = Frame.rotate(edge, edge.width, edge.height, 90);
		Drawer.draw(pixmap, edgeRight.texture, (0 + bounds.width - edge.width / Game.current().scale) * Game.current().scale, (size  + 0) * Game.current().scale, 0, (bounds.height - (size << 1)) * Game.current().scale, Blending.SourceOver);
		edgeRight.dispose();
	} 
	 
	private void setVerticalFacing(boolean flag)
	{
		// Setting 14 persists the state. Auto-size applies only while the panel is collapsed. The
		// toggle button is rotated 0 when expanded and 180 when collapsed.
		Settings.instance().set(14, flag);
		centerPanel.setAutoSize(!Settings.instance().get(14));
		if (flag)
		{
			centerPanel.expand();
			Button2 button = (Button2) centerPanel.getTopChild();
			button.rotation = 0; 
		} else
		{
			centerPanel.collapse();
			Button2 button = (Button2) centerPanel.getTopChild();
			button.rotation = 180; 
		}
	}

	private void setHorizontalFacing(boolean flag)
	{
		// Setting 23 persists the state. Showing animates to 52 and hiding animates to 0 and
		// collapses. The button rotations are the reverse of the vertical panel's.
		Settings.instance().set(23, flag);
		footerPanel.setAutoSize(!Settings.instance().get(23));
		if (!flag)
		{
			footerPanel.startAnimation(footerPanel.getTopChild().x, 0, false);
			footerPanel.collapse();
			Button2 button = (Button2) footerPanel.getTopChild();
			button.rotation = 0; 
		} else
		{
			footerPanel.startAnimation(footerPanel.getTopChild().x, 52, true);
			Button2 button = (Button2) footerPanel.getTopChild();
			button.rotation = 180;  
		}
	}

	public static void sendEncryptedData(Packet packet)
	{
		try
		{ 
			// The name bytes use the platform default charset and are placed before the payload. A
			// null cipher result still sends an empty body under the same opcode.
			byte[] name = packet.reader.readString().getBytes();
			byte[] data = packet.reader.readBytes();
			byte[] full = new byte[name.length + data.length];
			System.arraycopy(name, 0, full, 0, name.length);
			System.arraycopy(data, 0, full, name.length, data.length);
			byte[] encrypted = NetworkClient.instance().cipher.encrypt(full);
			if (encrypted == null) encrypted = new byte[0];
			Packet result = Packet.create(packet.opcode);
			result.writeBytes(encrypted);
			result.send();
		} catch (Exception e)
		{ 
		}
	}

	public static void sendSync(int value)
	{
		try
		{  
			Packet packet = Packet.create((byte) -19);
			packet.writeByte(value);
			packet.send();
		} catch (Exception e)
		{  
		}
	}
 
	public static int getCounter(GameWorld instance)
	{
		return instance.counter2;
	}

	public static int takeCounter(GameWorld instance)
	{
		// Returns the value before the increment.
		return instance.counter2++;
	}

	public static int resetCounter(GameWorld instance)
	{
		instance.counter2 = 0;
		return 0;
	}

	public final void updatePendingAction()
	{
		boolean found = false;
		Unit character = Unit.getInstance();
		// flush runs on every ready tick, even when no scene is pending.
		if (isReady())
		{
			if (currentScene != null)
			{
				if (levelId == currentScene.level)
				{
					// A non-negative type targets an object in items2 by id. Its position is
					// copied into the scene on every tick, so the walk follows the object.
					if (currentScene.type >= 0)
					{
						for (int i = 0; i < current().items2.size(); i++)
						{
							ChatEntry object = (ChatEntry) current().items2.elementAt(i);
							if (object.id == currentScene.type)
							{  
								currentScene.x = object.x;
								currentScene.y = object.y;
								// In reach means within range and no more than 5 units above the
								// object's y.
								if (Util.distance(Unit.getInstance().x, Unit.getInstance().y, object.x, object.y) <= range && Unit.getInstance().y >= object.y - 5 && Unit.getInstance().y <= object.y)
								{ 
									// Type 6 objects only send a request when the current step is
									// kind 5, names this object, and the unit is closer than 100.
									if (object.type == 6)
									{
										Action step = current().getCurrentStep();
										if (step != null)
											if (step.kind == 5 && step.objectId == object.id)
												if (Util.distanceBetween(object, Unit.getInstance()) < 100)
													current().sendRequest(object.index, 0);
									} else
									{
										target = object;
										Unit.getInstance().recalculate();
										// When the unit is within 20 horizontally, it is moved 20
										// away on its own side of the object.
										if (Util.distance(Unit.getInstance().x, object.x) < 20)
											if (object.x >= Unit.getInstance().x)
												Unit.getInstance().x = (short) (object.x - 20);
											else
												Unit.getInstance().x = (short) (object.x + 20);
										handleTargetAction();
										if(currentScene.type==101) {
											if(currentScene.subtype==13) {
												sendRequest(target.index, 0);
											} else if(currentScene.subtype==16) {
												sendRequest(target.index, 1);
											} else if(currentScene.subtype==24) {
												sendRequest(target.index, 2);
											} else if(currentScene.subtype==28) {
												sendRequest(target.index, 3);
											} else if(currentScene.subtype==34) {
												sendRequest(target.index, 4);
											}
										} else if(currentScene.type==45) {
											if(currentScene.subtype==11) {
												sendRequest(target.index, 0); 
											} else if(currentScene.subtype==35) {
												sendRequest(target.index, 1); 
											} else if(currentScene.subtype==25) {
												sendRequest(target.index, 2); 
											} else if(currentScene.subtype==21) {
												sendRequest(target.index, 3); 
											} else if(currentScene.subtype==38) {
												sendRequest(target.index, 4); 
											}
										}
									}
									// The scene is consumed once the object is reached. The break
									// stops at the first id match even when that object is out of
									// reach.
									currentScene = null;
								}
								break;
							}
						}
					}
					if (currentScene != null)
					{
						// An arrival is (0, 0) coordinates or the unit standing exactly on them.
						// The checks run in priority order: entityId first, then item use for task
						// kinds 3, 12, 30 and 10, then monsterId.
						if (currentScene.x == 0 && currentScene.y == 0 || Unit.getInstance().x == currentScene.x && Unit.getInstance().y == currentScene.y)
						{
							Action task = getCurrentStep();
							if (currentScene.entityId >= 0)
							{ 
								for (int i = 0; i < effects2.size(); i++)
								{
									Monster item = (Monster) effects2.get(i);
									if (item.index == currentScene.entityId && item.state == 0)
									{
										found = true;
										sendSpawn(item);
										sendCommand(new MoveEvent(this, item.stats().x, item.stats().y, 0));
										break;
									}
								} 
							} else if (task != null && (task.kind == 3 || task.kind == 12 || task.kind == 30 || task.kind == 10))
							{
								Item item = Unit.getInstance().findItem(task.itemId);
								if (item != null)
								{
									sendUseItem(item);
								}
							} else if (currentScene.monsterId >= 0)
							{
								for (int i = 0; i < effects2.size(); i++)
								{
									Monster item = (Monster) effects2.get(i);
									if (item.id == currentScene.monsterId)
									{
										focusIndex = item.id;
										target = null;
										// Kinds 9 to 11 are focused but never start running.
										if (item.stats().kind >= 9 && item.stats().kind <= 11)
											break;
										if (currentScene.flag >= 0)
											Session.current().setWaiting(true);
										Session.current().setRunning(true);
										break;
									}
								}
							}

							currentScene = null;
							// When no entity was spawned, a kind 2 task chains a new scene toward
							// the first idle monster matching targetId.
							if (!found && task != null && task.kind == 2)
							{ 
								for (int i = 0; i < effects2.size(); i++)
								{
									Monster item = (Monster) effects2.get(i);
									if (item.id == task.targetId && item.state == 0)
									{
										currentScene = new Input(levelId, item.x, item.y);
										currentScene.entityId = item.index;
										target = item;
										connected = true;
										break;
									}
								}
							}
						} else if (!Unit.getInstance().isMoving() && Unit.getInstance().pendingEvent == null && Unit.getInstance().queuedActions.size() == 0 && Lists.current().size() == 0)
						{
							Unit.getInstance().moveTo(currentScene.x, currentScene.y); 
						}
					}
				} else
				{ 
					if (hasRestrictedType())
					{
						currentScene = null;
					} else
					{ 
						if (currentScene.path == null)
						{
							// The path is computed once and cached on the scene. An empty path
							// drops the whole travel.
							currentScene.path = findPath(Game.getPortals(), levelId, currentScene.level, true);
							if (currentScene.path.size() == 0)
							{
								currentScene.path = null;
								currentScene = null;
							}
						}
						if (currentScene != null && currentScene.path != null)
						{
							// While moving, only a portal on the current level that the unit
							// stands on, or is within 40 of, triggers onTouchEdge.
							if (Unit.getInstance().isMoving() || Lists.hasPending())
							{
								for (int i = 0; i < currentScene.path.size(); i++)
								{ 
									Portal portal = (Portal) currentScene.path.elementAt(i);
									if (portal.levelId == levelId)
									{ 
										// keep scanning when not standing on or near this portal
										if ((Unit.getInstance().x != portal.x || Unit.getInstance().y != portal.y) && Util.distanceBetween(portal, Unit.getInstance()) >= 40)
										{
											continue;
										}
										short posX = portal.x;
										short posY = portal.y;
										onTouchEdge(posX);
										break;
									}
								}
							} else
							{
								// When idle, the unit walks to the first path portal on the
								// current level.
								for (int i = 0; i < currentScene.path.size(); i++)
								{ 
									Portal portal = (Portal) currentScene.path.elementAt(i);
									if (portal.levelId == levelId)
									{
										Unit.getInstance().moveTo(portal.x, portal.y);
										break;
									}
								}
							}
						}
					}
				}
			}
			character.flush();
			// The player stands still elsewhere than the server was last told (the dial let go, a
			// fall, a walk that ended short): the server is told where it stands. The dial held,
			// every 24 px of its walk are told: the others release the moves they get six at a
			// time or after a quiet second (Unit.addWaypoint), so they see it walk.
			if (!character.isMoving() && !disabled && (!board.locked || Util.distance(character.x, character.y, walk[2], walk[3]) >= 24)
					&& (character.x != walk[2] || character.y != walk[3]))
				tellWalk(character.x, character.y);
		}
	}

	final void readPlayerState(Packet packet)
	{
		try
		{ 
			int id = packet.reader.input.readInt();
			// An unknown id returns early with the rest of the packet unread.
			Unit character = Unit.getInstance().id == id ? Unit.getInstance() : findUnit(id);
			if (character == null)
			{
				System.out.println("run");
				return;
			}
			character.active = packet.reader.input.readBoolean();
			// Eight stat ints follow only for an active unit, in this order.
			if (character.active)
			{
				character.hp = packet.reader.input.readInt();
				character.mp = packet.reader.input.readInt();
				character.maxHp = packet.reader.input.readInt();
				character.maxMp = packet.reader.input.readInt();
				character.strength = packet.reader.input.readInt();
				character.agility = packet.reader.input.readInt();
				character.wisdom = packet.reader.input.readInt();
				character.stamina = packet.reader.input.readInt();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- members the merged parts call under their own names, and the members they use
	// that no part declared

	/** The display this world paints on (the game); a handled command asks it for a new frame. */
	public final Game canvas = Game.getInstance();

	/** Popups waiting for the world (addPending); the HUD frame is drawn only while none waits. */
	public Vector popupQueue = new Vector();

	/** Cleared with the HUD panels when a map is loaded. */
	public Vector infoList = new Vector();

	/** The dial under the name auto-play reads: while it is held (locked) auto-play does not fight. */
	public Board inputLock;

	/** The icon the resource loader has just loaded (ResourceLoadTask). */
	public static Icon currentIcon;

	/** The picture behind the map-load bar (LoadingBar); none until one is set. */
	public static Frame background;

	/**
	 * The side-task slots under the names the quest tracker reads: dailyTask is firstPanel and
	 * bankTab is secondPanel (set with them in handleEffectUpdate).
	 */
	public Panel2 dailyTask;

	/** Whether the relations window shows the league tab (DiplomacyPanel keeps it here). */
	public boolean showLeague;

	/** The filter the queue window had chosen last (QueueScreen keeps it here). */
	public int selectedFilter;

	// The world's state the player's unit keeps here (Unit.readFull and the unit's update write
	// it; the HUD and the unit read it).

	/** The map of blocked areas under the name the unit reads (set with map in loadLevel). */
	public Screen3 terrain;

	/** The dial under the name the unit sets when it is steered by hand (set with board). */
	public Board joystick;

	/** The mark drawn over the chosen target: the same effect as cursor2. */
	public Animation2 targetMarker = cursor2;

	/** A tapped place the player walks to again after 5 s; the unit clears it. */
	public short clickX;
	public short clickY;
	public long lastClickTime;

	/** Set while a cutscene plays: the player may not act (Cinematic.isPlaying). */
	public boolean cutscene;
	public boolean portalsLocked;
	public boolean interactionStarted;
	public boolean respawnPending;
	public int respawnTimer;
	public int playerPoints;
	public int playerRankProgress;
	public int playerCredits;
	public int extraInfo;
	public byte extraMode;
	public boolean extraEnabled;
	/** The player's records (game.Record) and options (Config) from the character sheet. */
	public Vector records = new Vector();
	public Vector configs = new Vector();

	/** The HUD plate shows the player's sheet values: it is drawn again on the next frame. */
	public final void refreshPlayerInfo()
	{
		Game.getInstance().frameDrawn = false;
	}

	/** A unit's health bar is highlighted while it is the chosen target. */
	public final boolean isHighlighted(Unit unit)
	{
		return target == unit;
	}

	/** An object another one updates itself (a pet) is drawn this frame. */
	public final void addWorldObject(WorldObject object)
	{
		particles.addElement(object);
	}

	/** The player reached a portal at x: the walk off that side of the map starts (onTouchEdge). */
	public final void enterPortal(int x)
	{
		onTouchEdge(x);
	}

	/** The unit's hp potion (buff 6) and mp potion (buff 7) uses (tryUseHealItem, tryUseBuffItem). */
	public final void useHpPotion(boolean emergency)
	{
		tryUseHealItem(emergency);
	}

	public final void useMpPotion(boolean emergency)
	{
		tryUseBuffItem(emergency);
	}

	/**
	 * The first blocked point on the straight line from the unit to target, walked one pixel at a
	 * time along the longer axis; null when the way is free.
	 */
	public final Label findBlocker(Path target, Unit unit)
	{
		int dx = target.x - unit.x;
		int dy = target.y - unit.y;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		for (int i = 1; i <= steps; ++i)
		{
			int x = unit.x + dx * i / steps;
			int y = unit.y + dy * i / steps;
			if (map.isBlocked(x, y))
				return Label.of(x, y);
		}
		return null;
	}

	/**
	 * The chat line (arena). id (1083) asks for its text: on the desktop the field itself takes the
	 * keys (Drawer.showInput), so its Enter is the answer, reported as the text dialog reports its
	 * own (1044: the line is sent). It is one of the world's widgets, drawn where 1083 puts it.
	 */
	final Banner2 createSlider(int x, int y, int width, String text, Listener listener, int id, int mode)
	{
		Banner2 field = new Banner2(x, y, width, text, listener, mode);
		field.id = 1044;
		add(field);
		return field;
	}

	/** The chat channel picker (activeEnv): choosing a channel reports id, which sends the chat line. */
	final PuzzleScreen createPicker(int x, int y, int pageSize, Screen owner, int id)
	{
		return new PuzzleScreen(x, y, pageSize,
				new ListModel(id, new short[Strings.chatChannels.length], Strings.chatChannels), owner);
	}

	/** A widget joins this screen's widgets (the parts call it addChild, attachChild, sendInteract). */
	final void addChild(Component widget)
	{
		add(widget);
	}

	final void attachChild(Component widget)
	{
		add(widget);
	}

	final void sendInteract(Component widget)
	{
		add(widget);
	}

	/** A widget leaves this screen's widgets (removeScreen, resetWidget, addInteractable). */
	final void removeScreen(Component widget)
	{
		remove(widget);
	}

	final void resetWidget(Component widget)
	{
		remove(widget);
	}

	final void addInteractable(Component widget)
	{
		remove(widget);
	}

	/** All widgets leave this screen before the HUD is built again. */
	final void clearWidgets()
	{
		children.removeAllElements();
		focus = null;
	}

	/** The widget takes this screen's keys when it is a text field (addWidget is the same). */
	final void focusChild(Component widget)
	{
		if (widget instanceof Banner2)
			focus = (Banner2) widget;
	}

	final void addWidget(Component widget)
	{
		focusChild(widget);
	}

	/** The text field lets go of the keys (a tap on the map after typing). */
	final void resetInput(Banner2 field)
	{
		if (focus == field)
			focus = null;
	}

	final void push(Screen screen)
	{
		pushScreen(screen);
	}

	/**
	 * The parts push widgets as well as screens: a popup page becomes this screen's popup, any
	 * other widget joins the screen's widgets and, as a text field, takes the keys.
	 */
	public final void pushScreen(Component widget)
	{
		if (widget instanceof ScrollPage)
		{
			((ScrollPage) widget).host = this;
			popup = (ScrollPage) widget;
		}
		else
		{
			add(widget);
			focusChild(widget);
		}
	}

	final ScrollPage showMenu(Screen host, int x, int y, ListModel model)
	{
		return BaseScreen.openMenu(host, x, y, model);
	}

	/** Throws any throwable unchecked; the return type lets callers write "throw rethrow(t)". */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/** Moves the drawing origin: the world draws at minus the camera, the HUD at 0, 0. */
	final void drawScene(Graphics g, int x, int y)
	{
		g.setOrigin(x, y);
	}

	/** The view around the player is worked out again after the player was moved (initialize). */
	final void initialize2()
	{
		initialize();
	}

	/** The travel step of a frame (updatePendingAction), run at the end of update. */
	final void updateActionState()
	{
		updatePendingAction();
	}

	/** The local player's frame: it moves and acts before it joins the draw list. */
	final void updateDebris()
	{
		Unit.getPlayer().update();
	}

	/**
	 * The auto-play step of a frame (runAutoActions). It fights while the HUD's auto switch is on
	 * (Session.autoMode, button 1085), around the spot (centerX, centerY) on the map
	 * (Game.mapId) the player stood on when it was switched on.
	 */
	final void updateEntities()
	{
		boolean on = Session.getInstance().autoMode;
		if (on && !Game.getInstance().autoFight)
		{
			centerX = Unit.getPlayer().x;
			centerY = Unit.getPlayer().y;
			Game.getInstance().mapId = levelId;
		}
		Game.getInstance().autoFight = on;
		runAutoActions();
	}

	/**
	 * After the level packet: the last map's floating texts go, the map data of levelId is loaded
	 * and the HUD built (loadLevel()).
	 */
	final void initLevel()
	{
		FloatingText.clear();
		loadLevel();
	}

	final void resetBoard()
	{
		if (board != null) // built with the HUD by loadLevel
			board.reset();
	}

	/** Puts the view straight onto the player, without the easing initialize applies. */
	final void resetView()
	{
		Game game = Game.getInstance();
		Unit player = Unit.getPlayer();
		game.viewX = Math.max(0, Math.min(player.x - game.width / 2, mapWidth - game.width));
		game.viewY = Math.max(0, Math.min(player.y - game.height / 2 - player.height / 2, mapHeight - game.height));
		game.viewRight = game.viewX + game.width;
		game.viewBottom = game.viewY + game.height;
		scrollStepX = 0;
		scrollStepY = 0;
	}

	/** Sends the typed chat line (handleChatInput). */
	final void sendInput(Banner2 input)
	{
		handleChatInput(input);
	}

	/**
	 * The chat line (arena) goes to (x, y) with the row layoutWidgets lays out around it, at the
	 * same distances: the text dialog (1043), the channel picker (activeEnv, 1047) and the
	 * button that gives the line the keys (1042). layoutWidgets took them off the screen: they
	 * are its widgets again, with the world as their parent: the HUD draws them (render). At
	 * -200, -200 the line is hidden (onAction, 9000).
	 */
	final void moveChatLine(int x, int y)
	{
		Component[] row = {arena, activeEnv, modeButtons[2], modeButtons[3]};
		int dx = x - arena.x, dy = y - arena.y;
		for (int i = 0; i < row.length; i++)
		{
			row[i].setPosition(row[i].x + dx, row[i].y + dy);
			row[i].parent = this;
			add(row[i]);
		}
	}

	/** Asks the server for UI window code; it answers through handleMessage2. */
	final void openWindow(int code)
	{
		sendCode122(code);
	}

	public static void sendCode(int code)
	{
		sendCode122(code);
	}

	/** The saved chat panel state (feature 13) is put back once (applyStateChange). */
	final void sendWhisper(long state)
	{
		applyStateChange((int) state);
	}

	final void setCenterVisible(boolean visible)
	{
		setVerticalFacing(visible);
	}

	final void setFooterVisible(boolean visible)
	{
		setHorizontalFacing(visible);
	}

	/** The level entry of the current map (getEntry) under the parts' other names. */
	public final UnitState getMap()
	{
		return getEntry();
	}

	public final UnitState getMapInfo()
	{
		return getEntry();
	}

	/** The current tutorial/quest step (getCurrentStep) under the parts' other names. */
	public final Action getBestSlot()
	{
		return getCurrentStep();
	}

	public final Action getTutorialTarget()
	{
		return getCurrentStep();
	}

	public final Unit findPlayer(String name)
	{
		return findEntityByName(name);
	}

	public static void useItem(Item item)
	{
		sendUseItem(item);
	}

	/** Uses an item from its slot (sendUnitFlag); the flag is sent with it. */
	public static void selectItem(Item item, boolean selected)
	{
		sendUnitFlag(item, selected);
	}

	/** An entity another one updates itself (a summon) is drawn this frame. */
	public final void addEntity(Entity entity)
	{
		particles.addElement(entity);
	}

	/** The drop ids auto-play always picks up. */
	final boolean isAutoPickupItem(int itemId)
	{
		return pickupItemIds.contains(Integer.valueOf(itemId));
	}

	/** Auto-play casts a skill: on the target, or with no target (a buff on the player). */
	final void useSkill(ItemOrder skill, boolean onTarget)
	{
		Unit.getPlayer().perform(skill, onTarget ? target : null);
	}

	/** Asks the server to pick up the drop and remembers it, so auto-play does not ask again. */
	final void addInteractable(Item2 drop)
	{
		pickedItems.addElement(drop);
		Packet packet = new Packet(Protocol.PICK_UP);
		packet.writeInt(drop.index);
		packet.send();
	}

	/**
	 * Acts on the chosen target: a drop is picked up within 50 of the player and walked to
	 * before; an NPC is spoken to (sendAttack) within reach (range) and walked to before; a
	 * monster, or a unit that may be attacked, gets the chosen order (hoverTarget) or else the
	 * player's selected skill.
	 */
	final void handleTargetAction()
	{
		Unit player = Unit.getPlayer();
		if (target instanceof Item2)
		{
			if (Util.distanceBetween(player, target) < 50)
				addInteractable((Item2) target);
			else
				player.moveTo(target.x, target.y);
		}
		else if (target instanceof ChatEntry)
		{
			if (Util.distanceBetween(player, target) <= range)
				sendAttack((ChatEntry) target);
			else
				player.moveTo(target.x, target.y);
		}
		else if (target instanceof Monster || target instanceof Unit && canAttack((Unit) target))
		{
			ItemOrder order = hoverTarget != null ? hoverTarget : player.selectedSkill;
			if (order != null)
				player.perform(order, target);
		}
	}

	/**
	 * Targets the candidate of this frame (the pick list update builds) nearest to the player;
	 * with monstersOnly only a live monster. A portal is only tapped, never targeted. Nothing in
	 * view leaves target empty.
	 */
	final void findNextTarget(boolean monstersOnly)
	{
		Unit player = Unit.getPlayer();
		Entity nearest = null;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < candidates.size(); ++i)
		{
			Entity entity = (Entity) candidates.elementAt(i);
			if (monstersOnly && !(entity instanceof Monster) || entity.isDead() || entity instanceof Portal)
				continue;
			int distance = Util.distanceBetween(player, entity);
			if (distance < nearestDistance)
			{
				nearest = entity;
				nearestDistance = distance;
			}
		}
		target = nearest;
	}

	/** The resource loader's step counter (getCounter, takeCounter, resetCounter). */
	public static int getLoadStep(GameWorld world)
	{
		return getCounter(world);
	}

	public static int advanceLoadStep(GameWorld world)
	{
		return takeCounter(world);
	}

	public static int continueLoading(GameWorld world)
	{
		return resetCounter(world);
	}

	// ---- members the handlers above call under their own names

	/** Re-reads the top of the stack after screens were taken out of screenStack directly. */
	public final void refreshView()
	{
		refreshTop();
	}

	/** The auto-potion's notice (no fitting item): a status line in that colour. */
	public final void sendRequest(String message, int color)
	{
		showStatusMessage(message, color);
	}

	/** Re-reads the top of the stack after a screen below it was ticked or shown again (as refreshView). */
	public final void updateScreens()
	{
		refreshTop();
	}

	/** Puts a screen on the stack (again); see pushScreen. */
	public final void showScreen(Screen screen)
	{
		pushScreen(screen);
	}

	/** True while this world is the game's current root screen. */
	public final boolean isActive()
	{
		return Game.getInstance().currentScreen == this;
	}

	/** Another unit (never the local player) by its server id; see findEntityById. */
	public final Unit findUnit(int id)
	{
		return findEntityById(id);
	}

	// ---- members added while the merged class was made to compile

	/** The frame (Game.tick) of the last world update; see update. */
	private int updatedAt = -1;


	/** Opens the chat window on a player's whisper line (sendMessage); the callers' other name. */
	public final void openChat(String name, Chat chat)
	{
		sendMessage(name, chat);
	}


	/** Opens the chat window on a whisper to name (sendMessage) under the name MarketPanel uses. */
	public final void send(String name, Chat chat)
	{
		sendMessage(name, chat);
	}

	/**
	 * The "message" entry of a window's player menu (DiplomacyPanel, FriendListPanel pass
	 * themselves): a new chat window on the whisper channel (6) opens on a whisper to name, as the
	 * chat window's own sendMessage does.
	 */
	public final void sendMessage(String name, Panel window)
	{
		sendMessage(name, new Chat(this, 6));
	}

	/** The player menu's whisper (ChoiceMenu): the chat window opens on a whisper to name. */
	public final void sendMessage(String name)
	{
		sendMessage(name, new Chat(this, 6));
	}


	/**
	 * The world before a character is chosen (SaveSlotScreen): the dial, debug mode and the
	 * disabled state are reset (resetState), and the last character's friends (with their
	 * requests), enemies and party are emptied; the server sends the chosen one's own.
	 */
	public final void reset()
	{
		resetState();
		buddies.clear();
		refreshAlertFlag();
		queue2.clear();
		inventory2.entries.clear();
	}


	/**
	 * The way from map from to map to over the links between maps (rows of Game.portalTable: the
	 * two maps in columns 0 and 5, each end's place, entry spot and box, as loadLevel reads them):
	 * one Portal for each map passed, on that map and leading to the next, fewest maps first.
	 * Empty when to can't be reached or is from. With bothWays a link is taken from either end
	 * (both callers pass true), else only from the map in its column 0.
	 */
	public final Vector findPath(short[][] links, short from, int to, boolean bothWays)
	{
		// For each map reached: the link that led to it, as {row, 0 for column 0 -> 5 or 1 for 5 -> 0}.
		Hashtable reachedBy = new Hashtable();
		Vector queue = new Vector();
		reachedBy.put(Integer.valueOf(from), new int[] { -1, 0 });
		queue.addElement(Integer.valueOf(from));
		while (queue.size() > 0 && !reachedBy.containsKey(Integer.valueOf(to)))
		{
			int map = ((Integer) queue.elementAt(0)).intValue();
			queue.removeElementAt(0);
			for (int i = 0; i < links.length; ++i)
			{
				int next;
				int direction;
				if (links[i][0] == map)
				{
					next = links[i][5];
					direction = 0;
				}
				else if (bothWays && links[i][5] == map)
				{
					next = links[i][0];
					direction = 1;
				}
				else
				{
					continue;
				}
				if (!reachedBy.containsKey(Integer.valueOf(next)))
				{
					reachedBy.put(Integer.valueOf(next), new int[] { i, direction });
					queue.addElement(Integer.valueOf(next));
				}
			}
		}
		Vector path = new Vector();
		if (to == from || !reachedBy.containsKey(Integer.valueOf(to)))
			return path;
		for (int map = to; map != from;)
		{
			int[] link = (int[]) reachedBy.get(Integer.valueOf(map));
			short[] row = links[link[0]];
			Portal portal = new Portal();
			if (link[1] == 0)
				portal.setup(row[0], row[5], row[1], row[2], row[3], row[4], row[10], row[11]);
			else
				portal.setup(row[5], row[0], row[6], row[7], row[8], row[9], row[12], row[13]);
			path.insertElementAt(portal, 0);
			map = portal.levelId;
		}
		return path;
	}

	/**
	 * The HUD's skill tiles (tiles: what buildButtons puts into the item slots 1021-1026 and the
	 * character screen shows) are the player's skills as last read (skills, Unit.readSkills).
	 */
	public final void refreshTiles()
	{
		tiles = skills;
	}

	// The one-name senders under the callers' names. Nothing in the code pairs a name with an
	// opcode: the pairing is taken from the callers' words and the opcodes the panels use
	// themselves, and the stand-in answers it: 41 party invite, mail to the name, 79 friend, -54
	// inspect, -52 profile, 34 trade, 39 report/query.

	public static void invitePlayer(String name)
	{
		inviteToGroup(name);
	}

	/** The player menu's Inspect (55) and the social window's rows 54 and 2004: the inspect request (inspectPlayer, -54). */
	public static void sendJoin(String name)
	{
		inspectPlayer(name);
	}

	public static void showPlayerInfo(String name)
	{
		inspectPlayer(name);
	}

	public final void inspect(String name, Listener window)
	{
		inspectPlayer(name);
	}

	public static void showProfile(String name)
	{
		openProfile(name);
	}

	public static void sendAction(String name)
	{
		composeMailTo(name);
	}

	/** The chat window opens on a whisper to name, who becomes the chat's target. */
	public static void startChat(String name)
	{
		ChatState.target = name;
		getInstance().openChat(name, new Chat(getInstance(), 6));
	}

	public static void whisperTo(String name)
	{
		startChat(name);
	}

	public static void sendWhisper(String name)
	{
		startChat(name);
	}

	/**
	 * The player menu's roster entry (ChoiceMenu 50, offered under the same roster test as the
	 * party panel's invite, whose own packet is 41): the party invite.
	 */
	public static void sendChatCommand(String name)
	{
		inviteToGroup(name);
	}

	/** Asks the server to expel the member of the party (47, the name). */
	public static void sendLeave(String name)
	{
		sendName((byte) 47, name);
	}

	/** Puts the player on the enemy list (-18, the name: the enemy list's own packet). */
	public static void ignorePlayer(String name)
	{
		sendName((byte) -18, name);
	}

	/** DiplomacyPanel's 2005 (create a party with / invite): FriendListPanel's inviteToGroup. */
	public static void sendDespawn(String name)
	{
		inviteToGroup(name);
	}

	private static void sendName(byte command, String name)
	{
		try
		{
			Packet packet = new Packet(command);
			packet.writeString(name);
			packet.send();
		}
		catch (Exception e)
		{
			Util.logError(e);
		}
	}

	/** The HUD plate last drawn (overlayFrame); clearing it (a display resize) has render draw the plate again. */
	public Frame screenCache;

	/** The player menu's "add friend" (ChoiceMenu 51) and the add-friend prompt's name (TextInputDialog): addFriend. */
	public final void sendRequest(String name)
	{
		addFriend(name);
	}

	public static void submitInput(String name)
	{
		addFriend(name);
	}

	/**
	 * Codes the world sends as they are (sendCode122, packet 122): a tutorial step done
	 * (RankWindow closes on step 93), the listing of an item category (ItemMenu asks for its
	 * item's category; the server answers with that category's list, handleMessage2 8-36).
	 * Assumed like the one-name senders: no line pairs these names with a packet.
	 */
	public static void triggerStep(int code)
	{
		sendCode122(code);
	}

	public static void openCategory(int category)
	{
		sendCode122(category);
	}

	/** Queues an NPC's dialogue on the world (active): it shows now, or after the ones before it are read. */
	public final void queueTask(Task task)
	{
		active.addElement(task);
		task.start();
	}

	/**
	 * Posts a command into the world's event queue (the Listener's, which the input handler
	 * delivers on the next update while the world is on top): the travel step's walk.
	 */
	public final void sendCommand(Event2 command)
	{
		((Listener) this).events.post(command);
	}

	/**
	 * The tasks a map load releases and drops (loadLevel). The part that has this loop called the
	 * list queue2, but in the merged class queue2 is the enemy list (Config entries, addContact):
	 * the loop has a list of its own. Nothing in the code adds to it.
	 */
	public Vector queuedTasks = new Vector();

	// ---- members the files around the world call (Unit, ChoiceMenu, UpdateScreen)

	/** Set with targetLockTicks when the player's delayed skill locks its target (Unit); the lock runs on targetLockTicks. */
	public boolean targetLocked;

	/** An event of the timetable is running now (the one the HUD names; Unit's auto respawn waits outside events). */
	public final boolean isInEvent() {
		return TimetableScreen.findCurrentSlot() != null;
	}

	/** The map the player is on (ChoiceMenu's NPC menu answers, packet -25). */
	public final int getLevel() {
		return levelId;
	}

	/**
	 * The game takes w x h as its size (SettingsScreen's high-res switch; SettingsScreen3 does the
	 * same steps itself) and the HUD plate is drawn again at it.
	 */
	public final void resizeScreen(int w, int h) {
		Game game = Game.getInstance();
		game.screenWidth = w;
		game.screenHeight = h;
		game.apply();
		game.frameDrawn = false;
	}

	/** A new display size (Game.apply): the world takes it and builds its HUD again at it, the chat box too. */
	public final void relayout()
	{
		setSize(Game.getInstance().width, Game.getInstance().height);
		if (board != null) // built with the HUD by loadLevel
		{
			chatState = null;
			buildHud();
		}
	}

	/** Sends a timetable slot's code (UpdateScreen; its original TimetableScreen calls sendCode). */
	public final void setPendingSelection(int code) {
		sendCode122(code);
	}


    // ---- lead

    /** Runs an action of a window for the world (the storage's claims). */
    public final void runAction(Runnable action) {
        action.run();
    }

	// ---- lead (members the menus, the quest tracker and the HUD read)

	/** 1 while the guide points at the quest tracker; 0 when it leaves it to the steps. */
	public int guideState;
	/** Party invitations and friend requests waiting for an answer (the HUD's envelope). */
	public int pendingInvites;
	public int pendingRequests;
	/** How many loadout slots the player has opened. */
	public int maxLoadoutSlots = 4;
	/** The on-screen controls: the left panel with the dial. */
	public WidgetGroup controlOptions;
	private final java.util.Hashtable namedLists = new java.util.Hashtable();

	/** The player's account as the login keeps it. */
	public final Profile2 getProfile() {
		return Profile2.current();
	}

	/** The account has a name of its own (it logged in with one). */
	public final boolean isRegistered() {
		return accountName.length() > 0;
	}

	/** The list kept under that name (the auto-play's target list), made on first use. */
	public final RosterList findEntry(String name) {
		RosterList list = (RosterList) namedLists.get(name);
		if (list == null) {
			list = new RosterList();
			namedLists.put(name, list);
		}
		return list;
	}

	/** The records read with the player's sheet: the quest tracker shows them again. */
	public final void refreshRecords() {
		if (chatWindow != null) {
			chatWindow.refresh();
		}
	}

	// ---- market

	/** The event records the ranking panel asked for (-57) go to it when it is on top. */
	public final void readEventRecords(Packet packet)
	{
		if (topScreen instanceof MarketPanel)
		{
			((MarketPanel) topScreen).readRecords(packet);
		}
	}

	// ---- world

	/** The walk the server was told last (reportWalk): where to (x, y) and from where (x, y). */
	private int[] walk = {-1, -1, -1, -1};

	/**
	 * Tells the server where the player walks (Unit.moveTo: a tap on the map, the world's walks to
	 * a drop, an NPC or a quest's place), once for the same place: the others on the map see it go
	 * there.
	 */
	final void reportWalk(int x, int y)
	{
		if (x != walk[0] || y != walk[1])
			tellWalk(x, y);
	}

	/** The walk to (x, y) from where the player stands (its place on the server). */
	private void tellWalk(int x, int y)
	{
		walk = new int[] {x, y, Unit.getPlayer().x, Unit.getPlayer().y};
		Packet packet = new Packet(Protocol.WALK);
		for (int v : walk)
			packet.writeShort(v);
		packet.send();
	}

	/**
	 * The player sets off over the map's side (onTouchEdge): the server is asked for the map
	 * behind that side (mode, 2 right or 3 left); its level packet ends the wait (disabled).
	 */
	final void leaveMap()
	{
		try
		{
			Packet packet = new Packet(Protocol.LEAVE_MAP);
			packet.writeByte(mode);
			packet.send();
		}
		catch (Exception e)
		{
			Util.logError(e);
		}
	}

	// ---- menus

	/**
	 * The options (1045: OptionsScreen), settings (1068: the settings menu), party (1065:
	 * DiplomacyPanel) and friends (1062: FriendListPanel) buttons of the toolbar: handleMessage
	 * opens their windows but the HUD made no button for them. They stand in the columns at x
	 * and left of it, and are made before the others, so a tap where their areas overlap goes to
	 * the others.
	 */
	final void addMenuButtons(int x)
	{
		this.footerPanel.addChildFirst(this.createButton(x, 5, "", this, 1045, 660));
		this.footerPanel.addChildFirst(this.createButton(x, 30, "", this, 1068, 660));
		this.footerPanel.addChildFirst(this.createButton(x - 25, 5, "", this, 1065, 660));
		this.footerPanel.addChildFirst(this.createButton(x - 25, 30, "", this, 1062, 660));
	}

	/**
	 * Toolbar buttons for the commands handleMessage opens and no control sends: the quest window
	 * (1060), the character (1061), the market (1064), the roster (1069, 1087), mail (1086), the
	 * notice log (1088) and the party (1089); four columns of two, left of addMenuButtons' x - 25.
	 */
	final void addCommandButtons(int x)
	{
		int[] codes = {1060, 1061, 1064, 1069, 1086, 1087, 1088, 1089};
		for (int i = 0; i < codes.length; i++)
			this.footerPanel.addChildFirst(this.createButton(x - i / 2 * 25, i % 2 == 0 ? 5 : 30, "", this, codes[i], 660));
	}

	// ---- the world's menu

	/**
	 * The back key (-11): the world's menu, MainMenu2 (the pick-up and idle timers hold while it
	 * is on top), when no other window is open.
	 */
	@Override
	public void goBack()
	{
		if (topScreen == this)
			pushScreen(new MainMenu2(this));
	}
}
