/*
 * Builds outgoing game messages by writing big-endian fields into an in-memory buffer, and reads
 * incoming ones field by field through a StreamReader over their payload. All writes go through
 * one DataOutputStream over a ByteArrayOutputStream, and getBytes copies out what was written. An
 * incoming packet instead keeps the payload it was built with and returns that. The five reader
 * fields hold one shared StreamReader, so a read through any of them moves all of them on. Most
 * methods rethrow an IOException as IllegalStateException; writeByte, write(int) and writeBoolean
 * still declare it.
 */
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
    /**
     * Only an outgoing packet fills this buffer. An incoming one leaves it empty, because data is
     * set and getBytes prefers data.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    /** The payload of an incoming packet, and a reader over it. */
    public StreamReader reader;
    /** The same reader, under the names some handlers use for it. */
    public StreamReader connection;
    public StreamReader stream;
    public StreamReader buffer;
    public StreamReader input;
    /**
     * Set only by the incoming constructor and cleared by release.
     */
    private byte[] data;
    /** What is left to read of an incoming packet. */
    public final Body payload = new Body();
    public boolean encrypted;

    /** The unread rest of an incoming packet. */
    public final class Body {

        public byte[] getBytes() {
            try {
                // Returns what the shared reader has not consumed yet, so after some reads it
                // gives only the rest. A failed read gives an empty array instead of an exception.
                return reader.readAvailable();
            } catch (IOException e) {
                return new byte[0];
            }
        }
    }

    public Packet(byte opcode) {
        this.opcode = opcode;
    }

    /** An incoming packet with its payload. */
    public Packet(byte opcode, byte[] payload) {
        this.opcode = opcode;
        this.data = payload;
        // All five names point at one reader, so their read positions can never differ.
        this.reader = this.connection = this.stream = this.buffer = this.input = new StreamReader(payload);
    }

    /** A packet of the one command the code sends without naming it: making a character. */
    public static Packet create() {
        return new Packet(Protocol.CREATE_CHARACTER);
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

    public final void writeByte(int v) throws IOException {
        out.writeByte(v);
    }

    public final void write(int v) throws IOException {
        writeByte(v);
    }

    public final void write(String v) {
        writeString(v);
    }

    /** An id kept as a long goes out whole. */
    public final void write(long v) {
        writeLong(v);
    }

    /**
     * Only the low 32 bits go out: 0x100000005L is written as 5.
     */
    public final void writeInt(long v) {
        writeInt((int) v);
    }

    public final void writeBoolean(boolean v) throws IOException {
        // True goes out as 1 and false as 0; readBoolean on the other side takes any nonzero byte
        // as true.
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
            // writeUTF puts a two-byte length before modified UTF-8 and throws above 65535 encoded
            // bytes, which surfaces here as IllegalStateException. A null string is sent as the
            // empty string.
            out.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes with an int length in front, as StreamReader.readBytes reads them. */
    public final void writeBytes(byte[] v) {
        try {
            // A null array throws NullPointerException here, before anything is written.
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
        // After release, data is null, so an incoming packet then returns its empty written
        // buffer.
        return data != null ? data : bytes.toByteArray();
    }

    // ---- reading an incoming packet

    public final byte readByte() {
        try {
            // Reads go straight to the reader's input stream. A failed read, such as one past the
            // payload's end, comes back as IllegalStateException.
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

    public final String readName() {
        return reader.readString();
    }

    public final String readPayload() {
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
        // After this every read method fails on the null reader, so release only once the packet's
        // handler is done with it.
        reader = connection = stream = buffer = input = null;
        data = null;
    }

    public final void close() {
        release();
    }

    // ---- items: a record's id and a value, as the item screens send them

    /** A count of records: one byte. */
    public final byte readCount() {
        // The count is a signed byte, so values above 127 come back negative.
        return readByte();
    }

    public final void writeId(int id) {
        writeInt(id);
    }

    public final void writeValue(int value) {
        writeInt(value);
    }

    // ---- characters

    /** A counter the character sheet sends as an int (the rank progress). */
    public final int readValue() {
        return readInt();
    }
}
