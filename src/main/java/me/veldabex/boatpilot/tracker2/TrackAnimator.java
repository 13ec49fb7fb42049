/*
 * Replays a recorded track between two timestamps at SPEED_SCALE times real speed on its own
 * worker thread. start() launches work(), which every 100 ms maps elapsed wall-clock milliseconds
 * to a track time, feeds records since the previous tick through processRecValue into the heading,
 * location, speed and other fields, and passes itself to the response callback. rewind() only sets
 * desiredPos; on its next tick the worker resets its clock and rebuilds the fields from the latest
 * records before the new time. The fields are written on the worker thread and read through
 * getters.
 */
package me.veldabex.boatpilot.tracker2;

import android.util.Log;

import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;

import org.oscim.core.GeoPoint;

public class TrackAnimator {
    /**
     * Playback speed-up: a 600000 ms recorded span plays back with duration 6000 ms.
     */
    static final long SPEED_SCALE = 100;
    /**
     * A value of -1 means no seek is pending; rewind sets it and work consumes it.
     */
    private long desiredPos = -1;
    private long timeStart = -1;
    private long pos = 0;
    /**
     * End time of a recorded gap; isGapped is true while courseTime is before it, and a seek
     * clears it.
     */
    private long gapTill = 0;

    private final TracksDbHelperCln dbHelper = TracksDbHelperCln.getInstance();
    private Thread workThread = null;
    private final ParameterizedResponse<TrackAnimator> response;

    private float heading = Float.MIN_VALUE;
    private GeoPoint location = null;
    private long courseTime = 0;
    private double speed = -1D;
    private double sow = -1D;
    private float windAngle = Float.MIN_VALUE;
    private float windSpeed = Float.MIN_VALUE;
    private double depth = Double.MIN_VALUE;

    private final long start;
    private final long end;
    private final long duration;
    public long getDuration() { return duration; }

    public TrackAnimator(long time1, long time2, ParameterizedResponse<TrackAnimator> response) {
        this.response = response;
        this.start = Math.min(time1, time2);
        this.end = Math.max(time1, time2);
        this.duration = (end - start) / SPEED_SCALE;
        this.state = State.CREATED;
    }

    public long getPos() { return pos; }

    public float getHeading() { return heading; }

    public GeoPoint getLocation() { return location; }

    public long getCourseTime() {
        return courseTime;
    }

    public double getSpeed() { return speed; }

    public double getSow() { return sow; }

    public float getWindAngle() { return windAngle; }

    public float getWindSpeed() { return windSpeed; }

    public double getDepth() { return depth; }

    @Override
    public String toString() {
        return "TrackAnimator { " + "heading = " + heading + ", location = " + location + ", speed = " + speed + ", sow = " + sow + ", windAngle = " + windAngle + ", windSpeed = " + windSpeed + ", depth = " + depth + "}";
    }

    public enum State { CREATED, STARTED, STOPPED }
    private State state;
    public final State getState() { return state; }

    public final boolean isGapped() {
        if (gapTill > 0 && courseTime > 0 && courseTime < gapTill) return true; else return false;
    }

    public void start() {
        // Only the first call starts playback, so a stopped animator can't be restarted.
        if (state != State.CREATED) return;
        timeStart = System.currentTimeMillis();
        state = State.STARTED;
        workThread = new Thread(() -> { work(); });
        workThread.start();
    }

    public void stop() {
        if (timeStart > -1 && workThread != null) {
            // Interrupting makes Thread.sleep in work throw, which ends the loop, sets STOPPED and
            // sends a final response.
            workThread.interrupt();
            workThread = null;
        }
    }

    public void rewind(long num, long denom) {
        if (state != State.STARTED) return;
        // Clamped fraction of duration: rewind(1, 4) with duration 6000 seeks to position 1500,
        // and fractions outside 0 to 1 are clamped to the ends.
        desiredPos = Math.max(0L, Math.min(duration, (num * duration) / denom));
    }

    private void initValuesForTime(long timestamp) {
        // Each value is reset first, so a type with no record before the timestamp doesn't keep
        // its value from the old position.
        heading = Float.MIN_VALUE;
        location = null;
        courseTime = 0;
        speed = Double.MAX_VALUE;
        sow = Double.MAX_VALUE;
        windAngle = Float.MAX_VALUE;
        windSpeed = Float.MAX_VALUE;
        depth = Double.MAX_VALUE;

        try {
            // Lookup errors are ignored, leaving the reset values in place.
            dbHelper.latestRecordsBefore(timestamp, rec -> processRecValue(rec));
        } catch (Exception e) {
        }
    }

    private void work() {
        try {
            long ptime = start;
            for (;;) {
                try {
                    if (desiredPos > -1) {
                        pos = desiredPos;
                        // Back-dating timeStart by pos makes later ticks continue from the seek
                        // point: pos 1500 means timeStart becomes now minus 1500.
                        timeStart = System.currentTimeMillis() - pos;
                        desiredPos = -1;
                        gapTill = 0;
                        // Track time of the new position: with start 0, end 600000, duration 6000
                        // and pos 1500, ptime is 150000.
                        ptime = start + (end - start) * pos / duration;
                        initValuesForTime(ptime);
                    } else {
                        pos = System.currentTimeMillis() - timeStart;
                    }

                    // Applies the records between the previous tick's time and this one; each
                    // record also moves courseTime forward.
                    long ctime = start + (end - start) * pos / duration;
                    dbHelper.traverseRecords(ptime, ctime, rec -> {
                        courseTime = rec.ts;
                        processRecValue(rec);
                    });
                    ptime = ctime;

                } catch (Exception e) {
                    Log.d("app", "work", e);
                }

                makeResponse();

                Thread.sleep(100);
                // pos was measured before the sleep, so the tick that reaches duration has already
                // applied its records and sent a response before the loop ends.
                if (pos >= duration) break;
            }
        } catch (InterruptedException iEx) { }

        // Reached both after normal completion and after an interrupt from stop().
        state = State.STOPPED;
        timeStart = -1;
        makeResponse();
    }

    private void processRecValue(TrackRecordEntity rec) {
        switch (rec.type) {
            case LOCATION:
                location = rec.getLocation();
                break;
            case SPEED:
                speed = rec.getFloatValue();
                break;
            case SOW:
                sow = rec.getFloatValue();
                break;
            case BEARING:
                heading = rec.getFloatValue();
                break;
            case WIND_ANGLE:
                windAngle = rec.getFloatValue();
                break;
            case WIND_SPEED:
                windSpeed = rec.getFloatValue();
                break;
            case DEPTH:
                depth = rec.getFloatValue();
                break;
            case BOATGOD_GAP:
                gapTill = rec.getLongValue();
                break;
        }
    }

    /**
     * Exceptions from the callback are swallowed so that a failing listener can't end playback.
     */
    private void makeResponse() {
        try {
            response.onComplete(this);
        } catch (Exception e) {}
    }
}
