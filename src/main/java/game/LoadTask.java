/*
 * Several threads share one LoadTask. The read thread polls until reader is set, then moves framed
 * packets into incoming; the write thread polls until request is set, then drains outgoing; close
 * wakes whatever waits on outgoing or lock. The render thread takes packets with nextPacket and
 * queues new ones with send. lost and fail both close the task, fail also tells the profile on the
 * render thread, and after a quit the next loss becomes a plain close.
 */
package game;

import com.badlogic.gdx.Gdx;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * One connection to the game server. start() opens it on its own threads: DataLoader2 connects
 * and sends the opening packet, TimeoutWaiter fails the attempt when that takes over 20 seconds,
 * the client thread reads packets and queues each for the render thread (NetworkReadTask), and
 * the server thread writes the packets queued by send().
 */
public final class LoadTask {

    /** The server the client connects to, as host:port; set with -Dgame.server. */
    public static final String SERVER_PROPERTY = "game.server";
    public static final String DEFAULT_SERVER = "localhost:7777";

    /** The open connection, if any. */
    public static volatile LoadTask current;
    /** Where the client keeps its records for this account. */
    public static String storagePath;

    public FileSource source;
    public Request request;
    public Request channel;
    public StreamReader reader;
    public volatile boolean waiting;
    public volatile boolean loading;
    public final Object lock = new Object();
    public Thread clientThread;
    public Thread serverThread;
    private final Vector outgoing = new Vector();
    private final Vector incoming = new Vector();
    private volatile boolean closed;
    /** Set when the player quits: the server's close that follows is no loss. */
    volatile boolean quitting;
    private final Profile2 profile;

    public LoadTask(Profile2 profile) {
        this.profile = profile;
    }

    /** The host and port from the setting, this machine by default. */
    public static String[] serverAddress() {
        // The system property wins, then the GAME_SERVER environment variable, then
        // DEFAULT_SERVER. Blank values count as unset.
        String s = System.getProperty(SERVER_PROPERTY);
        if (s == null || s.trim().length() == 0) {
            s = System.getenv("GAME_SERVER");
        }
        if (s == null || s.trim().length() == 0) {
            s = DEFAULT_SERVER;
        }
        // Splitting at the last colon leaves the port as the final part; e.g. localhost:7777 gives
        // localhost and 7777, and start parses the port.
        int colon = s.lastIndexOf(':');
        return new String[] {s.substring(0, colon).trim(), s.substring(colon + 1).trim()};
    }

    /** Connects to the server of the setting and starts the threads. */
    public static LoadTask start(Profile2 profile) {
        // Only one connection exists at a time: an open one is closed before the new task becomes
        // current.
        if (current != null) {
            current.close();
        }
        LoadTask task = new LoadTask(profile);
        current = task;
        String[] address = serverAddress();
        task.waiting = true;
        task.loading = true;
        task.clientThread = new Thread(task::readLoop, "client");
        task.serverThread = new Thread(task::writeLoop, "server");
        new Thread(new TimeoutWaiter(task), "timeout").start();
        new Thread(new DataLoader2(task, address[0], Integer.parseInt(address[1])), "connect").start();
        task.clientThread.start();
        task.serverThread.start();
        return task;
    }

    /** Keeps the storage root for this connection's records. */
    public static void loadFrom(LoadTask task, String path) {
        storagePath = path;
    }

    public void send(Packet packet) {
        // outgoing is also the monitor writeLoop waits on, so notify wakes the writer for the new
        // packet.
        synchronized (outgoing) {
            outgoing.addElement(packet);
            outgoing.notify();
        }
    }

    /** The next packet read, for the render thread. */
    public Packet nextPacket() {
        synchronized (incoming) {
            return incoming.isEmpty() ? null : (Packet) incoming.remove(0);
        }
    }

    private void readLoop() {
        try {
            // Polls every 20 ms until the reader exists or the task closes.
            while (!closed && reader == null) {
                Util.sleep(20);
            }
            while (!closed) {
                // Each packet is a one-byte opcode, a four-byte length and that many payload
                // bytes.
                byte opcode = reader.input.readByte();
                int length = reader.input.readInt();
                byte[] payload = new byte[length];
                reader.input.readFully(payload);
                synchronized (incoming) {
                    incoming.addElement(new Packet(opcode, payload));
                }
                // A NetworkReadTask is posted for each packet. Without a running Gdx app the
                // packet just waits in incoming.
                if (Gdx.app != null) {
                    Gdx.app.postRunnable(new NetworkReadTask(profile));
                }
            }
        } catch (EOFException e) {
            lost();
        } catch (IOException e) {
            lost();
        }
    }

    private void writeLoop() {
        try {
            while (!closed && request == null) {
                Util.sleep(20);
            }
            channel = request;
            while (!closed) {
                Packet p;
                synchronized (outgoing) {
                    while (outgoing.isEmpty() && !closed) {
                        // Waits in 500 ms slices, so a close is noticed even without a notify.
                        outgoing.wait(500);
                    }
                    // A close during the wait ends the loop, and packets still queued are not
                    // sent.
                    if (closed) {
                        break;
                    }
                    p = (Packet) outgoing.remove(0);
                }
                // The write happens outside the lock, so send is not held up by a slow write.
                request.write(p);
                request.flush();
            }
        } catch (Exception e) {
            lost();
        }
    }

    /** The player quits (the world's menu): he is back at login, and the connection ends without the notice. */
    public static void quit() {
        if (current != null) {
            current.quitting = true;
        }
        Game.getInstance().returnToMenu();
    }

    /** The server went away: the player is told and taken back to login. */
    private void lost() {
        // After a quit, a loss only closes the task. Otherwise an open task fails, and an already
        // closed one is left alone.
        if (quitting) {
            close();
        } else if (!closed) {
            fail();
        }
    }

    /** The attempt or the connection failed: it is closed, the player is told why and is back at login. */
    public void fail() {
        // An already closed task returns at once, so a second failure posts nothing.
        if (closed) {
            return;
        }
        close();
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    profile.connectionFailed();
                }
            });
        }
    }

    public void close() {
        closed = true;
        loading = false;
        // current is cleared only while it still points at this task, so closing an old task
        // leaves a newer one in place.
        if (current == this) {
            current = null;
        }
        synchronized (outgoing) {
            // Wakes the writer, which then sees closed and leaves its loop.
            outgoing.notifyAll();
        }
        // The timeout thread waits no longer (an attempt that failed would hold the program 20 s).
        synchronized (lock) {
            lock.notifyAll();
        }
        if (source != null) {
            source.close();
        }
    }
}
