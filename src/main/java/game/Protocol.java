/*
 * Maps command bytes to handlers for everything the server sends. handle is the single entry point
 * for each incoming packet. Character lists and map data are handled here, and every other command
 * goes to a GameWorld method, called on the class or on the current instance. Map loading has a
 * fixed order: enterWorld makes the world the root with a loading bar, loadLevel runs, and
 * mapShown may then speed the bar. Separately, keepMap stores map records and reloads the shown
 * map when its own record arrives. A failing handler is logged and its packet dropped, so later
 * packets still get handled.
 */
package game;

/**
 * The command ids of the game protocol and the client's handler for each command the server
 * sends. The ids the client sends are written where it sends them; the ones the server sends are
 * listed here (the world's handlers are GameWorld's methods of the same name), and the stand-in
 * server uses this table too.
 */
public final class Protocol {

    // ---- client to server, where the code names no id
    /** Make a character: int class, String name. */
    public static final byte CREATE_CHARACTER = -126;
    /** Pick up a drop: int drop index. */
    public static final byte PICK_UP = -125;
    /**
     * The player walks (GameWorld.reportWalk): short x, short y where to, short x, short y where it
     * stands now; a walk to where it stands tells where a walk ended.
     */
    public static final byte WALK = -124;
    /**
     * The player sets off over the map's side (GameWorld.onTouchEdge): byte side, 2 right or 3
     * left (GameWorld.mode); the server answers with the map behind that side.
     */
    public static final byte LEAVE_MAP = -123;

