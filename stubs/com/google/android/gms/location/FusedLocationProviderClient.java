// Stand-in for Google Play services' fused location client, backed by the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    // Shared by every client, so a callback registered through one client can be removed through another.
    private static final Map<LocationCallback, GpsListener> listeners = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // A null looper means the main looper here, whereas Play services calls back on the
        // calling thread.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        final GpsListener listener = new GpsListener(callback);
        // Only the interval and smallest displacement are used, unlike Play services, which also
        // honours priority and fastest interval.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, listener, target);
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        new Handler(target).post(new Runnable() {
            @Override
            public void run() {
                if (!listener.fixed) {
                    listener.callback.onLocationAvailability(new LocationAvailability(false));
                }
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        GpsListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    private static class GpsListener implements LocationListener {
        final LocationCallback callback;
        boolean fixed;

        GpsListener(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!fixed) {
                fixed = true;
                callback.onLocationAvailability(new LocationAvailability(true));
            }
            callback.onLocationResult(new LocationResult(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
            fixed = false;
            callback.onLocationAvailability(new LocationAvailability(false));
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
