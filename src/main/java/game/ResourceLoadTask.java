/*
 * Loads a single icon on a worker thread, keeping the previously shown icon in the screen history,
 * then advances the client's load step. It continues loading while the step stays above zero.
 */
package game;

public final class ResourceLoadTask implements Runnable {
    private GameWorld client;

    public ResourceLoadTask(GameWorld client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (GameWorld.currentIcon != null) {
            Base.screenHistory.add(GameWorld.currentIcon);
        }
        GameWorld.currentIcon = Icon.load(new String[]{"f"}[GameWorld.getLoadStep(this.client)]);
        GameWorld.advanceLoadStep(this.client);
        if (GameWorld.getLoadStep(this.client) > 0) {
            GameWorld.continueLoading(this.client);
        }
    }
}
