/*
 * Requests high-accuracy fused location updates for as long as the service exists and republishes
 * them as sticky EventBus events. Updates start in onCreate if fine-location permission is already
 * granted, or later when a PermissionUpdateEvent arrives; the started flag keeps them from being
 * requested twice. Each result posts its last Location and a GpsAccuracyEvent, and changes in
 * availability also post a GpsAccuracyEvent. onDestroy removes the updates, unregisters from the
 * bus and clears the sticky Location.
 */
package ee.alnevia.rallytripmeter.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.events.PermissionUpdateEvent;
import ee.alnevia.rallytripmeter.models.GpsAccuracyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocationService extends Service {

    /**
     * Set once updates have been requested. It blocks a second request and tells onDestroy whether
     * there is anything to remove.
     */
    private boolean started;
    private boolean useMockLocations;
    private final EventBus eventBus = EventBus.getDefault();

    /**
     * A shared static request: an update about every 250 ms, accepting updates as often as every
     * 100 ms, with no minimum movement between them.
     */
    public final static LocationRequest locationRequest = LocationRequest.create()
            .setInterval(250L)
            .setFastestInterval(100L)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setSmallestDisplacement(0F);

    public LocationService() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LocationService.class);
    }

    @Subscribe
    public void onPermissionUpdate(PermissionUpdateEvent event) {
        startLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The plain Binder offers no methods; location data leaves only through the event bus.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering before the first attempt means a permission grant posted later is not
        // missed.
        eventBus.register(this);
        startLocationUpdates();
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Each result is posted twice: first its last location, then wrapped in a
            // GpsAccuracyEvent.
            eventBus.postSticky(locationResult.getLastLocation());
            eventBus.postSticky(new GpsAccuracyEvent(locationResult.getLastLocation()));
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            eventBus.postSticky(new GpsAccuracyEvent(LocationService.this, locationAvailability));
        }
    };

    private void startLocationUpdates() {
        if (!started
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            useMockLocations = getResources().getBoolean(R.bool.usemocklocations);
            // A null Looper makes the callback run on the looper of the calling thread.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, null);
            started = true;
        }
    }

    @Override
    public void onDestroy() {
        if (started) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        eventBus.unregister(this);
        // Only the sticky Location is removed; the last GpsAccuracyEvent stays sticky after the
        // service is gone.
        eventBus.removeStickyEvent(Location.class);
        super.onDestroy();
    }
}
