package ee.alnevia.rallytripmeter.helpers;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Starts sign-in and sign-out and reads back the sign-in result. The request code must not clash
 * with MainActivity's (7, 8) or SpeedLimitFragment's (70).
 */
public class AuthHelper {
    private static final int REQUEST_SIGN_IN = 123;

    public static boolean isAuthenticated() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && !user.isAnonymous();
    }

    public void signIn(Activity activity) {
        activity.startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), REQUEST_SIGN_IN);
    }

    public void signOut(Activity activity, OnCompleteListener<Void> listener) {
        AuthUI.getInstance().signOut(activity).addOnCompleteListener(listener);
    }

    // Answers only its own request; without result data the user backed out.
    public void handleActivityResult(int requestCode, int resultCode, Intent data, AuthResultListener listener) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onAuthResult(AuthResult.AUTHENTICATED);
        } else {
            listener.onAuthResult(data == null ? AuthResult.CANCELLED : AuthResult.ERROR);
        }
    }

    public enum AuthResult {
        AUTHENTICATED, ERROR, CANCELLED
    }

    public interface AuthResultListener {
        void onAuthResult(AuthResult result);
    }
}
