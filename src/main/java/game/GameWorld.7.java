package game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.text.Strings;
import java.util.Vector;

/**
 * Input dispatcher for the world screen. handleEvent takes pointer events with screen coordinates,
 * and handleCommand2 takes command codes from widgets and menus.
 */
public final class GameWorld extends Base {
	public Vector messages = new Vector();
    public Sprite2[] layers;
    public Screen3 map;
    public Vector effects = new Vector();
    public Vector items;
    public Vector queue2;
    public ItemOrder[] tiles;
    public long lastTick;
    public int level2;
    public short levelId;
    public short mapWidth;
    public short speed = 4;
    public Vector sprites;
    public Vector bullets;
    public Vector actors;
    public Vector active;
    public WidgetGroup cursor;
    public WidgetGroup centerPanel;
    public WidgetGroup toolbar;
    public WidgetGroup footerPanel;
    public int selectedTab;
    public ScrollWidget board;
    public Button2 headSprite;
    public Button2 activeUnit;
    public Banner2 arena;
    public PuzzleScreen activeEnv;
    public TaskPanel chatWindow;
    public Portrait cameraCtl;
    public static boolean debugMode;
    public boolean connected;
    public boolean dirty;
    public boolean attacking;
    public int counter;
    public Entity target;
    private ItemOrder hoverTarget;
    public RosterList inventory2 = new RosterList();
    public static String playerName = "";
    public int cursorX;
    public Input currentScene;
    public Panel2 battle2;
    private int idleTicks = 1000;
    private long lastHintTime;
    public int bestScore = Integer.MIN_VALUE;
    public boolean busy;
    public long lastActionTime;
    public short difficulty;
    public short lastY;
    public boolean disabled;
    public byte facing;
    public int frame;
    public boolean moving;
    public Settings settings = new Settings();
    public byte attackMode;
    private Button2 inputB;

