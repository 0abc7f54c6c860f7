/*
 * Holds one shared NetworkClient, and its Cipher turns challenge bytes into the reply by XOR with
 * a repeating key.
 */
package game;

/**
 * The client side of the connection's checks: the cipher the client answers the server's
 * challenges with (GameWorld.sendEncryptedData).
 */
public final class NetworkClient {

    private static final NetworkClient INSTANCE = new NetworkClient();
    public final Cipher cipher = new Cipher();

    /** Each byte is mixed with the key's byte at its place, the key repeating; applied twice, it gives the bytes back. */
    public static final class Cipher {

        private final byte[] key = {0x5a, 0x3c, 0x71, 0x0f};

        public byte[] encrypt(byte[] data) {
            // A new array of the same length is returned and the input is left unchanged; an empty
            // input gives an empty output.
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; ++i) {
                // i % key.length repeats the key: byte 4 uses the key's first byte again, and byte
                // 5 its second.
                out[i] = (byte) (data[i] ^ key[i % key.length]);
            }
            return out;
        }
    }

    public static NetworkClient instance() {
        return INSTANCE;
    }

    private NetworkClient() {
    }
}
