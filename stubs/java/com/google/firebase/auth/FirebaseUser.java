package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Stands in for Firebase Authentication's FirebaseUser (not served): the account signed in through
 * the local FirebaseAuth stand-in, holding the id token of that sign-in.
 */
public class FirebaseUser {
    private final String idToken;

    FirebaseUser(String idToken) {
        this.idToken = idToken;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored, where Firebase fetches a new token when it is true.
        return Tasks.forResult(new GetTokenResult(idToken, Collections.emptyMap()));
    }
}
