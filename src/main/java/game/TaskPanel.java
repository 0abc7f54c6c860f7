/*
 * Shows the current quest as a short text list in the HUD and turns a tap on it into a travel
 * target. rebuildList fills the panel from game state. With feature flag 13 off it shows the main
 * quest stage and step; with it on it tries the side quest builders in an order picked by the
 * static mode, and each builder adds display lines plus a matching Input for each task line. paint
 * draws a cached background frame, regenerated after each rebuild, and then the visible rows
 * through the scroll bar. update runs every frame, records the panel's position and drives the
 * tutorial pointer for early main quest stages, while getEvents and onAction turn a tap into a
 * task target through applyTopTask.
 */
package game;

import com.badlogic.gdx.graphics.Pixmap;
import com.game.text.Strings;

import java.util.Vector;

public final class TaskPanel extends Component
{
	private ScrollBar scrollBar;
	/**
	 * One entry per wrapped display row, rebuilt by rebuildList; paint draws them in order and
	 * redRowIndex indexes into this array.
	 */
	private ListEntry rows[];
	/**
	 * Input targets, one for each display row whose text holds the task marker, in row order;
	 * applyTopTask uses only the first, and getEvents offers a tap only when this is not empty.
	 */
	private Vector entries = new Vector();
	/**
	 * Set by update when the current tutorial step counts as reached; while it is true the pointer
	 * is hidden at the end of update.
	 */
	private boolean canAdvance;
	private boolean pending;
	/**
	 * Background frame shared by all instances; paint releases the previous one before creating
	 * and registering a new one at the panel's scaled size.
	 */
	private static Frame buffer;
	/**
	 * False means the background in buffer no longer matches the panel; rebuildList clears it, and
	 * the next paint redraws the frame and sets it.
	 */
	private boolean dirty;
	/** The panel's position on screen, taken at each update; the tutorial pointer is placed from it. */
	private int screenX;
	private int screenY;
	/**
	 * Title prefix of the view last built; update compares it with the main quest title to know
	 * whether the main view is showing.
	 */
	private String header = "";
	/**
	 * Index of the last row holding the red marker, or -1. It is set only when the main quest
	 * needs a higher level, which leaves entries empty, so getEvents offers event 4002 instead of
	 * 4000.
	 */
	private int redRowIndex = -1;
	/**
	 * Picks the order in which the side quest builders are tried; values 0 to 5 each have an
	 * order, and any other value adds no side quest line at all.
	 */
	public static int mode;

    public TaskPanel(int width, int height, GameWorld gameWorld)
	{
        // The first two arguments are the panel's position; the size set next is only a starting
        // value that rebuildList replaces.
        setPosition(width, height);
        setSize(90, 31);
		this.parent = gameWorld;
        // Must exist before rebuildList, which wraps text to scrollBar.width - 8 and hands the row
        // count to it.
        scrollBar = new ScrollBar((byte) 1, 0, 0, 90, 54, 9, 0);
        rebuildList();
    }

	public final void toggleFlag()
	{
		// Flag 13 selects the view: off shows the main quest, on shows side quests. Flipping it
		// rebuilds the list so the new view shows at once.
		Features.getInstance().setFlag(13, !Features.getInstance().getFlag(13));
		SoundManager.getInstance().playClick();
		rebuildList();
	}

	public final void refresh()
	{
		rebuildList();
	}

	public final void setFlag(boolean b)
	{
		Features.getInstance().setFlag(13, b);
		rebuildList();
	}

