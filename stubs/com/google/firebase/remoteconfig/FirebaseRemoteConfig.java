// Stand-in for Firebase Remote Config: no server here, so the defaults answer and fetch fails.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized void setDefaults(Map<String, ?> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    public Task<Void> fetch() {
        return Tasks.forException(new Exception("No remote config server"));
    }

    /**
     * Always false, as nothing is ever fetched; Firebase returns true when fetched values get
     * activated.
     */
    public boolean activateFetched() {
        return false;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(defaults.get(key));
    }
}
