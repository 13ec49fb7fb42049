/*
 * Keeps the map screen's instrument panel in step with the values the screen pushes into it. Every
 * public setter first calls bound(), which finds the activity's navigation circle and, on the
 * first success, inflates the panel next to it. Until the map layout exists the setters do
 * nothing; only the route mode, planned distance and gateway flags are kept for a later redraw. A
 * value with no source or with a marker value shows the NONE text, and fillFromTrackAnimator feeds
 * the same setters from a replayed track.
 */
package me.veldabex.boatpilot.hud2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.core.helpers.UnitConvertor;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;
import me.veldabex.boatpilot.screens.boadgodpurchase.BoatgodPurchaseOfferEvent;
import me.veldabex.boatpilot.tracker2.TrackAnimator;

import org.oscim.core.GeoPoint;

/**
 * The instrument panel of the map screen: drives the activity's navigation circle and shows
 * speeds, depth, RPM, wind, heading, course, position, route, track replay and gateway state in a
 * panel it places above that circle. Speeds arrive in m/s and are shown in knots; a value source
 * is shown as its icon, and DataSource.NONE as no value. A tap on the gateway state without a
 * subscription offers one.
 */
public class HUD2View {

    /**
     * Alpha for the gateway label while it is disconnected and for the position line while device
     * location is off.
     */
    private static final float NO_VALUE_ALPHA = 0.3f;
    /**
     * Text shown in place of a missing value.
     */
    private static final String NONE = "\u2014";

    private final FragmentActivity activity;
    private NavigationCircle2 circle;
    private View panel;
    private TextView sog, sow, depth, wind, heading, course, position, route, track, gateway;
    private TachometerView rpm;

    /**
     * Kept in fields so they survive calls made before binding and are applied by the next update.
     */
    private RouteMode routeMode = RouteMode.NONE;
    private double plannedDistanceNm;
    private boolean boatgodEnabled, boatgodConnected, hasProAccount;

