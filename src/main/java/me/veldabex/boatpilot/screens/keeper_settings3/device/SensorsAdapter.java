/*
 * Feeds KeeperSetting2 items to sensor rows. getItemViewType maps each item's type to a layout id,
 * onCreateViewHolder picks the MinMax or Basic holder for that id, and binding goes through
 * SensorViewHolder.bindItem. Items with the same ip and pgn count as the same row across list
 * updates.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.device;

import android.view.ViewGroup;

import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

public class SensorsAdapter extends SimpleListAdapter<KeeperSetting2, SensorViewHolder> {
    private final KeeperSettingsAdapter keeperSettingsAdapter;

    public SensorsAdapter(KeeperSettingsAdapter keeperSettingsAdapter) {
        this.keeperSettingsAdapter = keeperSettingsAdapter;
    }

    @Override
    protected void onBindViewHolder(SensorViewHolder holder, KeeperSetting2 item, int position) {
        holder.bindItem(item);
    }

    @Override
    protected boolean areItemsSame(KeeperSetting2 oldItem, KeeperSetting2 newItem) {
        // Ignores all other fields, so a changed parameter or active flag on the same sensor is
        // still treated as the same item.
        return Objects.equals(oldItem.ip, newItem.ip) && (oldItem.pgn == newItem.pgn);
    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are layout resource ids; anchor items reuse the MinMax holder, which inflates
        // item_keeper_setting_minmax.
        switch (viewType) {
            case R.layout.item_keeper_setting_minmax:
            case R.layout.item_keeper_setting_anchor:
                return new SensorViewHolderMinMax(parent, keeperSettingsAdapter);

            case R.layout.item_keeper_setting_basic:
                return new SensorViewHolderBasic(parent, keeperSettingsAdapter);

        }

        // Reached for view type 0, which getItemViewType returns for items with no type, and for
        // any other unlisted layout id; these fall back to the basic holder.
        return new SensorViewHolderBasic(parent, keeperSettingsAdapter);
    }

    @Override
    public void onViewAttachedToWindow(SensorViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(SensorViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        KeeperSetting2.Type type = this.getItem(position).type;
        return type == null ? 0 : type.resId;
    }
}
