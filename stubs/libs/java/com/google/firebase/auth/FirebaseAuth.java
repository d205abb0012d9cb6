// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not rebuilt): signing in with a
// Google credential takes the user's name and email from the "name" and "email" claims of its ID
// token (a JWT; the signature is not checked, there is no auth server here).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Completes at once; fails when the credential's token is not a JWT with an email claim. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            currentUser = new FirebaseUser(claims.optString("name", null), claims.getString("email"));
            source.setResult(new AuthResult());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
