package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The option menus, the settings and the server's dialogs, from the world as the player reaches
 * them (toolbar commands, taps on the windows' parts) against the stand-in.
 */
public class MenusTest {

    private static final GameInputHandler input = new GameInputHandler();
    private static GameWorld world;

    @BeforeClass
    public static void setUp() throws Exception {
        Headless.enterWorld("Menus");
        world = GameWorld.getInstance();
        Headless.await("the world ready", () -> {
            frame();
            return world.isReady();
        });
    }

    /** A frame of the game: the screens' updates and their click regions. */
    private static void frame() {
        Game.getInstance().advanceFrame();
        input.updateGame();
    }

    /** A tap at (x, y) of the screen after a frame. */
    private static void tap(int x, int y) {
        frame();
        input.dragAt(x, y);
        input.pressAt(x, y);
        input.releaseAt(x, y);
    }

    /** The toolbar button id is pressed. */
    private static void command(int id) throws Exception {
        Headless.onAppThread(() -> world.handleMessage(id, null, world));
    }

    private static Screen top() {
        return world.topScreen;
    }

    /** Waits for a window of that kind on top of the world. */
    private static <T> T awaitTop(Class<T> kind) throws Exception {
        Headless.await("a " + kind.getSimpleName() + " on top", () -> kind.isInstance(world.topScreen));
        return kind.cast(world.topScreen);
    }

    /** Row i of the menu on top is tapped; the choice acts three frames later. */
    private static void choose(int row) throws Exception {
        Headless.onAppThread(() -> {
            ChoiceMenu menu = (ChoiceMenu) top();
            Event2 list = region(menu, 1001);
            tap(menu.getX() + list.x + 20, menu.getY() + list.y + row * list.source.itemSize + 8);
            for (int i = 0; i < 3; ++i) {
                frame();
            }
        });
    }

    private static Event2 region(Listener l, int id) {
        Vector events = l.getEvents();
        for (int i = 0; i < events.size(); ++i) {
            Event2 e = (Event2) events.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        throw new AssertionError("no region " + id);
    }

    /** Taps the middle of a window's button of that id. */
    private static void press(Screen window, int id) throws Exception {
        Headless.onAppThread(() -> {
            for (Object c : window.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == id) {
                    Button2 b = (Button2) c;
                    tap(b.getX() + b.width / 2, b.getY() + b.height / 2);
                    return;
                }
            }
            throw new AssertionError("no button " + id);
        });
    }

    /** Taps a text field of the window and types the text into it. */
    private static void type(Screen window, int field, String text) throws Exception {
        Headless.onAppThread(() -> {
            int n = 0;
            for (Object c : window.children) {
                if (c instanceof Banner2 && n++ == field) {
                    Banner2 f = (Banner2) c;
                    tap(f.getX() + 3, f.getY() + 3);
                    f.setText("");
                    for (char ch : text.toCharArray()) {
                        input.keyTyped(ch);
                    }
                    return;
                }
            }
            throw new AssertionError("no field " + field);
        });
    }

    /** The last system notice in the chat log. */
    private static String lastNotice() {
        return ChatLog.lines.isEmpty() ? "" : ((ChatLog.Line) ChatLog.lines.lastElement()).text;
    }

    private static void awaitNotice(String text) throws Exception {
        Headless.await("the notice " + text, () -> lastNotice().endsWith(text));
    }

    /** Speaks to an NPC: the keeper's options come back as the server's list (action 30000). */
    private static ChoiceMenu talk() throws Exception {
        Headless.onAppThread(() -> {
            world.closeAll();
            GameWorld.sendAttack(new ChatEntry(0, 1, 120, 200));
        });
        return awaitTop(ChoiceMenu.class);
    }

    /** The main menu (1037): at rank 0 its rows are closed, each with its rank in a message. */
    @Test
    public void mainMenuRowsWaitForTheRank() throws Exception {
        command(1037);
        ChoiceMenu menu = awaitTop(ChoiceMenu.class);
        choose(0);
        assertTrue(top() != menu);
        assertEquals(Util.format(com.game.text.Strings.levelRequired, "1"), Banner.getInstance().text);
    }

    /** The main menu's storage row (code 201, rank 4) asks the server for window 50. */
    @Test
    public void mainMenuOpensTheStorage() throws Exception {
        Headless.onAppThread(() -> {
            world.closeAll();
            Unit.getPlayer().rank = 4;
        });
        command(1037);
        awaitTop(ChoiceMenu.class);
        choose(4);
        awaitTop(StatsWindow.class);
        Headless.onAppThread(() -> Unit.getPlayer().rank = 0);
    }

    /** An NPC's options (the server's list, action 30000): a row with commas opens its submenu. */
    @Test
    public void serverListOpensSubmenus() throws Exception {
        ChoiceMenu keeper = talk();
        choose(4);
        ChoiceMenu services = awaitTop(ChoiceMenu.class);
        assertTrue(services != keeper);
        choose(1);
        ProgressScreen rest = awaitTop(ProgressScreen.class);
        Headless.onAppThread(() -> tap(5, 5));
        Headless.await("the bar taken down", () -> top() != rest);
        awaitNotice("Rest broken off.");
    }

    /** UI 51 (title) sends -93 with the text; the server keeps it, and its news (UI 59) tell it. */
    @Test
    public void nameInputSendsTheText() throws Exception {
        talk();
        choose(0);
        InputDialog dialog = awaitTop(InputDialog.class);
        type(dialog, 1, "Brave");
        press(dialog, 100);
        awaitNotice("Title set: Brave");
        talk();
        choose(6);
        awaitTop(MessageDialog2.class);
    }

    /** UI 55 (a code, -92 String) gives its gold once; UI 52 (-92 int) takes stored gold out. */
    @Test
    public void codeAndNumberInputs() throws Exception {
        long gold = Unit.getPlayer().gold;
        talk();
        choose(2);
        InputDialog code = awaitTop(InputDialog.class);
        type(code, 1, "welcome");
        press(code, 102);
        Headless.await("the gift's gold", () -> Unit.getPlayer().gold == gold + 500);
        talk();
        choose(1);
        InputDialog number = awaitTop(InputDialog.class);
        type(number, 1, "5");
        press(number, 101);
        awaitNotice("The storage holds 0 gold.");
    }

    /** The bank (UI 83, -88) stores gold; the storage's claim (5003, confirmed) takes it back (-82). */
    @Test
    public void storageClaim() throws Exception {
        long gold = Unit.getPlayer().gold;
        Headless.onAppThread(() -> world.closeAll());
        GameWorld.sendCode122(83);
        InfoScreen bank = awaitTop(InfoScreen.class);
        type(bank, 0, "100");
        press(bank, 100);
        Headless.await("the gold stored", () -> Unit.getPlayer().gold == gold - 100);
        talk();
        choose(3);
        StatsWindow storage = awaitTop(StatsWindow.class);
        assertEquals(100, storage.gold);
        press(storage, 5003);
        Dialog confirm = awaitTop(Dialog.class);
        press(confirm, 2000);
        Headless.await("the gold claimed", () -> Unit.getPlayer().gold == gold && storage.gold == 0);
    }
}
