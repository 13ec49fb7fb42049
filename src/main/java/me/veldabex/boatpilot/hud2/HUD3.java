/*
 * Connects live sensor and service events from CommonServiceClient to a HUD2View. The sensor
 * listener is registered only between ON_RESUME and ON_PAUSE. While a track is playing, every live
 * sensor value is dropped, except that the latest heading is still stored. Headings pass through
 * an AnimatedAngle whose callback normalizes them and pushes them to the view. Speeds pass through
 * TimeoutValue, so a speed that is not refreshed within the timeout is replaced by a fallback.
 * Boatgod state events decide when the boatgod-fed readouts are reset to placeholders.
 */
package me.veldabex.boatpilot.hud2;

import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.UnitConvertor;
import me.veldabex.boatpilot.map.utils.PlannedRouteDistanceCallback;
import me.veldabex.boatpilot.tracker2.TrackAnimator;

import org.oscim.core.GeoPoint;

public class HUD3 implements LifecycleObserver {

    /**
     * Milliseconds (40 s). Each new speed restarts this window, and when it runs out the view gets
     * the fallback value instead.
     */
    private static final long SPEED_TIMEOUT = 40000;  //timeout for speed (over ground or through water)
    public static final String TAG = "hud3";
    private final FragmentActivity activity;
    private final HUD2View view;
    private final AnimatedAngle animatedHeading = new AnimatedAngle(this::onAnimatedHeading);
    /**
     * Last boatgod state other than CONNECTING, compared against the new state to detect a drop
     * from CONNECTED.
     */
    private BoatgodState prevBs;
    /**
     * Float.MIN_VALUE means no heading has arrived yet, and createWindInfo returns NO_INFO until
     * one does.
     */
    private float lastHeading = Float.MIN_VALUE;
    private final TimeoutValue<Float> sogTimeoutValue = new TimeoutValue<>();
    private final TimeoutValue<Float> sowTimeoutValue = new TimeoutValue<>();
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onBoatgodRpm(int id, int rpm) {
            // Live readings are ignored during track playback, when the view is filled through
            // fillFromTrackAnimator instead.
            if (!trackPlaying)
                view.setRpm(rpm);
        }

        @Override
        public void onBoatgodDepth(int id, float depth) {
            if (!trackPlaying)
                view.setDepth(depth);
        }

        @Override
        public void onBoatgodSOW(int id, float sow) {
            if (!trackPlaying)
                sowTimeoutValue.submit(sow, -1f, SPEED_TIMEOUT, (v, t) -> view.setSpeedThroughtWater(v));
        }

        @Override
        public void onBoatgodWind(int id, float angle, float speed) {
            if (!trackPlaying)
                view.setWind(createWindInfo(angle, speed));
        }

        @Override
        public void onCombinedHeading(int id, float heading, DataSource src) {
            // Stored even during playback, so wind direction uses the newest heading once live
            // display resumes.
            lastHeading = heading;
            // Only NATIVE, BOATGOD and COMPASS headings are animated; any other source is dropped
            // here.
            if (!trackPlaying)
                switch (src) {
                    case NATIVE:
                        animatedHeading.submit(src, heading);
                        break;
                    case BOATGOD:
                        animatedHeading.submit(src, heading);
                        break;
                    case COMPASS:
                        animatedHeading.submit(src, heading);
                        break;
                    default:

                        break;
                }
        }

        @Override
        public void onCombinedLocation(int id, double latitude, double longitude, DataSource src) {
            if (!trackPlaying)
                view.setCurLocation(new GeoPoint(latitude, longitude), src);
        }

