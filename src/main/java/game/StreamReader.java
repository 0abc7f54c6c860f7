/*
 * Wraps one DataInputStream and reads the primitives, length-prefixed byte arrays and strings used
 * by packets and map records. The three public stream fields name the same stream, so reading
 * through any of them keeps them in step with these methods. readUByte, readBytes and readString
 * pass any failure on through rethrow, so they declare no exceptions.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {
    public DataInputStream input = null;
    /** The same stream, under the names some readers use for it. */
    public DataInputStream in;
    public DataInputStream stream;

    public StreamReader(DataInputStream input) {
        this.input = this.in = this.stream = input;
    }

    public StreamReader(InputStream stream) {
        this(new DataInputStream(stream));
    }

    public StreamReader(byte[] input) {
        this(new DataInputStream(new ByteArrayInputStream(input)));
    }

    public final short readUByte() {
        try {
            short data;
            // Returns 0 to 255 as a short, so the byte 0xFF reads as 255 rather than -1.
            return data = (short) this.input.readUnsignedByte();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final byte[] readBytes() {
        try {
            int length = this.input.readInt();
            // A negative length is rejected as an IOException before any buffer is made; a length
            // of 0 gives an empty array.
            if (length < 0) {
                throw new IOException("Invalid length: " + length);
            }
            return readLength(length);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Reads exactly length bytes, growing the buffer only as data arrives
    private byte[] readLength(int length) throws IOException {
        // The buffer holds at most 8192 bytes: a length of 20000 is read in chunks of up to 8192
        // while the output grows as bytes arrive, and a stream that ends first raises
        // EOFException.
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = this.input.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public final byte[] readInto(byte[] data, int offset, int count) throws IOException {
        // Fills exactly count bytes of data starting at offset, or fails with EOFException if the
        // stream ends first.
        this.input.readFully(data, offset, count);
        return data;
    }

    public final byte[] readAvailable() throws IOException {
        // Sized from available(), the number of bytes readable at this moment without blocking.
        byte[] data = new byte[this.input.available()];
         this.input.read(data);
        return data;
    }

    public final String readString() {
        try {
            String str;
            short size;
            // A leading 0 means a standard modified-UTF-8 string with its own two-byte length
            // follows. Any other value is a count of bytes, each an index into
            // TextRenderer.charset: 3 followed by three index bytes gives a three-character
            // string.
            if ((size = (short) this.input.readUnsignedByte()) == 0) {
                return this.input.readUTF();
            }
            str = "";
            for (int i = 0; i < size; i++) {
                str = str + TextRenderer.charset.charAt(this.input.readUnsignedByte());
            }
            return str;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final String readUTF() {
        return readString();
    }

    public final String readUtf() {
        return readString();
    }

    public final void closeInput() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable leaves unchanged, and the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    // ---- world screen: the map records GameWorld.loadLevel reads

    /** A count in a map record: an unsigned short. */
    public final int readCount() throws IOException {
        return input.readUnsignedShort();
    }

    /** closeInput() under the map loader's name. */
    public final void close() {
        closeInput();
    }
}
