package ee.alnevia.rallytripmeter.models;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;

/**
 * GPS state for the signal indicator, which shows only while SEARCHING.
 */
public class GpsAccuracyEvent {
    public enum Accuracy {
        SEARCHING, AVAILABLE, GOOD, MEDIUM, BAD
    }

    public final Accuracy ACCURACY;

    public GpsAccuracyEvent(Location location) {
        if (!location.hasAccuracy()) {
            ACCURACY = Accuracy.AVAILABLE;
        } else if (location.getAccuracy() <= 10f) {
            ACCURACY = Accuracy.GOOD;
        } else if (location.getAccuracy() <= 30f) {
            ACCURACY = Accuracy.MEDIUM;
        } else {
            ACCURACY = Accuracy.BAD;
        }
    }

    public GpsAccuracyEvent(Context context, LocationAvailability availability) {
        ACCURACY = availability.isLocationAvailable() ? Accuracy.AVAILABLE : Accuracy.SEARCHING;
    }
}
