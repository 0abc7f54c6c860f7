package game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import java.util.Hashtable;
import java.util.Vector;

// Game world screen: the per-frame render pass, the HUD and minimap drawing, and the hit areas
// that the world reports back to the input layer.
public final class GameWorld extends Base
{
	public Vector messages = new Vector();
	private Vector cells = new Vector();
	public Sprite2[] layers;
	public Screen3 map;
	public Vector effects = new Vector();
	public Vector items;
	public Vector queue2;
	public ItemOrder[] tiles;
	public long startTime2;
	public long lastTick;
	public int level;
	public int level2;
	public int frameCounter;
	public short mapHeight;
	public short speed = 4;
	public Vector actors2 = new Vector();
	public Vector effects2 = new Vector();
	public Vector items2 = new Vector();
	public Vector actions = new Vector();
	public Vector sprites;
	public Vector actors;
	public Vector active;
	public WidgetGroup leftPanel;
	public WidgetGroup rightPanel;
	public WidgetGroup cursor;
	public WidgetGroup bottomBar;
	public WidgetGroup centerPanel;
	public WidgetGroup toolbar;
	public WidgetGroup footerPanel;
	public LoadingBar overlay;
	public ScrollWidget board;
	private Button2 helpButton;
	public Button2 activeUnit;
	private Button2 leftButton;
	private Button2 centerButton;
	private Button2 bottomButton;
	private Button2 backLayer;
	public ChatState camera;
	public TaskPanel chatWindow;
	public static boolean debugMode;
	private static boolean initialized;
	public boolean alertFlag;
	public Entity target;
	public Vector chatLog = new Vector();
	public Panel2 battle2;
	public LevelProgress dialog;
	public boolean dirty3 = false;
	private static int nextId;
	private static boolean cacheReady;
	private static Hashtable savedCache;
	public long lastActionTime;
	public boolean disabled;
	private byte mode;
	public static Action cachedFrame;
	private Button2 primaryItem;
	private Button2 helpLabel;
	private Button2 notice;
	private Button2 controlsButton;
	private boolean started;
	public boolean hasDanger;
	public Vector history = new Vector();
	private static Action overlayFrame;
	private Entity returnTarget;
	public byte attackMode;
	
