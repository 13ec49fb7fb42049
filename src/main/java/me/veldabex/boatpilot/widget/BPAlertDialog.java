/*
 * AlertDialog whose only change is passing the AlertDialogTheme style to the platform constructor,
 * so every instance gets it.
 */
package me.veldabex.boatpilot.widget;

import android.app.AlertDialog;
import android.content.Context;

import me.veldabex.boatpilot.R;

/**
 * AlertDialog in the app's dialog theme.
 */
public class BPAlertDialog extends AlertDialog {

    public BPAlertDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
    }
}
