/*
 * Long-running Android service that runs the app's periodic background tasks and talks to a bound
 * client over a Messenger. onCreate starts the shared Data singleton and registers each task with
 * its period on ServiceTaskManager. Client requests arrive on IncomingHandler, are queued into
 * Data's request manager, and may force tasks to run early or call Data helpers. Events go back
 * through send, which buffers up to 1000 packets while no client is connected, and are also handed
 * to in-process listeners. Unless a STOP_SERVICE request set shouldStop, onDestroy schedules a
 * restart through CommonServiceReceiver.
 */
package me.veldabex.boatpilot.common_service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.Pair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.common_service.misc.CommonServiceController;
import me.veldabex.boatpilot.common_service.misc.ServiceEventListener;
import me.veldabex.boatpilot.common_service.misc.ServiceTaskManager;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.common_service.tasks.DetectBoatgodTask;
import me.veldabex.boatpilot.common_service.tasks.EnableFusedLocationTask;
import me.veldabex.boatpilot.common_service.tasks.FlushTrackerTask;
import me.veldabex.boatpilot.common_service.tasks.LocationAnalysisTask;
import me.veldabex.boatpilot.common_service.tasks.MapsUpdateRegionsJsonTask;
import me.veldabex.boatpilot.common_service.tasks.SaveServiceStartTimeTask;
import me.veldabex.boatpilot.common_service.tasks.SendKeeperConfigurationToClientTask;
import me.veldabex.boatpilot.common_service.tasks.SendReportsTask;
import me.veldabex.boatpilot.common_service.tasks.ShutdownServiceTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksCommentsTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksPhotosTask;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksTask;
import me.veldabex.boatpilot.common_service.tasks.SyncPolyreportTask;
import me.veldabex.boatpilot.common_service.tasks.SyncPrizesTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfileFaqTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfilePhotoTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfileTask;
import me.veldabex.boatpilot.common_service.tasks.SyncProfileTransactionsTask;
import me.veldabex.boatpilot.common_service.tasks.SyncRewardsTask;
import me.veldabex.boatpilot.common_service.tasks.UpdateNotificationsTask;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.map.MapActivity;

public class CommonService extends Service implements CommonServiceController {
    public static final String TAG = "BoatpilotCommonService";

    /**
     * The client sends CONNECT, DISCONNECT and SERVICE_REQUEST; SERVICE_EVENT is only sent
     * outward, and an incoming one falls through to the default Handler handling.
     */
    public static final int MSG_CONNECT = 1;
    public static final int MSG_DISCONNECT = 2;
    public static final int MSG_SERVICE_REQUEST = 3;
    public static final int MSG_SERVICE_EVENT = 4;

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Reply Messenger of the connected client, set on MSG_CONNECT and cleared on MSG_DISCONNECT;
     * while it is null, outgoing packets stay in pendingPackets.
     */
    private Messenger client = null;
    private final Messenger messenger = new Messenger(new IncomingHandler());
    private final ServiceTaskManager serviceTaskManager = new ServiceTaskManager();

    private static final int MAX_PENDING_PACKETS = 1000;
    /**
     * Only touched inside the synchronized send, so it is guarded by this service's monitor.
     */
    private final LinkedList<Pair<Integer, Bundle>> pendingPackets = new LinkedList<>();
    /**
     * Set only at the end of onCreate, so a CHECK_SERVICE_READY request never gets a reply from a
     * half-started service.
     */
    private final AtomicBoolean serviceReady = new AtomicBoolean(false);
    /**
     * Set by a STOP_SERVICE request and read by onBind, onStartCommand and onDestroy to choose
     * between staying alive and shutting down.
     */
    public boolean shouldStop = false;
    private final HashSet<ServiceEventListener> serviceEventListeners = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        // After a stop request, binding returns no binder, so a new client cannot send messages.
        if (shouldStop) {
            return null;
        }

        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Chains the previous handler: the crash is logged to Log and Syslog first, then passed
        // on, so the platform's usual crash handling still happens.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e(TAG, "Uncaught exception in thread " + t, e);
            Syslog.e("Uncaught exception in thread " + t, e);

