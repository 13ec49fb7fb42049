/*
 * Draws a sensor row with just an on/off checkbox, a title looked up from string resources by pgn,
 * and offline and alert icons. Binding sets the widgets under a suppress flag so only user clicks
 * reach the listener. The listener calls KeeperSettingsAdapter.setSensorEnabled and, for
 * demo-restricted sensors, schedules a delayed uncheck.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.device;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;

public class SensorViewHolderBasic extends SensorViewHolder {

    Context context;

    CheckBox cbEnabled;
    ImageView ivOffline;
    ImageView ivAlert;
    TextView tvTitle;

    KeeperSettingsAdapter keeperSettingsAdapter;

    public SensorViewHolderBasic(ViewGroup parent, KeeperSettingsAdapter keeperSettingsAdapter) {
        super(R.layout.item_keeper_setting_basic, parent);

        this.keeperSettingsAdapter = keeperSettingsAdapter;
    }

    @Override
    public void onViewCreated(View itemView) {
        context = itemView.getContext();

        cbEnabled = itemView.findViewById(R.id.cbEnabled);
        cbEnabled.setOnCheckedChangeListener(checkboxCheckedChangedListener);

        ivOffline = itemView.findViewById(R.id.ivOffline);
        ivAlert = itemView.findViewById(R.id.ivAlert);

        tvTitle = itemView.findViewById(R.id.tvTitle);
    }

    /**
     * True while onItemBinded writes the checkbox; setChecked fires the listener, which would
     * otherwise send the bound value back as a user change.
     */
    private boolean suppressCheckedChanged = false;
    private final CompoundButton.OnCheckedChangeListener checkboxCheckedChangedListener = (view, checked) -> {
        if (suppressCheckedChanged)
            return;

        try {
            keeperSettingsAdapter.setSensorEnabled(itemBinded, 0, checked);

            // Demo-restricted sensors get unchecked again
            if (checked && itemBinded.demoRestrict)
                processDemoRestriction();

        } catch (Exception e) {
        }
    };

    @Override
    public void onItemBinded(KeeperSetting2 item) {
        // Registered again on every bind because onViewCreated ran before the listener field was
        // initialised.
        cbEnabled.setOnCheckedChangeListener(checkboxCheckedChangedListener);


        suppressCheckedChanged = true;

        // Resolve title
        Resources res = context.getResources();
        // getIdentifier returns 0 when no such string exists, e.g. pgn 5 looks up
        // sensor_title_pgn_5, and then the fallback title is used.
        int resId = res.getIdentifier("sensor_title_pgn_" + item.pgn, "string", context.getPackageName());
        String title = resId != 0 ? res.getString(resId) : ("Unknown PGN (" + item.pgn + ")");
        tvTitle.setText(title);

        // Stays false if the lookup throws, which hides the alert icon.
        boolean deviceEnabled = false;
        try {
            deviceEnabled = keeperSettingsAdapter.getDeviceEnabled(item.ip);
        } catch (Exception ignore) {
        }

        cbEnabled.setChecked(item.parameterEnabled[0]);
        // INVISIBLE keeps the checkbox's space, so the row layout does not shift when a sensor
        // goes offline.
        cbEnabled.setVisibility(item.isActive ? View.VISIBLE : View.INVISIBLE);

        ivOffline.setVisibility(!item.isActive ? View.VISIBLE : View.INVISIBLE);

        boolean alert = keeperSettingsAdapter.deviceParams.isAlert(item.ip, item.pgn);

        ivAlert.setVisibility((alert && item.isActive && deviceEnabled) ? View.VISIBLE : View.GONE);



        suppressCheckedChanged = false;

    }
    @Override
    public void onChanged() {
        onItemBinded(itemBinded);
    }

    private void processDemoRestriction() {
        final KeeperSetting2 item = itemBinded;
        // Captures the item so that, if the holder is rebound within the 500 ms, the disable still
        // reaches the original sensor directly; when still bound, setChecked(false) goes through
        // the listener, which calls setSensorEnabled with false.
        cbEnabled.postDelayed(() -> {
            if (itemBinded == item) {
                cbEnabled.setChecked(false);
            } else {
                try {
                    keeperSettingsAdapter.setSensorEnabled(item, 0, false);
                } catch (Exception ignore) {
                }
            }

            keeperSettingsAdapter.showSnackbarNotConnectedToBG();

        }, 500);
    }

}
