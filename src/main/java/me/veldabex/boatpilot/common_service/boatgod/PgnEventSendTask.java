/*
 * Carries one packet and one listener, and when run decodes the packet into that listener's
 * callbacks through PgnDecoder. Any exception is discarded, so a bad packet or a failing listener
 * does not end the executor or handler that runs it.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import me.veldabex.boatpilot.common_service.misc.shared.PgnDecoder;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;

public class PgnEventSendTask implements Runnable {
    private final int src;
    private final int pgn;
    private final byte[] data;
    private final SensorEvents sensorEventListener;

    public PgnEventSendTask(int src, int pgn, byte[] data, SensorEvents sensorEventListener) {
        this.src = src;
        this.pgn = pgn;
        this.data = data;
        this.sensorEventListener = sensorEventListener;
    }

    @Override
    public void run() {
        try {
            PgnDecoder.decode(src, pgn, data, sensorEventListener);
        } catch (Exception ignored) { }
    }
}
