/*
 * Robolectric tests for notifications. In-app notifications raise the messages badge and are
 * listed, and a tap on one centres the map. System notifications come from StaticNotification;
 * their content and delete intents go back through CommonService, which opens the link or cancels
 * the channel's group. A native notification's action link lands on MapActivity showing
 * NotificationsFragment. Every test gets a server from AppHost.server and a NotificationDao reset
 * before it runs.
 */
package me.veldabex.boatpilot.screens.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.StaticNotification;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.dao.NotificationDao;
import me.veldabex.boatpilot.core.helpers.NativeNotification;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class NotificationsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server(folder.getRoot());
        // a new process: no notifications database opened yet
        ReflectionHelpers.setStaticField(NotificationDao.class, "dao", null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("boatpilot.api.url");
    }

    @Test
    public void serviceNotificationRaisesTheBadgeListsAndATapCentresTheMap() throws Exception {
        AppHost host = new AppHost();
        MapActivity map = (MapActivity) host.launch((String) null);
        host.acceptAgreement();
        TextView badge = map.findViewById(R.id.tvMessagesBadge);
        // the start-up sync's result comes first
        host.waitFor(10, () -> badge.getText().length() > 0);
        // a location fix, then a notification made by the service
        byte[] fix = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(395_450_000).putInt(26_200_000).array();
        Data.getInstance().combinedDataListener(-1, -129025, fix);
        Data.getInstance().notifications.post(System.currentTimeMillis(), me.veldabex.boatpilot.core.domain.entity.Notification.Type.POSITIVE,
                "Map downloaded", "Palma is ready");
        // Two means the start-up sync's notification plus the one just posted.
        host.waitFor(10, () -> badge.getText().toString().equals("2"));
        assertEquals("2", badge.getText().toString());

        host.open("MESSAGES");
        // The list fragment and its rows appear asynchronously, so the wait covers both the view
        // existing and it having children.
        host.waitFor(10, () -> map.findViewById(R.id.rv) != null && ((RecyclerView) map.findViewById(R.id.rv)).getChildCount() > 0);
        View row = ((RecyclerView) map.findViewById(R.id.rv)).getChildAt(0);
        // The notification posted last is the first row.
        assertEquals("Map downloaded", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        host.run(0.5);
        // The tap has moved the map; both coordinates are compared to 1e-6 degrees.
        MapPosition centre = map.mapView.map().getMapPosition();
        assertEquals(39.545, centre.getLatitude(), 1e-6);
        assertEquals(2.62, centre.getLongitude(), 1e-6);
        host.close();
    }

    @Test
    public void systemNotificationOpensItsLinkThroughTheServiceAndDismissalsCancelTheGroup() {
        // The service is only built, not created; Data is initialised on it so that
        // StaticNotification posts through this service instance.
        ServiceController<CommonService> service = Robolectric.buildService(CommonService.class);
        Data.init(service.get());
        StaticNotification system = Data.getInstance().staticNotification;
        // Two notifications on the same channel with different ids, so the channel's group summary
        // covers both.
        system.publish(StaticNotification.Channel.EVENTS, 39999, "Sync", "3 landmarks updated", 0, "boatpilot://map");
        system.publish(StaticNotification.Channel.EVENTS, 40001, "Map downloaded", "Palma is ready", 0, "boatpilot://maps");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        // Delivers the content intent's saved intent to the service by hand, as a tap would. The
        // service turns it into an activity start with ACTION_OPEN_VIEW and the notification's
        // url.
        service.withIntent(shadowOf(shadowOf(manager).getNotification(40001).contentIntent).getSavedIntent()).startCommand(0, 1);
        Intent opened = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(ServiceEvent.ACTION_OPEN_VIEW, opened.getAction());
        assertEquals("boatpilot://maps", opened.getStringExtra("url"));

        // the user swipes both away: the system removes each and sends its delete intent
        for (int id : new int[]{39999, 40001}) {
            Notification shown = shadowOf(manager).getNotification(id);
            // The notification is cancelled before its delete intent is handed to the service,
            // following the order the system uses on a swipe.
            manager.cancel(id);
            service.withIntent(shadowOf(shown.deleteIntent).getSavedIntent()).startCommand(0, 2);
        }
        // With both members gone, the channel's summary notification must also be gone.
        assertNull(shadowOf(manager).getNotification(StaticNotification.Channel.EVENTS.summaryNotificationId));
    }

    @Test
    public void actionLinkOfANativeNotificationReachesMapActivity() throws Exception {
        AppHost host = new AppHost();
        NativeNotification.getInstance().actionNotification(System.currentTimeMillis(), 0, "Weather", "Gale warning", "Read", "boatpilot://messages");
        // The notification carrying actions is the one that actionNotification posted.
        Notification shown = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> n.actions != null).findFirst().get();

        // Sending the action's pending intent starts an activity; follow() must report one, and
        // that activity must host NotificationsFragment.
        shown.actions[0].actionIntent.send();
        assertTrue(host.follow());
        host.run(1);
        assertTrue(((FragmentActivity) host.activity.get()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NotificationsFragment));
        host.close();
    }
}
