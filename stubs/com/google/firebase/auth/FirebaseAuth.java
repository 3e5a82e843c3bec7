// Stand-in for Firebase Authentication: one signed-in user held in memory.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Used by the sign-in stand-in (com.firebase.ui.auth.AuthSignInActivity). */
    public synchronized FirebaseUser signInWithEmail(String email) {
        currentUser = new FirebaseUser(email);
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