    // ---- server to client
    /** The account's characters: byte count, then per character int id and Unit.readFrom. */
    public static final byte CHARACTERS = 1;
    /** The player's own character (Unit.readFull). */
    public static final byte PLAYER = 2;
    /** A map's data record: short level id, then the record's bytes (int length first), kept as arr_map_<id>. */
    public static final byte MAP_DATA = 3;
    /**
     * Server ids run without gaps from 1 to 127 and then continue at -1 downward. Because Java's
     * byte is signed, -1 is the same bit pattern as 255 read unsigned. Each value must differ from
     * every other case label in handle, or the switch does not compile.
     */
    public static final byte HANDLE_MESSAGE = 4;
    public static final byte APPLY_MOVE = 5;
    public static final byte ADD_ENTITY = 6;
    public static final byte UPDATE_ENTITY = 7;
    public static final byte LOAD_ENTITIES = 8;
    public static final byte LOAD_LEVEL = 9;
    public static final byte REMOVE_ENTITY = 10;
    public static final byte HANDLE_MESSAGE2 = 11;
    public static final byte READ_UNITS = 12;
    public static final byte APPLY_WORLD_STATE = 13;
    public static final byte REMOVE_ENTITIES = 14;
    public static final byte CLONE_ENTITY = 15;
    public static final byte CLEAR_BY_TYPE = 16;
    public static final byte RELOCATE_ENTITY = 17;
    public static final byte RETIRE_ENTITY = 18;
    public static final byte UNEQUIP = 19;
    public static final byte UNEQUIP_EXTRA = 20;
    public static final byte UNEQUIP_OUTFIT = 21;
    public static final byte RESTORE_ALL_SLOTS = 22;
    public static final byte COMPACT_SLOTS = 23;
    public static final byte MOVE_TO_STORAGE = 24;
    public static final byte MOVE_TO_BAG = 25;
    public static final byte ADD_ENTITY2 = 26;
    public static final byte PLAY_ANIMATION = 27;
    public static final byte PLAY_ANIMATION_ON_UNIT = 28;
    public static final byte SPAWN_PROJECTILE = 29;
    public static final byte UPDATE_PROJECTILE = 30;
    public static final byte REMOVE_PROJECTILE = 31;
    public static final byte RESET_WORLD = 32;
    public static final byte PLACE_ENTITY = 33;
    public static final byte PLACE_ENTITY_AND_NOTIFY = 34;
    public static final byte PLACE_HERO_AND_NOTIFY = 35;
    public static final byte PLACE_ENTITY_WITH_EFFECT = 36;
    public static final byte APPLY_NEW_SLOT = 37;
    public static final byte APPLY_NEW_SLOT_ALT = 38;
    public static final byte APPLY_TWO_SLOTS = 39;
    public static final byte APPLY_SLOTS_AND_CLEAR = 40;
    public static final byte APPLY_SLOTS_AND_RELEASE = 41;
    public static final byte UPDATE_TIMED_RECORDS = 42;
    public static final byte UPDATE_TIMED_RECORDS_ALT = 43;
    public static final byte SYNC_COUNTER = 44;
    public static final byte UPDATE_ITEM_LIST = 45;
    public static final byte SYNC_COUNTERS = 46;
    public static final byte SYNC_COUNTERS_ALT = 47;
    public static final byte SYNC_LONG_FLAG = 48;
    public static final byte APPLY_LONG_FLAG_TOGGLE = 49;
    public static final byte SYNC_LONG_FLAG_OFF = 50;
    public static final byte APPLY_TIME_DELTA = 51;
    public static final byte APPLY_INT_DELTA = 52;
    public static final byte UPDATE_FROM_PACKET = 53;
    public static final byte REMOVE_ITEM = 54;
    public static final byte CLEAR_HISTORY = 55;
    public static final byte RESET_SLOTS = 56;
    public static final byte SET_TIMED_REQUEST = 57;
    public static final byte ADD_CONTACT = 58;
    public static final byte REMOVE_CONTACT = 59;
    public static final byte UPDATE_CONTACT_FLAG = 60;
    public static final byte ADD_FRIEND_RECORD = 61;
    public static final byte ON_UNIT_TURN = 62;
    public static final byte ON_PROJECTILE_SPAWN = 63;
    public static final byte ON_UNIT_UPDATE = 64;
    public static final byte ON_UNIT_STATS2 = 65;
    public static final byte ON_UNIT_ASSIGN = 66;
    public static final byte ON_TRIGGER_UNIT = 67;
    public static final byte ON_TRIGGER_TRANSFER = 68;
    public static final byte ON_UNIT_LINK = 69;
    public static final byte ON_BUILDING_HEALTH = 70;
    public static final byte ON_STATUS_APPLY = 71;
    public static final byte ON_STATUS_REMOVE = 72;
    public static final byte ON_UNIT_STATUS_APPLY = 73;
    public static final byte ON_SKILL_TARGETS = 74;
    public static final byte ON_UNIT_HIDE = 75;
    public static final byte ON_CLEAR_ITEMS = 76;
    public static final byte ON_CHAT_MESSAGE2 = 77;
    public static final byte ON_ROOM_CLOSED = 78;
    public static final byte ON_ITEM_REMOVED = 79;
    public static final byte ON_POSITION_UPDATE = 80;
    public static final byte ON_OBJECT_REMOVED = 81;
    public static final byte ON_SETTINGS_UPDATE = 82;
    public static final byte ON_FILTER_UPDATE = 83;
    public static final byte ON_DESCRIPTION_UPDATE = 84;
    public static final byte SHOW_SERVER_MESSAGE = 85;
    public static final byte ON_CHAT_MESSAGE = 86;
    public static final byte ON_PARTNER_SET = 87;
    public static final byte ON_LINK_CHANGED = 88;
    public static final byte ON_SLOT_UPDATE = 89;
    public static final byte ON_REFRESH = 90;
    public static final byte ON_STATUS_CHANGED = 91;
    public static final byte ON_RELATION_CHANGED = 92;
    public static final byte ON_MENU_UPDATE = 93;
    public static final byte ON_OBJECT_ADDED = 94;
    public static final byte ON_UNIT_STATS = 95;
    public static final byte ON_SETTINGS = 96;
    public static final byte ON_WHISPER = 97;
    public static final byte ON_SYSTEM_NOTICE = 98;
    public static final byte ON_INFO_MESSAGE = 99;
    public static final byte ON_WARN_MESSAGE = 100;
    public static final byte ON_ERROR_MESSAGE = 101;
    public static final byte ON_NOTICE_MESSAGE = 102;
    public static final byte ON_DEBUG_MESSAGE = 103;
    public static final byte ON_PRIVATE_MESSAGE = 104;
    public static final byte HANDLE_MOVE_ITEM = 105;
    public static final byte HANDLE_EFFECT_UPDATE = 106;
    public static final byte HANDLE_TABLE_UPDATE = 107;
    public static final byte HANDLE_SLOT_UPDATE = 108;
    public static final byte HANDLE_CREATE_ACTION = 109;
    public static final byte HANDLE_SPECIAL_EFFECT = 110;
    public static final byte HANDLE_ADD_OBJECT = 111;
    public static final byte HANDLE_REMOVE_OBJECT = 112;
    public static final byte HANDLE_UPDATE_OBJECT = 113;
    public static final byte HANDLE_SET_STATE = 114;
    public static final byte HANDLE_SET_LABEL = 115;
    public static final byte HANDLE_SET_NAME = 116;
    public static final byte HANDLE_ACK_ACTION = 117;
    public static final byte HANDLE_SET_FLAG = 118;
    public static final byte SHOW_COMBAT_TEXT = 119;
    public static final byte SHOW_NAME_LIST = 120;
    public static final byte APPLY_ITEM_SLOT = 121;
    public static final byte QUEUE_ACTION = 122;
    public static final byte APPLY_ENTRY_LIST = 123;
    public static final byte OPEN_LIST_DIALOG = 124;
    public static final byte OPEN_GROUP_DIALOG = 125;
    public static final byte UPDATE_ENTRY_LIST = 126;
    /**
     * 127 is the largest value a byte can hold, which is why the next id continues at -1.
     */
    public static final byte APPLY_GOLD_GAIN = 127;
    /**
     * Negative ids are handled like the positive ones. The switch compares the signed byte value,
     * so -1 matches only APPLY_CRAFTING_SELECTION.
     */
    public static final byte APPLY_CRAFTING_SELECTION = -1;
    public static final byte APPLY_STATE_UPDATE = -2;
    public static final byte APPLY_ITEM_UPDATES = -3;
    public static final byte APPLY_UNIT_UPDATE = -4;
    public static final byte APPLY_UNIT_FLAG = -5;
    public static final byte REMOVE_TILE_MARKER = -6;
    public static final byte FORWARD_TILE_UPDATE = -7;
    public static final byte APPLY_TILE_FLAGS = -8;
    public static final byte APPLY_CAMERA_LOCK = -9;
    public static final byte APPLY_MODE_BYTE = -10;
    public static final byte APPLY_ITEM_COUNT = -11;
    public static final byte ON_BUDDY_UPDATE = -12;
    public static final byte ON_BUDDY_ADD = -13;
    public static final byte ON_BUDDY_REMOVE = -14;
    public static final byte ON_STATS_UPDATE = -15;
    public static final byte READ_VITALS = -16;
    public static final byte READ_DAMAGE = -17;
    public static final byte READ_MAX_VITALS = -18;
    public static final byte READ_MANA = -19;
    public static final byte READ_CHARACTER_STATS = -20;
    public static final byte READ_DETAILED_INFO = -21;
    public static final byte READ_BUFF_TIMERS = -22;
    public static final byte READ_WARP = -23;
    public static final byte READ_MOVE = -24;
    public static final byte READ_COOLDOWN = -25;
    public static final byte READ_SPAWN_LIST = -26;
    public static final byte READ_ENTITY_UPDATE = -27;
    public static final byte READ_ENTITY_ARRAY = -28;
    public static final byte READ_STAT_LIST = -29;
    public static final byte READ_PLAYER_NAME = -30;
    public static final byte READ_SKILL_POSITION = -31;
    public static final byte READ_PLAYER_STATE = -32;
    /** The ranking panel's event records (its mode 3 asks with -57): MarketPanel.readRecords. */
    public static final byte EVENT_RECORDS = -90;

