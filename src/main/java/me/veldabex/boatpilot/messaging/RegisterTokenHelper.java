/*
 * Sends the messaging token to the backend API once per distinct token while the user is signed
 * in, keeping the last sent token in default shared preferences. registerToken takes a token from
 * FirebaseTokenProvider, drops it in shouldSendToken, or passes it to sendToken, which stores it
 * through onTokenSent only after the API call completes.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

public final class RegisterTokenHelper {

    /**
     * Preferences key for the last token the API accepted.
     */
    private static final String SENT_TOKEN = "RegisterToken.sentToken";
    private static final String TAG = "RegisterToken";

    private final SharedPreferences mPreferences;
    private final BoatpilotAPI mApi;

    public RegisterTokenHelper(Context context, BoatpilotAPI api) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mApi = api;
    }

    Completable registerToken() {
        return FirebaseTokenProvider
                .token()
                .observeOn(Schedulers.io())
                .filter(this::shouldSendToken)
                .flatMapCompletable(this::sendToken);
    }

    private boolean shouldSendToken(String token) {
        // A missing value reads as null and equals(null) is false, so a first token is sent
        // whenever the user is signed in.
        final String oldToken = mPreferences.getString(SENT_TOKEN, null);
        final boolean sameToken = token.equals(oldToken);
        final boolean signedIn = AuthenticatorActivity.isSignedIn();
        return !sameToken && signedIn;
    }

    private void onTokenSent(String token) {
        mPreferences
                .edit()
                .putString(SENT_TOKEN, token)
                .apply();
    }

    /**
     * The token is stored only on completion, so a failed call leaves the old value and the same
     * token passes the filter next time.
     */
    private Completable sendToken(String token) {
        return mApi
                .sendFcmToken(token)
                .doOnComplete(() -> onTokenSent(token));
    }
}