            if (defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(t, e);
            }
        });

        // Data is initialised and started before the tasks are registered and started and before
        // the notification below is read from it.
        Data.init(this);
        Data.getInstance().start();

        serviceTaskManager.addServiceTask(EnableFusedLocationTask.class, 15000);
        serviceTaskManager.addServiceTask(LocationAnalysisTask.class, 60000);
        serviceTaskManager.addServiceTask(SendReportsTask.class, 60000);
        serviceTaskManager.addServiceTask(UpdateNotificationsTask.class, 1000);
        serviceTaskManager.addServiceTask(SaveServiceStartTimeTask.class, 60000);
        serviceTaskManager.addServiceTask(FlushTrackerTask.class, 5000);
        serviceTaskManager.addServiceTask(DetectBoatgodTask.class, 15000);
        serviceTaskManager.addServiceTask(SendKeeperConfigurationToClientTask.class, 1000);
        serviceTaskManager.addServiceTask(ShutdownServiceTask.class, 5000);

        // The second argument is each task's period; the sync periods are multiples of 3600000, so
        // the FAQ sync's period is 24 times that of the rewards sync.
        serviceTaskManager.addServiceTask(SyncProfileFaqTask.class, 24 * 3600000L);

        serviceTaskManager.addServiceTask(SyncRewardsTask.class, 3600000L);
        serviceTaskManager.addServiceTask(SyncPrizesTask.class, 4 * 3600000L);
        serviceTaskManager.addServiceTask(SyncProfileTransactionsTask.class, 4 * 3600000L);

        serviceTaskManager.addServiceTask(SyncProfileTask.class, 3600000L);
        serviceTaskManager.addServiceTask(SyncProfilePhotoTask.class, 3600000L);

        serviceTaskManager.addServiceTask(SyncLandmarksTask.class, 60000L);
        serviceTaskManager.addServiceTask(SyncLandmarksPhotosTask.class, 60000L);
        serviceTaskManager.addServiceTask(SyncLandmarksCommentsTask.class, 60000L);
        serviceTaskManager.addServiceTask(SyncPolyreportTask.class, 60000);

        serviceTaskManager.addServiceTask(MapsUpdateRegionsJsonTask.class, 3600000L);

        serviceTaskManager.start();

        // A failure to enter the foreground is swallowed so that creation still completes;
        // onStartCommand repeats the same call.
        try {
            startForeground(22577, Data.getInstance().serviceNotification.get());
        } catch (Exception e) {
        }

        // Schedules the restart receiver for this service; onDestroy later either reschedules it
        // or cancels it.
        CommonServiceReceiver.schedule(this);

        serviceReady.set(true);
        serviceEvent(ServiceEvent.Type.SERVICE_READY);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() shouldStop = " + shouldStop);
        // Tasks are interrupted before Data stops, so that no task runs against stopped state.
        serviceTaskManager.interrupt();
        Data.getInstance().stop();

        // A destroy that was not requested reschedules the service after 3000; only a requested
        // stop cancels the schedule and removes the foreground notification.
        if (!shouldStop) {
            CommonServiceReceiver.schedule(this, 3000);
        } else {
            CommonServiceReceiver.cancel(this);
            stopForeground(true);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");

        try {
            startForeground(22577, Data.getInstance().serviceNotification.get());
        } catch (Exception e) {
        }

        if (intent != null) {
            final String action = intent.getAction();

            if ("run_application".equals(action)) {
                final String url = intent.getStringExtra("url");
                if (url != null) {
                    // When the app is visible, the client is told to open the URL; otherwise
                    // MapActivity is launched as a new task, clearing any existing one, with the
                    // URL as an extra.
                    if (Data.getInstance().isApplicationVisible()) {
                        serviceEvent(ServiceEvent.Type.OPEN_VIEW, "url", url);
                    } else {
                        Intent i = new Intent(this, MapActivity.class);
                        i.setAction(ServiceEvent.ACTION_OPEN_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                }
            } else if ("cancel_notification".equals(action)) {
                try {
                    // -1 is the default for a missing extra, so only an intent with a non-negative
                    // id removes a notification.
                    int id = intent.getIntExtra("id", -1);
                    if (id > -1) {
                        Data.getInstance().staticNotification.removeNotification(id);
                    }
                } catch (Exception e) {
                }
            }
        }

        // START_NOT_STICKY after a stop request keeps the system from recreating the service;
        // otherwise START_STICKY has it recreated after being killed.
        if (shouldStop) {
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    /**
     * Each packet is queued first, and when a client is connected the whole queue drains in order,
     * so packets buffered while disconnected go out before the new one. A packet whose send throws
     * is dropped, not requeued.
     */
    private synchronized void send(int what, Bundle data) {
        pendingPackets.add(new Pair<>(what, data));

        if (client != null) {
            while (!pendingPackets.isEmpty()) {
                Pair<Integer, Bundle> pair = pendingPackets.pollFirst();
                if (pair != null) {
                    try {
                        Message msg = new Message();
                        msg.what = pair.first;
                        if (data != null) {
                            msg.setData(pair.second);
                        }
                        client.send(msg);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Only has work to do when no client is connected; it keeps the newest 1000, so the 1001st
        // buffered packet evicts the oldest one.
        while (pendingPackets.size() > MAX_PENDING_PACKETS) {
            pendingPackets.removeFirst();
        }
    }

    /**
     * Built with the no-argument Handler constructor while the service object is created, so
     * messages are handled one at a time on that thread's Looper.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // peekData gives null when no data was attached; processMsgRequest then fails inside
            // its try and only logs.
            final Bundle bundle = msg.peekData();

            switch (msg.what) {
                case MSG_CONNECT:
                    client = msg.replyTo;
                    Log.d(TAG, "Client connected");
                    break;

                case MSG_DISCONNECT:
                    Log.d(TAG, "Client disconnected");
                    client = null;
                    break;

                case MSG_SERVICE_REQUEST:
                    processMsgRequest(bundle);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void processMsgRequest(Bundle data) {
        Log.d(TAG, "processMsgRequest(" + data + ")");

        try {
            // valueOf throws for a missing or unknown type name; the catch below logs it, and the
            // request is neither queued nor acted on.
            ServiceRequest.Type type = ServiceRequest.Type.valueOf(data.getString("service_request_type"));
            Bundle serviceRequestData = data.getBundle("service_request_data");

            ServiceRequest serviceRequest = new ServiceRequest(type, serviceRequestData);
            Log.d(TAG, "Service request added: " + serviceRequest);
            Data.getInstance().requestManager.add(serviceRequest);

            // Side effects run once the request is queued, so a task they start finds it.
            checkMsgRequest(type, serviceRequestData);
        } catch (Exception e) {
            Log.d(TAG, "processMsgRequest(" + data + ")", e);
        }
    }

    /**
     * A type with no case here is only queued. Several cases force an early run of scheduled sync
     * tasks instead of waiting for their period.
     */
    private void checkMsgRequest(ServiceRequest.Type type, Bundle data) {
        switch (type) {
            case UPDATE_PROFILE:
                serviceTaskManager.forceStartOf(SyncProfileTask.class);
                break;
            case UPDATE_PROFILE_PHOTO:
                serviceTaskManager.forceStartOf(SyncProfilePhotoTask.class);
                break;
            case UPDATE_PROFILE_FULL:
                serviceTaskManager.forceStartOf(SyncProfileTask.class);
                serviceTaskManager.forceStartOf(SyncProfilePhotoTask.class);
                serviceTaskManager.forceStartOf(SyncPrizesTask.class);
                serviceTaskManager.forceStartOf(SyncProfileTransactionsTask.class);
                break;
            case FIREBASE_TOKEN:
                processFirebaseToken(data);
                break;
            case BOATGOD_SETTINGS:
                Data.getInstance().boatgod.processBoatgodSettings(data);
                break;
            case BOATGOD_STATE:
                Data.getInstance().boatgod.processBoatgodState(data);
                break;
            case SENSORS_STATUS:
                Data.getInstance().sensorAvailability.processSensorsStatus();
                break;
            case LOCATION_SOURCES_STATUS:
                Data.getInstance().updateLocationSourcesStatus();
                break;
            case FORCE_LAST_COMBINED_LOCATION:
                Data.getInstance().forceLastCombinedLocation();
                break;
            case ACTIVITY_STATE:
                Data.getInstance().updateActivityState(data);
                break;
            case KEEPER_CONFIGURATION:
                Data.getInstance().keeper.sendConfigurationToClient(false);
                break;
            case KEEPER_SWITCH_DEVICE:
                Data.getInstance().keeper.processSwitchDevice(data);
                break;
            case KEEPER_SWITCH_PARAMETER:
                Data.getInstance().keeper.processSwitchParameter(data);
                break;
            case KEEPER_SET_PARAMETER:
                Data.getInstance().keeper.processSetParameter(data);
                break;
            case NOTIFICATION_STATUS:
                Data.getInstance().notifications.sendNotificationStatus();
                break;
            case CHECK_SERVICE_READY:
                processServiceReady();
                break;
            case MAPS_COMMAND:
                Data.getInstance().mapsDownload.processCommand(data);
                break;
            case ADD_BY_CLICK_CANDIDATE:
                LocationAnalysisTask.addByClickCandidate(data.getString("landmark_id"));
                break;
            case NAVIGATION_STATUS:
                Data.getInstance().sensorQueueMultiplexer.sendNavigationStatus();
                break;
            case SEND_REPORT:
                Data.getInstance().saveReport(data);
                break;
            case OPEN_VIEW:
                processOpenView(data);
                break;
            case SHOULD_REQUEST_DISABLE_OPTIMIZATIONS:
                // Only answers while Data still flags the request as needed;
                // DISABLE_OPTIMIZATIONS_REQUESTED clears that flag, so later checks stay silent
                // until it is set again.
                if (Data.getInstance().shouldRequestDisableOptimizations) {
                    serviceEvent(ServiceEvent.Type.REQUEST_DISABLE_OPTIMIZATIONS);
                }
                break;
            case DISABLE_OPTIMIZATIONS_REQUESTED:
                Data.getInstance().shouldRequestDisableOptimizations = false;
                break;
            case LANDMARK_UPDATED:
                processLandmarkUpdated();
                break;
            case STOP_SERVICE:
                // Only raises the flag; it takes effect through onBind, onStartCommand and
                // onDestroy.
                shouldStop = true;
                break;
        }
    }

    /**
     * Triggers all three landmark syncs through the tasks' static forceLaunch rather than
     * serviceTaskManager.forceStartOf.
     */
    private void processLandmarkUpdated() {
        SyncLandmarksTask.forceLaunch();
        SyncLandmarksPhotosTask.forceLaunch();
        SyncLandmarksCommentsTask.forceLaunch();
    }

    private void processOpenView(Bundle data) {
        String url = data.getString("url");

        if (url != null) {
            if (url.startsWith("boatpilot://")) {
                Data.getInstance().serviceController.serviceEvent(ServiceEvent.Type.OPEN_VIEW, "url", url);
            }
        }
    }

    /**
     * Stores the token before forcing the profile, photo, prizes and transactions syncs, the same
     * four that UPDATE_PROFILE_FULL starts; any failure is swallowed.
     */
    private void processFirebaseToken(Bundle data) {
        try {
            String firebaseAuthToken = data.getString("token");
            Log.d(TAG, "Firebase token received");

            Data.getInstance().setFirebaseAuthToken(firebaseAuthToken);

            serviceTaskManager.forceStartOf(SyncProfileTask.class);
            serviceTaskManager.forceStartOf(SyncProfilePhotoTask.class);
            serviceTaskManager.forceStartOf(SyncPrizesTask.class);
            serviceTaskManager.forceStartOf(SyncProfileTransactionsTask.class);
        } catch (Exception e) {
        }
    }

    /**
     * Answers a client that connected after SERVICE_READY was first sent in onCreate; before the
     * service is ready it stays silent.
     */
    private void processServiceReady() {
        if (serviceReady.get()) {
            serviceEvent(ServiceEvent.Type.SERVICE_READY);
        }
    }

    /**
     * The client receives the event type by enum name plus its params bundle, while in-process
     * listeners get the ServiceEvent object itself. Exceptions are swallowed so that sending an
     * event never breaks its caller.
     */
    private void serviceEvent(ServiceEvent event) {
        try {
            Bundle data = new Bundle();
            data.putString("service_event_type", event.eventType.name());
            data.putBundle("service_event_data", event.params);
            send(MSG_SERVICE_EVENT, data);
            fireServiceEventListeners(event);
        } catch (Exception e) {
        }
    }

    @Override
    public void serviceEvent(ServiceEvent.Type eventType) {
        serviceEvent(new ServiceEvent(eventType));
    }

    @Override
    public void serviceEvent(ServiceEvent.Type eventType, String key, String value) {
        serviceEvent(new ServiceEvent(eventType, key, value));
    }

    @Override
    public void serviceEvent(ServiceEvent.Type eventType, Bundle params) {
        serviceEvent(new ServiceEvent(eventType, params));
    }

    @Override
    public void addServiceEventListener(ServiceEventListener listener) {
        // Locks the set itself, the same lock fireServiceEventListeners takes, so adding or
        // removing never overlaps an iteration.
        synchronized (serviceEventListeners) {
            serviceEventListeners.add(listener);
        }
    }

    @Override
    public void removeServiceEventListener(ServiceEventListener listener) {
        synchronized (serviceEventListeners) {
            serviceEventListeners.remove(listener);
        }
    }

    /**
     * Each listener runs as its own task on Data's executor, so listeners run asynchronously and
     * in no fixed order; the lock is held only while the tasks are submitted.
     */
    private void fireServiceEventListeners(final ServiceEvent event) {
        synchronized (serviceEventListeners) {
            for (final ServiceEventListener listener : serviceEventListeners) {
                Data.getInstance().executor.submit(() -> listener.onServiceEvent(event));
            }
        }
    }
}
