/*
 * Draws a sensor row with an enable checkbox plus a seek bar for one numeric parameter between the
 * item's min[0] and max[0]. Titles and units come from string resources keyed by pgn through
 * pgnStr. Binding writes every widget under a suppress flag. User checkbox clicks go to
 * KeeperSettingsAdapter.setSensorEnabled, and user seek bar drags update the item and send a
 * KEEPER_SET_PARAMETER request through CommonServiceClient with ip, pgn, num 0 and the value.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;

public class SensorViewHolderMinMax extends SensorViewHolder {

    Context context;

    CheckBox cbEnabled;
    ImageView ivOffline;
    ImageView ivAlert;
    TextView tvTitle;
    ConstraintLayout clValue;
    TextView tvParameterTitle;
    TextView tvParameterValue;
    TextView tvUnitTitle;
    TextView tvMinValue;
    TextView tvMaxValue;
    SeekBar sbValue;

    KeeperSettingsAdapter keeperSettingsAdapter;

    public SensorViewHolderMinMax(ViewGroup parent, KeeperSettingsAdapter keeperSettingsAdapter) {
        super(R.layout.item_keeper_setting_minmax, parent);

        this.keeperSettingsAdapter = keeperSettingsAdapter;
    }

    @Override
    public void onViewCreated(View itemView) {
        context = itemView.getContext();

        cbEnabled = itemView.findViewById(R.id.cbEnabled);
        // The listener fields are not yet initialised when this runs from the superclass
        // constructor, which is why onItemBinded registers both listeners again.
        cbEnabled.setOnCheckedChangeListener(checkboxCheckedChangedListener);

        ivOffline = itemView.findViewById(R.id.ivOffline);
        ivAlert = itemView.findViewById(R.id.ivAlert);

        tvTitle = itemView.findViewById(R.id.tvTitle);

        clValue = itemView.findViewById(R.id.clValue);
        tvParameterTitle = itemView.findViewById(R.id.tvParameterTitle);
        tvParameterValue = itemView.findViewById(R.id.tvParameterValue);
        tvUnitTitle = itemView.findViewById(R.id.tvUnitTitle);
        tvMinValue = itemView.findViewById(R.id.tvMinValue);
        tvMaxValue = itemView.findViewById(R.id.tvMaxValue);

        sbValue = itemView.findViewById(R.id.sbValue);
        sbValue.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Only guards the checkbox; the seek bar listener relies on fromUser instead.
     */
    private boolean suppressCheckedChanged = false;
    private final CompoundButton.OnCheckedChangeListener checkboxCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressCheckedChanged)
                return;

            try {
                keeperSettingsAdapter.setSensorEnabled(itemBinded, 0, isChecked);

                // Demo-restricted sensors get unchecked again
                if (isChecked && itemBinded.demoRestrict)
                    processDemoRestriction();

            } catch (Exception e) {
            }

            // Value controls are only shown while the sensor is enabled
            clValue.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress counts up from min[0], e.g. min 10 and progress 5 give 15; the float min is
            // truncated to int first.
            int value = (int) itemBinded.min[0] + progress;

            tvParameterValue.setText("" + value);
            tvParameterValue.setText(String.format("%d", value));

            // setProgress during binding also calls this with fromUser false, which only refreshes
            // the text, so no request is sent for programmatic changes.
            if (fromUser) {
                // Stored in the item so a later rebind or onChanged redraws the value the user
                // chose.
                float parameter = itemBinded.parameter[0] = value;

                Bundle bundle = new Bundle();

                bundle.putString("ip", itemBinded.ip);
                bundle.putInt("pgn", itemBinded.pgn);
                // num selects the parameter slot; this row only edits slot 0, matching min[0],
                // max[0] and parameter[0].
                bundle.putInt("num", 0);
                bundle.putFloat("value", parameter);

                CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.KEEPER_SET_PARAMETER, bundle);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private String sUnit;

    @Override
    public void onItemBinded(KeeperSetting2 item) {
        cbEnabled.setOnCheckedChangeListener(checkboxCheckedChangedListener);
        sbValue.setOnSeekBarChangeListener(seekBarChangeListener);

        suppressCheckedChanged = true;

        // Must be resolved before the min and max labels below append it.
        sUnit = pgnStr("sensor_param_unit_short_pgn_", item.pgn, "?");

        String defaultTitle = "Unknown PGN (" + item.pgn + ")";
        tvTitle.setText(pgnStr("sensor_title_pgn_", item.pgn, defaultTitle));

        boolean deviceEnabled = false;
        try {
            deviceEnabled = keeperSettingsAdapter.getDeviceEnabled(item.ip);
        } catch (Exception ignore) {
        }

        cbEnabled.setVisibility(item.isActive ? View.VISIBLE : View.INVISIBLE);
        cbEnabled.setChecked(item.parameterEnabled[0]);

        // Value controls show only for an active sensor that is enabled; the checkbox listener
        // later toggles them by checked state alone.
        clValue.setVisibility(item.isActive && item.parameterEnabled[0] ? View.VISIBLE : View.GONE);

        ivOffline.setVisibility(!item.isActive ? View.VISIBLE : View.INVISIBLE);

        boolean alert = keeperSettingsAdapter.deviceParams.isAlert(item.ip, item.pgn);

        ivAlert.setVisibility((alert && item.isActive && deviceEnabled) ? View.VISIBLE : View.GONE);


        tvParameterTitle.setText(pgnStr("sensor_param_title_pgn_", item.pgn, defaultTitle));

        tvUnitTitle.setText(pgnStr("sensor_param_unit_pgn_", item.pgn, "?"));

        // The range is shifted to start at 0, e.g. min 10, max 50 and parameter 25 give max 40 and
        // progress 15; max is set first because SeekBar clamps progress to the current max.
        sbValue.setMax((int) (item.max[0] - item.min[0]));
        sbValue.setProgress((int) (item.parameter[0] - item.min[0]));
        tvMinValue.setText(String.format("%d", (int) item.min[0]) + " " + sUnit);
        tvMaxValue.setText(String.format("%d", (int) item.max[0]) + " " + sUnit);
        tvParameterValue.setText(String.format("%d", (int) item.parameter[0]));



        suppressCheckedChanged = false;

    }
    @Override
    public void onChanged() {
        onItemBinded(itemBinded);
    }

    private String pgnStr(String prefix, int pgn, String defaultStr) {

        Resources res = context.getResources();
        // Returns 0 for a missing name; getString(0) then throws Resources.NotFoundException and
        // the default is returned.
        int resId = res.getIdentifier(prefix + pgn, "string", context.getPackageName());

        try {
            return res.getString(resId);
        } catch (Exception e) {
            return defaultStr;
        }
    }

    private void processDemoRestriction() {
        // setChecked(false) fires the listener with the suppress flag off, so it disables the
        // sensor and hides the value controls for whichever item is bound when the 500 ms delay
        // ends.
        cbEnabled.postDelayed(() -> {
            cbEnabled.setChecked(false);

            keeperSettingsAdapter.showSnackbarNotConnectedToBG();

        }, 500);
    }

}
