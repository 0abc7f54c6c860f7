/*
 * A Runnable that opens a mono libGDX AudioDevice at SampleBuffer.RATE, writes the whole sample
 * array to it and disposes of it, logging any failure. It runs on its own thread because
 * writeSamples blocks while the samples are being played.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;

/**
 * Plays a SampleBuffer through the audio device, on its own thread.
 */
public final class SamplePlaybackTask implements Runnable {

    private final SampleBuffer buffer;

    public SamplePlaybackTask(SampleBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void run() {
        AudioDevice device = null;
        try {
            device = Gdx.audio.newAudioDevice(SampleBuffer.RATE, true);
            device.writeSamples(buffer.samples, 0, buffer.samples.length);
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            // The device is disposed even when writing fails; it stays null if opening it failed,
            // so there is nothing to dispose.
            if (device != null) {
                device.dispose();
            }
        }
    }
}
