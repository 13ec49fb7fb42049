/*
 * Copies plain text to the system clipboard through the application Context and can show a short
 * confirmation toast. The int overloads turn resource ids into strings, fall back when a lookup
 * fails, and then call the String overload, so the last overload does the real work.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.Boatpilot;

public class ClipboardHelper {

    public static final void textToClipboard(int name, String data, int doneMsg) {
        Context ctx = Boatpilot.applicationComponent().context();
        // Label used when getString throws, for example when the resource id does not exist.
        String clipName = "Text information";
        try {
            clipName = ctx.getString(name);
        } catch (Exception ignored) { }

        textToClipboard(clipName, data, doneMsg);
    }

    public static final void textToClipboard(String name, String data, int doneMsg) {
        Context ctx = Boatpilot.applicationComponent().context();
        // If doneMsg isn't a valid string resource, such as 0, the message stays null and no toast
        // is shown.
        String doneMsgStr = null;
        try {
            doneMsgStr = ctx.getString(doneMsg);
        } catch (Exception ignored) { }

        textToClipboard(name, data, doneMsgStr);
    }

    public static final void textToClipboard(String name, String data, String doneMsgStr) {
        Context ctx = Boatpilot.applicationComponent().context();

        // The clip's name is only a label; the copied content is data.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(name, data);
        clipboard.setPrimaryClip(clip);

        // No toast is shown when the message is null. Creating a toast needs a thread with a
        // Looper, normally the main thread.
        if (doneMsgStr != null)
            ToastCompat.makeText(ctx, doneMsgStr, Toast.LENGTH_SHORT).show();
    }
}
