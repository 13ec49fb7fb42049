/*
 * Base holder for one sensor row: bindItem records the KeeperSetting2 and hands it to the subclass
 * to draw, and checkActiveChanged passes an outside active-state update to the row only when it
 * matches the bound item.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.device;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

public abstract class SensorViewHolder extends SimpleViewHolder {
    protected KeeperSetting2 itemBinded = null;

    public SensorViewHolder(int layoutResId, ViewGroup parent) {
        super(layoutResId, parent);
        // Runs inside the superclass constructor chain, before any subclass field initializers or
        // constructor body, so subclass fields are still unset here.
        onViewCreated(itemView);
    }

    public abstract void onViewCreated(View itemView);

    public abstract void onItemBinded(KeeperSetting2 item);

    public abstract void onChanged();

    public void bindItem(KeeperSetting2 item) {
        itemBinded = item;

        onItemBinded(item);
    }

    public void checkActiveChanged(int pgn, String ip, boolean active) {

        if (itemBinded != null) {
            // For example pgn 5 with the same ip and active true against a stored false flips the
            // flag and redraws; repeating the same update does nothing.
            if ((pgn == itemBinded.pgn) && Objects.equals(itemBinded.ip, ip) && (active != itemBinded.isActive)) {
                itemBinded.isActive = active;
                onChanged();
            }
        }
    }

}
