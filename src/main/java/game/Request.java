/*
 * Collects big-endian bytes in an in-memory buffer through a DataOutputStream. When built with a
 * sink, it pushes those bytes out on flush. write frames each packet as an opcode byte, an int
 * length and the payload, and flush copies the buffer to the sink and empties it. addParam builds
 * a query string that setCommand appends to the service URL and fetches on a new thread; this path
 * shares no state with the byte buffer.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes written in the protocol's order (big-endian), kept in buffer. With a stream it is the
 * writing side of the connection: packets go out as the command byte, an int length and the
 * payload, when flush() is called. Without one it builds a record for Prefs or a request to the
 * account service (setCommand).
 */
public final class Request {

    /**
     * Public so a caller without a sink can take the written bytes straight from the buffer.
     */
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);
    /**
     * Null for the no-argument constructor; then flush and close touch no stream and the bytes
     * stay in buffer.
     */
    private final OutputStream sink;
    private final StringBuilder params = new StringBuilder();

    public Request() {
        this.sink = null;
    }

    public Request(OutputStream sink) {
        this.sink = sink;
    }

    /**
     * Synchronized with flush, so a flush on another thread cannot send half a frame; a 10-byte
     * payload goes out as 1 + 4 + 10 = 15 bytes.
     */
    public synchronized void write(Packet packet) throws IOException {
        byte[] payload = packet.getBytes();
        out.writeByte(packet.opcode);
        out.writeInt(payload.length);
        out.write(payload);
    }

    public void writeShort(int v) throws IOException {
        out.writeShort(v);
    }

    /** Sends what was written to the connection. */
    public synchronized void flush() throws IOException {
        if (sink != null) {
            buffer.writeTo(sink);
            // Emptying the buffer right after copying it means the next flush sends only frames
            // written since; without it every flush would resend all earlier bytes.
            buffer.reset();
            sink.flush();
        }
    }

    /**
     * An IOException from flushing or closing is swallowed, so close never throws.
     */
    public void close() {
        try {
            flush();
            if (sink != null) {
                sink.close();
            }
        } catch (IOException e) {
        }
    }

    // ---- a request to the account service: parameters, then the command that sends them

    public void addParam(String value) {
        // The first parameter starts the query with ?, and every later one is joined with &.
        params.append(params.length() == 0 ? "?" : "&").append("p").append(params.length()).append('=').append(value);
    }

    public void addInt(int value) {
        addParam(Integer.toString(value));
    }

    public void addSessionParam(String value) {
        // A null value is replaced by an empty string before encoding.
        addParam(Util.encode(value == null ? "" : value));
    }

    /** Sends the parameters to the account service's command, on its own thread. */
    public void setCommand(final String command) {
        // The URL is built when this is called, so parameters added later do not go with this
        // request; params is never cleared, so a second setCommand sends these parameters again.
        final String url = Prefs.serviceUrl() + command + params;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response text is not used, and a failure is only logged; the caller is
                    // never told either way.
                    Prefs.fetchText(url, 5);
                } catch (Exception e) {
                    Util.log("account service: " + e);
                }
            }
        }, "request").start();
    }
}
