/*
 * Attaches the fragment's annotated view fields to the views with matching ids in the inflated
 * layout, and clears them again on unbind. The constructor looks up each id in source and assigns
 * the typed view to the target. Unbinding is one-shot: it forgets the target and nulls every bound
 * field.
 */
package me.veldabex.boatpilot.map.sidebar.settings2;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class Settings3Fragment_ViewBinding implements Unbinder {

    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private Settings3Fragment target;

    public Settings3Fragment_ViewBinding(Settings3Fragment target, View source) {
        this.target = target;

        target.mSoundCheckbox = Utils.findRequiredViewAsType(source, R.id.sound_checkbox,
                "field 'mSoundCheckbox'", CheckBox.class);
        target.tvHost = Utils.findRequiredViewAsType(source, R.id.host,
                "field 'tvHost'", EditText.class);
        target.tvPort = Utils.findRequiredViewAsType(source, R.id.port,
                "field 'tvPort'", EditText.class);
        target.bConnect = Utils.findRequiredViewAsType(source, R.id.nmea_connect_button,
                "field 'bConnect'", Button.class);
        target.tvSubscriptionMsg = Utils.findRequiredViewAsType(source, R.id.tvSubscriptionMsg,
                "field 'tvSubscriptionMsg'", TextView.class);
    }

    @Override
    public void unbind() {
        Settings3Fragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSoundCheckbox = null;
        target.tvHost = null;
        target.tvPort = null;
        target.bConnect = null;
        target.tvSubscriptionMsg = null;
    }
}
