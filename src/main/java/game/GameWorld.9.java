package game;

import com.game.text.Strings;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import game.core.TextureAtlas;
import java.util.Vector;

public final class GameWorld extends Base {
	public boolean autoAttackEnabled;
	public Vector messages              = new Vector();
	public MapObject[] mapObjects;
	private Bone[] bones;
	public Hud hud;
	public Vector polygons = new Vector();
	public Vector buffs = new Vector();
	public Vector effects = new Vector();
	public Vector sprites;
	public Vector actors;
	public Vector items;
	public Layer[] layers;
	public long lastTick;
	public long startTime;
	public int counter;
	public short frame;
	public short speed = 4;
	public Vector buddies;
	public Vector queue2;
	public BottomBar bottomBar;
	public ChatWindow chatWindow;
	public int offsetY;
	public Board board;
	private GameButton[] arrowButtons = new GameButton[3];
	public GameButton activeButton;
	public Panel commandPanel;
	public TabPanel bankTab;
	public Session session;
	public Overlay overlay;
	public CameraControl cameraControl;
	
	public boolean dirty;
	public static boolean sharedFlag;
	public boolean paused;
	public boolean alertFlag;
	public boolean locked;
	
	private int chaseRange = 40;
	public int gold;
	public Card[] cards;
	public Inventory inventory = new Inventory();
	public EffectManager effectManager = new EffectManager();
	public static String pendingTitle = "";
	public static String pendingText = "";
	public MapView map;
	public int mapWidth;
	public int cursorX;
	public int cursorY;
	public SceneInfo currentScene;
	public BattleView battle;
	public BattleView arena;
	public int level;
	private int refreshTicks;
	public int height;
	public int armor;
	public int scriptVar1;
	public int scriptVar2;
	public int delayTimer;
	public int lastSelection = Integer.MIN_VALUE;
	public long lastActionTime;
	public boolean enabled = true;
	public byte flags;
	public int selectedIndex = -1;
	public byte defaultCode = 17;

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
						Chance.pendingScreen = new InventoryScreen(this, packet);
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
									&& screenStack.get(i) instanceof Widget)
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
							item.id 					= packet.reader.input.readShort();
							item.count 					= packet.reader.input.readShort();
							item.equipped 				= packet.reader.input.readBoolean();
							item.uid 					= packet.reader.input.readLong();
							item.label  				= packet.reader.readString();
							item.maxValue       		= packet.reader.input.readInt();
							item.defense 				= packet.reader.input.readInt();
							item.rarity 				= packet.reader.input.readInt();
							item.quality             	= packet.reader.input.readInt();
							item.tier 					= packet.reader.input.readInt();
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
								item.extraA = packet.reader.input.readInt();
								item.extraB = packet.reader.input.readInt();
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
								int levelBand = Unit.getInstance().getLevel() / 5 * 5;
								for (int i = 0; i < effects
										.size(); i++)
								{
									Item candidate = (Item) effects
											.get(i);
									if (candidate.getDefinition().kind == 24
											&& candidate.getDefinition().level == levelBand)
									{
										Packet request = new Packet((byte) 121);
										request.writeShort(candidate.id);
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
								for (int i = 0; i < Unit.getInstance().equippedItems.length; i++)
								{
									Item equipped = Unit.getInstance().equippedItems[i];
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
						Util.log(exception);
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
							item.id             = packet.reader.input.readShort();
							item.count          = packet.reader.input.readShort();
							item.uid            = packet.reader.input.readLong();
							item.label          = packet.reader.readString();
							item.maxValue       = packet.reader.input.readInt();
							item.defense        = packet.reader.input.readInt();
							item.rarity         = packet.reader.input.readInt();
							item.quality        = packet.reader.input.readInt();
							item.tier           = packet.reader.input.readInt();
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
									&& screenStack.get(i) instanceof Widget)
								screenStack.remove(i);
						rosterPanel.update(packet);
						refreshView();
					}
				}
					break;
				case 95:
					pushScreen(new LeaderboardScreen(this));
					break;
				case 99:
					pushScreen(new TutorialScreen(this));
					break;
				case 50:
					try
					{
						// The array is sized from the count before readItems fills it. A count of
						// 0 leaves an empty array.
						Unit.getInstance().storedItems = new Item[packet.reader.input.readShort()];
						Unit.getInstance();
						Unit.readItems(packet, Unit.getInstance().storedItems);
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
						Util.log(exception);
					}
					break;
				case 72:
					pushScreen(new ChatScreen(getInstance(), packet));
					break;
				case 76:
					pushScreen(new ProfileScreen(this));
					break;
				case 79:
					pushScreen(new ReportScreen(this));
					break;
				case 58:
					try
					{
						Base screen;
						(screen = Game.getInstance().currentScreen).closeAll();
						screen.pushScreen(new NoticeScreen(screen, packet));
					}
					catch (Exception exception)
					{
					}
					break;
				case 83:
					pushScreen(new BankScreen(this));
					break;
				case 73:
					try
					{
						Base screen;
						(screen = Game.getInstance().currentScreen).closeAll();
						// The input dialog is built on the current screen after closing it, the
						// same way as the notice above.
						InputDialog dialog = new InputDialog(screen, packet.readName(), 0, 300);
						dialog.slots = packet.reader.input.readShort();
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
						pushScreen(new TextScreen(this, text));
					}
					catch (Exception exception)
					{
					}
					break;
				case 85:
					pushScreen(new CombineDialog(this));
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
						Unit.getInstance().styleValue = packet.reader.input.readInt();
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
						Util.log(exception);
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
					pushScreen(new MailScreen(this));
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
						Util.log(exception);
					}
					break;
				case 87:
					// The byte passed here is part of the message and must be read before the
					// screen is built.
					pushScreen(new SkillScreen(this, packet.reader.input.readByte()));
					break;
				case 82:
					pushScreen(new CraftScreen(this));
					break;
				case 80:
					try
					{
						pushScreen(new MainMenu(this));
					}
					catch (Exception exception)
					{
						Util.log(exception);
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
			Util.log(exception);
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
			Util.log(exception);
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
			Util.log(exception);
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
				if (Unit.getInstance().equippedItems[arm.slot] != null)
					old -= Unit.getInstance().equippedItems[arm.slot].getQuantity();
				Unit.getInstance().equippedItems[arm.slot] = arm;
				// A uid of 0 empties the slot instead of storing the item, and no notice is shown
				// for it.
				if (arm.uid == 0L)
				{
					Unit.getInstance().equippedItems[arm.slot] = null;
				}
				else
				{
					Session.addNotice(7, Strings.receivedTitle, Strings.receivedPrefix + " " + old + " " + arm.getDefinition().name);
					Game.getInstance().currentScreen.showMessage(Strings.receivedPrefix + " " + old + " " + arm.getDefinition().name, -1);
				}
			}
		}
		catch (Exception exception)
		{
		}
	}
}
