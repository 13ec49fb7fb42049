/*
 * Shows one device row: a title, an enabled switch and offline and alert icons, all looked up in
 * KeeperSettingsAdapter by the bound item's ip. bind stores the item and calls refreshView, which
 * fills every view. Flipping the switch writes back through setDeviceEnabled. A listener
 * registered on the adapter updates the icons when params change for the bound ip.
 * suppressSwitchEvent tells refreshView's own switch updates apart from user taps.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

public class MenuItemViewHolder extends SimpleViewHolder {
    private final TextView tvTitle;
    private ImageView ivOffline;
    private ImageView ivAlert;
    private final SwitchCompat swEnabled;
    /**
     * True only while refreshView sets the switch from stored state, so the change listener does
     * not write that value back to the adapter.
     */
    private boolean suppressSwitchEvent = false;
    /**
     * Null until bind is called. Both listeners check for null, and refreshView goes to its error
     * branch while it is still null.
     */
    public MenuItem itemBinded = null;
    private final KeeperSettingsAdapter keeperSettingsAdapter;
    private final Context context;

    @Override
    public String toString() {
        return "MenuItemViewHolder(tvTitle=" + this.tvTitle + ", ivOffline=" + this.ivOffline + ", ivAlert=" + this.ivAlert + ", swEnabled=" + this.swEnabled + ", suppressSwitchEvent=" + this.suppressSwitchEvent + ", itemBinded=" + this.itemBinded + ", keeperSettingsAdapter=" + this.keeperSettingsAdapter + ", context=" + this.context + ", keeperSettingsAdapterEvents=" + this.keeperSettingsAdapterEvents + ")";
    }

    public MenuItemViewHolder(ViewGroup parent, KeeperSettingsAdapter keeperSettingsAdapter, OnViewClickListener<MenuItemViewHolder> onItemClick) {
        super(R.layout.item_keeper_settings_menu3, parent);

        this.context = parent.getContext();
        this.keeperSettingsAdapter = keeperSettingsAdapter;

        tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
        ivOffline = (ImageView) itemView.findViewById(R.id.ivOffline);
        ivAlert = (ImageView) itemView.findViewById(R.id.ivAlert);
        swEnabled = (SwitchCompat) itemView.findViewById(R.id.swEnabled);

        swEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(itemBinded != null && !suppressSwitchEvent) {
                try {
                    keeperSettingsAdapter.setDeviceEnabled(itemBinded.ip, isChecked);
                    // Turning on a demo-restricted device is stored first and then undone by
                    // processDemoRestriction.
                    if(isChecked && keeperSettingsAdapter.isDeviceDemoRestricted(itemBinded.ip)) {
                        processDemoRestriction();
                    }
                } catch (Exception ex) {}
            }
        });

        itemView.setOnClickListener(v -> {
            if(onItemClick != null) {
                onItemClick.onViewClick(MenuItemViewHolder.this);
            }
        });

        // The holder subscribes once, at creation, not on each bind. The ip check in the callback
        // ignores events for other rows.
        keeperSettingsAdapter.addListener(keeperSettingsAdapterEvents);
    }

    private void processDemoRestriction() {
        // The revert is posted 500 ms later, so the switch shows as on before it flips back.
        // setChecked(false) then goes through the change listener and calls setDeviceEnabled with
        // false, because suppressSwitchEvent is false.
        swEnabled.postDelayed(() -> {
            swEnabled.setChecked(false);
            keeperSettingsAdapter.showSnackbarNotConnectedToBG();
        }, 500);
    }

    private KeeperSettingsAdapter.Events keeperSettingsAdapterEvents = new KeeperSettingsAdapter.Events() {
        @Override
        public void onDeviceParamsChanged(String ip, boolean haveOfflines, boolean haveAlerts) {
            if(itemBinded == null || !TextUtils.equals(ip, itemBinded.ip)) {
                return;
            }
            // This path sets each icon on its own flag. It can show both icons, and shows the
            // alert without checking the enabled state, unlike refreshView.
            ivOffline.setVisibility(haveOfflines ? View.VISIBLE : View.INVISIBLE);
            ivAlert.setVisibility(haveAlerts ? View.VISIBLE : View.INVISIBLE);
        }
    };

    public void bind(MenuItem item) {
        itemBinded = item;
        refreshView();
    }

    /**
     * Builds a string of the hash codes of the row's views.
     */
    private String ctls() {
        return "itemView=" + itemView.hashCode() + ", tvTitle=" + tvTitle.hashCode() + ", ivOffline=" + ivOffline.hashCode() + ", ivAlert=" + ivAlert.hashCode() + ", swEnabled=" + swEnabled.hashCode();
    }

    /**
     * Both icons are hidden first, then at most one is shown. Offline wins over alert, and the
     * alert shows only for an enabled device. For example, one offline id plus one alerting id
     * shows just the offline icon.
     */
    public synchronized void refreshView() {
        try {
            tvTitle.setText(keeperSettingsAdapter.getDeviceTitle(itemBinded.ip));
            swEnabled.setVisibility(View.VISIBLE);

            suppressSwitchEvent = true;
            swEnabled.setChecked(keeperSettingsAdapter.getDeviceEnabled(itemBinded.ip));
            suppressSwitchEvent = false;

            ivOffline.setVisibility(View.INVISIBLE);
            ivAlert.setVisibility(View.INVISIBLE);
            try {
                // When haveOfflinesAndAlerts throws for an ip it has no entry for, the inner catch
                // keeps both icons hidden while the title and switch stay filled.
                Pair<Boolean,Boolean> haveOfflinesAndAlerst = keeperSettingsAdapter.deviceParams.haveOfflinesAndAlerts(itemBinded.ip);
                if(haveOfflinesAndAlerst.first) {
                    ivOffline.setVisibility(View.VISIBLE);
                } else {
                    if(haveOfflinesAndAlerst.second) {
                        if(keeperSettingsAdapter.getDeviceEnabled(itemBinded.ip)) {
                            ivAlert.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                ivOffline.setVisibility(View.INVISIBLE);
                ivAlert.setVisibility(View.INVISIBLE);
                Log.d("test", "refreshView()", e);
            }
        } catch(Exception e) {
            // A failure reading the title or enabled state, including having no bound item, marks
            // the row as bad: the switch is hidden and the offline icon is shown.
            Log.d("test", "refreshView()", e);
            tvTitle.setText("WRONG DATA");
            swEnabled.setVisibility(View.INVISIBLE);
            ivOffline.setVisibility(View.VISIBLE);
            ivAlert.setVisibility(View.INVISIBLE);
        }
    }
}
