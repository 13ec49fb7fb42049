/*
 * A synthetic heading source with no sensors. A Timer adds 0.5 degrees every 100 ms, which is 5
 * degrees a second and a full turn in 72 s. It normalises the value and reports it to the listener
 * on the timer's thread. onPause cancels the timer, and onResume starts a new one.
 */
package me.veldabex.boatpilot.map.compass;

import java.util.Timer;
import java.util.TimerTask;

import me.veldabex.boatpilot.core.helpers.GeoUtils;

@Deprecated
public class SimpleCompas extends BaseCompass {

    private Timer timer;

    public SimpleCompas() {
        onResume();
    }

    public void onResume() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                heading += 0.5;
                heading = (float) GeoUtils.normalizedAngle(heading);
                if (listener != null) {
                    listener.onHeading(heading);
                }
            }
        }, 0, 100);
    }

    @Override
    public void onPause() {
        timer.cancel();
    }
}
