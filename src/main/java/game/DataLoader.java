/*
 * Loads two fonts first, then checks Game.ready every 500 ms before initializing Assets and
 * setting Assets.loaded; an exception is logged and ends the run.
 */
package game;

public final class DataLoader implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            Assets.fontSmall = Icon.load("b");
            Assets.fontLarge = Icon.load("c");
            while (!Game.ready) Util.sleep(500L);
            Assets.initialize();
            Assets.loaded = true;
        }
        catch (Exception e) { Util.logError(e); }
    }
}
