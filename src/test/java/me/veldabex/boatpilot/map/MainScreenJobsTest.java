package me.veldabex.boatpilot.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.ImageDecoder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.common_service.tasks.SendReportsTask;
import me.veldabex.boatpilot.common_service.tasks.SyncPolyreportTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfileTask;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;
import me.veldabex.boatpilot.server.ApiStandIn;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.screens.tutorial.TutorialFragment;
import androidx.recyclerview.widget.RecyclerView;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import org.oscim.core.GeoPoint;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.map.sidebar.settings2.Settings3Fragment;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsFragment;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class MainScreenJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by signedInAs or by a test that calls AppHost.server; each test that starts a server
     * also stops it.
     */
    ApiStandIn server;

    static android.app.Application host() {
        return RuntimeEnvironment.getApplication();
    }


    /**
     * Checks only each dialog's standard android.R.id.message view and needs an exact match, so a
     * dialog whose text lives in a custom layout is never found here. The failure message carries
     * the host's dump, so the screen's content shows up in the test report.
     */
    static Dialog dialogWith(AppHost host, String text) {
        for (Dialog d : host.dialogs()) {
            TextView v = d.findViewById(android.R.id.message);
            if (v != null && v.getText().toString().equals(text)) return d;
        }
        throw new AssertionError("no dialog \"" + text + "\" in\n" + host.dump());
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock, so work
     * posted with a delay stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops the next plain activity start, then answers the sign-in activity that the screen
     * started for a result. The request code must equal the given action, and the answer is
     * RESULT_OK. Idling afterwards lets the screen carry on with the action it held back.
     */
    static void authenticated(AppHost host, int action) {
        shadowOf(host.app).getNextStartedActivity();
        ShadowActivity.IntentForResult auth = shadowOf(host.activity.get()).getNextStartedActivityForResult();
        assertEquals(action, auth.requestCode);
        shadowOf(host.activity.get()).receiveResult(auth.intent, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * findViewsWithText matches text by case-insensitive containment, and only the first match
     * across all open dialogs is returned, so callers should pass text that occurs just once.
     */
    static View viewWithText(AppHost host, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (Dialog d : host.dialogs()) d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" in\n" + host.dump());
        return found.get(0);
    }

    /** Signs a user in whose profile on the stand-in server has this account type. */
    AppHost signedInAs(String accountType) throws Exception {
        // Signing up leaves a token in the firebase_auth preferences. The next line reads that
        // token, and it becomes the key of this user's profile in the server's store.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(accountType + "@example.com", "secret1");
        String token = host().getSharedPreferences("firebase_auth", 0).getString("token", null);
        // The store must exist before AppHost.server starts on the same folder. The profile's
        // account_type field is where the role under test comes from.
        Files.writeString(folder.getRoot().toPath().resolve("store.json"), "{\"users\":{\"" + token
                + "\":{\"id\":1,\"username\":\"maker\",\"gender\":\"not_specified\",\"account_type\":\"" + accountType + "\"}}}");
        server = AppHost.server(folder.getRoot());
        AppHost host = started();
        // the sign-in's token reaches the service through the client's sending thread
        host.waitFor(10, () -> Data.getInstance().isFirebaseSignedIn());
        // The profile sync runs here on the test thread, so the account type is known before the
        // test goes on, without waiting for the service's own schedule.
        new SyncProfileTask().execute();
        host.run(1);
        return host;
    }

    /**
     * Launches with no deep link and lets the host run, then accepts the agreement, so a test
     * begins past the first-launch dialog.
     */
    static AppHost started() throws Exception {
        AppHost host = new AppHost();
        host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        return host;
    }

    @Test
    public void firstLaunchAsksAgreementLocationThenBatteryOptimisation() throws Exception {
        AppHost host = new AppHost();
        MapActivity activity = (MapActivity) host.launch((String) null);
        host.run(1);
        // The agreement dialog is the one holding the agreement checkbox. Its positive button
        // follows the checkbox's state, which the clicks below switch on and then off again before
        // acceptAgreement.
        Dialog agreement = host.dialogs().stream().filter(d -> d.findViewById(R.id.agreementCheckBox) != null).findFirst().get();
        assertFalse(((androidx.appcompat.app.AlertDialog) agreement).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) agreement.findViewById(R.id.agreementCheckBox)).performClick();
        assertTrue(((androidx.appcompat.app.AlertDialog) agreement).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) agreement.findViewById(R.id.agreementCheckBox)).performClick();
        assertFalse(((androidx.appcompat.app.AlertDialog) agreement).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(host.acceptAgreement());

        ((AlertDialog) dialogWith(host, activity.getString(R.string.location_permission_details))).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fine and background location are requested together in one request.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, request.requestedPermissions);
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        // The shadow grants the permissions first, then the result is delivered by calling
        // onRequestPermissionsResult directly; each 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // The battery optimisation dialog appears only later, so the dump is polled until its text
        // shows up.
        host.waitFor(10, () -> host.dump().contains(activity.getString(R.string.request_disable_optimizations_dialog_text)));

        assertTrue(Data.getInstance().shouldRequestDisableOptimizations);
        ((AlertDialog) dialogWith(host, activity.getString(R.string.request_disable_optimizations_dialog_text))).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());
        assertTrue(host.waitFor(10, () -> !Data.getInstance().shouldRequestDisableOptimizations));
        host.close();
    }

    @Test
    public void quitFinishesTheAppAndStopsTheServiceOnlyWhenAsked() throws Exception {
        AppHost host = started();
        // The first pass quits without ticking stop service and relaunches the screen at its end.
        // The second pass ticks the box.
        for (boolean stop : new boolean[]{false, true}) {
            host.open("QUIT");
            idle();
            Dialog quit = host.dialogs().stream().filter(d -> d.findViewById(R.id.cbStopService) != null).findFirst().get();
            if (stop) ((CheckBox) quit.findViewById(R.id.cbStopService)).performClick();
            ((AlertDialog) quit).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // the service stops at its shutdown task's next five-second check, or not at all
            host.waitFor(stop ? 30 : 6, () -> shadowOf(host.service.get()).isStoppedBySelf());
            assertTrue(host.activity.get().isFinishing());
            // shouldStop follows the checkbox choice.
            assertEquals(stop, host.service.get().shouldStop);
            assertEquals(stop, shadowOf(host.service.get()).isStoppedBySelf());
            if (!stop) host.launch((String) null);
        }
    }

    @Test
    public void deepLinksOpenSettingsAndALandmark() throws Exception {
        AppHost host = new AppHost();
        // The settings deep link must open Settings3Fragment in the side panel once the agreement
        // is accepted.
        host.launch("boatpilot://settings");
        host.run(1);
        host.acceptAgreement();
        MapActivity activity = (MapActivity) host.activity.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sideFragment) instanceof Settings3Fragment);
        // The state read before the click is the reference, so the check holds whether sound
        // starts enabled or not.
        boolean sound = Boatpilot.applicationComponent().effects().isEnabled();
        activity.findViewById(R.id.sound_checkbox).performClick();
        assertEquals(!sound, Boatpilot.applicationComponent().effects().isEnabled());

        // The service is handed a run_application intent with the landmark URL as its url extra,
        // the same route an outside start would take. The details must then show Club de Mar for
        // demo-palma-1.
        host.service.get().onStartCommand(new Intent("run_application").putExtra("url", "boatpilot://landmark?id=demo-palma-1"), 0, 2);
        host.run(2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sideFragment) instanceof LandmarkDetailsFragment);
        assertTrue(host.dump().contains("Club de Mar"));
        host.close();
    }

    /** Robolectric's image decoder can't read from a file descriptor; it is given the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            // The descriptor is opened as a FileInputStream and passed with an 8192-byte buffer to
            // the stream overload.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Test
    @Config(shadows = ShadowFdImageDecoder.class)
    public void shareOffersTheScreenshotTheLinkAndTheCoordinates() throws Exception {
        // The user is created before launch, so the share actions' sign-in gate finds a signed-in
        // account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@example.com", "secret1");
        AppHost host = started();
        MapActivity activity = (MapActivity) host.activity.get();
        // Puts the map at latitude 39.55 and longitude 2.62 with scale 4096 (1 << 12); the copied
        // coordinates and the maps link both come from this position.
        activity.mapView.map().setMapPosition(39.55, 2.62, 1 << 12);
        // Each item gets a fresh share dialog, and each one first passes the gate with request
        // code AT_SHARE_MAPVIEW.
        for (int item : new int[]{R.string.copy_coordinates, R.string.share_my_position, R.string.share_current_map}) {
            host.open("SHARE");
            idle();
            authenticated(host, MapActivity.AT_SHARE_MAPVIEW);
            ((View) viewWithText(host, activity.getString(item)).getParent()).performClick();
            idle();
        }
        // Copy coordinates puts the map centre on the clipboard, formatted by
        // CoordsFormatter.asDegrees.
        String copied = host.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(CoordsFormatter.asDegrees(activity.mapView.map().getMapPosition().getGeoPoint()), copied);
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(host.app).getNextStartedActivity();
        chooser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share my position sends a Google Maps search link whose query starts with the latitude
        // 39.55.
        assertTrue(chooser.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.google.com/maps/search/?api=1&query=39.55"));
        // the screenshot waits for the storage permission first
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The queue of started activities is emptied before the grant, so the next start the test
        // sees is the screenshot screen.
        shadowOf(host.app).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // the screenshot is taken off the main thread before the share screen starts
        host.waitFor(10, () -> shadowOf(host.app).peekNextStartedActivity() != null);
        // follow must succeed before the share button is looked up on the host's current activity.
        assertTrue(host.follow());
        host.activity.get().findViewById(R.id.btnShare).performClick();
        Intent shared = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share current map sends a PNG whose stream URI ends in screenshot.png.
        assertEquals("image/png", shared.getType());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("screenshot.png"));
        host.close();
    }

    @Test
    public void contentMakerDrawsAnAreaReportAndOpensTheApprovedOne() throws Exception {
        AppHost host = signedInAs("contentmaker");
        MapActivity activity = (MapActivity) host.activity.get();
        host.open("POLYGON");
        idle();
        // The polygon mode sits behind the sign-in gate with request code AT_ENABLE_POLY_MODE.
        authenticated(host, MapActivity.AT_ENABLE_POLY_MODE);
        ((AlertDialog) dialogWith(host, activity.getString(R.string.poly_report_explanation))).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Each vertex is added at the map centre, so the map is moved to each of the three points
        // before add is pressed. The save button is expected to be visible after the third.
        for (double[] p : new double[][]{{39.50, 2.60}, {39.50, 2.70}, {39.60, 2.65}}) {
            activity.mapView.map().setMapPosition(p[0], p[1], 1 << 10);
            activity.polyEditView.findViewById(R.id.add).performClick();
        }
        assertEquals(View.VISIBLE, activity.polyEditView.findViewById(R.id.save).getVisibility());
        activity.polyEditView.findViewById(R.id.save).performClick();
        idle();
        // The report dialog is the one holding the errors-found radio button.
        Dialog report = host.dialogs().stream().filter(d -> d.findViewById(R.id.rbErrorsFound) != null).findFirst().get();
        report.findViewById(R.id.rbErrorsFound).performClick();
        ((android.widget.EditText) report.findViewById(R.id.etDescription)).setText("Pontoon missing");
        ((AlertDialog) report).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The report is first written as a .task file in the reports directory, and
        // SendReportsTask then sends it to the server on the test thread.
        host.waitFor(10, () -> Data.getInstance().reportsDirectory.list((dir, name) -> name.endsWith(".task")).length > 0);
        new SendReportsTask().execute();
        // The server is stopped before store.json is edited, and started again afterwards on the
        // same folder.
        server.stop();

        String store = Files.readString(folder.getRoot().toPath().resolve("store.json"));
        assertTrue(store, store.contains("Pontoon missing") && store.contains("errors_found"));
        // Approval is set up by hand: the pending status becomes approved and the empty
        // moderation_message gets the text the screen must show.
        Files.writeString(folder.getRoot().toPath().resolve("store.json"), store.replace("\"pending\"", "\"approved\"")
                .replace("\"moderation_message\":\"\"", "\"moderation_message\":\"Checked: pontoon added\""));
        // The new server takes the old port, so the client's configured address still reaches it.
        server = new ApiStandIn(new InetSocketAddress("127.0.0.1", server.port()), folder.getRoot());
        // the service's next tick, five minutes after its own sync, which may have run once the user was signed in
        Data.getInstance().servicePreferences.edit().remove(SyncPolyreportTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER").commit();
        new SyncPolyreportTask().execute();
        host.run(2);
        // (39.54, 2.65) lies inside the triangle drawn above, so a tap at the map centre lands on
        // the report's area.
        activity.mapView.map().setMapPosition(39.54, 2.65, 1 << 10);
        host.run(1);
        VtmMapView map = activity.mapView;
        long t = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at the view's centre make a single tap. The approved report
        // then has to show its moderation message.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        host.run(1);
        assertTrue(host.dump(), host.dump().contains("Checked: pontoon added"));
        server.stop();
        host.close();
    }

    @Test
    public void vipLandmarkPopupShowsAndItsEventsReachTheServer() throws Exception {
        server = AppHost.server(folder.getRoot());
        // "HRBFAC" is stored as the landmark's type, and the tags mark it as a VIP ad with radar.
        Landmark vip = new Landmark("vip-marina", "HRBFAC", new GeoPoint(39.5645, 2.6345), "Marina Vela", "Berths and fuel", "palma");
        vip.tags = "{\"ad\":{\"vip\":true,\"radar\":true}}";
        AppHost host = started();
        Boatpilot.applicationComponent().landmarks().createOrUpdate(vip);
        // The cache is cleared after the write so the map reloads landmarks and sees the new one.
        Boatpilot.applicationComponent().landmarks().clearCache();
        MapActivity activity = (MapActivity) host.activity.get();
        // Centres on the marina at scale 32768 (1 << 15) and waits until its name shows.
        activity.mapView.map().setMapPosition(39.5645, 2.6345, 1 << 15);
        host.waitFor(10, () -> host.dump().contains("Marina Vela"));
        assertTrue(host.dump(), host.dump().contains("Marina Vela"));
        // Clicking the popup's image records the popup click event. A new screen is then launched,
        // and its ad sync is expected to send the event.
        activity.imView.performClick();
        host.run(1);
        host.launch((String) null);
        // the new screen's ad sync thread posts the events
        host.waitFor(10, () -> {
            try {
                // A read that fails mid-write counts as not yet, so the poll tries again.
                return Files.readString(folder.getRoot().toPath().resolve("store.json")).contains(AdEventDao.TYPE_POPUP_CLICK);
            } catch (IOException e) {
                return false;
            }
        });
        // Only the store's ad_events entry is checked for the landmark id and the click type.
        String events = JsonParser.parseString(Files.readString(folder.getRoot().toPath().resolve("store.json"))).getAsJsonObject().get("ad_events").toString();
        assertTrue(events, events.contains("vip-marina") && events.contains(AdEventDao.TYPE_POPUP_CLICK));
        server.stop();
    }

    @Test
    public void faqOpensATutorialWhoseSkipClosesIt() throws Exception {
        AppHost host = started();
        MapActivity activity = (MapActivity) host.activity.get();
        host.open("FAQ");
        host.run(1);
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.sideFragment).getView();
        // The first FAQ row opens a TutorialFragment over the whole content, and skip must remove
        // it.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TutorialFragment);
        activity.findViewById(R.id.skip_button).performClick();
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TutorialFragment);
        host.close();
    }

    @Test
    public void adminRaisesATypesZoomThreshold() throws Exception {
        AppHost host = signedInAs("admin");
        MapActivity activity = (MapActivity) host.activity.get();
        host.open("ZOOM");
        host.run(1);
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.sideFragment).getView();
        // The second row (index 1) is used; its label is mapped back to a LandmarkType by display
        // name.
        View row = list.getChildAt(1);
        String type = ((TextView) row.findViewById(R.id.label)).getText().toString();
        LandmarkType landmarkType = java.util.Arrays.stream(LandmarkType.values()).filter(t -> t.getName().equals(type)).findFirst().get();
        row.findViewById(R.id.up).performClick();
        host.run(1);
        // Pressing up once stores the default plus one in the zooms preferences under the enum's
        // name. The 0 fallback makes the check fail if nothing was stored.
        assertEquals(landmarkType.getDefaultZoomLevel() + 1, host.app.getSharedPreferences("zooms", 0).getInt(landmarkType.name(), 0));
        // The row is fetched again from the list, so the check reads the value as it is displayed
        // after the change.
        assertEquals(String.valueOf(landmarkType.getDefaultZoomLevel() + 1), ((TextView) list.getChildAt(1).findViewById(R.id.edit)).getText().toString());
        server.stop();
        host.close();
    }

    /** Records what reaches Firebase Analytics and passes it on to the library. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Entries pile up across calls, so the test checks only the last one.
         */
        static final List<String> logged = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            logged.add(name + " " + params);
            // The direct reflector calls FirebaseAnalytics' own logEvent, so the event still
            // reaches the library without coming back into this shadow.
            reflector(Direct.class, real).logEvent(name, params);
        }

        @ForType(value = FirebaseAnalytics.class, direct = true)
        interface Direct {
            void logEvent(String name, Bundle params);
        }
    }

    @Test
    @Config(shadows = ShadowAnalytics.class)
    public void aSideMenuChoiceReachesFirebaseAnalytics() throws Exception {
        AppHost host = started();
        host.open("SETTINGS");
        host.run(1);
        // The expected text is a Bundle's toString, with the event name first.
        assertEquals("settings Bundle[{action=show}]", ShadowAnalytics.logged.get(ShadowAnalytics.logged.size() - 1));
        host.close();
    }
}
