/*
 * Binds the activity to LocationService with BIND_AUTO_CREATE, which creates the service and keeps
 * it running while bound, but only when fine location permission is granted. stop unbinds, and
 * onConnected tries again once permission arrives. The bound flag prevents a second bind and
 * prevents an unbind without a bind.
 */
package ee.alnevia.rallytripmeter.managers;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import ee.alnevia.rallytripmeter.services.LocationService;

/**
 * Keeps LocationService bound while the screen is started and the location permission is granted.
 */
public class TrackingManager implements ServiceConnection {
    private final Activity activity;
    /**
     * Holds the result of bindService, so a failed bind leaves it false and the next start or
     * onConnected tries again.
     */
    private boolean bound;

    public TrackingManager(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        bindIfPermitted();
    }

    public void stop() {
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
    }

    /**
     * Called once the location permission is granted.
     */
    public void onConnected() {
        bindIfPermitted();
    }

    private void bindIfPermitted() {
        if (!bound && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            bound = activity.bindService(LocationService.createIntent(activity), this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The binder is not used; the binding only keeps the service running.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
