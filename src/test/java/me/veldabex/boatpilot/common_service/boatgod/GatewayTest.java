/*
 * Drives the app against a GatewayStandIn: each test starts the app through AppHost, connects to
 * the gateway from the settings screen, then checks what the gateway's values produce. The first
 * test reads the map HUD and the COG track records. The second signs a user in against an
 * ApiStandIn and arms the anchor-drift guard from its settings. It then sends the map to the
 * background and moves the gateway's latitude until a notification and an ALERT_ON record appear.
 * The gateway is built per test in @Before, while each test creates its own AppHost; the shared
 * waitFor polls through that host and fails with host.dump().
 */
package me.veldabex.boatpilot.common_service.boatgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;
import me.veldabex.boatpilot.core.domain.TracksDbHelperSvc;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.gateway.GatewayStandIn;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class GatewayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created fresh before every test and stopped after it, so its depth is already set when the
     * app connects.
     */
    private GatewayStandIn gateway;
    private AppHost host;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayStandIn(0, 0);
        // Only the depth is set here; the wind and heading texts the first test expects are not
        // set anywhere in this class.
        gateway.set("depth=12.5");
    }

    @After
    public void stop() throws Exception {
        host.close();
        gateway.stop();
    }

    /** From the map screen: side menu SETTINGS, type the gateway's host and port, Connect, back to the map. */
    private void connectFromSettings() throws Exception {
        // The menu steps need the agreement accepted first; the settings fields are then found on
        // whichever activity host.activity holds after SETTINGS opens.
        host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        host.open("SETTINGS");
        host.run(1);
        Activity map = host.activity.get();
        ((EditText) map.findViewById(R.id.host)).setText("127.0.0.1:" + gateway.httpPort());
        ((EditText) map.findViewById(R.id.port)).setText("" + gateway.tcpPort());
        map.findViewById(R.id.nmea_connect_button).performClick();
        // Connecting finishes asynchronously, so the status text is polled for; the button's
        // Disconnect label then confirms the connected state.
        waitFor(() -> text(R.id.tvSubscriptionMsg).equals("Boatgod connected"));
        assertEquals("Disconnect", text(R.id.nmea_connect_button));
        // Back closes the settings panel so the HUD is on screen for the caller.
        map.onBackPressed();
        host.run(1);
    }

    @Test
    public void settingsConnectToTheGatewayAndTheHudShowsItsValues() throws Exception {
        host = new AppHost();
        connectFromSettings();
        // "Depth 12.5 m" comes from the depth set in startGateway; all three texts must match in
        // the same poll.
        waitFor(() -> text(R.id.hudDepth).equals("Depth 12.5 m") && text(R.id.hudWind).equals("Wind 9.7 kt 45°")
                && text(R.id.hudHeading).equals("HDG 090°"));
        View gatewayMark = host.activity.get().findViewById(R.id.hudGateway);
        // isShown needs the view and all its parents visible; alpha 1 means it is drawn fully
        // opaque, not dimmed.
        assertTrue(gatewayMark.isShown() && gatewayMark.getAlpha() == 1f);
        // the tracker keeps the course over ground in degrees, as the gateway's heading of 90
        waitFor(() -> cogRecords().size() > 0);
        // The first COG record's text value is parsed; the 0.1 tolerance accepts rounding in the
        // stored string around 90.
        assertEquals(90.0, Double.parseDouble(cogRecords().get(0).value), 0.1);
    }

    /**
     * Wraps the checked SQLException in a RuntimeException so the method can be called inside a
     * BooleanSupplier lambda, which can't throw checked exceptions.
     */
    private List<TrackRecordEntity> cogRecords() {
        try {
            return TracksDbHelperSvc.getInstance().recordDao.queryForEq("ti_type", TrackRecordEntity.Type.COG);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h1200dp") // a screen tall enough for the device list and the sensor rows below it
    public void anchorKeeperSetFromItsSettingsRaisesTheAlarmWhenTheBoatDrifts() throws Exception {
        // The user record below is keyed by this sign-in's ID token; the file is written before
        // AppHost.server is given the folder.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@boat.example", "harbour");
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        Files.writeString(folder.getRoot().toPath().resolve("store.json"), "{\"users\":{\"" + token
                + "\":{\"id\":1,\"username\":\"skipper\",\"account_type\":\"private\"}}}");
        ApiStandIn server = AppHost.server(folder.getRoot());
        host = new AppHost();
        connectFromSettings();
        // The boat guard button is polled for rather than assumed, as it appears some time after
        // connecting.
        waitFor(() -> host.activity.get().findViewById(R.id.ibBoatguard).isShown());
        // The map's controller is kept because after host.follow() host.activity points at the
        // boat guard screen; it is put back below.
        ActivityController<? extends Activity> map = host.activity;
        host.open("ibBoatguard");
        host.follow();
        RecyclerView devices = host.activity.get().findViewById(R.id.menu);
        // The device list fills in asynchronously; the test waits until all five rows are bound
        // before looking for "Anchor drift".
        waitFor(() -> devices.getChildCount() == 5);
        clickRow(devices, "Anchor drift");
        RecyclerView sensors = host.activity.get().findViewById(R.id.rvContent);
        waitFor(() -> sensors.getChildCount() > 0);
        ((CheckBox) sensors.getChildAt(0).findViewById(R.id.cbEnabled)).performClick();
        SeekBar radius = sensors.getChildAt(0).findViewById(R.id.sbValue);
        // Five right-arrow key presses move the bar five steps; its label must then read 20.
        for (int i = 0; i < 5; i++) radius.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("20", ((TextView) sensors.getChildAt(0).findViewById(R.id.tvParameterValue)).getText().toString());
        host.run(2);
        // Back leaves the sensor list, then the boat guard controller is torn down and
        // host.activity points at the saved map; pausing and stopping the map puts the app in the
        // background, so the alert has to arrive as a notification.
        host.activity.get().onBackPressed();
        host.activity.pause().stop().destroy();
        host.activity = map;
        map.pause().stop();
        host.run(1);

        gateway.set("lat=39.5505"); // 56 m north of the anchor
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Notifications are matched by title prefix; String.valueOf keeps a null title from
        // throwing.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> String.valueOf(shadowOf(n).getContentTitle()).startsWith("[Alert]")));
        // The first ALERT_ON track record carries the alert's type.
        TrackRecordEntity row = TracksDbHelperSvc.getInstance().recordDao.queryForEq("ti_type", TrackRecordEntity.Type.ALERT_ON).get(0);
        assertEquals(AlertType.ANCHOR_DRIFT, row.getAlertType());
        // Bringing the map back to the front must show the alert panel too.
        map.start().resume();
        waitFor(() -> map.get().findViewById(R.id.rlAlert).isShown());
        server.stop();
    }

    /**
     * Clicks every row whose title equals the text, then drains the main looper so the click's
     * posted work runs before the caller continues.
     */
    private void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText())) list.getChildAt(i).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads from whichever activity host.activity holds at the moment of the call, so it follows
     * screen changes.
     */
    private String text(int id) {
        return ((TextView) host.activity.get().findViewById(id)).getText().toString();
    }

    /**
     * Polls through host.waitFor with a limit of 30; on failure the assertion message is
     * host.dump(), the current screen contents.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(host.dump(), host.waitFor(30, condition));
    }
}