	public final void rebuildList()
	{
		// Entries and the red row index are cleared first, so a rebuild never keeps targets from
		// the previous view.
		entries.clear();
		redRowIndex = -1;
		Vector lines = new Vector();
		if (!Features.getInstance().getFlag(13))
		{
			header = Strings.mainQuestTitle;
			// cursorX is used as the stage index; once it passes the last stage, only the finished
			// line is shown and no entry is added.
			if (GameWorld.getInstance().cursorX < Game.getInstance().stages.length)
			{
				ChannelInfo current = Game.getInstance().stages[GameWorld.getInstance().cursorX];
				lines.addElement("c#cyan" + header + "c#white" + current.title);
				TaskDef active = Game.getInstance().taskDefs[current.npcId];
				// A negative cursorY means the stage is not accepted yet, so the target is the
				// stage's giver at its map position. A cursorY at or past the step count means all
				// steps are done, and the same giver becomes the return target.
				if (GameWorld.getInstance().cursorY < 0)
				{
					lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + active.name + "c#white" + Strings.taskAcceptSuffix);
					entries.addElement(new Input(current.npcId, -1, -1, current.mapId, current.x, current.y));
				}
				else if (Unit.getInstance().getLevel() < current.requiredLevel)
				{
					// When the level is too low, only a red line is added and no entry, so the
					// panel has no tap target and getEvents offers the confirmation event instead.
					lines.addElement("c#red" + Strings.levelRequiredPrefix + current.requiredLevel);
				}
				else if (GameWorld.getInstance().cursorY >= current.steps.size())
				{
					lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + active.name + "c#white" + Strings.taskReturnSuffix);
					entries.addElement(new Input(current.npcId, -1, -1, current.mapId, current.x, current.y));
				}
				else
				{
					Action step = (Action) current.steps.elementAt(GameWorld.getInstance().cursorY);
					entries.addElement(new Input(step.npcId, step.targetIndex(), step.targetId, step.mapId, step.x, step.y));
					// Progress shows only for steps needing more than one, read from gold2; for
					// example, requiredCount 5 with gold2 at 2 shows the label followed by 2/5.
					if (step.requiredCount <= 1)
                        lines.addElement("c#blue- c#task" + step.label);
					else
                        lines.addElement("c#blue- c#task" + step.label + " " + GameWorld.getInstance().gold2 + "/" + step.requiredCount);
				}
			}
			else lines.addElement("c#cyan" + header + "c#white" + Strings.mainQuestFinished);
		}
		else
		{
			header = Strings.sideQuestTitle;
			// Each builder returns true once it has added its lines, so the first one whose state
			// exists wins. Modes 0 and 2 try counted then timed; mode 1 tries the reverse.
			if (mode == 0)
			{
				if (!addCountedTask(lines, entries, header))
				{
					if (!addTimedTask(lines, entries, header))
					{
						lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
					}
				}
			}
			else if (mode == 1)
			{
				if (!addTimedTask(lines, entries, header))
				{
                    if (!addCountedTask(lines, entries, header))
						lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
				}
			}
			else if (mode == 2)
			{
				if (!addCountedTask(lines, entries, header))
				{
					if (!addTimedTask(lines, entries, header))
						lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
				}
			}
			else if (mode == 3)
			{
				// Modes 3, 4 and 5 start with the side, guild and event builder respectively, then
				// try the other two of these, with the counted and timed builders last.
				if (!addSideTask(lines, entries, header))
				{
					if (!addGuildTask(lines, entries, header))
					{
						if (!addEventTask(lines, entries, header))
						{
							if (!addCountedTask(lines, entries, header))
							{
								if (!addTimedTask(lines, entries, header))
								{
									lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
								}
							}
						}
					}
				}
			}
			else if (mode == 4)
			{
				if (!addGuildTask(lines, entries, header))
				{
					if (!addEventTask(lines, entries, header))
					{
						if (!addSideTask(lines, entries, header))
						{
							if (!addCountedTask(lines, entries, header))
							{
								if (!addTimedTask(lines, entries, header))
								{
									lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
								}
							}
						}
					}
				}
			}
			else if (mode == 5)
			{
				if (!addEventTask(lines, entries, header))
				{
					if (!addGuildTask(lines, entries, header))
					{
						if (!addSideTask(lines, entries, header))
						{
							if (!addCountedTask(lines, entries, header))
							{
								if (!addTimedTask(lines, entries, header))
								{
									lines.addElement("c#yellow" + header + "c#white" + Strings.noSideQuest);
								}
							}
						}
					}
				}
			}
		}
		// This second pass turns each logical line into wrapped rows and keeps entries aligned
		// with the rows that carry the task marker.
		Vector entryList = new Vector();
		// Index in entries of the task line being wrapped. It starts at -1 and moves up on each
		// logical line holding the marker, matching the builders, which add one entry for each
		// line they mark.
		int taskIndex = -1;
		for (int j = 0; j < lines.size(); j++)
		{
			String line = String.valueOf(lines.elementAt(j));
			if (line.contains("c#task"))
			{
				taskIndex++;
			}
			// Wrap width is eight pixels less than the scroll bar width.
			Vector wrapped = TextRenderer.wrapLines(TextRenderer.defaultRenderer, line, scrollBar.width - 8);
			int lineCount = 0;
			for (int k = 0; k < wrapped.size(); k++)
			{
				String wrappedLine = (String) wrapped.elementAt(k);
				if (wrappedLine.contains("c#task"))
				{
					lineCount++;
				}
				entryList.add(new ListEntry(1, wrappedLine));
			}
			// a task line wrapped onto several rows keeps one entry per row
			if (lineCount > 1)
			{
				// For example, a task line wrapped into three marked rows with taskIndex 0 gets
				// two copies inserted at 0 and then 1; taskIndex ends at 2, and all three rows
				// share one entry object.
				Input multiEntry = (Input) entries.elementAt(taskIndex);
				for (int k = 1; k < lineCount; k++)
				{
					entries.insertElementAt(multiEntry, taskIndex);
					taskIndex++;
				}
			}
		}
		int maxWidth = 0;
		// Copies the rows into the array and tracks the widest row, so the panel fits its longest
		// text.
		rows = new ListEntry[entryList.size()];
		for (int k = 0; k < entryList.size(); k++)
		{
			rows[k] = (ListEntry) entryList.elementAt(k);
			if (rows[k].text.contains("c#red"))
			{
				redRowIndex = k;
			}
            int textWidth = TextRenderer.measure(TextRenderer.defaultRenderer, rows[k].text);
			if (textWidth > maxWidth)
				maxWidth = textWidth;
		}

		int visibleRows = rows.length;
		// At least three rows of 11 pixels are allowed for, so an empty or one-line list is still
		// 33 pixels high; the width is the widest row plus 10.
		if(visibleRows < 3) visibleRows = 3;
        int height = visibleRows * 11;
		setSize(maxWidth + 10, height);
		// The scroll bar keeps its spacing and item size and only takes the new row count.
		scrollBar.setItems(scrollBar.spacing, scrollBar.itemSize, rows.length);
		// Makes the next paint rebuild the background frame at the new size.
		dirty = false;
	}

	/**
	 * Adds the daily task while any remain and returns true; otherwise it adds nothing and returns
	 * false. It is static and writes into the given vectors, so onAction can call it with
	 * throwaway vectors just to get the target Input.
	 */
	public static boolean addCountedTask(Vector lines, Vector entries, String header)
	{
		if (Unit.getInstance().dailyTasksLeft > 0)
		{
			// Progress is counted as ten minus the tasks left: with 7 left it shows 3/10.
			lines.addElement("c#yellow" + header + "c#white" + Strings.dailyTaskLabel + (10 - Unit.getInstance().dailyTasksLeft) + "/10");
			// No daily task taken yet: the target is giver 102 with map -1 and zero coordinates.
			if (GameWorld.getInstance().dailyTask == null)
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[102].name + "c#white" + Strings.taskAcceptSuffix);
				entries.addElement(new Input(102, -1, -1, -1, 0, 0));
				return true;
			}
			String sceneLabel = GameWorld.getInstance().dailyTask.label;
			// Only multi-count tasks show progress, and kind 12 also names the map taken from the
			// task's mapId.
			if (GameWorld.getInstance().dailyTask.requiredCount > 1)
			{
                sceneLabel = sceneLabel + " " + GameWorld.getInstance().dailyTask.progress + "/" + GameWorld.getInstance().dailyTask.requiredCount;
                if (GameWorld.getInstance().dailyTask.kind == 12)
                    sceneLabel += "c#white" + " (" + Game.getInstance().maps[GameWorld.getInstance().dailyTask.mapId].name + ")";
			}
			// A finished task sends the player back to giver 102 to hand it in.
			if (GameWorld.getInstance().dailyTask.isDone())
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[102].name + "c#white" + Strings.taskReturnSuffix);
				entries.addElement(new Input(102, -1, -1, -1, 0, 0));
				return true;
			}
			lines.addElement("c#blue  - c#task" + sceneLabel);
			entries.addElement(new Input(GameWorld.getInstance().dailyTask.npcId, GameWorld.getInstance().dailyTask.targetIndex, GameWorld.getInstance().dailyTask.targetId, GameWorld.getInstance().dailyTask.mapId, GameWorld.getInstance().dailyTask.x, GameWorld.getInstance().dailyTask.y));
			return true;
		}
		return false;
	}

	/**
	 * Same shape as addCountedTask for the bonus task held in bankTab, with giver 98; unlike that
	 * builder, no progress count is added to the step line.
	 */
	public static boolean addTimedTask(Vector lines, Vector entries, String header)
	{
		if (Unit.getInstance().bonusTasksLeft > 0)
		{
			// Progress is total minus left, over total: a total of 5 with 2 left shows 3/5.
			lines.addElement("c#yellow" + header + "c#white" + Strings.bonusTaskLabel + (Unit.getInstance().bonusTasksTotal - Unit.getInstance().bonusTasksLeft) + "/" + Unit.getInstance().bonusTasksTotal);
			if (GameWorld.getInstance().bankTab == null)
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[98].name + "c#white" + Strings.taskAcceptSuffix);
				entries.addElement(new Input(98, -1, -1, -1, 0, 0));
				return true;
			}
			String sceneLabel = GameWorld.getInstance().bankTab.label;
			if (GameWorld.getInstance().bankTab.isDone())
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[98].name + "c#white" + Strings.taskReturnSuffix);
				entries.addElement(new Input(98, -1, -1, -1, 0, 0));
			}
			else
			{
				lines.addElement("c#blue- c#task" + sceneLabel);
				entries.addElement(new Input(GameWorld.getInstance().bankTab.npcId, GameWorld.getInstance().bankTab.targetIndex, GameWorld.getInstance().bankTab.targetId, GameWorld.getInstance().bankTab.mapId, GameWorld.getInstance().bankTab.x, GameWorld.getInstance().bankTab.y));
			}
			return true;
		}
		return false;
	}

	/**
	 * Shown whenever buildPanel exists. When it is done, the target is giver 76 on the panel's
	 * map; otherwise the target is the npc named in the line.
	 */
	public static boolean addSideTask(Vector lines, Vector entries, String header)
	{
		if (GameWorld.getInstance().buildPanel != null)
		{
			lines.addElement("c#yellow" + header + "c#white" + Strings.sideTaskLabel);
			if (GameWorld.getInstance().buildPanel.isDone())
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[76].name + "c#white" + Strings.taskReturnSuffix);
				entries.addElement(new Input(76, -1, -1, GameWorld.getInstance().buildPanel.mapId, 0, 0));
			}
			else
			{
				lines.addElement("c#green- c#task" + Strings.sideTaskAction + " " + Game.getInstance().taskDefs[GameWorld.getInstance().buildPanel.npcId].name);
				entries.addElement(new Input(GameWorld.getInstance().buildPanel.npcId, -1, -1, GameWorld.getInstance().buildPanel.mapId, 0, 0));
			}
			return true;
		}
		return false;
	}

	/**
	 * Shown whenever battle2 exists. Its entries use the four-argument Input form with battle2's
	 * map and 4, and -1 in place of an npc while the task is running.
	 */
	public static boolean addGuildTask(Vector lines, Vector entries, String header)
	{
		if (GameWorld.getInstance().battle2 != null)
		{
			lines.addElement("c#yellow" + header + "c#white" + Strings.guildTaskLabel);
			if (GameWorld.getInstance().battle2.isDone())
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[76].name + "c#white" + Strings.taskReturnSuffix);
				entries.addElement(new Input(76, GameWorld.getInstance().battle2.mapId, 4, (byte) 0));
			}
			else
			{
				lines.addElement("c#green- c#task" + Util.format(Strings.guildTaskFormat, Game.getInstance().taskDefs[GameWorld.getInstance().battle2.npcId].name));
				entries.addElement(new Input(-1, GameWorld.getInstance().battle2.mapId, 4, (byte) 0));
			}
			return true;
		}
		return false;
	}

	/**
	 * Shown whenever chatPanel exists. When it is done, the line uses the accept suffix with giver
	 * 73; otherwise it names the monster picked by chatPanel.targetId.
	 */
	public static boolean addEventTask(Vector lines, Vector entries, String header)
	{
		if (GameWorld.getInstance().chatPanel != null)
		{
			lines.addElement("c#yellow" + header + "c#white" + Strings.eventTaskLabel);
			if (GameWorld.getInstance().chatPanel.isDone())
			{
				lines.addElement("c#white" + Strings.taskTargetPrefix + "c#task" + Game.getInstance().taskDefs[73].name + "c#white" + Strings.taskAcceptSuffix);
				entries.addElement(new Input(73, 86, 5, (byte) 0));
			}
			else
			{
				lines.addElement("c#green- c#task" + Util.format(Strings.eventTaskFormat, Game.getInstance().monsters[GameWorld.getInstance().chatPanel.targetId].name));
				entries.addElement(new Input(-1, -1, 4, (byte) 0));
			}
			return true;
		}
		return false;
	}

    @Override
    public final void paint(Graphics graphics)
	{
        try
		{
            // The background is regenerated only after a rebuild, at a pixel size equal to the
            // panel size times the game scale.
            if(!dirty)
			{
                dirty = true;
                Prefs.release(buffer);
                Pixmap pixmap = (buffer = Frame.create(width * Game.getInstance().scale, height * Game.getInstance().scale)).pixmap;
                GameWorld.getInstance();
				GameWorld.drawFrame(pixmap, this);
                Prefs.register(buffer);
            }

            graphics.drawImage(buffer, 0, 0);

			// Only rows the scroll bar reports as visible are drawn, six pixels from the left and
			// centred in their slot: row 2 with itemSize 11 is drawn at y = 22 + 5 + 2 = 29.
			for (int row = 0; row < rows.length; ++row)
                if(scrollBar.isVisibleIndex(row))
                    TextRenderer.drawText(TextRenderer.defaultRenderer, graphics, rows[row].text, 6, row * scrollBar.itemSize + (scrollBar.itemSize / 2) + 2, 0, -1, -10275328);

        }
        catch (Exception ignored)
		{
			// drawing errors are ignored
        }
    }

	@Override
    public final void update()
	{
		// Position is stored each frame before the pointer logic below, which places the pointer
		// relative to it.
		screenX = getX();
		screenY = getY();
		if (scrollBar != null)
        {
            scrollBar.animate();
        }
		Base screens = GameWorld.getInstance(); // the world it was made for (its parent is now the HUD group holding it)
		// Pointer logic runs only while the main quest view is on top of the world screen, or a
		// Dialog2 is on top of a two-screen stack, and only for stages up to 12 and stage 14.
		if (((screens.screenStack.size() > 0 && header.equals(Strings.mainQuestTitle) && screens.screenStack.lastElement().equals(GameWorld.getInstance()))
			|| (screens.screenStack.size() == 2 && screens.screenStack.lastElement() instanceof Dialog2))
			&& (GameWorld.getInstance().cursorX <= 12 || GameWorld.getInstance().cursorX == 14))
        {
			// An unaccepted stage (cursorY -1) points at the panel first; the stage cases below
			// may move or hide the pointer.
			if (GameWorld.getInstance().cursorY == -1)
			{
				Game.getInstance().pointer.moveTo(screenX + 60, screenY + 15);
				Game.getInstance().pointer.visible = true;
			}
			Action currentStep = GameWorld.getInstance().getCurrentStep();
			ChannelInfo currentStage = GameWorld.getInstance().getCurrentStage();
			// canAdvance is recomputed every frame. The repeated test below treats a step as
			// reached when the player stands on the step's x and y or gold2 is above zero.
			canAdvance = false;

			// Each case handles one stage and, by cursorY, shows the pointer at an x offset from
			// the panel, hides it, or marks the step reached.
			switch (GameWorld.getInstance().cursorX)
			{
				case 0:
				{
					// Stage 0 hides the pointer first and shows it again only for the steps
					// listed.
					Game.getInstance().pointer.visible = false;
					switch (GameWorld.getInstance().cursorY)
					{
						case 2:
							Game.getInstance().pointer.moveTo(screenX + 60, screenY + 15);
							Game.getInstance().pointer.visible = true;
							if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else canAdvance = false;
							break;
						case -1:
							Game.getInstance().pointer.moveTo(screenX + 60, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
						case 3:
							showHint(60);
							break;
					}
					break;
				}
				case 1:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 0:
							if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else
							{
								Game.getInstance().pointer.moveTo(screenX + 50, screenY + 15);
								Game.getInstance().pointer.visible = true;
							}
							break;
						case -1:
							Game.getInstance().pointer.moveTo(screenX + 60, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
						case 2:
							canAdvance = false;
							break;
						case 1:
							showHint(60);
							if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else canAdvance = false;
							break;
					}
					break;
				}
				case 2:
				{
					if (GameWorld.getInstance().cursorX == 8)
					{
						Game.getInstance().pointer.moveTo(screenX + 50, screenY + 55);
						Game.getInstance().pointer.visible = true;
					}
					if (GameWorld.getInstance().cursorY == 0)
					{
						// With too low a level the pointer is hidden, since the step can't be done
						// yet.
						if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
						{
							Game.getInstance().pointer.visible = false;
						}
						else if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
						{
							canAdvance = true;
						}
						else
						{
							Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
							Game.getInstance().pointer.visible = true;
						}
					}
					else if (GameWorld.getInstance().cursorY == 1)
					{
						showHint(40);
					}
					break;
				}
				case 3:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 3:
							Game.getInstance().pointer.moveTo(screenX + 50, screenY + 15);
							Game.getInstance().pointer.visible = true;
							if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else
							{
								showHint(40);
							}
							break;
						case 0:
							if (Unit.getInstance().getLevel() < GameWorld.getInstance().getCurrentStage().requiredLevel)
							{
								Game.getInstance().pointer.visible = false;
							}
							else if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else
							{
								showHint(40);
							}
							break;
						case 1:
							Game.getInstance().pointer.visible = false;
							break;
						default:
							showHint(40);
							break;
					}
					break;
				}
				case 4:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 0:
							Game.getInstance().pointer.moveTo(screenX + 30, screenY + 15);
							if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
							{
								Game.getInstance().pointer.visible = false;
							}
							else if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else
							{
								showHint(25);
							}
							break;
						case 1:
							// Step 1 of stage 4 counts as reached while the world reports
							// attacking, rather than by position.
							if (GameWorld.getInstance().attacking)
							{
								canAdvance = true;
							}
							else
							{
								showHint(25);
							}
							break;
						default:
							showHint(25);
							break;
					}
					break;
				}
				case 5:
				{
					if (GameWorld.getInstance().cursorY == 0)
					{
						if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
						{
							Game.getInstance().pointer.visible = false;
						}
						if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
						{
							canAdvance = true;
						}
						else
						{
							showHint(40);
						}
					}
					else if (GameWorld.getInstance().cursorY == 3)
					{
						Game.getInstance().pointer.visible = false;
					}
					else
					{
						showHint(40);
					}
					break;
				}
				// Stages 6 and 7 do nothing here; the block after the switch handles them.
				case 6:
				case 7:
					break;
				case 8:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 0:
						case 1:
							if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
							{
								Game.getInstance().pointer.visible = false;
							}
							else if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							else
							{
								showHint(40);
							}
							break;
						case 9:
						case 10:
							Game.getInstance().pointer.visible = false;
							break;
						default:
							showHint(40);
							break;
					}
					break;
				}
				case 9:
				{
					Game.getInstance().pointer.moveTo(screenX + 50, screenY + 15);
					Game.getInstance().pointer.visible = true;
					if (GameWorld.getInstance().cursorY == 0 || GameWorld.getInstance().cursorY == 1
						|| GameWorld.getInstance().cursorY == 2 || GameWorld.getInstance().cursorY == 4)
					{
						if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
						{
							Game.getInstance().pointer.visible = false;
						}
						else if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
						{
							canAdvance = true;
						}
						else
						{
							showHint(40);
						}
					}
					else
					{
						showHint(40);
					}
					break;
				}
				case 10:
				{
					canAdvance = false;
					// Stage 10 can advance only on steps 2 or 4 with gold2 above zero; otherwise
					// the pointer is shown slightly lower, at y offset 22.
					if (GameWorld.getInstance().cursorY == 2 || GameWorld.getInstance().cursorY == 4)
					{
						if (GameWorld.getInstance().gold2 > 0)
						{
							canAdvance = true;
						}
					}
					if (!canAdvance)
					{
						Game.getInstance().pointer.moveTo(screenX + 40, screenY + 22);
						Game.getInstance().pointer.visible = true;
					}
					break;
				}
				case 11:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 0:
						case 1:
						case 2:
							canAdvance = false;
							if ((currentStep != null && Unit.getInstance().x == currentStep.x && Unit.getInstance().y == currentStep.y) || GameWorld.getInstance().gold2 > 0)
							{
								canAdvance = true;
							}
							if (!canAdvance)
							{
								Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
								Game.getInstance().pointer.visible = true;
							}
							break;
						default:
							Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
					}
					// Stage 11 always leaves the pointer visible here; the final check may still
					// hide it when canAdvance is set.
					Game.getInstance().pointer.visible = true;
					break;
				}
				case 12:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case -1:
							Game.getInstance().pointer.moveTo(screenX + 35, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
						case 1:
							Game.getInstance().pointer.visible = false;
							break;
						default:
							Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
					}
					break;
				}
				case 13:
					break;
				case 14:
				{
					switch (GameWorld.getInstance().cursorY)
					{
						case 0:
							if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
							{
								Game.getInstance().pointer.visible = false;
							}
							else
							{
								Game.getInstance().pointer.moveTo(screenX + 50, screenY + 15);
								Game.getInstance().pointer.visible = true;
							}
							break;
						case 1:
							Game.getInstance().pointer.moveTo(screenX + 25, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
						case 2:
							Game.getInstance().pointer.visible = false;
							break;
						default:
							Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
							Game.getInstance().pointer.visible = true;
							break;
					}
					break;
				}
			}
			// stages 5 to 7 also point at the current step once it has started
			if ((GameWorld.getInstance().cursorX == 5 || GameWorld.getInstance().cursorX == 6
				|| GameWorld.getInstance().cursorX == 7) && GameWorld.getInstance().cursorY >= 0)
			{
				// This runs after the switch and overrides its result for these stages: too low a
				// level hides the pointer, an unreached step shows the hint at offset 40, and a
				// reached one sets canAdvance.
				Game.getInstance().pointer.moveTo(screenX + 40, screenY + 15);
				if (Unit.getInstance().getLevel() < currentStage.requiredLevel)
				{
					Game.getInstance().pointer.visible = false;
				}
				else if ((currentStep == null || Unit.getInstance().x != currentStep.x || Unit.getInstance().y != currentStep.y) && GameWorld.getInstance().gold2 <= 0)
				{
					showHint(40);
				}
				else
				{
					canAdvance = true;
				}
			}
			// guideState 1 takes priority and points near the panel's top-left; otherwise a
			// reached step hides the pointer.
			if (GameWorld.getInstance().guideState == 1)
            {
                Game.getInstance().pointer.moveTo(screenX + 30, screenY + 10);
                Game.getInstance().pointer.visible = true;
			}
			else if(GameWorld.getInstance().guideState == 1 || canAdvance)
            {
				Game.getInstance().pointer.visible = false;
			}
		}
	}

	/**
	 * Shared outcome for a step not yet reached: clears canAdvance and shows the pointer at the
	 * given x offset, 15 pixels below the panel's top.
	 */
	private void showHint(int offset)
	{
		canAdvance = false;
		Game.getInstance().pointer.moveTo(screenX + offset, screenY + 15);
		Game.getInstance().pointer.visible = true;
	}

	@Override
	public final Vector getEvents()
	{
		// Returns at most one tap area covering the whole panel, and none until centerPanel is
		// ready.
		Vector items = new Vector();
		if(!GameWorld.getInstance().centerPanel.isReady())
			return items;
		if (this.entries.size() != 0)
		{
			// 4000 sends the player to the first task target. 4002 is offered only when there is
			// no target but a red level line, and it asks about switching views.
			items.addElement(new Event2(4000, 0, 0, width, height, this.scrollBar, this));
		}
		else if (redRowIndex >= 0)
		{
			items.addElement(new Event2(4002, 0, 0, width, height, this.scrollBar, this));
		}
		return items;
	}

	@Override
	public final void onAction(Event2 event, int x, int y)
	{
		switch (event.id)
		{
			case 4000:
			{
				// The session is deactivated before the target is chosen.
				Session.getInstance().setActive(false);
				// Stage 22 in the main view is handled separately. On step 0 with a bonus task, it
				// switches to side quests with the timed task first; on step 1 with a dialog
				// present, it switches with the counted task first. Otherwise it goes to the top
				// task.
				if (GameWorld.getInstance().cursorX == 22 && !Features.getInstance().getFlag(13))
				{
					if (GameWorld.getInstance().cursorY == 0)
					{
						if (GameWorld.getInstance().bankTab != null)
						{
							mode = 1;
							toggleFlag();
							Vector task = new Vector();
							// The builder is called only for its Input: lines go to a throwaway
							// vector, and the chosen Input becomes the world's current scene.
							TaskPanel.addTimedTask(new Vector(), task, "");
							if (task.size() > 0)
							{
                                GameWorld.getInstance().currentScene = (Input) task.get(0);
							}
						}
						else applyTopTask();
					}
					else if (GameWorld.getInstance().cursorY == 1)
					{
						if (GameWorld.getInstance().dialog != null)
						{
							mode = 0;
							toggleFlag();
							Vector task = new Vector();
							addCountedTask(new Vector(), task, "");
							if (task.size() > 0)
							{
                                GameWorld.getInstance().currentScene = (Input) task.get(0);
							}
						}
						else applyTopTask();
					}
					else applyTopTask();
				}
				else
				{
					applyTopTask();
				}
				break;
			}
			case 4001:
				// 4001 flips between views; this panel's getEvents never returns it.
				toggleFlag();
				break;
			case 4002:
				// The answer to this confirmation goes to GameWorld under id 2100.
				Game.getInstance().dialogs.showConfirm("Hiện tại bạn chưa đủ cấp để làm tiếp nhiệm vụ chính tuyến, bạn có muốn chuyển sang giao diện phụ tuyến để tiếp tục làm nhiệm vụ khác không?", 2100, GameWorld.getInstance());
			break;
		}
	}

	@Override
	public final void reset()
    {
		// Clears Input2.selectedIndex after the base reset.
		super.reset();
		Input2.selectedIndex = -1;
	}

	/**
	 * Takes the first entry, which is the first task row's target, and hands a copy of it to
	 * GameWorld.resolveTarget. It returns that copy, or null when anything throws, including an
	 * empty entries list where elementAt(0) fails.
	 */
	private Input applyTopTask()
	{
		Input task = null;
		try
		{
			Input top = (Input)this.entries.elementAt(0);
			// Only entries with a spawn id are adjusted: the entry takes the world's levelId when
			// that spawn is found, and pickBestSkill fills it when its level is still negative.
			// These changes go to the stored entry itself, before it is copied.
			if (top.spawnId >= 0)
			{
				if (GameWorld.getInstance().findSpawnById(top.spawnId) != null)
				{
                    top.level = GameWorld.getInstance().levelId;
				}
				if (top.level < 0)
				{
					GameWorld.getInstance();
					GameWorld.pickBestSkill(top);
				}
			}
            // The copy is what resolveTarget receives and what is returned; onAction ignores the
            // returned value.
            task = top.copy();
            GameWorld.getInstance().resolveTarget(task);
		}
		catch (Exception ex)
		{
			Util.log(ex);
		}
		return task;
	}
}
