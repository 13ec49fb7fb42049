/*
 * Shows and edits the host and port for the boatgod connection, plus a sound toggle and a connect
 * button. On view creation it binds the views, wires the listeners, subscribes to service events
 * for the view's lifecycle and asks the service for the current settings and state; the replies
 * come back through onServiceEvent and refresh the fields and the button. User edits to host or
 * port update lastHost/lastPort and schedule a send 2 seconds later. The connect button cancels
 * any pending send, sends at once, then requests the opposite of the last reported need_connect
 * flag.
 */
package me.veldabex.boatpilot.map.sidebar.settings2;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Objects;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.effects.Effects;

public class Settings3Fragment extends Fragment {

    private Unbinder mUnbinder;

    @BindView(R.id.sound_checkbox)
    CheckBox mSoundCheckbox;
    @BindView(R.id.host)
    EditText tvHost;
    @BindView(R.id.port)
    EditText tvPort;
    @BindView(R.id.nmea_connect_button)
    Button bConnect;
    @BindView(R.id.tvSubscriptionMsg)
    TextView tvSubscriptionMsg;

    /**
     * lastHost/lastPort mirror the field contents for change detection and are what
     * sendChangesToService sends; lastPort 0 stands for an empty or unparsable port field.
     */
    private String lastHost = null;
    private int lastPort = 0;
    /**
     * Last need_connect flag reported by the service; connectClick requests its inverse.
     */
    private boolean lastNeedConnect = false;
    /**
     * True only while processSettings writes service values into the fields, so the text watchers
     * do not treat those writes as user edits.
     */
    private boolean suppressUpdate = false;

    private final Effects effects;
    private final CommonServiceClient client;

    private final Handler handler;

    // Single instance so that a pending delayed send can be cancelled
    private final Runnable sendChanges;

    public Settings3Fragment() {

        this.effects = Boatpilot.applicationComponent().effects();
        this.client = CommonServiceClient.getInstance();

        // The no-argument Handler is tied to the Looper of the thread that constructs the
        // fragment, and the delayed send runs on that thread.
        this.handler = new Handler();
        this.sendChanges = this::sendChangesToService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);

        tvHost.addTextChangedListener(twHost);
        tvPort.addTextChangedListener(twPort);
        mSoundCheckbox.setChecked(effects.isEnabled());
        mSoundCheckbox.setOnCheckedChangeListener((button, checked) -> effects.setEnabled(checked));
        bConnect.setOnClickListener(v -> connectClick());

        // The listener is registered before the two requests below, so their replies reach
        // processSettings and processState.
        this.client.serviceEvent.addListener(getViewLifecycleOwner(), this::onServiceEvent);

