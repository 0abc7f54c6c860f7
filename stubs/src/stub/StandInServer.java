/*
 * Stand-in for the game server, which can't be had: a plain server on this machine that speaks
 * the client's protocol (game.Protocol, game.Packet) and answers each request from its own small
 * in-memory state (accounts, characters, positions, bags, friends, mail, listings). It is not
 * the real server and knows only what the client's screens need.
 */
package stub;

import game.Packet;
import game.StreamReader;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts clients on a loopback port and runs one Session per connection.
 * Start: StandInServer [port] (default 7777, the client's default).
 */
public final class StandInServer {

    public final World world = new World();
    /** The clients connected now. */
    final java.util.List<Session> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final ServerSocket socket;
    private volatile boolean running = true;

    public StandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        Combat.roam(this);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Accepts clients on a background thread. */
    public StandInServer start() {
        Thread t = new Thread(this::acceptLoop, "stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = socket.accept();
                client.setTcpNoDelay(true);
                Thread t = new Thread(new Session(this, client), "stand-in client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("stand-in: " + e);
                }
            }
        }
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Reads one packet: command byte, int length, payload. */
    static Packet read(DataInputStream in) throws IOException {
        byte op = in.readByte();
        int n = in.readInt();
        byte[] payload = new byte[n];
        in.readFully(payload);
        return new Packet(op, payload);
    }

    static void write(DataOutputStream out, Packet p) throws IOException {
        byte[] b = p.getBytes();
        synchronized (out) {
            out.writeByte(p.opcode);
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in game server on port " + server.port());
        server.acceptLoop();
    }
}
