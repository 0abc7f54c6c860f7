package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The headless libGDX backend in place of the window, started once for all tests, and a way to
 * run code on its thread (where the client's packets are handled).
 */
final class Headless {

    private static HeadlessApplication app;

    static synchronized void start() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = 60;
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
    }

    /** Runs r on the application's thread and waits for it. */
    static void onAppThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the application thread did not run the task");
        }
    }

    private Headless() {
    }
}