	@Override
	public final void render(Graphics graphics)
	{
		try
		{
			Client.getInstance();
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
				Prefs.upload((Action) history.remove(i));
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
					((Action)Drawing.imageCache.remove(v2.get(j))).dispose();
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
					((Action)Drawing.iconCache.remove(v2.get(j))).dispose();
				}
				Drawing.cleanup();
			}
			else
			{
				// This is the regular path when no full purge is pending. Feature 18 replaces the
				// size-based trimming below with a frame-cache cleanup that runs only when the
				// frame cache has entries.
				Icon.trimCache(textures);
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
							((Action) Drawing.imageCache.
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
							((Action) Drawing.iconCache.remove(v2.get(j))).dispose();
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
						Prefs.dispose((Action) Drawing.iconCache.remove(Short.valueOf((short) i2)));
					}
				}
				for (java.util.Iterator it = Drawing.frameCache.keySet().iterator();
						it.hasNext();)
				{
					int i2 = ((java.lang.Short) it.next()).shortValue();
					Prefs.upload((Action) Drawing.frameCache.get(Short.valueOf((short) i2)));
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
							Prefs.dispose((Action) Drawing.frameCache.remove(Short.valueOf(furnace.spriteId)));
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
			for (i = 0; i < actors.size(); i++)
			{
				entity = (Entity) actors.elementAt(i);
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
			for (i = 0; i < actors.size(); i++)
			{
				entity = (Entity) actors.elementAt(i);
				entity.paintOverlay(graphics);
			}
			EffectLayer.render(graphics);
			boolean war2 = dirty3;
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
				Action corner = Drawing.getImage(84);
				Icon.drawPixmap(pixmap, corner.pixmap, (left * Game.getInstance().scale), (top * Game.getInstance().scale), Blending.SourceOver);
				// Rotated copies are disposed right after drawing. Images from Drawing.getImage
				// stay with the cache and are not disposed here.
				Action corner2 = Action.rotate(corner, corner.width, corner.height, -360);
				Icon.drawPixmap(pixmap, corner2.pixmap, ((left + camera.width - 6) * Game.getInstance().scale), top * Game.getInstance().scale, Blending.SourceOver);
				corner2.dispose();
				Action corner3 = Action.rotate(corner, corner.width, corner.height, -180);
				Icon.drawPixmap(pixmap, corner3.pixmap, (left * Game.getInstance().scale), ((top + camera.height + 6 - 6) * Game.getInstance().scale), Blending.SourceOver);
				corner3.dispose();
				Action corner4 = Action.rotate(corner, corner.width, corner.height, -270);
				Icon.drawPixmap(pixmap, corner4.pixmap, ((left + camera.width - 6) * Game.getInstance().scale), ((top + camera.height + 6 - 6) * Game.getInstance().scale), Blending.SourceOver);
				corner4.dispose();
				Action edge = Drawing.getImage(5);
				Icon.drawStretched(pixmap, edge.pixmap, ((left + 6) * Game.getInstance().scale), top * Game.getInstance().scale, (camera.width - 12) * Game.getInstance().scale, 0, Blending.SourceOver);
				Action edge2 = Action.rotate(edge, edge.width, edge.height, 180);
				Icon.drawStretched(pixmap, edge2.pixmap, ((left + 6) * Game.getInstance().scale), ((top + camera.height + 6 - 20) * Game.getInstance().scale), (camera.width - 12) * Game.getInstance().scale, 0, Blending.SourceOver);
				edge2.dispose();
				Action edge3 = Action.rotate(edge, edge.width, edge.height, 270);
				Icon.drawStretched(pixmap, edge3.pixmap, (left * Game.getInstance().scale), ((top + 6) * Game.getInstance().scale), 0, (camera.height + 6 - 12) * Game.getInstance().scale, Blending.SourceOver);
				edge3.dispose();
				Action edge4 = Action.rotate(edge, edge.width, edge.height, 90);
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
						Action action8;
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
					Action action11 = Drawing.getImage((int) (Game.getInstance().skills[Unit.getPlayer().skillIndex]).iconId);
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
					Action action11 = Drawing.getImage(705);
					Icon.drawPixmap(pixmap, action11.pixmap, x * Game.getInstance().scale, y * Game.getInstance().scale, Blending.SourceOver);
					Action action12 = Action.rotate(action11, action11.width, action11.height, -360);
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
				Action action10 = Drawing.getImage(375);
				Action action11 = action10;
				Action action13 = Action.rotate(action10, action10.width, action11.height, -360);
				Icon.drawStretched(pixmap, action13.pixmap, (side * Game.getInstance().scale), (0 * Game.getInstance().scale), 0, 66 * Game.getInstance().scale, Blending.SourceOver);
				action13.dispose();
				action13 = Action.rotate(action11, action11.width, action11.height, 90);
				Icon.drawStretched(pixmap, action13.pixmap, (side * Game.getInstance().scale), (66 * Game.getInstance().scale), 86 * Game.getInstance().scale, 0, Blending.SourceOver);
				action13.dispose();
				action11 = Drawing.getImage(376);
				action13 = Action.rotate(action11, action11.width, action11.height, -360);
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
	public final Vector getScreenList()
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
			}
			if (notice != null && !notice.dismissed)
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
				Unit.getPlayer().level3 = new Transition((short) ((getInstance().worldWidth + 20)), Unit.getPlayer().y,
						Unit.getPlayer().stateValue);
				return;
				}
			}
			else if (X_COORDINATE <= 200)
			{
				{
				mode = 3;
				disabled = true;
				Unit.getPlayer().level3 = new Transition((short) (-20), Unit.getPlayer().y, Unit.getPlayer().stateValue);
				return;
				}
			}
			// A touch outside both edge zones refreshes the current scene instead of starting a
			// transition.
			Unit.getPlayer().updateCurrentScene();
			initialize2();
		}
	}
}
