package game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.game.text.Strings;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

// Game client controller: server packet handlers for spawn lists, shop items, stat lists,
// map names and player stats, plus the HUD frame drawing, panel toggles and the
// per-tick pending travel and interaction update.
public final class GameWorld extends Base
{
	public boolean 										autoAttackEnabled;
	public Vector 										messages = new Vector(),
														entryCounts = new Vector();
	public LevelEdge[] 									levelEdges;
	public Screen3 										map;
	public Vector 										lights = new Vector(),
														candidates, effects;
	public long 										startTime;
	public int 											cooldown;
	public short 										levelId, mapWidth, mapHeight;
	public Vector 										monsters = new Vector(),
														items2 = new Vector(),
														sprites, buildings,
														buildings2;
	public WidgetGroup 									centerPanel;
	public WidgetGroup 									footerPanel;
	public Button2 										headSprite;
	private Button2 									cachedSprite;
	public Banner2 										arena;
	public DialogPanel 									dialogPanel;
	public EventLog 									eventLog;
	public EffectLayer 									effectLayer;
	public static boolean 								debugMode;
	public boolean 										connected;
	/**
	 * Reach distance for scene objects in updatePendingAction.
	 */
	private int 										range = 33;
	public int 											frameCounter;
	public Entity target;
	public Inventory inventory = new Inventory();
	public RosterList inventory2 = new RosterList();
	public Input currentScene;
	public int gold;
	public int bestScore = Integer.MIN_VALUE;
	public boolean busy;
	public byte facing, flags;
	public int focusIndex = -1; // targeted index
	private long lastSendMs;
	public String mapName = "";
	public int rank;
	/**
	 * Percentage of the next level's experience that a group attack must cover.
	 */
	private int 										threshold = 50;
	public boolean trace;
	public byte currentTab;
	private int counter2 = 0;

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
				screen.animation = new AnimatedEffect(114, 0, 0);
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
				screen.animation = new AnimatedEffect(114, 0, 0);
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
			if (Unit.getInstance().objects[i] != null && Unit.getInstance().objects[i].isUsable() && Unit.getInstance().objects[i].level <= level)
				list.add(Unit.getInstance().objects[i]);
		Collections.sort(list, Item.comparator);
		int count = list.size() > 16 ? 16 : list.size();
		int total = 0;
		Vector selected = new Vector();
		for (int i = 0; i < count; i++)
		{
			Item item = (Item) list.get(i);
			selected.add(item); 
			total += Game.current().expRequired[item.level]; 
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
		if (Gdx.app.getType() != Application.ApplicationType.Desktop || arena.captured || arena.x == -200 || arena.y == -200)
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
		Action corner = Drawing.load(84);
		int size = corner.width / Game.current().scale;
		Drawer.draw(pixmap, corner.texture, 0 * Game.current().scale, 0 * Game.current().scale, Blending.SourceOver);
		Action cornerTopRight = Action.rotate(corner, corner.width, corner.height, -360);
		Drawer.draw(pixmap, cornerTopRight.texture, (0 + bounds.width - size) * Game.current().scale, 0 * Game.current().scale, Blending.SourceOver);
		cornerTopRight.dispose();  
		Action cornerBottomLeft = Action.rotate(corner, corner.width, corner.height, -180);
		Drawer.draw(pixmap, cornerBottomLeft.texture, 0 * Game.current().scale, (0 + bounds.height - size) * Game.current().scale, Blending.SourceOver);
		cornerBottomLeft.dispose();
		Action cornerBottomRight = Action.rotate(corner, corner.width, corner.height, -270);
		Drawer.draw(pixmap, cornerBottomRight.texture, (0 + bounds.width - size) * Game.current().scale, (0 + bounds.height - size) * Game.current().scale, Blending.SourceOver);
		cornerBottomRight.dispose(); 
		Action edge = Drawing.load(5);
		Drawer.draw(pixmap, edge.texture, (size  + 0) * Game.current().scale, 0 * Game.current().scale, (bounds.width - (size << 1)) * Game.current().scale, 0, Blending.SourceOver);
		Action edgeBottom = Action.rotate(edge, edge.width, edge.height, 180);
		Drawer.draw(pixmap, edgeBottom.texture, (size  + 0) * Game.current().scale, (0 + bounds.height - edge.width / Game.current().scale) * Game.current().scale, (bounds.width - (size << 1)) * Game.current().scale, 0, Blending.SourceOver);
		edgeBottom.dispose();
		Action edgeLeft = Action.rotate(edge, edge.width, edge.height, 270);
		Drawer.draw(pixmap, edgeLeft.texture, 0 * Game.current().scale, (size  + 0) * Game.current().scale, 0, (bounds.height - (size << 1)) * Game.current().scale, Blending.SourceOver);
		edgeLeft.dispose();
		Action edgeRight = Action.rotate(edge, edge.width, edge.height, 90);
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
										ServerInfo step = current().getCurrentStep();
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
							ServerInfo task = getCurrentStep();
							if (currentScene.entityId >= 0)
							{ 
								for (int i = 0; i < monsters.size(); i++)
								{
									Monster item = (Monster) monsters.get(i);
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
								for (int i = 0; i < monsters.size(); i++)
								{
									Monster item = (Monster) monsters.get(i);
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
								for (int i = 0; i < monsters.size(); i++)
								{
									Monster item = (Monster) monsters.get(i);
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
						} else if (!Unit.getInstance().isMoving() && Unit.getInstance().pendingTarget == null && Unit.getInstance().queuedActions.size() == 0 && Lists.current().size() == 0)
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
				character.health = packet.reader.input.readInt();
				character.mana = packet.reader.input.readInt();
				character.maxHealth = packet.reader.input.readInt();
				character.maxMana = packet.reader.input.readInt();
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
}
