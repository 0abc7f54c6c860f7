/*
 * Keeps a burst's centre, its parts and its start time; isDone compares wall-clock time against
 * its lifetime.
 */
package game;

/**
 * A burst of particles that a special effect releases around a point of the map. It lasts a
 * number of seconds from its start; the world updates and draws its parts until then.
 */
public final class ParticleBurst {

    private final int x;
    private final long startTime;
    private final int seconds;
    public final Particle[] parts;

    public ParticleBurst(int x, long startTime, Particle[] parts, int seconds) {
        this.x = x;
        this.startTime = startTime;
        this.parts = parts;
        this.seconds = seconds;
    }

    /** The map x the burst is centred on. */
    public int getX() {
        return x;
    }

    public boolean isDone() {
        // The long product avoids int overflow. Example: a burst started at 10000 ms lasting 5
        // seconds is done from 15000 ms on; with 0 seconds it is done at once.
        return System.currentTimeMillis() - startTime >= seconds * 1000L;
    }
}