        @Override
        public void onCombinedSpeed(int id, float kmh, DataSource src) {
            if (!trackPlaying)
                sogTimeoutValue.submit(kmh, 0f, SPEED_TIMEOUT, (v, t) -> view.setSpeedOverGround(v, t ? DataSource.NONE : src));
        }
    };
    private boolean trackPlaying = false;


    public HUD3(FragmentActivity activity) {
        this.activity = activity;
        // Registering lets the annotated onResume and onPause methods run with the activity's
        // lifecycle.
        activity.getLifecycle().addObserver(this);
        view = new HUD2View(activity);
        CommonServiceClient.getInstance().serviceEvent.addListener(activity, this::onServiceEvent);
        // The current boatgod state, location source status and last location are asked for up
        // front rather than waited for.
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.BOATGOD_STATE);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.LOCATION_SOURCES_STATUS);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.FORCE_LAST_COMBINED_LOCATION);
    }

    public boolean isTrackPlaying() {
        return trackPlaying;
    }

    public PlannedRouteDistanceCallback getPlannedRouteDistanceCallback() {
        // Adapts view.setPlannedDistance into the callback type, so distance updates go straight
        // to the view.
        return view::setPlannedDistance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // Sensor events are received only while the activity is resumed.
        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        CommonServiceClient.getInstance().removeSensorEventsListener(sensorEvents);
    }

    private void onAnimatedHeading(DataSource source, float val) {
        // Brings the animated value into 0..360; for example -390 becomes 330 after two additions,
        // and 370 becomes 10 through the modulo.
        while (val < 0)
            val += 360f;
        float newval = val % 360;
        view.setHeading(newval);
        // The same normalized value and its source drive both the heading and the course readouts.
        view.setCourse(newval, source);
    }

    public void setNavChecked(boolean checked) {
        view.setNavChecked(checked);
    }

    public void setScreenVisibility(boolean isVisible) {
        view.setScreenVisibility(isVisible);
    }

    public void setRouteMode(RouteMode mode) {
        view.setRouteMode(mode);
    }

    public void notifyRouteSegmentChanged() {
        view.notifyRouteSegmentChanged();
    }

    public void setTrackPlaying(boolean trackPlaying) {
        // The flag is set first so that sensor callbacks arriving after this call already see the
        // new mode.
        this.trackPlaying = trackPlaying;
        view.setTrackPlaying(trackPlaying);
    }

    public void fillFromTrackAnimator(TrackAnimator trackAnimator) {
        view.fillFromTrackAnimator(trackAnimator);
    }

    private void onServiceEvent(ServiceEvent e) {

        switch (e.eventType) {

            case BOATGOD_STATE:

                BoatgodState bs = e.extractBoatgodState();
                view.setBoatgodConnected(bs == BoatgodState.CONNECTED);

                Log.d(TAG, "bs = " + bs + ", prevBs = " + prevBs);

                boolean resubmitCompass = false;
                boolean bgEnabled = e.isBoatgodNeedConnect();
                view.setBoatgodEnabled(bgEnabled);
                // Resets when boatgod is down, failed or disabled and the previous state was
                // CONNECTED, or whenever it is disabled. For example, CONNECTED to DISCONNECTED
                // while enabled resets, but DISCONNECTED to FAILED while enabled does not, so
                // repeated failures do not reset again.
                if ((bs == BoatgodState.DISCONNECTED || bs == BoatgodState.FAILED || !bgEnabled) && (prevBs == BoatgodState.CONNECTED || !bgEnabled))
                    resubmitCompass = true;
                if (resubmitCompass)
                    resubmitSensorData(true);


                view.setHasProAccount(e.isBoatgodHasPro());
                // Skipping CONNECTING means CONNECTED, then CONNECTING, then DISCONNECTED still
                // counts as a drop from CONNECTED.
                if (bs != BoatgodState.CONNECTING) // do not update prevBs if boat god state is CONNECTING
                    prevBs = bs;
                break;

            case LOCATION_SOURCES_STATUS:
                verifyNativeLocation(e);
                break;

            default:

                break;
        }
    }

    private void verifyNativeLocation(ServiceEvent e) {
        Log.d(TAG, "LOCATION_SOURCES_STATUS " + e);

        // Defaults to false when the event has no "native" parameter.
        boolean isNativeEnabled = e.param("native", false);
        view.setNativeLocationEnabled(isNativeEnabled);

    }

    /**
     * Puts the wind, water speed, rpm and depth readouts into their no-data states (NO_INFO, -1,
     * -1, Double.MAX_VALUE). Speed, course and location are refilled from the client's last known
     * values and their sources.
     */
    public void resubmitSensorData(boolean force) {
        view.setWind(WindInfo.NO_INFO);
        Pair<Float, DataSource> ps = CommonServiceClient.getInstance().getLastSpeed();
        view.setSpeedOverGround(ps.first, ps.second);
        view.setSpeedThroughtWater(-1);
        Pair<Float, DataSource> ph = CommonServiceClient.getInstance().getLastHeading();
        view.setCourse(ph.first, ph.second);
        view.setRpm(-1);
        view.setDepth(Double.MAX_VALUE);
        Pair<GeoPoint, DataSource> pl = CommonServiceClient.getInstance().getLastLocation();
        view.setCurLocation(pl.first, pl.second);
    }

    private WindInfo createWindInfo(float rtwa, float w) {
        // True wind cannot be placed without a heading.
        if (lastHeading == Float.MIN_VALUE) return WindInfo.NO_INFO;
        // Wind speed is converted with UnitConvertor.msTokt before it reaches WindInfo.
        float tws = (float) UnitConvertor.msTokt(w);
        // The relative angle is added to the last heading; adding 360 keeps the sum positive for
        // the usual ranges. For example, heading 350 and angle 30 give 740 % 360 = 20, and heading
        // 10 and angle -40 give 330.
        float twd = (lastHeading + rtwa + 360) % 360;
        return new WindInfo(rtwa, twd, tws);
    }

}
