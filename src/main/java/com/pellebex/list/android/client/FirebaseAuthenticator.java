/*
 * Runs a callback once Firebase Auth is signed in as the user whose uid equals the list id. If the
 * current user already matches, the callback runs at once on the caller's thread. Otherwise any
 * other user is signed out, a token is fetched from a URL built from the list id and app version,
 * and the callback runs after signing in with that custom token.
 */
package com.pellebex.list.android.client;

import com.pellebex.list.model.Token;
import com.pellebex.list.util.Log;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseAuthenticator {

    private final Log log = new Log(FirebaseAuthenticator.class);
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final String listId;
    private final String tokenUrlFormat;
    private final String appVersion;

    public FirebaseAuthenticator(String listId, String tokenUrlFormat, String appVersion) {
        this.listId = listId;
        this.tokenUrlFormat = tokenUrlFormat;
        this.appVersion = appVersion;
    }

    void doWithAuthenticated(final OnSuccessListener<FirebaseUser> onAuthenticatedListener) {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            // A user signed in for another list is signed out, so the sign-in below replaces it.
            if (user.getUid().equals(listId)) {
                onAuthenticatedListener.onSuccess(user);
                return;
            } else {
                auth.signOut();
            }
        }
        // The callback is chained only to success: it runs after the token request delivers a
        // Token and the custom-token sign-in succeeds.
        RequestTask<Token> requestTask =
                new RequestTask<>(getTokenUrl(), new OnSuccessListener<Token>() {
                    @Override
                    public void onSuccess(Token token) {
                        auth.signInWithCustomToken(token.getToken())
                                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        onAuthenticatedListener.onSuccess(authResult.getUser());
                                    }
                                });
                    }
                }, log, Token.class);
        requestTask.execute();
    }

    private String getTokenUrl() {
        // tokenUrlFormat gets the list id as its first argument and the app version as its second.
        return String.format(tokenUrlFormat, listId, appVersion);
    }
}
