// Stand-in for Firebase Authentication's user: uid is derived from the e-mail.
package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public boolean isAnonymous() {
        return false;
    }

    /**
     * E-mail part before '@'; Firebase gives the profile's name, possibly null.
     */
    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }
}
