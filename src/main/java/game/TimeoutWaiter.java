/*
 * Waits up to 20 seconds on a LoadTask's lock, then fails the task if its loading flag is still
 * set.
 */
package game;

public final class TimeoutWaiter implements Runnable {
     private LoadTask owner = null;

    public TimeoutWaiter(LoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            synchronized (this.owner.lock) {
                try {
                    owner.lock.wait(20000L);
                } catch (Exception e) {
                    Util.logError(e);
                }
            }
            // Checking the flag, rather than how the wait ended, also covers a notify that arrived
            // before this wait began.
            if (owner.loading) {
                owner.fail();
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
}
