/*
 * Task that turns a received packet's payload into sound. It unpacks the bytes, reads them as
 * 16-bit little-endian samples and starts a separate thread to play them, so run returns without
 * waiting for playback.
 */
package game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SoundPlayer implements Runnable {

    private Packet request;
    private GameWorld game;

    public SoundPlayer(GameWorld world, Packet packet) {
        this.game = world;
        this.request = packet;
    }

    public void run() {
        try {
            byte[] packed;
            // A null unpack result skips playback without logging anything.
            if ((packed = Util.unpack(request.payload.getBytes())) != null) {
                // 16-bit little-endian PCM samples
                short[] unpcd = new short[packed.length / 2];
                ByteBuffer.wrap(packed).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(unpcd);
                SampleBuffer buf = new SampleBuffer(unpcd);
                Thread th = new Thread(new SamplePlaybackTask(buf));
                th.start();
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }
}
