/*
 * Wraps a sample array as given, without copying it; RATE is the rate the playback opens the
 * device at.
 */
package game;

/**
 * Sound samples: 16-bit mono PCM at 8000 samples a second.
 */
public final class SampleBuffer {

    public static final int RATE = 8000;
    public final short[] samples;

    public SampleBuffer(short[] samples) {
        this.samples = samples;
    }
}
