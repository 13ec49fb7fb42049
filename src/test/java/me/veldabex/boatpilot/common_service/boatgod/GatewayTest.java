package me.veldabex.boatpilot.common_service.boatgod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.TracksDbHelperSvc;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private static final String DEPTH_SENSOR = "192.168.4.11", ANCHOR = "0.0.0.0";
    private final List<ServiceEvent> events = new CopyOnWriteArrayList<>();
    private final List<Float> depths = new CopyOnWriteArrayList<>();
    private GatewayStandIn gateway;
    private ServiceController<CommonService> service;
    private CommonServiceClient client;

    @Before
    public void connectToTheGateway() throws Exception {
        gateway = new GatewayStandIn(0, 0);
        gateway.set("depth=12.5");
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CommonService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonService.class), service.get().onBind(null));
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.STARTED);
        CommonServiceClient.init(app);
        client = CommonServiceClient.getInstance();
        client.executor = Executors.newSingleThreadExecutor();
        client.serviceEvent.addListener(ProcessLifecycleOwner.get(), events::add);
        client.addSensorEventsListener(new DefaultSensorEvents() {
            @Override
            public void onBoatgodDepth(int sourceId, float depth) {
                depths.add(depth);
            }
        });

        Bundle settings = new Bundle();
        settings.putString("host", "127.0.0.1:" + gateway.httpPort());
        settings.putInt("port", gateway.tcpPort());
        client.serviceRequest(ServiceRequest.Type.BOATGOD_SETTINGS, settings);
        Bundle state = new Bundle();
        state.putBoolean("need_connect", true);
        client.serviceRequest(ServiceRequest.Type.BOATGOD_STATE, state);
        waitFor(() -> !depths.isEmpty());
    }

    @After
    public void disconnect() throws Exception {
        Data.getInstance().setBoatgodNeedConnect(false);
        gateway.stop();
        service.destroy();
    }

    @Test
    public void gatewayStateAndDepthReachTheClient() {
        assertTrue(events.stream().anyMatch(e -> e.eventType == ServiceEvent.Type.BOATGOD_STATE
                && e.params.get("value") == BoatgodState.CONNECTED && !e.isBoatgodHasPro()));
        assertEquals(12.5f, depths.get(0), 0.01f);
    }

    @Test
    public void boatDriftingBeyondTheAnchorRadiusRaisesAnAlert() throws Exception {
        client.serviceRequest(ServiceRequest.Type.KEEPER_CONFIGURATION);
        waitFor(() -> lastConfiguration() != null && lastConfiguration().getDevices().contains(DEPTH_SENSOR));
        Bundle radius = anchorSetting();
        radius.putFloat("value", 20f);
        client.serviceRequest(ServiceRequest.Type.KEEPER_SET_PARAMETER, radius);
        Bundle watch = anchorSetting();
        watch.putBoolean("enabled", true);
        client.serviceRequest(ServiceRequest.Type.KEEPER_SWITCH_PARAMETER, watch);
        waitFor(() -> lastConfiguration().getByPgnIp(1001, ANCHOR).parameter[0] == 20f
                && lastConfiguration().getByPgnIp(1001, ANCHOR).anchorLocation != null);

        gateway.set("lat=39.5505"); // 56 m north of the anchor
        waitFor(() -> events.stream().anyMatch(e -> e.eventType == ServiceEvent.Type.KEEPER_ALERT));

        ServiceEvent alert = events.stream().filter(e -> e.eventType == ServiceEvent.Type.KEEPER_ALERT).findFirst().get();
        assertEquals(AlertType.ANCHOR_DRIFT, alert.params.getSerializable("alert_type"));
        TrackRecordEntity row = TracksDbHelperSvc.getInstance().recordDao.queryForEq("ti_type", TrackRecordEntity.Type.ALERT_ON).get(0);
        assertEquals(AlertType.ANCHOR_DRIFT, row.getAlertType());
        // the app is not visible: the alert also goes out as a system notification
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> String.valueOf(shadowOf(n).getContentTitle()).startsWith("[Alert]")));
    }

    private static Bundle anchorSetting() {
        Bundle bundle = new Bundle();
        bundle.putInt("pgn", 1001);
        bundle.putString("ip", ANCHOR);
        bundle.putInt("num", 0);
        return bundle;
    }

    private KeeperConfiguration2 lastConfiguration() {
        ServiceEvent last = null;
        for (ServiceEvent e : events) if (e.eventType == ServiceEvent.Type.KEEPER_CONFIGURATION) last = e;
        return last == null ? null : KeeperConfiguration2.fromBundle(last.params);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
