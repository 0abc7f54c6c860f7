/*
 * Runs on its own thread to open a save source for a LoadTask, wait until the task's client and
 * server threads are alive, release the task's lock, pick a storage folder and send the player's
 * current state as one packet. It writes the source, request and reader straight into the owner's
 * fields. It clears owner.loading before notifying owner.lock, and a TimeoutWaiter waiting on that
 * lock checks that flag after it wakes. Any exception fails the task.
 */
package game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public final class DataLoader2 implements Runnable {
     private LoadTask owner = null;


    private String saveName = null;


    private int slotIndex = 0;

    public DataLoader2(LoadTask owner, String saveName, int slotIndex) {
        this.owner = owner;
        this.saveName = saveName;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void run() {
        try {
            this.owner.source = new FileSource(saveName, slotIndex);
            this.owner.request = new Request(this.owner.source.getPath());
            this.owner.reader = new StreamReader(this.owner.source.getStream());
            // If the owner has stopped waiting, the task is failed here and no packet is sent.
            if (!this.owner.waiting) {
                this.owner.fail();
                return;
            }
            // Polls every 100 ms, with no limit of its own, until both threads exist and are
            // running.
            while (this.owner.clientThread == null || !this.owner.clientThread.isAlive() || this.owner.serverThread == null || !this.owner.serverThread.isAlive()) {
                Util.sleep(100L);
            }
            Util.sleep(100L);
            // Clearing loading before the notify means a TimeoutWaiter woken on this lock sees the
            // load as finished and does not fail the task.
            this.owner.loading = false;
            synchronized (this.owner.lock) {
                this.owner.lock.notify();
            }
            // Non-desktop devices use the external storage root itself, desktop uses a folder
            // below it, and without external storage the local storage path is used.
            if (Gdx.files.isExternalStorageAvailable()) {
                if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    LoadTask.loadFrom(this.owner, Gdx.files.getExternalStoragePath());
                } else {
                    String id;
                    // A missing or empty stored id is replaced by a fresh 15-character random
                    // string and saved, so later runs reuse the same desktop folder.
                    if ((id = Prefs.getString("arr_binary")) == null || id.length() == 0) {
                        id = Util.randomString(15);
                        Prefs.putString("arr_binary", id);
                    }
                    String path = Gdx.files.getExternalStoragePath() + "LangLa/" + id;
                    LoadTask.loadFrom(this.owner, path);
                }
            } else {
                LoadTask.loadFrom(this.owner, Gdx.files.getLocalStoragePath());
            }
            LoadTask task = this.owner;
            Game g = Game.getInstance();
            // Field order is the layout the receiver reads: name, map index, width, height,
            // difficulty, feature 2, gold, xp, tick count, hp, max hp, mana, max mana and a
            // trailing short 2.
            Packet packet;
            (packet = new Packet((byte) -113)).writeString(g.playerName);
            boolean debug = g.debugMode;
            packet.writeInt(g.mapIndex);
            packet.writeShort(g.width);
            packet.writeShort(g.height);
            packet.writeInt(g.difficulty);
            packet.writeInt((int) Features.getInstance().getValue(2));
            packet.writeShort(g.gold);
            packet.writeShort(g.xp);
            packet.writeInt(g.tickCount);
            packet.writeByte(g.hp);
            packet.writeByte(g.maxHp);
            packet.writeByte(g.mana);
            packet.writeByte(g.maxMana);
            packet.writeShort(2);
            task.send(packet);
            this.owner.channel.flush();
        } catch (Exception e) {
            this.owner.fail();
            Thread.currentThread().interrupt();
        }
    }
}
