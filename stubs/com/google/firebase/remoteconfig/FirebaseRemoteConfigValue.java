// Stand-in for Firebase Remote Config's value holder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final Object value;

    FirebaseRemoteConfigValue(Object value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : String.valueOf(value);
    }
}
