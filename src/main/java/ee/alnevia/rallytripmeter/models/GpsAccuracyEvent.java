/*
 * Status event in which a constructor given a fix always marks AVAILABLE, while a constructor
 * given LocationAvailability maps isLocationAvailable to AVAILABLE or SEARCHING.
 */
package ee.alnevia.rallytripmeter.models;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;

/**
 * GPS state for the signal indicator, which shows only while SEARCHING.
 */
public class GpsAccuracyEvent {
    public enum Accuracy {
        SEARCHING, AVAILABLE
    }

    /**
     * Set once in either constructor and never changed.
     */
    public final Accuracy ACCURACY;

    public GpsAccuracyEvent(Location location) {
        ACCURACY = Accuracy.AVAILABLE;
    }

    public GpsAccuracyEvent(Context context, LocationAvailability availability) {
        ACCURACY = availability.isLocationAvailable() ? Accuracy.AVAILABLE : Accuracy.SEARCHING;
    }
}
