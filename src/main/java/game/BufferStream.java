/*
 * Collects written values in an in-memory byte buffer through a DataOutputStream. saveAs hands the
 * bytes to Prefs under a key, so every write must come before saveAs.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a byte record for Prefs (the stored mail receivers): numbers and strings in the form
 * StreamReader reads back from Prefs.openStream, stored under a key by saveAs.
 */
public final class BufferStream {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeShort(int v) throws IOException {
        out.writeShort(v);
    }

    /** A string in the long form StreamReader.readString reads: a zero byte, then UTF. */
    public void writeString(String v) throws IOException {
        out.writeByte(0);
        // A null string is written as empty, so the reader always finds a valid UTF entry after
        // the zero byte.
        out.writeUTF(v == null ? "" : v);
    }

    /** Stores what was written as the record of the key. */
    public void saveAs(String key) {
        Prefs.save(key, bytes.toByteArray());
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
