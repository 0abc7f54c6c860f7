/*
 * Shared harness made of one headless libGDX application whose thread runs the client, and one
 * StandInServer on loopback. Its helpers post work to that thread, poll conditions there, and walk
 * login, character creation and entering the world through the client's screens. start must run
 * before onAppThread, which needs Gdx.app. server() calls start itself and is called by
 * enterWorld, so a test that begins with enterWorld needs no other setup. All state is static and
 * lives for the whole JVM, so accounts and characters made by one test stay on the server for the
 * next.
 */
package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The headless libGDX backend in place of the window, started once for all tests, and a way to
 * run code on its thread (where the client's packets are handled).
 */
final class Headless {

    /**
     * Set once by start; a non-null value means the backend already runs.
     */
    private static HeadlessApplication app;

    /**
     * Synchronized and guarded, so calls from any test class start only one backend.
     */
    static synchronized void start() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = 60;
            // An empty listener: the tests drive the screens themselves through posted runnables.
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // The application object the screens reach (its drawing surface), without a window.
            new com.app.App().screen = new GameInputHandler();
        }
    }

    /** Runs r on the application's thread and waits for it. */
    static void onAppThread(Runnable r) throws InterruptedException {
        // Counted down in finally, so a task that throws still releases the waiting test thread.
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        // A task that has not run within 10 s fails the test instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the application thread did not run the task");
        }
    }

    /**
     * Created lazily by server(); it is separate from the server ConnectionTest starts for itself.
     */
    private static stub.StandInServer server;

    /** The stand-in on a loopback port, started once, with the client pointed at it and its data loaded. */
    static synchronized stub.StandInServer server() throws Exception {
        // start comes first, since the data load below goes through onAppThread.
        start();
        if (server == null) {
            server = new stub.StandInServer(0).start();
            System.setProperty(LoadTask.SERVER_PROPERTY, "localhost:" + server.port());
            Game.getInstance().setSize(800, 480);
            Game.ready = true;
            onAppThread(() -> DataTables.load());
        }
        return server;
    }

    /** Waits, checking on the application's thread, until the condition holds (at most 5 s). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        boolean[] ok = {false};
        for (int i = 0; i < 200 && !ok[0]; ++i) {
            onAppThread(() -> {
                try {
                    ok[0] = condition.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (!ok[0]) {
                Thread.sleep(25);
            }
        }
        // Same polling as ConnectionTest.await (200 tries, 25 ms apart), but this one throws
        // AssertionError itself, so callers need no JUnit assertion.
        if (!ok[0]) {
            throw new AssertionError(what);
        }
    }

    /**
     * Logs in as account through the login screen, creates a character of that name on the list
     * and enters the world with it, as a player would; returns when the world screen shows it.
     */
    static void enterWorld(String account) throws Exception {
        // Makes sure the server and the tables are up, so a test can begin with this call alone.
        server();
        SaveSlotScreen select = login(account);
        onAppThread(() -> {
            // The first 2007 opens the create view, the account name goes into the Banner2 field,
            // and the second 2007 confirms; the character takes the account's name.
            select.handleMessage(2007, null, select);
            for (Object c : select.children) {
                if (c instanceof Banner2) {
                    ((Banner2) c).setText(account);
                }
            }
            select.handleMessage(2007, null, select);
        });
        // A new SaveSlotScreen other than select means the server answered with the updated list.
        await("the new character listed", () -> Game.getInstance().screenManager instanceof SaveSlotScreen
                && Game.getInstance().screenManager != select);
        enter((SaveSlotScreen) Game.getInstance().screenManager, account);
    }

    /** Back to login, then in again as account with the character it made (enterWorld). */
    static void reenterWorld(String account) throws Exception {
        onAppThread(() -> Game.getInstance().returnToMenu());
        // enter picks the list's column 1, where the test expects the character that enterWorld
        // made.
        enter(login(account), account);
    }

    /** Logs in as account through the login screen; returns its character list. */
    static SaveSlotScreen login(String account) throws Exception {
        onAppThread(() -> {
            Profile2 login = Profile2.current();
            Game.getInstance().setScreen(login);
            login.nameField.setText(account);
            // Message 1 on the login screen starts the connect with the name just typed.
            login.handleMessage(1, null, login);
        });
        await("the character list", () -> Game.getInstance().screenManager instanceof SaveSlotScreen);
        return (SaveSlotScreen) Game.getInstance().screenManager;
    }

    private static void enter(SaveSlotScreen list, String account) throws Exception {
        onAppThread(() -> {
            // Column 1 of the list with event 3000, the same tap ConnectionTest uses to enter the
            // world.
            ScrollBar row = new ScrollBar((byte) 0, 0, 0, 348, 80, 116, 3);
            row.hoveredIndex = 1;
            list.onAction(new Event2(3000, 0, 0, 348, 80, row, list), 0, 0);
        });
        // Also waits until the world has finished loading, so callers get a usable world.
        await("the world", () -> Game.getInstance().screenManager == GameWorld.getInstance()
                && account.equals(Unit.getPlayer().name) && !GameWorld.getInstance().loading);
    }

    private Headless() {
    }
}
