package game;

import com.game.text.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class GameWorld extends Base
{
    public boolean loaded;
    public Vector entities = new Vector<>();
    public Vector npcs = new Vector<>();
    private Vector pendingEntities = new Vector<>();
    private Vector removedEntities = new Vector<>();
    private Vector effectQueue = new Vector<>();
    public MapLayer[] layers;
    private LayerCache[] layerCaches;
    public MapView mapView;
    public Vector effects = new Vector<>();
    public Vector projectiles = new Vector<>();
    private Vector pendingEffects = new Vector<>();
    public Vector particles = new Vector<>();
    public Vector decorations;
    public Vector portals;
    public Vector markers;
    public Skill[] skills;
    public long startTime;
    public long lastTick;
    public long frameTime;
    public int frameCount;
    public int mapWidth;
    public int mapHeight;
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
    public UiPanel menuPanel;
    public UiPanel statusPanel;
    public UiPanel mapPanel;
    public UiPanel bagPanel;
    public UiPanel skillPanel;
    public UiPanel questPanel;
    public UiPanel chatPanel;
    public ChatBox chatBox;
    public int chatTab;
    public Announcer announcer;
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
    public Minimap minimap;
    public QuestLog questLog;
    public GuildInfo guildInfo;
    public TradeSession tradeSession;
    public ShopSession shopSession;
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
    public Target target;
    public Slot[] leftSlots;
    public Slot[] rightSlots;
    public EventQueue events = new EventQueue();
    public Vector buffSkills = new Vector<>();
    public ColorSpec highlight = new ColorSpec(208, 0, 0, -1);
    private ColorSpec shadow = new ColorSpec(0, 0, 0, -1);
    private Skill lastSkill;
    public Party party = new Party();
    public static String serverName = "";
    public static String accountName = "";
    private static String lastMessage = "";
    public InventoryView inventoryView;
    public int selectedIndex;
    public int scrollOffset;
    public int pageIndex;
    private int focusedId = -1;
    public PendingAction currentScene;
    public Dialog infoDialog;
    public Dialog confirmDialog;
    public Dialog inputDialog;
    public Dialog listDialog;
    public Dialog menuDialog;
    public Notice notice;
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
    private int itemUseCooldown;
    private static boolean cacheReady;
    private static Hashtable imageCache;
    private int idleTicks = 1000;
    private int idleLimit;
    private int idleCounter;
    public long lastPing;
    private long lastUpdate;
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
    private IconInfo[] leftIcons;
    private IconInfo[] rightIcons;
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
    private Button backButton;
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
    public Target hoverTarget;
    public int hoverId;
    public String hoverName = "";
    public int hoverLevel;
    public int selectedPlayerId = -1;
    public String selectedPlayerName = "";
    public long selectTime;
    public TimerSet timers = new TimerSet();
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
    private Popup popup;
    private Button closeButton;
    private boolean popupVisible;
    private Vector popupItems;
    public Vector menuItems;
    private int menuIndex;
    private Button homeButton;
    public Tutorial tutorial = null;
    private int tutorialStep = 0;
    public static long serverTimeOffset;
    private boolean tutorialDone;
    private int tutorialTick = 0;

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
                    if (Game.getInstance().pickupEnabled() && !Unit.player().isDead()
                            && !(world.screenStack.lastElement() instanceof MainMenu2))
                    {
                        for (int i = 0; i < world.actions.size(); i++)
                        {
                            Item2 drop;
                            if ((drop = (Item2) world.actions.elementAt(i)) != null && drop.item.id != 223
                                    && Util.distance(Unit.player(), drop) < 50)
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
                if (getInstance().moving && Game.targetMapId >= 0 && !Unit.player().isDead())
                {
                    if (getInstance().currentScene == null || getInstance().currentScene.mapId != Game.targetMapId)
                    {
                        Game.getInstance().setAutoActive(false);
                        getInstance().currentScene = new PendingAction(Game.targetMapId, Game.targetX, Game.targetY);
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
                else if (Unit.player().busyWith == null)
                {
                    int minX = gw.centerX - Game.getInstance().getRange();
                    int maxX = gw.centerX + Game.getInstance().getRange();
                    int minY = gw.centerY - Game.getInstance().getRange();
                    int maxY = gw.centerY + Game.getInstance().getRange();
                    if (Game.getInstance().autoFight && !Unit.player().isDead()
                            && !(gw.screenStack.lastElement() instanceof MainMenu2) && gw.idleTicks >= 1000)
                    {
                        try
                        {
                            if (gw.screenStack.lastElement() instanceof ItemScreen && gw.idleTicks == 1000
                                    && Game.getInstance().pickupFirst())
                            {
                                if (gw.pickedItems.lastElement() == null
                                        || ((Item2) gw.pickedItems.lastElement()).item.id != 223)
                                {
                                    Game.getInstance().setAutoActive(false);
                                    break autoActions;
                                }
                                ((ItemScreen) gw.screenStack.lastElement()).close();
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
                                        Skill skill;
                                        if ((skill = (Skill) gw.buffSkills.elementAt(i)) != null && (skill.isBuff()
                                                || skill.type == 4
                                                || skill.getTemplate().targetType == 0 && Chance.isEnabled(9)
                                                || skill.type == 7 || skill.type == 31 || skill.type == 1
                                                || skill.type == 32 || skill.type == 13 || skill.type == 34
                                                || skill.type == 19 || skill.type == 33 || skill.type == 25)
                                                && Unit.player().getLevel() >= skill.getTemplate().requiredLevel
                                                && skill.isReady(Unit.player())
                                                && skill.getTemplate().requiredLevel < 60)
                                        {
                                            gw.useSkill(skill, false);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                Util.logError(e);
                            }
                            gw.connected = true;
                            Vector candidates = new Vector<>();
                            int skillMinX = 0;
                            int skillMaxX = 0;
                            int skillMinY = 0;
                            int skillMaxY = 0;
                            if (Unit.player().selectedSkill != null)
                            {
                                skillMinX = Unit.player().posX
                                        - (short) (Unit.player().selectedSkill.range + Unit.player().rangeBonus);
                                skillMaxX = Unit.player().posX
                                        + (short) (Unit.player().selectedSkill.range + Unit.player().rangeBonus);
                                skillMinY = Unit.player().getMidY()
                                        - (short) (Unit.player().selectedSkill.range + Unit.player().rangeBonus);
                                skillMaxY = Unit.player().getMidY()
                                        + (short) (Unit.player().selectedSkill.range + Unit.player().rangeBonus);
                            }
                            if (gw.target == null || !(gw.target instanceof Unit)
                                    || gw.target instanceof Unit && !gw.canAttack((Unit) gw.target))
                            {
                                for (int i = 0; i < gw.players.size(); i++)
                                {
                                    Unit other;
                                    if ((other = (Unit) gw.players.elementAt(i)) != null && gw.canAttack(other)
                                            && Util.overlaps(other.left(), other.top(), other.right(), other.posY,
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
                                    if (((Effect) targetPlayer.effects.elementAt(i)).id == 46)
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
                                    if (Unit.player().isIgnored(drop) && drop.item.id != 223)
                                    {
                                        gw.target = null;
                                    }
                                    else if (Util.distanceBetween(gw.target.posX, gw.target.posY,
                                            Unit.player().posX, Unit.player().posY) > 50)
                                    {
                                        if (Chance.isEnabled(8))
                                        {
                                            Unit.player().posX = gw.target.posX;
                                            Unit.player().posY = gw.target.posY;
                                        }
                                        Unit.player().setFocus(gw.target);
                                        Unit.player().moveTarget = new MovePoint(gw.target.posX, gw.target.posY,
                                                Unit.player().speed);
                                    }
                                    else
                                    {
                                        gw.addInteractable(drop);
                                        gw.target = null;
                                    }
                                }
                                else if (!(gw.target instanceof Unit) || gw.canAttack((Unit) gw.target))
                                {
                                    if (Unit.player().selectedSkill != null)
                                    {
                                        if (gw.target instanceof Monster)
                                        {
                                            Monster targetMonster = (Monster) gw.target;
                                            if (Chance.isEnabled(2) && leader != null && targetMonster.rank == 0)
                                            {
                                                Game.getInstance().messageLog.addMessage(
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
                                                Game.getInstance().messageLog.addMessage(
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
                                        if (Util.overlaps(Unit.player().left(), Unit.player().top(),
                                                Unit.player().right(), Unit.player().posY,
                                                skillMinX, skillMinY, skillMaxX, skillMaxY))
                                        {
                                            Skill skill = Unit.player().selectedSkill;
                                            Unit player = Unit.player();
                                            boolean canCast;
                                            if (skill.getTemplate().requiredLevel < 60)
                                            {
                                                if (skill.readyAt < Util.now() && player.mana >= skill.manaCost)
                                                {
                                                    canCast = true;
                                                }
                                                else
                                                {
                                                    if (player.maxMana < skill.manaCost && player.isSelf())
                                                    {
                                                        Game.getInstance().messageLog.addMessage(
                                                                Strings.notEnoughMana + " " + skill.getTemplate().name,
                                                                -65536);
                                                    }
                                                    else if (Game.showManaWarning && player.mana < skill.manaCost
                                                            && player.isSelf())
                                                    {
                                                        Game.showManaWarning = false;
                                                        Game.getInstance().messageLog.addMessage(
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
                                                gw.useSkill(Unit.player().selectedSkill, true);
                                            }
                                        }
                                        else if (Util.overlaps(Unit.player().left(), Unit.player().top(),
                                                Unit.player().right(), Unit.player().posY, minX, minY, maxX, maxY))
                                        {
                                            Unit.player().moveTarget = new MovePoint(gw.target.posX, gw.target.posY,
                                                    Unit.player().speed);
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
                                if (Game.getInstance().pickupEnabled() && !Unit.player().isDead())
                                {
                                    for (int i = 0; i < gw.actions.size(); i++)
                                    {
                                        Item2 drop;
                                        if (Util.overlaps((drop = (Item2) gw.actions.elementAt(i)).left(),
                                                drop.top(), drop.right(), drop.posY, minX, minY, maxX, maxY))
                                        {
                                            if (drop.item.id == 224)
                                            {
                                                if (drop.ownerId != Unit.player().playerId && drop.ownerId != -1)
                                                {
                                                    int ownerId = drop.ownerId;
                                                    boolean ownedByPartyMember = false;
                                                    for (int m = 0; m < getInstance().party.members.size(); m++)
                                                    {
                                                        Target member;
                                                        if ((member = gw.findPlayer(((PartyMember) getInstance().party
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
                                                if (gw.itemUseCooldown <= 0 && !Unit.player().isDead())
                                                {
                                                    Unit player = Unit.player();
                                                    boolean hasBlockingEffect = false;
                                                    for (int m = 0; m < player.effects.size(); m++)
                                                    {
                                                        if (((Effect) player.effects.elementAt(m)).id == 47)
                                                        {
                                                            hasBlockingEffect = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!hasBlockingEffect && Game.getInstance().slotSettings[6] != -1)
                                                    {
                                                        Vector usable = new Vector<>();
                                                        for (int m = 0; m < Unit.player().inventory.length; m++)
                                                        {
                                                            Item item;
                                                            if (Unit.player().inventory[m] != null
                                                                    && ((item = Unit.player().inventory[m]).id == 265
                                                                    || item.id == 285))
                                                            {
                                                                usable.add(Unit.player().inventory[m]);
                                                            }
                                                        }
                                                        Collections.sort(usable, Item.ORDER);
                                                        for (int m = 0; m < usable.size(); m++)
                                                        {
                                                            Item item;
                                                            if ((item = (Item) usable.elementAt(m)).getTemplate().level
                                                                    <= Unit.player().getLevel())
                                                            {
                                                                gw.itemUseCooldown = 50;
                                                                useItem(item);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else if (!gw.pickedItems.contains(drop) && !Unit.player().isIgnored(drop)
                                                    && (drop.ownerId == Unit.player().playerId || drop.ownerId == -1)
                                                    && (gw.isAutoPickupItem(drop.item.id)
                                                    || drop.item.getTemplate().valuable && drop.item.expireTime == -1L
                                                    && !drop.item.isQuestItem()
                                                    || drop.item.getUpgradeLevel() > 0
                                                    || Game.getInstance().pickupEquipment() && drop.item.isEquipment()
                                                    && (Game.getInstance().minEquipmentId() == 0
                                                    || drop.item.id >= Game.getInstance().minEquipmentId())
                                                    || Game.getInstance().pickupPotions() && drop.item.isPotion()
                                                    || Game.getInstance().pickupQuestItems() && drop.item.isQuestItem()
                                                    || Game.getInstance().pickupOthers() && !drop.item.isEquipment()
                                                    && !drop.item.isPotion() && !drop.item.isQuestItem()))
                                            {
                                                drops.add(drop);
                                            }
                                        }
                                    }
                                }
                                if (drops.size() > 0)
                                {
                                    Collections.sort(drops, Target.DISTANCE_ORDER);
                                    gw.target = (Target) drops.firstElement();
                                }
                                else
                                {
                                    if (Chance.isEnabled(2) && leader != null)
                                    {
                                        Game.getInstance().messageLog.addMessage(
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
                                        Game.getInstance().messageLog.addMessage(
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
                                        gw.target = (Target) candidates.firstElement();
                                        return;
                                    }
                                    for (int i = 0; i < gw.effects2.size(); i++)
                                    {
                                        Monster monster;
                                        if ((monster = (Monster) gw.effects2.elementAt(i)).state != 4
                                                && monster.state != 6 && monster.state != 5 && !monster.isHidden())
                                        {
                                            Util.distance(monster, Unit.player());
                                            if (Util.overlaps(monster.left(), monster.top(), monster.right(),
                                                    monster.bottom(), minX, minY, maxX, maxY) && monster.isAttackable())
                                            {
                                                candidates.add(monster);
                                            }
                                        }
                                    }
                                    if (gw.target == null && candidates.size() > 0)
                                    {
                                        Collections.sort(candidates, Target.DISTANCE_ORDER);
                                        gw.target = (Target) candidates.firstElement();
                                    }
                                }
                                if ((gw.target == null || gw.target != null
                                        && (gw.target.state == 4 || gw.target.state == 6 || gw.target.state == 5))
                                        && Unit.player().posX != gw.centerX && Unit.player().posY != gw.centerY)
                                {
                                    Unit.player().moveTo(gw.centerX, gw.centerY);
                                }
                            }
                        }
                        else
                        {
                            Game.getInstance().setAutoActive(false);
                        }
                    }
                    else if (Game.getInstance().autoFight && Unit.player().isAttacking() && gw.target != null
                            && gw.target instanceof Unit
                            && !Util.overlaps(gw.target.left(), gw.target.top(), gw.target.right(),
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
        leftSlots = new Slot[0];
        rightSlots = new Slot[0];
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
}
