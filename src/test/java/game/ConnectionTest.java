/*
 * Drives the client end to end against a StandInServer on a loopback port. A class-wide setup
 * starts the headless backend and the server, points LoadTask at the server and loads the data
 * tables. Each test then works the login screen, the character list and the world as a player
 * would. Every client call goes through Headless.onAppThread, and results are read by polling on
 * that thread, because packets are handled there. The last three tests call the protocol handler
 * and the string reader directly.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.text.Strings;
import java.util.concurrent.Callable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stub.StandInServer;

/**
 * Login, character select and entering the world against the stand-in server on a loopback
 * port, through the client's own classes.
 */
public class ConnectionTest {

    /**
     * Started once for the class; SERVER_PROPERTY points at its port, and tearDown stops it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        // The headless backend must be running first, because later steps post work to Gdx.app's
        // thread.
        Headless.start();
        server = new StandInServer(0).start();
        // The client takes its address from this property; the port comes from server.port(), not
        // from the 0 given to the constructor.
        System.setProperty(LoadTask.SERVER_PROPERTY, "localhost:" + server.port());
        Game.getInstance().setSize(800, 480);
        Game.ready = true;
        // Table loading runs on the application thread, like every other client call in these
        // tests.
        Headless.onAppThread(() -> DataTables.load());
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        // System properties are JVM-wide, so the address is cleared once the class is done.
        System.clearProperty(LoadTask.SERVER_PROPERTY);
    }

    /** Waits, checking on the application's thread, until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // A one-element array lets the lambda, which runs on the other thread, hand its result
        // back; the latch in onAppThread orders that write before this thread reads it.
        boolean[] ok = {false};
        // At most 200 checks, with a 25 ms pause after each failed one, so roughly 5 s plus the
        // time the checks take before the assertion fails with what.
        for (int i = 0; i < 200 && !ok[0]; ++i) {
            Headless.onAppThread(() -> {
                try {
                    ok[0] = condition.call();
                } catch (Exception e) {
                    // Wrapped because a Runnable cannot throw a checked exception.
                    throw new RuntimeException(e);
                }
            });
            if (!ok[0]) {
                Thread.sleep(25);
            }
        }
        assertTrue(what, ok[0]);
    }

    /** Connect and log in: the stand-in answers the opening packet with the account's characters. */
    @Test
    public void loginShowsTheCharacterList() throws Exception {
        SaveSlotScreen select = Headless.login("alice");
        // Read straight from the server: the account alice holds zero characters after this login.
        assertEquals(0, server.world.login("alice", "").heroes.size());
        assertNotNull(select);
    }

    /** Character create: a name and a class; the new character is listed and can enter the world. */
    @Test
    public void createAndEnterTheWorld() throws Exception {
        SaveSlotScreen select = Headless.login("bob");
        Headless.onAppThread(() -> {
            // Confirm on the list with a free slot opens the create view with its name field.
            select.handleMessage(2007, null, select);
            // The name is typed into every Banner2 child of the list, which here is the name field
            // that the first 2007 opened.
            for (Object c : select.children) {
                if (c instanceof Banner2) {
                    ((Banner2) c).setText("Bobby");
                }
            }
            // The second 2007 on the same screen confirms the create view and sends the new
            // character.
            select.handleMessage(2007, null, select);
        });
        // Passes once the server holds Bobby and the client has built a fresh SaveSlotScreen,
        // different from select, for the updated list.
        await("the new character listed", () -> server.world.find("Bobby") != null
                && Game.getInstance().screenManager instanceof SaveSlotScreen
                && Game.getInstance().screenManager != select);
        SaveSlotScreen again = (SaveSlotScreen) Game.getInstance().screenManager;
        Headless.onAppThread(() -> {
            // A tap on the first column of the list picks the first character.
            ScrollBar list = new ScrollBar((byte) 0, 0, 0, 348, 80, 116, 3);
            // The ScrollBar only carries hoveredIndex, which onAction reads as the tapped column;
            // 3000 is the same list event that tapColumn and Headless.enter send.
            list.hoveredIndex = 1;
            again.onAction(new Event2(3000, 0, 0, 348, 80, list, again), 0, 0);
        });
        await("the world", () -> Game.getInstance().screenManager == GameWorld.getInstance()
                && "Bobby".equals(Unit.getPlayer().name));
        assertSame(GameWorld.getInstance(), Game.getInstance().screenManager);
    }

    /** Creation on the list: the picker's class button (1000 + its column, 1005 + it), a name, Confirm. */
    private static SaveSlotScreen create(SaveSlotScreen select, String name, int classButton) throws Exception {
        Headless.onAppThread(() -> {
            select.handleMessage(2007, null, select);
            // The class button is pressed between the two 2007 messages; for example, 1000 picks
            // the picker's first column.
            select.onAction(new Event2(classButton, 0, 0, 0, 0, null, select), 0, 0);
            for (Object c : select.children) {
                if (c instanceof Banner2) {
                    ((Banner2) c).setText(name);
                }
            }
            select.handleMessage(2007, null, select);
        });
        // A new list screen is enough here; the server's record is checked by the caller.
        await("the new character listed", () -> Game.getInstance().screenManager instanceof SaveSlotScreen
                && Game.getInstance().screenManager != select);
        return (SaveSlotScreen) Game.getInstance().screenManager;
    }

