/*
 * Wraps one TCP socket to the server; the constructor connects at once, blocking for up to
 * CONNECT_TIMEOUT, and the two getters hand out the socket's output and input streams.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the game server: a socket to host and port. getPath is the way out (what the
 * client writes), getStream the way in.
 */
public final class FileSource {

    /** Milliseconds to wait for the server to accept. */
    public static final int CONNECT_TIMEOUT = 10000;
    private final Socket socket;

    public FileSource(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        // Nagle's algorithm is off, so each small packet is sent without waiting to be batched.
        socket.setTcpNoDelay(true);
    }

    public OutputStream getPath() throws IOException {
        return socket.getOutputStream();
    }

    public InputStream getStream() throws IOException {
        return socket.getInputStream();
    }

    public void close() {
        try {
            // A failing close is ignored.
            socket.close();
        } catch (IOException e) {
        }
    }
}
