/*
 * Connects the app process to CommonService through a bound Messenger pair. Requests go out as
 * bundled messages. Events come back through ClientHandler, are decoded into ServiceEvent objects
 * and fired on serviceEvent. init must run once before getInstance, and each getInstance call
 * starts a bind when no service messenger is held. Outgoing messages wait in a queue until the
 * connection exists, then go out in order on one send thread. Incoming events feed the sensor
 * demultiplexer, which the location, heading, speed and listener methods expose, and a cached
 * global bounding box.
 */
package me.veldabex.boatpilot.common_service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.common_service.boatgod.SensorQueueDemultiplexer;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.AppEvent;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class CommonServiceClient implements ServiceConnection, FirebaseAuth.IdTokenListener {
    private static final String TAG = "CommonServiceClient";

    /**
     * Cap on messages queued while no service messenger is held; once it is exceeded, the oldest
     * entries are dropped first.
     */
    private static final int MAX_PENDING_COUNT = 1000;

    /**
     * Singleton set by init; getInstance dereferences it, so calling getInstance before init
     * throws a NullPointerException.
     */
    private static CommonServiceClient _inst;

    public static final void init(Context context) {
        _inst = new CommonServiceClient(context);
    }

    /**
     * Every call first makes sure a bind is under way, so just fetching the instance can create
     * the service.
     */
    public static final CommonServiceClient getInstance() {
        _inst.checkBind();

        return _inst;
    }

    private Messenger serviceMessenger = null;
    /**
     * Set as replyTo on every outgoing message so the service can post events back to
     * ClientHandler.
     */
    private Messenger clientMessenger = new Messenger(new ClientHandler());
    private final Context context;
    private final SensorQueueDemultiplexer sensorQueueDemultiplexer = new SensorQueueDemultiplexer();
    public final AppEvent<ServiceEvent> serviceEvent = new AppEvent<>();
    public ExecutorService executor = Executors.newCachedThreadPool();
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private BoundingBox globalBoundingBox = null;
    /**
     * Holds (message code, bundle) pairs in arrival order until a service messenger exists; it is
     * only touched inside the synchronized send method.
     */
    private final LinkedList<Pair<Integer, Bundle>> pendingMessages = new LinkedList<>();
    /**
     * Reports each activity's foreground visibility to the service by class name: true on resume,
     * false on pause; the other callbacks do nothing.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Bundle params = new Bundle();

            params.putString("class", activity.getClass().getName());
            params.putBoolean("visible", true);

            serviceRequest(ServiceRequest.Type.ACTIVITY_STATE, params);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Bundle params = new Bundle();

            params.putString("class", activity.getClass().getName());
            params.putBoolean("visible", false);

            serviceRequest(ServiceRequest.Type.ACTIVITY_STATE, params);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // peekData may return null when the message carries no data; processMsgServiceEvent
            // then fails inside its try block and the message is dropped.
            Bundle bundle = msg.peekData();

            switch (msg.what) {
                // Service event message
                case 4:
                    processMsgServiceEvent(bundle);

                    break;

                default:
                    super.handleMessage(msg);

                    break;
            }

        }
    }

    /**
     * Listens for Firebase token changes, ties both event consumers to the process lifecycle and
     * registers activity callbacks on the application; it does not bind, which is left to
     * getInstance.
     */
    private CommonServiceClient(Context context) {
        Log.d(TAG, "new CommonServiceClient(" + context + ")");

        this.context = context;

        FirebaseAuth.getInstance().addIdTokenListener(this);

        serviceEvent.addListener(ProcessLifecycleOwner.get(), sensorQueueDemultiplexer::onServiceEvent);
        serviceEvent.addListener(ProcessLifecycleOwner.get(), this::onServiceEvent);

        Boatpilot.applicationComponent().application().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void checkBind() {
        if (serviceMessenger == null) {
            Intent intent = new Intent(context, CommonService.class);
            // Binding also creates the service if it is not running.
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only GLOBAL_BOUNDING_BOX_UPDATED is handled here; other event types reach the sensor
     * demultiplexer through its own listener.
     */
    private void onServiceEvent(ServiceEvent serviceEvent) {
        switch (serviceEvent.eventType) {
            case GLOBAL_BOUNDING_BOX_UPDATED:
                processGlobalBoundingBoxUpdated(serviceEvent.params);

                break;
            default:

                break;
        }
    }

    /**
     * Missing keys read as 0 from Bundle.getInt, so a partial bundle yields a box with zero edges.
     * A null bundle throws inside the try and leaves the previous box in place.
     */
    private void processGlobalBoundingBoxUpdated(Bundle bundle) {
        try {
            globalBoundingBox = new BoundingBox(
                bundle.getInt("min_lat"),
                bundle.getInt("min_lon"),
                bundle.getInt("max_lat"),
                bundle.getInt("max_lon")
            );
        } catch (Exception ignored) {

        }
    }

    /**
     * Null until the first bounding-box event has been processed.
     */
    public BoundingBox getGlobalBoundingBox() {
        return globalBoundingBox;
    }

    /**
     * Forwards the current ID token to the service whenever Firebase reports a change.
     * getIdToken(false) reuses a cached token unless it has expired. A signed-out user and a
     * failed token fetch both send a null token.
     */
    @Override
    public void onIdTokenChanged(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();

        if (user != null) {
            user.getIdToken(false).addOnCompleteListener(task -> {
                String idToken = null;

                if (task.isSuccessful()) {
                    idToken = task.getResult().getToken();
                }

                serviceRequest(ServiceRequest.Type.FIREBASE_TOKEN, "token", idToken);
            });
        } else {
            serviceRequest(ServiceRequest.Type.FIREBASE_TOKEN, "token", null);
        }
    }

    /**
     * Wraps the binder for sending, then queues the start message. Because send appends before it
     * flushes, requests queued while unbound go out ahead of it. Example: two requests made before
     * binding are sent in order, followed by the start message.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected(" + componentName + ", " + iBinder + ")");

        serviceMessenger = new Messenger(iBinder);

        // Start service message
        send(1, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG, "onServiceDisconnected(" + componentName + ")");

        // Until the next onServiceConnected, later sends only add to the queue.
        serviceMessenger = null;
    }

    /**
     * Synchronized so appends and flushes from different callers do not interleave; the flush
     * hands each pair to sendExecutor and returns without waiting for delivery.
     */
    private synchronized void send(int msg, Bundle bundle) {
        pendingMessages.add(new Pair<>(msg, bundle));

        if (serviceMessenger != null) {
            while (!pendingMessages.isEmpty()) {
                Pair<Integer, Bundle> pair = pendingMessages.pollFirst();

                if (pair != null) {
                    // Each message is sent on a single background thread in queue order, so send()
                    // itself never blocks the caller; send errors are swallowed and the message is
                    // not requeued.
                    final Messenger target = serviceMessenger;
                    sendExecutor.submit(() -> {
                        try {
                            Message message = Message.obtain(null, pair.first);

                            message.setData(pair.second);
                            message.replyTo = clientMessenger;

                            // Uses the messenger captured at queueing time; if the service is gone
                            // by then, this throws and the message is lost.
                            target.send(message);
                        } catch (Exception ignored) {

                        }
                    });
                }
            }
        }

        // A flush empties the queue, so trimming only bites while unbound. Example: with 1000
        // pending and one more added, the oldest is removed and 1000 remain.
        while (pendingMessages.size() > MAX_PENDING_COUNT) {
            pendingMessages.removeFirst();
        }
    }

    /**
     * An unknown type name makes valueOf throw, and so does a missing one, since null is passed to
     * valueOf; either way the event is dropped silently.
     */
    private void processMsgServiceEvent(Bundle bundle) {
        try {
            ServiceEvent.Type serviceEventType = ServiceEvent.Type.valueOf(bundle.getString("service_event_type"));
            Bundle serviceEventParams = bundle.getBundle("service_event_data");

            ServiceEvent serviceEvent = new ServiceEvent(serviceEventType, serviceEventParams);

            this.serviceEvent.fire(serviceEvent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Packs the request type name and its params into one bundle for the service.
     */
    private void serviceRequest(ServiceRequest request) {
        try {
            Bundle bundle = new Bundle();

            bundle.putString("service_request_type", request.requestType.name());
            bundle.putBundle("service_request_data", request.params);

            // Service request message
            send(3, bundle);
        } catch (Exception e) {
            Log.d(TAG, "serviceRequest(" + request + ") failed", e);
        }
    }

    public final void serviceRequest(ServiceRequest.Type requestType) {
        serviceRequest(new ServiceRequest(requestType));
    }

    public final void serviceRequest(ServiceRequest.Type requestType, Bundle params) {
        serviceRequest(new ServiceRequest(requestType, params));
    }

    public final void serviceRequest(ServiceRequest.Type requestType, String paramName, String paramValue) {
        serviceRequest(new ServiceRequest(requestType, paramName, paramValue));
    }

    /**
     * Same as passing false for allSources.
     */
    public void addSensorEventsListener(SensorEvents listener) {
        sensorQueueDemultiplexer.addListener(listener, false);
    }

    public void addSensorEventsListener(SensorEvents listener, boolean allSources) {
        sensorQueueDemultiplexer.addListener(listener, allSources);
    }

    public void removeSensorEventsListener(SensorEvents listener) {
        sensorQueueDemultiplexer.removeListener(listener);
    }

    public void removeAllSensorEventListeners() {
        sensorQueueDemultiplexer.removeAllListeners();
    }

    /**
     * The location, heading and speed getters return whatever the demultiplexer last recorded,
     * paired with its data source.
     */
    public Pair<GeoPoint, DataSource> getLastLocation() {
        return sensorQueueDemultiplexer.getLastLocation();
    }

    public Pair<Float, DataSource> getLastHeading() {
        return sensorQueueDemultiplexer.getLastHeading();
    }

    public Pair<Float, DataSource> getLastSpeed() {
        return sensorQueueDemultiplexer.getLastSpeed();
    }

    /**
     * The stop request is queued before unbinding. While connected, it is handed to the send
     * thread with the current messenger captured. Unbinding happens only while a service messenger
     * is held.
     */
    public void stopService() {
        serviceRequest(ServiceRequest.Type.STOP_SERVICE);

        if(serviceMessenger!=null){
            Log.d("test","Unbinding service");
            context.unbindService(this);
        }
    }
}
