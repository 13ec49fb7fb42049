/*
 * Keeps a static table of pending sign-in requests shared by all callers, and a static LiveData
 * with the sign-in state. That state is updated by FirebaseAuth's id token listener, on sign-out,
 * and when the e-mail screen returns. The activity has no UI of its own: it finishes with
 * RESULT_OK at once when a user is signed in and no forced sign-in was asked for, and otherwise
 * launches EmailAuthActivity and passes on its outcome.
 */
package me.veldabex.boatpilot.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import me.veldabex.boatpilot.screens.email_auth.EmailAuthActivity;

/**
 * Sign-in gate. execute() starts it for result with the auth action as request code; it returns
 * at once when a user is signed in, otherwise after the e-mail sign-in screen. The caller's
 * onActivityResult hands the result to checkAuthenticated(), which gives back the action and the
 * extra object (kept here, as it need not be Parcelable).
 */
public class AuthenticatorActivity extends Activity {

    private static final String EXTRA_FORCE_SIGN_IN = "force_sign_in";
    private static final int RC_EMAIL_AUTH = 1;

    public interface Callback {
        void onResult(int authAction, Object extra, boolean authenticated);
    }

    /**
     * Starts from the sign-in state at the time the class loads, and the static block below keeps
     * it up to date after that.
     */
    public static final MutableLiveData<Boolean> authenticationStatus = new MutableLiveData<>(isSignedIn());

    /**
     * Extras of the sign-ins in progress, keyed by their request code (the auth action).
     */
    private static final Map<Integer, Object> pending = new HashMap<>();

    static {
        // The listener fires on sign-in, sign-out and token changes, which keeps
        // authenticationStatus in step with FirebaseAuth.
        FirebaseAuth.getInstance().addIdTokenListener(auth -> authenticationStatus.setValue(auth.getCurrentUser() != null));
    }

    public static void execute(Activity activity, int authAction, Object extra, boolean forceSignIn) {
        // A second execute with the same auth action before the first result arrives replaces the
        // stored extra, and the first result that comes back then receives the second extra.
        pending.put(authAction, extra);
        activity.startActivityForResult(intent(activity, forceSignIn), authAction);
    }

    public static void execute(Fragment fragment, int authAction, Object extra, boolean forceSignIn) {
        pending.put(authAction, extra);
        fragment.startActivityForResult(intent(fragment.requireContext(), forceSignIn), authAction);
    }

    private static Intent intent(android.content.Context context, boolean forceSignIn) {
        return new Intent(context, AuthenticatorActivity.class).putExtra(EXTRA_FORCE_SIGN_IN, forceSignIn);
    }

    /**
     * Returns false when requestCode belongs to no sign-in started by execute().
     */
    public static boolean checkAuthenticated(int requestCode, int resultCode, Intent data, Callback callback) {
        // containsKey is checked before remove, because a stored extra may itself be null, and
        // remove alone could not tell that apart from a missing key.
        if (!pending.containsKey(requestCode)) return false;
        Object extra = pending.remove(requestCode);
        // Both conditions are needed: RESULT_OK with no current user, or a signed-in user with a
        // cancelled result, both report false.
        callback.onResult(requestCode, extra, resultCode == RESULT_OK && isSignedIn());
        return true;
    }

    public static boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static void signOut() {
        FirebaseAuth.getInstance().signOut();
        // postValue lets signOut be called off the main thread; the id token listener reports the
        // change as well.
        authenticationStatus.postValue(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already either finished or launched the e-mail screen, so here
        // it only waits for that result.
        if (savedInstanceState != null) return;
        if (isSignedIn() && !getIntent().getBooleanExtra(EXTRA_FORCE_SIGN_IN, false)) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivityForResult(new Intent(this, EmailAuthActivity.class), RC_EMAIL_AUTH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, because RC_EMAIL_AUTH is the only request this activity
        // starts.
        boolean signedIn = resultCode == RESULT_OK && isSignedIn();
        // Refreshes the shared status here as well, without waiting for the id token listener.
        authenticationStatus.setValue(isSignedIn());
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
