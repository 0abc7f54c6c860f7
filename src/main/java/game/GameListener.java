/*
 * Contract for objects that take packets and get update, pause and resume calls.
 */
package game;

public interface GameListener {

    public void onEvent(Packet packet);

    public void onUpdate();

    public void onPause();

    public void onResume();
}
