package game;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import com.game.text.Strings;

public final class GameWorld extends Base
{
	public boolean active;
	public Vector entities = new Vector();
	private Vector sectionIds = new Vector();
	private Vector cells = new Vector();
	public Layer[] layers;
	public Screen3 map;
	public Vector polygons = new Vector();
	public Vector buffs = new Vector();
	private Vector segmentPairs = new Vector();
	public Vector markers = new Vector();
	public Vector events;
	public Slot[] slots;
	public long lastTick;
	public int tickCount;
	public int spawnCount;
	public short levelId;
	public short mapWidth;
	public short mapHeight;
	public Vector effects2 = new Vector();
	public Vector items2 = new Vector();
	public Vector extraObjects;
	public Panel leftPanel;
	public Panel rightPanel;
	public Panel centerPanel;
	public Panel overlay;
	public Panel toolbar;
	public LevelTask levelTask;
	public ScrollWidget board;
	private Button[] modeButtons = new Button[4];
	private Button[] arrowButtons = new Button[3];
	private Button backButton;
	private Button backButton2;
	private Button menuButton;
	private Button backLayer;
	private Button cachedSprite;
	public Slider arena;
	public Picker activeEnv;
	public ChatState chatState;
	public TaskPanel chatWindow;
	public Portrait cameraCtl;
	public boolean locked;
	private static GameWorld instance = null;
	public boolean mounted;
	private boolean hasQuit;
	private static boolean cacheReady;
	private static Hashtable previousCache;
	private long lastHintTime;
	private long idleTimeB;
	private long idleTimeA;
	private boolean resetPending;
	private Debris[] removedEntities;
	private Debris[] debris;
	public byte viewMode;
	private Button primaryItem;
	private Button musicToggle;
	private Button helpLabel;
	private Button controlsButton;
	public byte phase;
	private int dialogState;
	private Button inputB;
	private ConfirmDialog confirmDialog;
	private Button inputA;
	public Vector queue2;
	private int nextIndex = 0;

	/**
	 * Loads the level given by levelId from the stream "arr_map_" + levelId (levelId 12 opens
	 * "arr_map_12") and rebuilds the map geometry, objects, debris and on-screen controls. If no
	 * stream exists, nothing past the timers and the sound reset runs, and loading stays true.
	 */
	public final void loadLevel()
	{
		long n;
		if (this.queue2.size() > 0)
		{
			// Walks from the end so removeElementAt does not shift entries that have not been
			// visited yet. Each task is released before it is dropped.
			for (int i = this.queue2.size() - 1; i >= 0; i--)
			{
				((QueuedTask) this.queue2.get(i)).release();
				this.queue2.removeElementAt(i);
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
				previousCache = ResourceCache.entries;
				ResourceCache.entries = new Hashtable();
				int last;
				if ((last = pending.size() - 1) >= 0) {
					MapEntity entity = (MapEntity) pending.remove(last);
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
					((WorldEffect) this.effects2.get(i)).reset();
				}
				for (int i = 0; i < this.items2.size(); i++) {
					((WorldItem) this.items2.get(i)).reset();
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
					this.centerPanel.children.removeAllElements();
					this.leftPanel.children.removeAllElements();
					this.rightPanel.children.removeAllElements();
					this.overlay.children.removeAllElements();
					this.toolbar.children.removeAllElements();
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
					this.cachedSprite.setVisible(false);
					this.leftPanel.addChildFirst(this.cachedSprite);

					int marginX = ScreenInfo.getInstance().marginX;
					this.board = new ScrollWidget(25, this.height - 80, "", this, 1011, 20, 19);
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
					this.arena.autoAttackEnabled = 80;
					this.arena.setVisible(true);
					this.arena.pinned = (this.arena.passive = true);

					int buttonX = Game.getInstance().screenWidth - 86;
					Game.getInstance();

					Button rotated;
					// Toolbar buttons go leftward in columns 25 apart, at rows y=5 and y=30. On a
					// 320-wide screen, buttonX takes the values 234, 209, 184, 159, 134 and 109.
					this.toolbar.addChildFirst(rotated = this.createButton(buttonX - 14, 54, "", this, 1100, 715));
					rotated.rotation = 180;
					this.toolbar.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 1063, 687));
					this.toolbar.addChildFirst(this.createButton(buttonX, 30, "", this, 1034, 82));
					this.toolbar.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 1032, 36));
					this.toolbar.addChildFirst(this.createButton(buttonX, 30, "", this, 1035, 648));
					this.toolbar.addChildFirst(this.musicToggle = this.createButton(buttonX -= 25, 5, "", this, 1033, 49));
					this.toolbar.addChildFirst(this.createButton(buttonX, 30, "", this, 1036, 647));
					this.toolbar.addChildFirst(this.primaryItem = this.createButton(buttonX -= 25, 5, "", this, 1067, 81));
					this.toolbar.addChildFirst(this.controlsButton = this.createButton(buttonX, 30, "", this, 1037, 660));
					this.toolbar.addChildFirst(this.createButton(buttonX -= 25, 5, "", this, 9997, 1172));
					this.toolbar.addChildFirst(this.createButton(buttonX, 30, "", this, 9998, 1171));
					this.toolbar.addChildFirst(this.createButton(buttonX, 60, "", this, 9999, 1900));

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
						boolean toolbarEnabled = this.toolbar.enabled;
					}

					if (Features.getInstance().isEnabled(6)) {
						this.mounted = true;
					}
					else {
						this.mounted = false;
					}

					this.overlay.setAutoSize(this.overlay.isCollapsing());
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
}
