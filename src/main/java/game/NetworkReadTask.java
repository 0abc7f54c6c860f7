/*
 * Runnable that reads one packet from its Profile2 source, handles it and logs any exception, then
 * releases the packet in finally whenever reading produced one.
 */
package game;

final class NetworkReadTask implements Runnable {

    private Profile2 source;

    NetworkReadTask(Profile2 source) {
        this.source = source;
    }

    @Override
    public final void run() {
        Packet packet = null;
        try {
            (packet = this.source.readPacket()).handle();
        } catch (Exception exception) {
            Util.log(exception);
        } finally {
            if (packet != null) {
                packet.release();
            }
        }
    }
}