    @Override
    public final void handleEvent(final GEvent2 it, final int xx, final int y) {
        // Events are dropped entirely while the world is not ready or is disabled.
        if (this.isReady() && !this.disabled) {
            this.cursor.setAutoSize(false);
            // Every accepted event spawns an effect at the touched world point, which is the
            // screen position plus the camera offset.
            this.bullets.add(new AnimatedEffect(146, xx + Game.getInstance().cameraX, y + Game.getInstance().cameraY, 1));
            if (it.id >= 2000 && it.id < 6000) {
                try {
                    switch (it.id) {
                        case 2100: {
                        	chatWindow.toggleFlag();
                            return;
                        }
                        case 2101: {
                        	(this.createDialog(Strings.logTitle)).lines.clear();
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
                                    if (unit.state != 4 && unit.state != 6 && !this.inventory2.containsEntry(unit.id)) {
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
                                    if (Util.distance(portal.entryX, portal.entryY, Unit.getPlayer().posX, Unit.getPlayer().posY) > 80 && Util.distance(portal.posX, portal.posY, Unit.getPlayer().posX, Unit.getPlayer().posY) > 80) {
                                        this.walkTo(portal.posX, portal.posY);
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
                final int panelY = buff.posY + 20;
                final short buffX = buff.posX;
                final BuffPanel panel = new BuffPanel(buffX, panelY, this, buff);
                if (panel.posX > Game.getInstance().screenWidth - panel.width - this.posX) {
                    panel.posX = (short)(Game.getInstance().screenWidth - panel.width - this.posX);
                }
                // The flip fires only when the right-edge clamp moved the panel more than 100 left
                // of the buff. It then places the panel width plus 203 to the left of buffX.
                if (panel.posX < buffX - 100) {
                    panel.posX = (short)(buffX - (panel.width + 200 + 3));
                }
                if (panel.posX < -this.posX) {
                    panel.posX = (short) -this.posX;
                }
                if (panel.posY > Game.getInstance().screenHeight - panel.height - this.posY) {
                    panel.posY = (short)(Game.getInstance().screenHeight - panel.height - this.posY);
                }
                this.pushScreen(panel);
                this.popup = panel;
                return;
            }
            dispatch:
            switch (it.id) {
                case 1001: {
                    new Packet((byte) -95).send();
                	this.pushScreen(new LevelSelectScreen(this, Unit.getPlayer(), getInstance().tiles));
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
                            if (panel.posX > Game.getInstance().screenWidth - panel.width - this.posX) {
                                panel.posX = (short)(Game.getInstance().screenWidth - panel.width - this.posX);
                            }
                            if (panel.posX < 22) {
                                panel.posX = (short)(122 - (panel.width + 200 + 3));
                            }
                            if (panel.posX < -this.posX) {
                                panel.posX = (short) -this.posX;
                            }
                            if (panel.posY > Game.getInstance().screenHeight - panel.height - this.posY) {
                                panel.posY = (short)(Game.getInstance().screenHeight - panel.height - this.posY);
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
                            if (Gdx.app.getType() == ApplicationType.Desktop && !this.arena.editing && this.arena.posX != -200 && this.arena.posY != -200) {
                                this.arena.setPosition(-200, -200);
                                this.arena.setHidden(true);
                                break;
                            }
                            final int worldX = xx + Game.getInstance().cameraX;
                            final int worldY = y + Game.getInstance().cameraY;
                            final int pickX = worldX;
                            // The scan runs from the end of the vector, so the later entry wins
                            // where hit boxes overlap. Only entities whose isActive() is false are
                            // considered, and the player's own unit is skipped.
                            for (int i = this.actors.size() - 1; i >= 0; --i) {
                                final Entity entity = (Entity)this.actors.elementAt(i);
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
                                        if (unit.state != 4 && unit.state != 6 && !this.inventory2.containsEntry(unit.id)) {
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
                                            if (Util.distance(portal.entryX, portal.entryY, Unit.getPlayer().posX, Unit.getPlayer().posY) > 80 && Util.distance(portal.posX, portal.posY, Unit.getPlayer().posX, Unit.getPlayer().posY) > 80) {
                                                this.walkTo(portal.posX, portal.posY);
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
        		&&Util.abs(par2-node.posY)>1
        		&&Util.abs(par2-node.posY)<50)
        	par2=node.posY;
        Unit.getPlayer().moveTo(par1, par2);
        Session.getInstance().setAutoMode(false);
        // Records the player's starting position into difficulty and lastY, and restarts the idle
        // counter at its initial 1000.
        this.difficulty = Unit.getPlayer().posX;
        this.lastY = Unit.getPlayer().posY;
        this.lastActionTime = Util.now();
        this.idleTicks = 1000;
        this.moving = false;
        boolean b = this.settings.autoWalk;
    }

    @Override
	public final void handleCommand2(int code, final Object value2, final Listener obj) {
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
                            this.pushScreen(new ListPanel(this));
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
                    if (this.toolbar.isCollapsing()) {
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
                    this.popup = new TextDialog(obj.posX - 44, obj.posY - 88, 1044, this);
                    this.pushScreen(this.popup);
                    break;
                }
                case 1044: {
                    // value2 must be non-null, since toString is called on it.
                    this.arena.setText(value2.toString());
                    this.sendInput(this.arena);
                    break;
                }
                case 1047: {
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
                    break;
                }
                case 1060: {
                    this.startTask();
                    break;
                }
                case 1061: {
                    this.pushScreen(new LevelSelectScreen(this, Unit.getPlayer(), getInstance().tiles));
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
                    if (Features.getInstance().get(9) == 0) {
                        this.arena.setHint("");
                        this.arena.setHidden(false);
						this.arena.setPosition(Game.getInstance().screenWidth / 2 - this.arena.width / 2, Game.getInstance().screenHeight - 122);
                    }
                    else if (Features.getInstance().get(9) == 2) {
                        this.arena.setHint("");
                        this.arena.setHidden(false);
                        this.arena.setPosition(Game.getInstance().screenWidth / 2 - this.arena.width / 2, Game.getInstance().screenHeight - 85);
                        this.arena.pinned = true;
                        this.pushScreen((Component)this.arena);
                    }
                    final Banner2 arena = this.arena;
                    final String text = this.arena.getText();
					final String prompt = Strings.chatPrompt;
                    final int offsetX = this.arena.offsetX;
					final int offsetY = this.arena.offsetY;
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
                    // The lookup uses bestScore, which starts at Integer.MIN_VALUE until something
                    // assigns it. Nothing is sent when no item is found.
                    final Item item = Unit.getPlayer().findItem(this.bestScore);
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
                    final Session session = Session.getInstance();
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
	                if (Unit.getPlayer().questProgress > 0) {
						// questProgress counts what is left, so the display is done/10. For
						// example, progress 3 shows "7/10". The reward line works the same way:
						// total 5 with progress 2 shows "3/5".
						vector.addElement(new ListEntry(3001, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.dailyTask + (10 - Unit.getPlayer().questProgress) + "/10"));
	                }
	                if (Unit.getPlayer().rewardProgress > 0) {
						vector.addElement(new ListEntry(3002, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.rewardTask + (Unit.getPlayer().rewardTotal - Unit.getPlayer().rewardProgress) + "/" + Unit.getPlayer().rewardTotal));
	                }
	                // The nest entry needs level 20 or more, a positive nestTime, and either no
	                // event or an unfinished one.
	                if (Unit.getPlayer().getLevel() >= 20 && Unit.getPlayer().nestTime > 0
	                		&&(getInstance().event==null||!getInstance().event.finished)) {
	                	vector.addElement(new ListEntry(3003, "c#yellow"+Strings.taskPrefix+"c#white" + Strings.nestTask));
	                }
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
	        				this, inputB.posX+16, inputB.posY, new ListModel(0, array2, array));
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
                    // Confirming sends 2101 back through handleEvent, which clears the log.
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
                    this.cursor.setAutoSize(!this.cursor.isCollapsing());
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
                    this.setFooterVisible(!this.footerPanel.isCollapsing());
                    break;
                }
                case 1101: {
                    // Stops the button blinking, toggles the center panel and clears the pending
                    // hint flag.
                    this.inputB.setBlinking(false);
                    this.setCenterVisible(!this.centerPanel.isCollapsing());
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
                    this.openPlayerDialog(ChatState.selected.name, new PlayerDialog(getInstance(), 6));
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
}
