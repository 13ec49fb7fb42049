package com.google.firebase.auth;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for Firebase Authentication (not served): e-mail accounts kept on this machine in a
 * SharedPreferences file of the app, a new id token at each sign-in, token listeners told on the
 * main thread.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Context app;
    private final SharedPreferences store;
    private final List<IdTokenListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseAuth(Context app) {
        this.app = app;
        store = app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    /**
     * Rebuilt whenever the initial application changes, so each Robolectric test gets one tied to
     * its own app; Firebase keeps one instance per FirebaseApp.
     */
    public static synchronized FirebaseAuth getInstance() {
        Context app = AppGlobals.getInitialApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String token = store.getString("token", null);
        return token == null ? null : new FirebaseUser(token);
    }

    public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        Exception error = checkEmail(email, true);
        if (error == null && !store.getString("password:" + email, "").equals(password)) {
            error = new FirebaseException("The password is wrong.");
        }
        // The task is already complete and resolves to the FirebaseUser; Firebase's own method
        // returns Task<AuthResult>, finished after its servers reply.
        return error != null ? Tasks.forException(error) : Tasks.forResult(signIn());
    }

    public Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        Exception error = checkEmail(email, false);
        if (error == null && password.length() < 6) {
            error = new FirebaseException("The password is too weak: it needs at least 6 characters.");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        store.edit().putString("password:" + email, password).apply();
        // Same here: an already finished Task<FirebaseUser>, where Firebase gives
        // Task<AuthResult>.
        return Tasks.forResult(signIn());
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        Exception error = checkEmail(email, true);
        if (error != null) {
            return Tasks.forException(error);
        }
        // No mail service on this host: the request is only logged.
        Log.i("FirebaseAuth", "Password reset requested for " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        setToken(null);
    }

    public void addIdTokenListener(IdTokenListener listener) {
        listeners.add(listener);
        main.post(() -> listener.onIdTokenChanged(this));
    }

    private Exception checkEmail(String email, boolean mustExist) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new FirebaseException("The e-mail address is badly formatted.");
        }
        if (store.contains("password:" + email) != mustExist) {
            return new FirebaseException(mustExist ? "There is no account for this e-mail address."
                    : "The e-mail address is already in use by another account.");
        }
        return null;
    }

    private FirebaseUser signIn() {
        setToken(UUID.randomUUID().toString());
        return getCurrentUser();
    }

    private void setToken(String token) {
        store.edit().putString("token", token).apply();
        for (IdTokenListener listener : listeners) {
            main.post(() -> listener.onIdTokenChanged(this));
        }
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }
}
