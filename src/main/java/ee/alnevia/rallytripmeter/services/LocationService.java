package ee.alnevia.rallytripmeter.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.a.b;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.d;
import com.google.android.gms.location.f;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.events.PermissionUpdateEvent;
import ee.alnevia.rallytripmeter.models.GpsAccuracyEvent;

import org.greenrobot.eventbus.c;
import org.greenrobot.eventbus.l;

public class LocationService extends Service {

    private boolean started;
    private boolean useMockLocations;
    private final c eventBus = c.a();

    /**
     * Built once when the class loads and shared by every instance.
     */
    public final static LocationRequest locationRequest = LocationRequest.a()
            .a(250L)
            .b(100L)
            .a(100)
            .a(0F);

    public LocationService() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LocationService.class);
    }

    /**
     * Lets a permission granted after onCreate start updates. A second registration is prevented
     * by started.
     */
    @l
    public void onPermissionUpdate(PermissionUpdateEvent event) {
        startLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLocationUpdates();
    }

    private final d locationCallback = new d() {
        @Override
        public void a(LocationResult locationResult) {
            super.a(locationResult);
            // Each result is posted twice: first its a() value, then wrapped in a
            // GpsAccuracyEvent.
            eventBus.d(locationResult.a());
            eventBus.d(new GpsAccuracyEvent(locationResult.a()));
        }

        @Override
        public void a(LocationAvailability locationAvailability) {
            super.a(locationAvailability);
            eventBus.d(new GpsAccuracyEvent(LocationService.this, locationAvailability));
        }
    };

    private void startLocationUpdates() {
        // Updates start only once, and only when ACCESS_FINE_LOCATION is granted. Otherwise the
        // service stays idle until a PermissionUpdateEvent arrives.
        if (!started
                && b.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            useMockLocations = getResources().getBoolean(R.bool.usemocklocations);
            f.a(this).a(locationRequest, locationCallback, null);
            started = true;
        }
    }

    @Override
    public void onDestroy() {
        // The callback is removed only if it was registered.
        if (started) {
            f.a(this).a(locationCallback);
        }
        c.a().b(Location.class);
        super.onDestroy();
    }
}
