/*
 * Runs one background thread that keeps a stream connection to the configured boat device,
 * reacting to host, port and need-connect changes read from Data. Decoded packets go through
 * BoatgodFilters and then out to the registered PgnListeners. Between checks the thread waits on a
 * shared lock; decoder callbacks and the processBoatgod request handlers notify that lock to wake
 * it early. Each state change is saved to service preferences and announced as a BOATGOD_STATE
 * service event. start must be called after construction, since the constructor only builds the
 * thread.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Boatgod
{
    private static final String TAG = "BoatpilotCommonService";

    /**
     * Guarded by its own monitor for add, remove and dispatch.
     */
    private final ArrayList<PgnListener> pgnListeners = new ArrayList<>();
    private BoatgodThread boatgodThread;

    public Boatgod(Data data) {
        boatgodThread = new BoatgodThread(data);
    }

    public void start() {
        boatgodThread.start();
    }

    public interface PgnListener
    {
        void onPgnReceived(int priority, int pgn, byte[] data);
    }

    public void addListener(PgnListener pgnListener) {
        if (pgnListener != null) {
            // Null listeners are ignored; a listener added twice receives each packet twice.
            synchronized (pgnListeners) {
                pgnListeners.add(pgnListener);
            }
        }
    }

    public void removeListener(PgnListener pgnListener) {
        synchronized (pgnListeners) {
            pgnListeners.remove(pgnListener);
        }
    }

    private class BoatgodThread extends Thread
    {
        final Data data;

        /**
         * Null until a state is read from preferences or set by changeBoatgodState.
         */
        public BoatgodState state;
        public String boatgodId = null;
        public final ArrayList<SensorInfo> sensors = new ArrayList<>();
        /**
         * The wait/notify object the loop sleeps on; notifying it cuts the current 5-second wait
         * short.
         */
        public final Object lock = new Object();

        private String lastHost = null, lastHostApi = null;
        private int lastPort = -1;
        /**
         * Settings last acted on; the loop compares fresh settings against these to decide whether
         * to reconnect.
         */
        private boolean lastNeedConnect;

        /**
         * pauseNext asks the loop for one 5-second sleep before its next pass.
         */
        private final AtomicBoolean
            pauseNext = new AtomicBoolean(false),
            lastConnectionSuccess = new AtomicBoolean(false);

        private final BoatgodFilters boatgodFilters = new BoatgodFilters();

        private BoatgodStreamDecoder boatgodStreamDecoder = null;

        private final BoatgodStreamDecoder.Callback boatgodStreamDecoderCallback = new BoatgodStreamDecoder.Callback()
        {
            @Override
            public void onConnected() {
                try {
                    WifiManager wifiManager = (WifiManager) data.context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager == null) {
                        throw new Exception("WiFiManager not got");
                    }

                    String lastWiFiSSID = wifiManager.getConnectionInfo().getSSID();

                    if (lastWiFiSSID == null) {
                        throw new Exception("Wrong SSID returned");
                    }

                    // The SSID comes wrapped in double quotes; stripping them gives the bare
                    // network name used as the device id, so "Deck" with quotes becomes Deck.
                    boatgodId = lastWiFiSSID.replace("\"", "");

                    final String localLastSensors = new Gson().toJson(sensors);

                    data.servicePreferences.edit()
                        .putString(Data.CFG_LAST_KEEPER_CONFIG_NAME, boatgodId)
                        .putString(Data.CFG_LAST_KEEPER_SENSORS, localLastSensors)
                        .apply();
                } catch (Exception e) {
                    // Any failure here still counts as connected, using a fixed fallback id.
                    Log.e("test", "boatgodStreamDecoderCallback.onConnected()", e);

                    boatgodId = "fallback_boatgod_id";
                }

                changeBoatgodState(BoatgodState.CONNECTED);

                lastConnectionSuccess.set(true);
            }

            @Override
            public void onConnectionFailure() {
                // Clearing the decoder lets the loop build a fresh one; the notify wakes the loop
                // so it reaches the retry sleep without sitting out its current wait.
                boatgodId = null;
                boatgodStreamDecoder = null;

                changeBoatgodState(BoatgodState.FAILED);

                lastConnectionSuccess.set(false);

                synchronized (lock){
                    lock.notify();
                }
            }

            @Override
            public void onDataPacketReceived(int priority, int pgn, byte[] data) {
                // Every listener gets the filtered bytes; an exception from one listener is logged
                // and the rest are still called.
                byte[] transformData = boatgodFilters.transformPacket(pgn, data);

                synchronized (pgnListeners) {
                    for (PgnListener pgnListener : pgnListeners) {
                        try {
                            pgnListener.onPgnReceived(priority, pgn, transformData);
                        } catch (Exception e) {
                            Log.d("pgn", "onDataPacketReceived", e);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(boolean scheduledAtUser) {
                boatgodId = null;
                boatgodStreamDecoder = null;

                changeBoatgodState(BoatgodState.DISCONNECTED);

                // A disconnect the user did not schedule makes the loop pause 5 seconds before
                // reconnecting.
                if (!scheduledAtUser) {
                    pauseNext.set(true);
                }

                synchronized (lock){
                    lock.notify();
                }
            }
        };

        /**
         * Restores the saved state, or null if none was saved, and seeds lastNeedConnect from the
         * current settings.
         */
        public BoatgodThread(Data data)
        {
            this.data = data;

            state = getBoatgodLastState();

            lastNeedConnect = data.isBoatgodNeedConnect();
        }

        @Override
        public final void run()
        {
            try {
                // Each pass reads the settings, reconnects or tears down as needed, waits on the
                // lock, may sleep, then checks for interruption. While getBoatgodSettings returns
                // null, the loop only waits.
                while (true) {
                    final Pair<String, Integer> newBoatgodSettings = data.getBoatgodSettings();

                    boolean newBoatgodNeedConnect = data.isBoatgodNeedConnect();

                    // Acts when host, port or need-connect has changed, and also on every pass
                    // while FAILED or DISCONNECTED, which is how retries happen.
                    if (newBoatgodSettings != null && (!Objects.equals(lastHost, newBoatgodSettings.first) || lastPort != newBoatgodSettings.second || newBoatgodNeedConnect != lastNeedConnect ||
                        (state == BoatgodState.FAILED || state == BoatgodState.DISCONNECTED))
                    ) {
                        // The host may carry the port of the device's HTTP API ("host:8090"); the stream uses the host alone.
                        lastHost = newBoatgodSettings.first.split(":")[0];
                        lastHostApi = "http://" + newBoatgodSettings.first + "/sensors";
                        lastPort = newBoatgodSettings.second;
                        lastNeedConnect = newBoatgodNeedConnect;

                        // Debug alias pointing to a fixed test server
                        if ("boatgod.debug".equals(lastHost)) {
                            lastHost = "203.0.113.10";
                            lastPort = 1456;
                            lastHostApi = "http://203.0.113.10:8090/sensors";
                        }

                        if (lastNeedConnect) {
                            // A decoder bound to another host or port is stopped and dropped so a
                            // new one is built for the new target.
                            if (boatgodStreamDecoder != null && (!Objects.equals(boatgodStreamDecoder.host, lastHost) || boatgodStreamDecoder.port != lastPort)) {
                                boatgodStreamDecoder.interrupt();
                                boatgodStreamDecoder = null;
                            }

                            if (boatgodStreamDecoder == null) {
                                // The sensor list is fetched synchronously on this thread before
                                // the decoder is created, so a slow API delays the connection
                                // attempt.
                                changeBoatgodState(BoatgodState.CONNECTING);

                                retrieveSensorsInfo();

                                boatgodStreamDecoder = new BoatgodStreamDecoder(lastHost, lastPort, boatgodStreamDecoderCallback);
                            }
                        } else {
                            // No connection is wanted: stop any decoder, report DISCONNECTED and
                            // clear any pending pause so no retry sleep follows.
                            try {
                                if (boatgodStreamDecoder != null) {
                                    boatgodStreamDecoder.interrupt();
                                }
                            } catch (Exception ignored) {

                            }

                            boatgodStreamDecoder = null;

                            changeBoatgodState(BoatgodState.DISCONNECTED);

                            pauseNext.set(false);
                        }
                    }

                    // Waits up to 5 seconds, or until notified, while a connection is active or
                    // pending, or while connecting is switched off.
                    if (state == BoatgodState.CONNECTING || state == BoatgodState.CONNECTED || !lastNeedConnect) {
                        synchronized (lock) {
                            lock.wait(5000L);
                        }
                    }

                    // Retry backoff. After a failure, after an unscheduled disconnect, or while
                    // disconnected but still wanted, the loop sleeps 5 seconds before the next
                    // pass. Example: a failure notifies the lock, the wait ends, the state is
                    // FAILED, so the next attempt starts about 5 seconds later.
                    if (pauseNext.get() || state == BoatgodState.FAILED || (state == BoatgodState.DISCONNECTED && data.isBoatgodNeedConnect())) {
                        pauseNext.set(false);

                        Thread.sleep(5000L);
                    }

                    // An interrupt that arrives during the wait or sleep ends the loop through the
                    // InterruptedException catch instead of this branch.
                    if (isInterrupted()) {
                        if (boatgodStreamDecoder != null) {
                            boatgodStreamDecoder.interrupt();
                        }

                        break;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Boatgod.run()", e);
            }
        }

        /**
         * Synchronized on the thread so fetches from the loop and from
         * retrieveSensorsInfo(response) never overlap. The list is cleared first, so a failed
         * request or a non-200 reply leaves it empty.
         */
        public synchronized void retrieveSensorsInfo() {
            sensors.clear();

            try {
                OkHttpClient client = data.createBoatgodApiOkHttpClient();

                // The Host header is set explicitly while the URL itself points at the host taken
                // from the settings.
                Request request = new Request.Builder()
                    .addHeader("Host", "api.marine-hub.example")
                    .get()
                    .url(lastHostApi)
                    .build();

                Response response = client.newCall(request).execute();

                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();

                    List<SensorInfo> sensorInfoList = new Gson().fromJson(responseBody.string(), new TypeToken<List<SensorInfo>>(){}.getType());

                    synchronized (sensors) {
                        sensors.addAll(sensorInfoList);

                        Log.d(TAG, "Sensors now: " + sensors);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "retrieveSensorsInfo()", e);
            }
        }

        /**
         * Returns null when no state was saved: valueOf(null) throws, and the catch turns that
         * into null.
         */
        private BoatgodState getBoatgodLastState() {
            BoatgodState result = null;

            try {
                result = BoatgodState.valueOf(data.servicePreferences.getString(Data.CFG_BOATGOD_LAST_STATE, null));
            } catch (Exception ignored) {

            }

            return result;
        }

        /**
         * A null state removes the key, so the next construction reads null.
         */
        private void setBoatgodLastState(BoatgodState boatgodState) {
            try {
                SharedPreferences.Editor editor = data.servicePreferences.edit();

                if (boatgodState == null) {
                    editor.remove(Data.CFG_BOATGOD_LAST_STATE);
                } else {
                    editor.putString(Data.CFG_BOATGOD_LAST_STATE, boatgodState.name());
                }

                editor.apply();
            } catch (Exception ignored) {

            }
        }

        /**
         * Does nothing when the state is unchanged, so repeated failures fire no duplicate events.
         * Otherwise it saves the new state and publishes it with need_connect and has_pro, plus
         * the id only when CONNECTED. It then refreshes the location-source status and, when
         * leaving CONNECTED, resends the last fused location.
         */
        private void changeBoatgodState(BoatgodState newBoatgodState) {
            if (state != newBoatgodState) {
                boolean oldConnected = state == BoatgodState.CONNECTED;

                state = newBoatgodState;

                setBoatgodLastState(state);

                Bundle eventData = new Bundle();

                eventData.putSerializable("value", state);

                if (state == BoatgodState.CONNECTED) {
                    eventData.putString("boatgod_id", boatgodId);
                }

                eventData.putBoolean("need_connect", data.isBoatgodNeedConnect());
                eventData.putBoolean("has_pro", data.isBoatgodHasPro());

                data.serviceController.serviceEvent(ServiceEvent.Type.BOATGOD_STATE, eventData);

                data.updateLocationSourcesStatus();

                if (oldConnected) {
                    data.fusedLocation.sendLastLocation();
                }
            }
        }
    }

    public BoatgodState getState() {
        if (boatgodThread == null) {
            return BoatgodState.DISCONNECTED;
        } else {
            return boatgodThread.state;
        }
    }

    public String getBoatgodId() {
        return boatgodThread.boatgodId;
    }

    /**
     * Returns a copy taken under the sensors monitor, so callers can iterate while the thread
     * refills the list.
     */
    public ArrayList<SensorInfo> getSensorsInfo() {
        ArrayList<SensorInfo> result = new ArrayList<>();

        synchronized (boatgodThread.sensors) {
            result.addAll(boatgodThread.sensors);
        }

        return result;
    }

    /**
     * Saves new settings only when both host and port are present, and wakes the loop to apply
     * them. It always replies with the stored settings and whether they were updated. If the
     * stored settings are null, building the reply throws and the error is only logged.
     */
    public void processBoatgodSettings(Bundle bundle) {
        boolean updated = false;

        try {
            if (bundle != null && bundle.containsKey("host") && bundle.containsKey("port")) {
                String boatgodHost = bundle.getString("host");
                int boatgodPort = bundle.getInt("port");

                boatgodThread.data.saveBoatgodSettings(boatgodHost, boatgodPort);

                synchronized (boatgodThread.lock) {
                    boatgodThread.lock.notify();
                }

                updated = true;
            }

            Pair<String, Integer> boatgodSettings = boatgodThread.data.getBoatgodSettings();
            Bundle eventData = new Bundle();

            eventData.putString("host", boatgodSettings.first);
            eventData.putInt("port", boatgodSettings.second);
            eventData.putBoolean("updated", updated);

            boatgodThread.data.serviceController.serviceEvent(ServiceEvent.Type.BOATGOD_SETTINGS, eventData);
        } catch (Exception e) {
            Log.d(TAG, "processBoatgodSettings", e);
        }
    }

    /**
     * The reply carries the state from before the loop reacts to a new need_connect value; the
     * resulting transition arrives later as a separate BOATGOD_STATE event from
     * changeBoatgodState.
     */
    public void processBoatgodState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("need_connect")) {
            boatgodThread.data.setBoatgodNeedConnect(bundle.getBoolean("need_connect"));

            synchronized (boatgodThread.lock) {
                boatgodThread.lock.notify();
            }
        }

        Bundle eventData = new Bundle();

        eventData.putSerializable("value", boatgodThread.state);

        if (boatgodThread.state == BoatgodState.CONNECTED) {
            eventData.putString("boatgod_id", boatgodThread.boatgodId);
        }

        eventData.putBoolean("need_connect", boatgodThread.data.isBoatgodNeedConnect());
        eventData.putBoolean("has_pro", boatgodThread.data.isBoatgodHasPro());

        boatgodThread.data.serviceController.serviceEvent(ServiceEvent.Type.BOATGOD_STATE, eventData);
    }

    /**
     * Runs the blocking fetch on the shared executor, then hands the callback a copy of the list
     * on that executor thread; an empty list means the fetch failed or returned nothing.
     */
    public void retrieveSensorsInfo(ParameterizedResponse<List<SensorInfo>> response) {
        boatgodThread.data.executor.submit(() -> {
            boatgodThread.retrieveSensorsInfo();

            response.onComplete(getSensorsInfo());
        });
    }
}
