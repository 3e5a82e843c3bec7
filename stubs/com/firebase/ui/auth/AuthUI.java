// Stand-in for FirebaseUI Auth: the sign-in intent opens AuthSignInActivity, which takes an e-mail.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Completes at once here, while FirebaseUI also signs out of each provider asynchronously.
        return Tasks.forResult(null);
    }

    public static class SignInIntentBuilder {

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), AuthSignInActivity.class);
        }
    }
}