    public HUD2View(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds on first use, since the views exist only once the activity has set R.layout.map.
     */
    private boolean bound() {
        // panel is set only after a successful bind, so later calls return at once.
        if (panel != null) return true;
        circle = activity.findViewById(R.id.navigation_circle);
        // Null while the activity has not set its layout; nothing is inflated and the caller skips
        // its update.
        if (circle == null) return false;
        ViewGroup root = (ViewGroup) circle.getParent();
        // Inflated with the circle's parent for its layout parameters but not attached, then added
        // directly after the circle so it is drawn above it.
        panel = LayoutInflater.from(activity).inflate(R.layout.view_hud2, root, false);
        root.addView(panel, root.indexOfChild(circle) + 1);
        sog = panel.findViewById(R.id.hudSog);
        sow = panel.findViewById(R.id.hudSow);
        depth = panel.findViewById(R.id.hudDepth);
        rpm = panel.findViewById(R.id.hudRpm);
        wind = panel.findViewById(R.id.hudWind);
        heading = panel.findViewById(R.id.hudHeading);
        course = panel.findViewById(R.id.hudCourse);
        position = panel.findViewById(R.id.hudPosition);
        route = panel.findViewById(R.id.hudRoute);
        track = panel.findViewById(R.id.hudTrack);
        gateway = panel.findViewById(R.id.hudGateway);
        gateway.setOnClickListener(v -> {
            // With a pro account a tap does nothing; without one it posts the purchase offer on
            // the app bus.
            if (!hasProAccount) Boatpilot.applicationComponent().bus().post(new BoatgodPurchaseOfferEvent());
        });
        return true;
    }

    private static String fmt(String format, Object... args) {
        // Uses the default locale, so "12.5 kt" shows as "12,5 kt" where a comma is the decimal
        // separator.
        return String.format(Locale.getDefault(), format, args);
    }

    private static void show(TextView view, String label, String value, DataSource source) {
        // Whether a value counts as known comes from its source, not from the value: NONE gives
        // the dash and no icon, since resource 0 clears the drawable.
        boolean known = source != DataSource.NONE;
        view.setText(label + " " + (known ? value : NONE));
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(known ? source.resId : 0, 0, 0, 0);
    }

    public void setRpm(int rpm) {
        if (bound()) this.rpm.setRpm(rpm);
    }

    public void setDepth(double depthM) {
        // Double.MAX_VALUE marks an unknown depth; otherwise the depth shows one decimal, so 3.46
        // shows "Depth 3.5 m".
        if (bound()) depth.setText("Depth " + (depthM == Double.MAX_VALUE ? NONE : fmt("%.1f m", depthM)));
    }

    public void setSpeedThroughtWater(float mps) {
        // Any negative speed means unknown.
        if (bound()) sow.setText("STW " + (mps < 0 ? NONE : fmt("%.1f kt", UnitConvertor.msTokt(mps))));
    }

    public void setSpeedOverGround(float mps, DataSource source) {
        if (bound()) show(sog, "SOG", fmt("%.1f kt", UnitConvertor.msTokt(mps)), source);
    }

    public void setWind(WindInfo info) {
        if (!bound()) return;
        // NO_INFO, compared with equals, hides the circle's wind arrow. Otherwise the circle gets
        // the true angle and the text shows the apparent speed and angle, e.g. "Wind 12.0 kt 45°".
        boolean known = !WindInfo.NO_INFO.equals(info);
        circle.setWindVisible(known);
        if (known) circle.setWind(info.getTrueAngleDeg());
        wind.setText("Wind " + (known ? fmt("%.1f kt %.0f\u00b0", info.getApparentSpeedKt(), info.getApparentAngleDeg()) : NONE));
    }

    public void setCurLocation(GeoPoint point, DataSource source) {
        // A null geopoint shows the dash but keeps the source icon when the source is known.
        if (bound()) show(position, "Pos", GeoUtils.isNullGeopoint(point) ? NONE : CoordsFormatter.asDegrees(point), source);
    }

    public void setHeading(float degrees) {
        if (!bound()) return;
        circle.setHeading(degrees);
        // Zero-padded to three digits, so 7.4 shows "HDG 007°". The heading line has no source
        // icon.
        heading.setText(fmt("HDG %03.0f\u00b0", degrees));
    }

    public void setCourse(float degrees, DataSource source) {
        if (!bound()) return;
        circle.setGeneralCourse(degrees);
        // The same value drives the circle's course marker and the COG text.
        show(course, "COG", fmt("%03.0f\u00b0", degrees), source);
    }

    public void setNavChecked(boolean checked) {
        // INVISIBLE keeps the circle's space in the layout.
        if (bound()) circle.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setScreenVisibility(boolean visible) {
        // GONE hides the whole panel and frees its space; the circle is not touched.
        if (bound()) panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRouteMode(RouteMode mode) {
        // Stored even when the panel is not yet bound, and used by the next updateRoute.
        routeMode = mode;
        if (bound()) updateRoute();
    }

    public void notifyRouteSegmentChanged() {
        if (bound()) updateRoute();
    }

    /**
     * Called by the route renderer (off the main thread) with the length in nm of the leg being
     * planned in EDIT mode.
     */
    public void setPlannedDistance(double distanceNm) {
        plannedDistanceNm = distanceNm;
        // runOnUiThread is needed because views may be touched only on the main thread. The field
        // is set first so the posted update reads the new distance.
        activity.runOnUiThread(this::notifyRouteSegmentChanged);
    }

    private void updateRoute() {
        // The route line is shown only in SHOW and EDIT, though its text is refreshed in every
        // mode.
        route.setVisibility(routeMode == RouteMode.SHOW || routeMode == RouteMode.EDIT ? View.VISIBLE : View.GONE);
        RouteManager2 routes = Boatpilot.applicationComponent().routeManager2();
        String text = fmt("Route %.1f nm, leg %.1f nm", GeoUtils.toNm(routes.getCurrentRouteTotalLength()),
                GeoUtils.toNm(routes.getCurrentSegmentLength()));
        // EDIT appends the leg being planned, e.g. "Route 12.4 nm, leg 3.0 nm, +0.8 nm".
        route.setText(routeMode == RouteMode.EDIT ? text + fmt(", +%.1f nm", plannedDistanceNm) : text);
    }

    public void setTrackPlaying(boolean playing) {
        if (bound()) track.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the replayed track's values; the animator marks unknown ones with -1, MIN_VALUE or
     * MAX_VALUE.
     */
    public void fillFromTrackAnimator(TrackAnimator animator) {
        // Without a known heading, the heading and course lines keep their previous values and
        // wind cannot be placed.
        boolean hasHeading = known(animator.getHeading());
        setSpeedOverGround((float) animator.getSpeed(), known(animator.getSpeed()) ? DataSource.TRACK : DataSource.NONE);
        setSpeedThroughtWater(known(animator.getSow()) ? (float) animator.getSow() : -1);
        setDepth(known(animator.getDepth()) ? animator.getDepth() : Double.MAX_VALUE);
        if (hasHeading) {
            setHeading(animator.getHeading());
            setCourse(animator.getHeading(), DataSource.TRACK);
        }
        float angle = animator.getWindAngle();
        // The second angle is the heading plus the wind angle folded into 0..360: heading 350 and
        // angle 30 give (350 + 30 + 360) % 360 = 20. The wind speed is converted to knots here.
        setWind(hasHeading && known(angle) && known(animator.getWindSpeed())
                ? new WindInfo(angle, (animator.getHeading() + angle + 360) % 360, (float) UnitConvertor.msTokt(animator.getWindSpeed()))
                : WindInfo.NO_INFO);
        // A null location leaves the position line as it was.
        if (animator.getLocation() != null) setCurLocation(animator.getLocation(), DataSource.TRACK);
    }

    private static boolean known(double value) {
        // The value arrives as a double, and the float markers still compare equal after widening.
        // MIN_VALUE is the smallest positive number, so a negative value other than -1 counts as
        // known.
        return value != -1 && value != Double.MAX_VALUE && value != Double.MIN_VALUE
                && value != Float.MAX_VALUE && value != Float.MIN_VALUE;
    }

    public void setBoatgodConnected(boolean connected) {
        // The flag is stored first, so a value set before binding is applied by the next
        // updateGateway that finds the panel bound.
        boatgodConnected = connected;
        updateGateway();
    }

    public void setBoatgodEnabled(boolean enabled) {
        boatgodEnabled = enabled;
        updateGateway();
    }

    public void setHasProAccount(boolean hasPro) {
        hasProAccount = hasPro;
        updateGateway();
    }

    private void updateGateway() {
        if (!bound()) return;
        // The gateway line is hidden while the gateway is disabled, dimmed while it is not
        // connected, and labelled "PRO" only with a pro account.
        gateway.setVisibility(boatgodEnabled ? View.VISIBLE : View.GONE);
        gateway.setAlpha(boatgodConnected ? 1f : NO_VALUE_ALPHA);
        gateway.setText(hasProAccount ? "PRO" : "");
    }

    public void setNativeLocationEnabled(boolean enabled) {
        // Dims the position line while device location is off; the value stays.
        if (bound()) position.setAlpha(enabled ? 1f : NO_VALUE_ALPHA);
    }
}
