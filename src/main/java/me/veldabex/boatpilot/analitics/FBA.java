/*
 * Static wrapper over Firebase Analytics; init must run before event, which turns alternating
 * key/value strings into a Bundle.
 */
package me.veldabex.boatpilot.analitics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FBA {
    private static FirebaseAnalytics fbinst;

    public static final void init(Context ctx) {
        fbinst = FirebaseAnalytics.getInstance(ctx);
    }

    public static final void event(final String event, final String... params) {
        Bundle parms = null;

        // ("a","1","b") logs only a=1, since a trailing odd value is dropped; pairs holding a null
        // are skipped, and fewer than two params log a null bundle.
        if (params != null && params.length > 1) {
            parms = new Bundle();
            for (int i = 0; i < params.length / 2; i++) {
                if (params[2*i] != null && params[2*i + 1] != null) {
                    parms.putString(params[2*i], params[2*i + 1]);
                }
            }
        }

        fbinst.logEvent(event, parms);
    }

}
