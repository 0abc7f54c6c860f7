package game;

import com.game.text.Strings;

import java.io.IOException;
import java.util.Vector;

public final class GameWorld extends Base
{
	public Vector messages = new Vector();

	public Sprite2[] layers;

	public Screen3 map;

	public Vector sprites = new Vector();

	public Vector effects;

	public long timestamp;

	public int frameCounter;
	public int frameCounter2;

	public short levelId;
	public short mapWidth;
	public short level3;

	/**
	 * Units the server removed while they still had work to finish.
	 */
	private Vector pendingUnits = new Vector(); // Unit

	public Vector actors2 = new Vector();   // Unit
	public Vector effects2 = new Vector();    // Monster
	public Vector items2 = new Vector();  // ChatEntry
	public Vector actions = new Vector(); // Item2

	public Vector chatLog2;
	public Vector buildings; // Portal
	public Vector active;

	public WidgetGroup centerPanel;

	public ScrollWidget board;

	public ChannelSelector channelSelector;

	public TaskPanel chatWindow;

    /**
     * Reset to false on every level load.
     */
    public static boolean debugMode = false;

    public boolean isActive;
    public boolean busy2;
    public boolean busy3;

    public Entity target;

	public RosterList inventory2 = new RosterList();

	/**
	 * Filled from the recipient part of the last channel-6 message. It is empty when that part
	 * cannot be parsed.
	 */
	private static String lastCommand;

	static
	{
		lastCommand = "";
	}

	public BaseWindow battle;
    public Panel2 battle2;

    public long lastTick;

	public int gold;

    public boolean isVisible;
    public boolean busy;

	public boolean disabled;

	private byte mode;

    public byte chatMode;
    public String lastSender = "";

    private int selectedId2 = -1;

    private int dialogState;

	private ConfirmDialog confirmDialog;

    private Vector fadingSprites;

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
            monster.typeId = 290;
            monster.group = 1;
            monster.aggressive = true;
            monster.spawnDelay = 100;
            monster.state = (byte) Util.random(4);
            monster.phase = 2;
            monster.setPosition(Util.randomBetween(Unit.getLocalPlayer().posX - 100, Unit.getLocalPlayer().posX + 100), Util.randomBetween(Unit.getLocalPlayer().posY - 100, Unit.getLocalPlayer().posY + 100));
            monster.homeX = (short) (monster.posX + monster.getTemplate().radius - Util.random(monster.getTemplate().radius << 1));
            monster.homeY = (short) (monster.posY + monster.getTemplate().radius - Util.random(monster.getTemplate().radius << 1));
            monster.maxHealth = monster.getTemplate().health;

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
            GameCanvas.getInstance().menuOpen = false;
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void startTask()
    {
        this.push(new TaskScreen(this));
    }

    private void selectItem(int item)
    {
        ItemOrder itemOrder;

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
                GameCanvas.getInstance().menuOpen = false;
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
            }
        }
        catch (Exception e)
        {
            Util.logError(e);
        }

        return;
    }

    @Override
    public final void onKeyAction(int code)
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
                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().posX + Unit.getLocalPlayer().stepSize, Unit.getLocalPlayer().posY - Unit.getLocalPlayer().stepSize, (byte) 2))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }

                                    GameCanvas.getInstance();
                                    return;
                                }
                                else if (this.board.dial.angle >= 115 && this.board.dial.angle <= 165)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().posX - Unit.getLocalPlayer().stepSize, Unit.getLocalPlayer().posY - Unit.getLocalPlayer().stepSize, (byte) 3))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }

                                    GameCanvas.getInstance();
                                    return;
                                }
                                else if (this.board.dial.angle >= 195 && this.board.dial.angle <= 255)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().posX - Unit.getLocalPlayer().stepSize, Unit.getLocalPlayer().posY + Unit.getLocalPlayer().stepSize, (byte) 3))
                                    {
                                        Inventory.showBlocked();
                                        return;
                                    }
                                }
                                else if (this.board.dial.angle >= 285 && this.board.dial.angle <= 345)
                                {

                                    if (!Unit.getLocalPlayer().tryMove(Unit.getLocalPlayer().posX + Unit.getLocalPlayer().stepSize, Unit.getLocalPlayer().posY + Unit.getLocalPlayer().stepSize, (byte) 2))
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
    public final void onTick()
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
                entry.posX = entry.targetX;
                entry.targetY = packet.reader.input.readShort();
                entry.posY = entry.targetY;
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
        Unit.getLocalPlayer().targetId = -1;
        this.level3 = packet.reader.input.readShort();
        this.levelId = packet.reader.input.readShort();
        Unit.getLocalPlayer().posX = Camera.x = packet.reader.input.readShort();
        Unit.getLocalPlayer().posY = Camera.y = packet.reader.input.readShort();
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
            entry.posX = entry.targetX;
            entry.targetY = packet.reader.input.readShort();
            entry.posY = entry.targetY;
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

        Unit.getLocalPlayer().stance = packet.reader.input.readByte();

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
                if (unit.pendingAction == null && unit.queue.size() <= 0)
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

            if (targetUnit.index == Unit.getLocalPlayer().targetId && this.findEntityById(targetUnit.index) != null)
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
        vector.addElement(new ListEntry(55, Strings.inspect));
        vector.addElement(new ListEntry(59, Strings.duel));

        if (Unit.getLocalPlayer().stance == 0 && unit.stance == 0 && Unit.getLocalPlayer().targetId == -1 && !unit.hidden)
        {
            vector.addElement(new ListEntry(52, Strings.attack));
        }

        if (Unit.getLocalPlayer().stance != 1 && Unit.getLocalPlayer().targetId == -1 && !unit.hidden)
        {
            vector.addElement(new ListEntry(58, Strings.follow));
        }

        if (Unit.getLocalPlayer().guild == null && unit.guild != null && unit.guild.rank >= 3)
        {
            vector.addElement(new ListEntry(60, Strings.allyRequest));
        }

        if (Unit.getLocalPlayer().guild != null && Unit.getLocalPlayer().guild.rank >= 3 && unit.guild == null)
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

}
