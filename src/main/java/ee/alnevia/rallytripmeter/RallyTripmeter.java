/*
 * Sets up process-wide services once when the app process starts. It publishes itself as a static
 * instance and installs the default EventBus with no-subscriber logging off. It enables
 * Crashlytics only if a boolean resource allows it, then initializes the app managers and
 * Firebase. Remote config gets local defaults first and then a background fetch.
 */
package ee.alnevia.rallytripmeter;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ee.alnevia.rallytripmeter.config.RemoteConfigDefaults;
import ee.alnevia.rallytripmeter.managers.AppManagers;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

public class RallyTripmeter extends Application {
    public static RallyTripmeter instance;
    public static boolean crashlyticsEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();
        crashlyticsEnabled = getResources().getBoolean(R.bool.useCrashLytics);
        if (crashlyticsEnabled) {
            Fabric.with(this, new Crashlytics());
        }
        AppManagers.init(this);
        FirebaseApp.initializeApp(this);
        // The Firebase database requires persistence to be enabled before any other use of the
        // database, so this stays ahead of every other database call.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseRemoteConfig.getInstance().setDefaults(RemoteConfigDefaults.DEFAULTS);
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Runs on completion whether or not the fetch succeeded; until then the defaults
                // set above are in effect.
                FirebaseRemoteConfig.getInstance().activateFetched();
            }
        });
    }
}