    /**
     * Only static members exist, so no instance is ever made.
     */
    private Protocol() {
    }

    /**
     * Looked up on every call instead of being cached, so each handler reaches whatever instance
     * GameWorld.getInstance returns at that moment.
     */
    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    /** Runs the handler of an incoming packet; unknown commands are logged and dropped. */
    public static void handle(Packet p) {
        // One try covers the whole dispatch. An IOException from reading, a bad cast or a null in
        // any handler ends only this packet, though a handler that fails midway may leave part of
        // its changes applied.
        try {
            // The client-sent ids from -126 to -123 have no case here. If such a packet arrived,
            // it would fall to default and be logged.
            switch (p.opcode) {
            case CHARACTERS:
                showCharacters(p);
                break;
            case PLAYER:
                // The player's full record goes to the player Unit, not to the world.
                Unit.getPlayer().readFull(p);
                break;
            case MAP_DATA:
                // keepMap stores the map data and may reload the map on screen.
                keepMap(p);
                break;
            case HANDLE_MESSAGE:
                world().handleMessage(p);
                break;
            case APPLY_MOVE:
                world().applyMove(p);
                break;
            case ADD_ENTITY:
                world().addEntity(p);
                break;
            case UPDATE_ENTITY:
                world().updateEntity(p);
                break;
            case LOAD_ENTITIES:
                world().loadEntities(p);
                break;
            case LOAD_LEVEL:
                // enterWorld runs before loadLevel, so the world is the root screen and has its
                // loading bar before the level is read. mapShown runs after, so it sees the
                // loading flag as loadLevel left it.
                enterWorld();
                world().loadLevel(p);
                mapShown();
                break;
            case REMOVE_ENTITY:
                world().removeEntity(p);
                break;
            case HANDLE_MESSAGE2:
                world().handleMessage2(p);
                break;
            case READ_UNITS:
                world().readUnits(p);
                break;
            case APPLY_WORLD_STATE:
                world().applyWorldState(p);
                break;
            case REMOVE_ENTITIES:
                // Handlers called as GameWorld.x are static and take no instance. world().x
                // handlers run on the current instance.
                GameWorld.removeEntities(p);
                break;
            case CLONE_ENTITY:
                GameWorld.cloneEntity(p);
                break;
            case CLEAR_BY_TYPE:
                GameWorld.clearByType(p);
                break;
            case RELOCATE_ENTITY:
                world().relocateEntity(p);
                break;
            case RETIRE_ENTITY:
                world().retireEntity(p);
                break;
            case UNEQUIP:
                world().unequip(p);
                break;
            case UNEQUIP_EXTRA:
                world().unequipExtra(p);
                break;
            case UNEQUIP_OUTFIT:
                world().unequipOutfit(p);
                break;
            case RESTORE_ALL_SLOTS:
                world().restoreAllSlots(p);
                break;
            case COMPACT_SLOTS:
                GameWorld.compactSlots(p);
                break;
            case MOVE_TO_STORAGE:
                GameWorld.moveToStorage(p);
                break;
            case MOVE_TO_BAG:
                GameWorld.moveToBag(p);
                break;
            case ADD_ENTITY2:
                GameWorld.addEntity2(p);
                break;
            case PLAY_ANIMATION:
                // Two ids share one handler, and the boolean tells them apart: false for
                // PLAY_ANIMATION, true for PLAY_ANIMATION_ON_UNIT.
                world().playAnimation(p, false);
                break;
            case PLAY_ANIMATION_ON_UNIT:
                world().playAnimation(p, true);
                break;
            case SPAWN_PROJECTILE:
                world().spawnProjectile(p);
                break;
            case UPDATE_PROJECTILE:
                world().updateProjectile(p);
                break;
            case REMOVE_PROJECTILE:
                world().removeProjectile(p);
                break;
            case RESET_WORLD:
                // The reset goes to the current instance and leaves the root screen and loading
                // bar unchanged. Only LOAD_LEVEL, through enterWorld, makes the world the root
                // screen.
                world().resetWorld(p);
                break;
            case PLACE_ENTITY:
                world().placeEntity(p);
                break;
            case PLACE_ENTITY_AND_NOTIFY:
                world().placeEntityAndNotify(p);
                break;
            case PLACE_HERO_AND_NOTIFY:
                world().placeHeroAndNotify(p);
                break;
            case PLACE_ENTITY_WITH_EFFECT:
                world().placeEntityWithEffect(p);
                break;
            case APPLY_NEW_SLOT:
                world().applyNewSlot(p);
                break;
            case APPLY_NEW_SLOT_ALT:
                world().applyNewSlotAlt(p);
                break;
            case APPLY_TWO_SLOTS:
                world().applyTwoSlots(p);
                break;
            case APPLY_SLOTS_AND_CLEAR:
                world().applySlotsAndClear(p);
                break;
            case APPLY_SLOTS_AND_RELEASE:
                world().applySlotsAndRelease(p);
                break;
            case UPDATE_TIMED_RECORDS:
                world().updateTimedRecords(p);
                break;
            case UPDATE_TIMED_RECORDS_ALT:
                world().updateTimedRecordsAlt(p);
                break;
            case SYNC_COUNTER:
                world().syncCounter(p);
                break;
            case UPDATE_ITEM_LIST:
                world().updateItemList(p);
                break;
            case SYNC_COUNTERS:
                world().syncCounters(p);
                break;
            case SYNC_COUNTERS_ALT:
                // SYNC_COUNTERS uses the instance, but its variant SYNC_COUNTERS_ALT uses a static
                // handler. Moving either call between forms must match the handler's declaration.
                GameWorld.syncCountersAlt(p);
                break;
            case SYNC_LONG_FLAG:
                GameWorld.syncLongFlag(p);
                break;
            case APPLY_LONG_FLAG_TOGGLE:
                GameWorld.applyLongFlagToggle(p);
                break;
            case SYNC_LONG_FLAG_OFF:
                GameWorld.syncLongFlagOff(p);
                break;
            case APPLY_TIME_DELTA:
                GameWorld.applyTimeDelta(p);
                break;
            case APPLY_INT_DELTA:
                GameWorld.applyIntDelta(p);
                break;
            case UPDATE_FROM_PACKET:
                world().updateFromPacket(p);
                break;
            case REMOVE_ITEM:
                GameWorld.removeItem(p);
                break;
            case CLEAR_HISTORY:
                world().clearHistory(p);
                break;
            case RESET_SLOTS:
                world().resetSlots(p);
                break;
            case SET_TIMED_REQUEST:
                world().setTimedRequest(p);
                break;
            case ADD_CONTACT:
                world().addContact(p);
                break;
            case REMOVE_CONTACT:
                world().removeContact(p);
                break;
            case UPDATE_CONTACT_FLAG:
                world().updateContactFlag(p);
                break;
            case ADD_FRIEND_RECORD:
                world().addFriendRecord(p);
                break;
            case ON_UNIT_TURN:
                world().onUnitTurn(p);
                break;
            case ON_PROJECTILE_SPAWN:
                world().onProjectileSpawn(p);
                break;
            case ON_UNIT_UPDATE:
                world().onUnitUpdate(p);
                break;
            case ON_UNIT_STATS2:
                world().onUnitStats2(p);
                break;
            case ON_UNIT_ASSIGN:
                world().onUnitAssign(p);
                break;
            case ON_TRIGGER_UNIT:
                world().onTriggerUnit(p);
                break;
            case ON_TRIGGER_TRANSFER:
                world().onTriggerTransfer(p);
                break;
            case ON_UNIT_LINK:
                world().onUnitLink(p);
                break;
            case ON_BUILDING_HEALTH:
                world().onBuildingHealth(p);
                break;
            case ON_STATUS_APPLY:
                world().onStatusApply(p);
                break;
            case ON_STATUS_REMOVE:
                world().onStatusRemove(p);
                break;
            case ON_UNIT_STATUS_APPLY:
                world().onUnitStatusApply(p);
                break;
            case ON_SKILL_TARGETS:
                world().onSkillTargets(p);
                break;
            case ON_UNIT_HIDE:
                world().onUnitHide(p);
                break;
            case ON_CLEAR_ITEMS:
                GameWorld.onClearItems(p);
                break;
            case ON_CHAT_MESSAGE2:
                world().onChatMessage2(p);
                break;
            case ON_ROOM_CLOSED:
                world().onRoomClosed(p);
                break;
            case ON_ITEM_REMOVED:
                world().onItemRemoved(p);
                break;
            case ON_POSITION_UPDATE:
                world().onPositionUpdate(p);
                break;
            case ON_OBJECT_REMOVED:
                world().onObjectRemoved(p);
                break;
            case ON_SETTINGS_UPDATE:
                world().onSettingsUpdate(p);
                break;
            case ON_FILTER_UPDATE:
                world().onFilterUpdate(p);
                break;
            case ON_DESCRIPTION_UPDATE:
                world().onDescriptionUpdate(p);
                break;
            case SHOW_SERVER_MESSAGE:
                world().showServerMessage(p);
                break;
            case ON_CHAT_MESSAGE:
                world().onChatMessage(p);
                break;
            case ON_PARTNER_SET:
                world().onPartnerSet(p);
                break;
            case ON_LINK_CHANGED:
                world().onLinkChanged(p);
                break;
            case ON_SLOT_UPDATE:
                GameWorld.onSlotUpdate(p);
                break;
            case ON_REFRESH:
                world().onRefresh(p);
                break;
            case ON_STATUS_CHANGED:
                world().onStatusChanged(p);
                break;
            case ON_RELATION_CHANGED:
                world().onRelationChanged(p);
                break;
            case ON_MENU_UPDATE:
                world().onMenuUpdate(p);
                break;
            case ON_OBJECT_ADDED:
                world().onObjectAdded(p);
                break;
            case ON_UNIT_STATS:
                world().onUnitStats(p);
                break;
            case ON_SETTINGS:
                world().onSettings(p);
                break;
            case ON_WHISPER:
                world().onWhisper(p);
                break;
            case ON_SYSTEM_NOTICE:
                // Seven message ids from 98 to 104 each have their own static handler and are not
                // merged into one call.
                GameWorld.onSystemNotice(p);
                break;
            case ON_INFO_MESSAGE:
                GameWorld.onInfoMessage(p);
                break;
            case ON_WARN_MESSAGE:
                GameWorld.onWarnMessage(p);
                break;
            case ON_ERROR_MESSAGE:
                GameWorld.onErrorMessage(p);
                break;
            case ON_NOTICE_MESSAGE:
                GameWorld.onNoticeMessage(p);
                break;
            case ON_DEBUG_MESSAGE:
                GameWorld.onDebugMessage(p);
                break;
            case ON_PRIVATE_MESSAGE:
                GameWorld.onPrivateMessage(p);
                break;
            case HANDLE_MOVE_ITEM:
                world().handleMoveItem(p);
                break;
            case HANDLE_EFFECT_UPDATE:
                world().handleEffectUpdate(p);
                break;
            case HANDLE_TABLE_UPDATE:
                world().handleTableUpdate(p);
                break;
            case HANDLE_SLOT_UPDATE:
                world().handleSlotUpdate(p);
                break;
            case HANDLE_CREATE_ACTION:
                world().handleCreateAction(p);
                break;
            case HANDLE_SPECIAL_EFFECT:
                world().handleSpecialEffect(p);
                break;
            case HANDLE_ADD_OBJECT:
                world().handleAddObject(p);
                break;
            case HANDLE_REMOVE_OBJECT:
                world().handleRemoveObject(p);
                break;
            case HANDLE_UPDATE_OBJECT:
                world().handleUpdateObject(p);
                break;
            case HANDLE_SET_STATE:
                world().handleSetState(p);
                break;
            case HANDLE_SET_LABEL:
                world().handleSetLabel(p);
                break;
            case HANDLE_SET_NAME:
                world().handleSetName(p);
                break;
            case HANDLE_ACK_ACTION:
                world().handleAckAction(p);
                break;
            case HANDLE_SET_FLAG:
                world().handleSetFlag(p);
                break;
            case SHOW_COMBAT_TEXT:
                world().showCombatText(p);
                break;
            case SHOW_NAME_LIST:
                world().showNameList(p);
                break;
            case APPLY_ITEM_SLOT:
                world().applyItemSlot(p);
                break;
            case QUEUE_ACTION:
                world().queueAction(p);
                break;
            case APPLY_ENTRY_LIST:
                world().applyEntryList(p);
                break;
            case OPEN_LIST_DIALOG:
                world().openListDialog(p);
                break;
            case OPEN_GROUP_DIALOG:
                world().openGroupDialog(p);
                break;
            case UPDATE_ENTRY_LIST:
                world().updateEntryList(p);
                break;
            case APPLY_GOLD_GAIN:
                // The last positive id, 127, goes to a static handler, and the case order then
                // moves on to the negative ids.
                GameWorld.applyGoldGain(p);
                break;
            case APPLY_CRAFTING_SELECTION:
                world().applyCraftingSelection(p);
                break;
            case APPLY_STATE_UPDATE:
                world().applyStateUpdate(p);
                break;
            case APPLY_ITEM_UPDATES:
                GameWorld.applyItemUpdates(p);
                break;
            case APPLY_UNIT_UPDATE:
                world().applyUnitUpdate(p);
                break;
            case APPLY_UNIT_FLAG:
                world().applyUnitFlag(p);
                break;
            case REMOVE_TILE_MARKER:
                GameWorld.removeTileMarker(p);
                break;
            case FORWARD_TILE_UPDATE:
                GameWorld.forwardTileUpdate(p);
                break;
            case APPLY_TILE_FLAGS:
                GameWorld.applyTileFlags(p);
                break;
            case APPLY_CAMERA_LOCK:
                world().applyCameraLock(p);
                break;
            case APPLY_MODE_BYTE:
                GameWorld.applyModeByte(p);
                break;
            case APPLY_ITEM_COUNT:
                GameWorld.applyItemCount(p);
                break;
            case ON_BUDDY_UPDATE:
                world().onBuddyUpdate(p);
                break;
            case ON_BUDDY_ADD:
                world().onBuddyAdd(p);
                break;
            case ON_BUDDY_REMOVE:
                world().onBuddyRemove(p);
                break;
            case ON_STATS_UPDATE:
                world().onStatsUpdate(p);
                break;
            case READ_VITALS:
                // These four readers take a second argument. From this dispatch it is always null.
                GameWorld.readVitals(p, null);
                break;
            case READ_DAMAGE:
                GameWorld.readDamage(p, null);
                break;
            case READ_MAX_VITALS:
                GameWorld.readMaxVitals(p, null);
                break;
            case READ_MANA:
                GameWorld.readMana(p, null);
                break;
            case READ_CHARACTER_STATS:
                GameWorld.readCharacterStats(p);
                break;
            case READ_DETAILED_INFO:
                GameWorld.readDetailedInfo(p);
                break;
            case READ_BUFF_TIMERS:
                world().readBuffTimers(p);
                break;
            case READ_WARP:
                world().readWarp(p);
                break;
            case READ_MOVE:
                world().readMove(p);
                break;
            case READ_COOLDOWN:
                world().readCooldown(p);
                break;
            case READ_SPAWN_LIST:
                world().readSpawnList(p);
                break;
            case READ_ENTITY_UPDATE:
                world().readEntityUpdate(p);
                break;
            case READ_ENTITY_ARRAY:
                world().readEntityArray(p);
                break;
            case READ_STAT_LIST:
                world().readStatList(p);
                break;
            case READ_PLAYER_NAME:
                world().readPlayerName(p);
                break;
            case READ_SKILL_POSITION:
                world().readSkillPosition(p);
                break;
            case READ_PLAYER_STATE:
                world().readPlayerState(p);
                break;
            case EVENT_RECORDS:
                // The one id outside the run down from -1 is matched like any other case. Its
                // request id is written where the ranking panel sends it.
                world().readEventRecords(p);
                break;
            default:
                // An unknown command is logged with its value and otherwise ignored. Nothing more
                // is read from the packet.
                Util.log("unknown command " + p.opcode);
                break;
            }
        } catch (Exception e) {
            // The catch takes any Exception, but an Error thrown by a handler still goes on to the
            // caller.
            Util.logError(e);
        }
    }