        this.client.serviceRequest(ServiceRequest.Type.BOATGOD_SETTINGS);
        this.client.serviceRequest(ServiceRequest.Type.BOATGOD_STATE);
    }

    private void onServiceEvent(ServiceEvent event) {
        // Any other event type is ignored.
        switch (event.eventType) {

            case BOATGOD_SETTINGS:
                processSettings(event.params);
                break;

            case BOATGOD_STATE:
                processState(event.params);
                break;
        }
    }

    private void processSettings(Bundle data) {
        // Bundles missing host or port, or with "updated" set to true, leave the fields untouched.
        if (!data.containsKey("host") || !data.containsKey("port") || data.getBoolean("updated"))
            return;

        // setText fires afterTextChanged synchronously, so the flag must be raised before the
        // writes and lowered after them.
        suppressUpdate = true;
        this.lastHost = data.getString("host", "boatpilot.in");
        this.lastPort = data.getInt("port", 1456);
        tvHost.setText(lastHost);
        // A port of 0 or less shows an empty field; for example 1456 shows "1456" and 0 shows "".
        tvPort.setText(lastPort > 0 ? "" + lastPort : "");
        suppressUpdate = false;
    }

    private void processState(Bundle params) {
        // A missing or null value is shown as "?" below.
        BoatgodState state = (BoatgodState) params.get("value");
        boolean needConnect = params.getBoolean("need_connect");
        lastNeedConnect = needConnect;
        // The default label is Disconnect when a connection is wanted and Connect otherwise; the
        // checks below override it while connecting, and with Cancel when disconnected or failed
        // while a connection is wanted.
        String btnText = getString(needConnect ? R.string.disconnect : R.string.connect);
        String sText;

        if (state == BoatgodState.CONNECTING) {
            btnText = getString(R.string.connecting);
            bConnect.setEnabled(false);
        } else {
            bConnect.setEnabled(true);
        }

        // Host and port can be edited only while no connection is wanted.
        tvHost.setEnabled(!needConnect);
        tvPort.setEnabled(!needConnect);

        if (state == null)
            sText = "?";
        else switch (state) {
            case CONNECTED:
                sText = getString(R.string.boatgod_connected);
                break;

            case CONNECTING:
                sText = getString(R.string.boatgod_connecting_status_text);
                break;

            case DISCONNECTED:
                sText = getString(R.string.boatgod_disconnected);
                if (needConnect)
                    btnText = getString(R.string.cancel);
                break;

            case FAILED:
                sText = getString(R.string.boatgod_failed_to_connect);
                if (needConnect)
                    btnText = getString(R.string.cancel);
                break;

            default:
                sText = "?";
                break;
        }

        bConnect.setText(btnText);
        tvSubscriptionMsg.setText(sText);

        Log.d("app", "processState(...) state = " + state + ", needConnect = " + needConnect + ", btnText = " + btnText + ", sText = " + sText);
    }

    /**
     * Trims the host text and, only when it differs from lastHost, stores it and schedules a
     * debounced send.
     */
    private final TextWatcher twHost = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (suppressUpdate)
                return;

            try {
                String host = s.toString().trim();

                if (!Objects.equals(lastHost, host)) {
                    lastHost = host;
                    commitChanges();
                }
            } catch (Exception ignore) {
            }
        }
    };

    private final TextWatcher twPort = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (suppressUpdate)
                return;

            try {
                String ps = s.toString().trim();
                // Empty or unparsable text, including out-of-int-range digits, leaves port at 0,
                // and negatives clamp to 0: "abc", "" and "-5" all give 0.
                int port = 0;
                try {
                    port = Math.max(0, Integer.parseInt(ps));
                } catch (Exception ignore) {
                }

                // An unchanged value, such as a space added after the digits, does not reschedule
                // the send.
                if (port != lastPort) {
                    lastPort = port;
                    commitChanges();
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Debounce: each change removes the pending send and re-posts it 2000 ms out. Typing "1",
     * "14", "145" in quick succession sends once, with 145, 2 seconds after the last keystroke.
     */
    private void commitChanges() {
        handler.removeCallbacks(sendChanges);
        handler.postDelayed(sendChanges, 2000L);
    }

    /**
     * Sends the current lastHost/lastPort as a BOATGOD_SETTINGS request; lastHost stays null if no
     * settings arrived and the host field was never edited.
     */
    private final void sendChangesToService() {
        Bundle b = new Bundle();
        b.putString("host", lastHost);
        b.putInt("port", lastPort);
        client.serviceRequest(ServiceRequest.Type.BOATGOD_SETTINGS, b);
    }

    private void connectClick() {
        // Cancelling the pending send and sending immediately makes the settings request precede
        // the connect/disconnect request that follows.
        handler.removeCallbacks(sendChanges);
        sendChangesToService();

        Bundle state = new Bundle();
        // Before any state event lastNeedConnect is false, so the first click requests
        // need_connect = true.
        state.putBoolean("need_connect", !lastNeedConnect);
        client.serviceRequest(ServiceRequest.Type.BOATGOD_STATE, state);
    }
}
