/*
 * Turns bytes read since the previous submit call into bytes per second, e.g. 5000 bytes after 250
 * ms gives 5000 * 1000 / 250 = 20000.
 */
package me.veldabex.boatpilot.common_service.maps;

public class StreamSpeedCounter {

    long lastReportTime = 0;
    long lastSpeed = 0;

    public long submit(long readBytes) {
        long currentTime = System.currentTimeMillis();

        // The first call, a repeat within the same millisecond, or zero bytes keeps the previous
        // speed.
        if (this.lastReportTime > 0 && this.lastReportTime != currentTime && readBytes > 0) {
            this.lastSpeed = readBytes * 1000 / (currentTime - this.lastReportTime);
        }

        this.lastReportTime = currentTime;

        return this.lastSpeed;
    }

    public long getSpeed() {
        return this.lastSpeed;
    }

}