    /** The character select screen becomes the root and reads the list. */
    private static void showCharacters(Packet p) throws java.io.IOException {
        // Every CHARACTERS packet makes a new screen. It is the root before readState runs, so if
        // reading throws, the screen stays shown and handle logs the error.
        SaveSlotScreen screen = new SaveSlotScreen();
        Game.getInstance().setScreen(screen);
        screen.readState(p);
    }

    /** Entering a map: the world screen becomes the root, if it is not yet, under the map-load bar. */
    private static void enterWorld() {
        // The screen is set only when the world is not already the root, so a second LOAD_LEVEL
        // does not set it again.
        if (Game.getInstance().screenManager != world()) {
            Game.getInstance().setScreen(world());
        }
        // The loading bar is made only when none exists. A bar that is still running is kept for
        // the next map load.
        if (world().overlay == null) {
            world().overlay = new LoadingBar(world());
        }
    }

    /** Once the map's data is loaded, the map-load bar runs to its end. */
    private static void mapShown() {
        // The bar is sped up only when the world is no longer loading and a bar exists. If loading
        // is still true, the bar is left to run as it is.
        if (!world().loading && world().overlay != null) {
            world().overlay.fast = true;
        }
    }

    /** Keeps a map's data as the record the world loads maps from, and loads it if it is the map shown. */
    private static void keepMap(Packet p) {
        // The packet holds a short level id followed by the record's bytes. For level 5 the bytes
        // are saved as record "arr_map_5", which replaces any older copy.
        short level = p.readShort();
        Prefs.save("arr_map_" + level, p.reader.readBytes());
        // Only the map on screen reloads. A record for level 5 while levelId is 7 is just kept for
        // later.
        if (world().levelId == level) {
            world().loadLevel();
            mapShown();
        }
    }
}
