package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the game protocol: a command id and a payload. On the wire it is the id byte,
 * an int length and the payload bytes. An outgoing packet is written with write* and sent with
 * send(); an incoming one is read through reader and handed to its handler by handle().
 */
public final class Packet {

    public byte opcode;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    /** The payload of an incoming packet. */
    public StreamReader reader;
    public byte[] payload;
    public boolean encrypted;

    public Packet(byte opcode) {
        this.opcode = opcode;
    }

    /** An incoming packet with its payload. */
    public Packet(byte opcode, byte[] payload) {
        this.opcode = opcode;
        this.payload = payload;
        this.reader = new StreamReader(payload);
    }

    public static Packet create(byte opcode) {
        return new Packet(opcode);
    }

    public static Packet create(int opcode) {
        return new Packet((byte) opcode);
    }

    public static Packet obtain(int opcode) {
        return new Packet((byte) opcode);
    }

    public static Packet createPacket(int opcode) {
        return new Packet((byte) opcode);
    }

    public static Packet createCommand(int opcode) {
        return new Packet((byte) opcode);
    }

    public static Packet of(int opcode) {
        return new Packet((byte) opcode);
    }

    // ---- writing

    public final void writeByte(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void write(int v) {
        writeByte(v);
    }

    public final void writeBoolean(boolean v) {
        writeByte(v ? 1 : 0);
    }

    public final void writeShort(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void writeLong(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string in the long form StreamReader.readString reads: a zero byte, then UTF. */
    public final void writeString(String v) {
        try {
            out.writeByte(0);
            out.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes with an int length in front, as StreamReader.readBytes reads them. */
    public final void writeBytes(byte[] v) {
        try {
            out.writeInt(v.length);
            out.write(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /** The payload written so far. */
    public final byte[] getBytes() {
        return payload != null ? payload : bytes.toByteArray();
    }

    // ---- reading an incoming packet

    public final byte readByte() {
        try {
            return reader.input.readByte();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        try {
            return reader.input.readShort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final int readInt() {
        try {
            return reader.input.readInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final long readLong() {
        try {
            return reader.input.readLong();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final String readString() {
        return reader.readString();
    }

    // ---- sending and handling

    /** Queues the packet on the open connection; without one it is dropped. */
    public final void send() {
        LoadTask task = LoadTask.current;
        if (task != null) {
            task.send(this);
        }
    }

    /** Runs the client's handler for this packet's command. */
    public final void handle() {
        Protocol.handle(this);
    }

    public final void release() {
        reader = null;
        payload = null;
    }

    public final void close() {
        release();
    }
}
