// Stand-in for Firebase Auth, a sign-in service that can't be had here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs in with the custom tokens of the token server stand-in, "custom:" followed by the uid
 * that the token was made for.
 */
public class FirebaseAuth {

    private static final String TOKEN_PREFIX = "custom:";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            return Tasks.forException(new IllegalArgumentException("Invalid custom token"));
        }
        currentUser = new FirebaseUser(token.substring(TOKEN_PREFIX.length()));
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
