/*
 * Fills the quest window from the world's two cursors. reload uses cursorX as an index into
 * Game.stages and cursorY as the count of finished steps. It hands setRows either four lines
 * (title, giver, level, progress) or one finished line, and setRows also scrolls the list back to
 * the top.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The quest window (UI 67): the stage of the main quest line the player is on (the world's
 * cursorX into Game.stages), who gives it, the level it needs and how many of its steps are done
 * (cursorY; below 0 it is not accepted yet). It follows the world's cursors when they change while
 * it is on top (GameWorld.handleSlotUpdate).
 */
public final class QuestScreen extends RowsScreen {

    public QuestScreen(GameWorld world) {
        super(world, Strings.mainQuestTitle, 260, 180);
        // Runs in the constructor so the window opens already filled; reload reads
        // GameWorld.getInstance(), not the world passed in.
        reload();
    }

    /** Back to the top of the list. */
    public void reset() {
        list.setPage(0);
        list.reset();
    }

    /** Shows the stage and step the world is at now. */
    public void reload() {
        GameWorld world = GameWorld.getInstance();
        Vector lines = new Vector();
        // A cursorX at or past the number of stages means every stage is done; this check also
        // keeps the array index below in range.
        if (world.cursorX >= Game.getInstance().stages.length) {
            lines.addElement(Strings.mainQuestFinished);
        } else {
            ChannelInfo stage = Game.getInstance().stages[world.cursorX];
            lines.addElement(stage.title);
            lines.addElement(Strings.taskTargetPrefix + Game.getInstance().taskDefs[stage.npcId].name);
            lines.addElement(Strings.levelRequiredPrefix + stage.requiredLevel);
            // With a cursorY of -1 (not accepted) and 4 steps, this reads 0/4.
            lines.addElement(Math.max(0, world.cursorY) + "/" + stage.steps.size());
        }
        setRows(lines);
    }
}