    /** A tap on a column of the list (0 to 2, left to right). */
    private static void tapColumn(SaveSlotScreen list, int column) {
        // Same ScrollBar shape as in the other list taps; only hoveredIndex changes.
        ScrollBar bar = new ScrollBar((byte) 0, 0, 0, 348, 80, 116, 3);
        bar.hoveredIndex = column;
        list.onAction(new Event2(3000, 0, 0, 348, 80, bar, list), 0, 0);
    }

    /** The class picked at creation is the one the picker showed: its row i shows class i + 1 of the table. */
    @Test
    public void theClassPickedAtCreation() throws Exception {
        // Nested calls: Dora is made from the first list and Dorian from the list that comes back.
        // Button 1000 must yield the class named classNames[0] and 1007 the one named
        // classNames[7], looked up through the characterClass the server stored.
        create(create(Headless.login("dora"), "Dora", 1000), "Dorian", 1007);
        assertEquals(Strings.classNames[0], Game.getInstance().classes[server.world.find("Dora").characterClass].name);
        assertEquals(Strings.classNames[7], Game.getInstance().classes[server.world.find("Dorian").characterClass].name);
    }

    /** After the arrows a tap on a column picks the character drawn in it; only a column drawn empty opens creation. */
    @Test
    public void aColumnAfterTheArrows() throws Exception {
        SaveSlotScreen two = create(create(Headless.login("erin"), "Erin", 1000), "Eddy", 1001);
        Headless.onAppThread(() -> {
            // Message 2005 turns the list once before the tap, the step the method comment calls
            // the arrows.
            two.handleMessage(2005, null, two);
            // Two characters: the left column draws the list's third item, an empty slot.
            tapColumn(two, 0);
            for (Object c : two.children) {
                if (c instanceof Banner2) {
                    ((Banner2) c).setText("Esme");
                }
            }
            // Confirming with Esme in the name field makes the third character.
            two.handleMessage(2007, null, two);
        });
        await("the third character listed", () -> Game.getInstance().screenManager instanceof SaveSlotScreen
                && Game.getInstance().screenManager != two);
        SaveSlotScreen three = (SaveSlotScreen) Game.getInstance().screenManager;
        Headless.onAppThread(() -> {
            // Three characters, turned once: the left column draws the first one.
            three.handleMessage(2005, null, three);
            tapColumn(three, 0);
        });
        await("the world with the first character", () -> Game.getInstance().screenManager == GameWorld.getInstance()
                && "Erin".equals(Unit.getPlayer().name));
    }

    /** An empty login name is refused and nothing is sent. */
    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Headless.onAppThread(() -> {
            // A name of only blanks must be refused as empty.
            Profile2 login = Profile2.current();
            login.nameField.setText("  ");
            login.connect();
        });
        // Checked at once: a refused name either starts no LoadTask or leaves the current one not
        // loading.
        assertTrue(LoadTask.current == null || !LoadTask.current.loading);
    }

    /** With no server the attempt fails and the player is back at login with the reason. */
    @Test
    public void noServerFailsBackToLogin() throws Exception {
        // Nothing is expected to answer on port 1 of loopback, so the connect attempt fails.
        System.setProperty(LoadTask.SERVER_PROPERTY, "localhost:1");
        try {
            Headless.onAppThread(() -> {
                Profile2 login = Profile2.current();
                login.nameField.setText("carol");
                login.connect();
            });
            // Back at login means the login screen is the current screen and has a Dialog on top
            // carrying the reason.
            await("back at login", () -> Game.getInstance().screenManager == Profile2.current()
                    && Profile2.current().topScreen instanceof Dialog);
        } finally {
            // Restored in finally, so the later tests in the class still reach the server even if
            // the wait fails.
            System.setProperty(LoadTask.SERVER_PROPERTY, "localhost:" + server.port());
        }
    }

    /** Unknown commands are dropped; a short payload fails its handler, not the client. */
    @Test
    public void unknownAndShortPacketsAreDropped() {
        // There are no assertions: the test passes if neither call lets an exception out. Command
        // 126 has no handler, and CHARACTERS gets one byte, too short for its payload.
        Protocol.handle(new Packet((byte) 126, new byte[0]));
        Protocol.handle(new Packet(Protocol.CHARACTERS, new byte[] {3}));
    }

    /** StreamReader's two string forms: a zero then UTF, or a count of charset indexes. */
    @Test
    public void stringForms() throws Exception {
        Packet p = new Packet((byte) 0);
        // writeString produces the zero-then-UTF form.
        p.writeString("héllo");
        // The count form written by hand: a count of 2, then one charset index per character.
        p.writeByte(2);
        p.writeByte('o');
        p.writeByte('k');
        // One reader goes through both forms in order, so each readString must consume exactly its
        // own bytes.
        StreamReader r = new StreamReader(p.getBytes());
        assertEquals("héllo", r.readString());
        assertEquals("ok", r.readString());
    }
}
