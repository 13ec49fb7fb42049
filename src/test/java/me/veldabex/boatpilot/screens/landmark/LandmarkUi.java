/*
 * Helper the landmark tests share for acting on the app through an AppHost. It signs a user in,
 * launches the app at a URL and accepts the agreement, and passes the sign-in gate by running
 * AuthenticatorActivity on the pending request. It finds or clicks views by text or by id,
 * searching open dialogs before the activity.
 */
package me.veldabex.boatpilot.screens.landmark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.google.firebase.auth.FirebaseAuth;

import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.start.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A user's hands on the landmark screens: taps by text, fills dialogs, passes the sign-in gate. */
public class LandmarkUi {
    /**
     * passGate, click and find all act on host.activity, the screen the host is currently showing.
     */
    public final AppHost host = new AppHost();

    public LandmarkUi start(String url) throws Exception {
        // The user is signed in before launch, so the sign-in gate later answers without asking
        // for credentials.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("skipper@boat.example", "harbour");
        host.launch(url);
        host.run(2);
        host.acceptAgreement();
        host.run(2);
        return this;
    }

    /** Hands the activity's pending sign-in request to the gate (signed in: it answers at once) and its answer back. */
    public void passGate() throws Exception {
        ShadowActivity activity = shadowOf(host.activity.get());
        ShadowActivity.IntentForResult gate = activity.getNextStartedActivityForResult();
        // Null when the activity started nothing for a result; then only the host's run step is
        // done.
        if (gate != null) {
            AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class, gate.intent).setup().get();
            activity.receiveResult(gate.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        }
        host.run(1);
    }

    public void click(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = null;
        List<Dialog> dialogs = host.dialogs();
        // Dialogs are searched from the last to the first, so when several show the same text the
        // newest one wins, and the activity is searched only if no dialog matches.
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            view = find(dialogs.get(i).getWindow().getDecorView(), text);
        }
        if (view == null) view = find(host.activity.get().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError(text + " not in\n" + host.dump());
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View find(int id) {
        // Unlike the text search, ids are searched in the host's dialog order, and the first
        // dialog holding the id wins over the activity.
        for (Dialog dialog : host.dialogs()) {
            if (dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        View view = host.activity.get().findViewById(id);
        if (view == null) throw new AssertionError("no " + id + " in\n" + host.dump());
        return view;
    }

    /**
     * Skips any view that is not VISIBLE together with its subtree; contentEquals compares the
     * TextView's CharSequence with the target, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
