package game;
import java.util.Collections;
import java.util.Vector;

// class that actual let u perform game
public final class GameWorld extends Base
{

	public Vector messages = new Vector ();

	private Vector cells = new Vector ();

	public Screen3 map;

	public Vector effects = new Vector ();

	public Vector items;
	public Vector queue2;

	public short levelId;

	/** Current tilemap's width in Pixels */
	public short mapWidth;

	/** Current tilemap's height in Pixels */
	public short mapHeight;

	public Vector sprites;

	public WidgetGroup rightPanel;

	public WidgetGroup cursor;
	public WidgetGroup toolbar;

	public LoadingBar overlay;

	public int phase;

	public ScrollWidget board;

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
	public Portrait cameraCtl;

	public boolean paused;


	public static boolean debugMode;

	private int scrollVelX;
	private int scrollStepX;
	private int scrollVelY;
	private int scrollStepY;

	public Vector chatLog = new Vector ();

	private boolean isPaused;
	public int bestScore = Integer.MIN_VALUE;

	public byte facing;

	private Button2 notice;

	public byte attackMode;

	private int shakeTimer;

	private Button2 confirmButton;

	public final void updateOverlay ()
	{
		if (overlay != null)
			overlay.update ();
	}

	private void initBars ()
	{
		Features.instance ().set (3, true);
		toolbar.startAnimation (width - 16, 0, true);
		Button2 topButton = (Button2) toolbar.getTopChild ();
		topButton.angle = 270;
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
			label2 = TextRenderer.wrap (TextRenderer.defaultFont,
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
			attachChild ((Widget) toolbar.children
							.elementAt (i));
		focusChild (toolbar.getTopChild ());
	}

	/** Here he create icon of buttons */
	public final void buildButtons ()
	{
		// Without a right panel nothing is built, but needsRedraw is still cleared.
		if (rightPanel != null)
		{
			for (int i = 0; i < rightPanel.children.size (); i++)
			{
				resetWidget ( (Widget) rightPanel.children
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
			bestScore = Prefs.getInt ("shortcutItem");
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

		Game.getInstance ().needsRedraw = false;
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
				 || ((triggerId == Unit.instance ().sessionId)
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
}
