/*
 * Maps each unit system to string resources for its distance and speed labels. The labels are read
 * through a Context, so they follow the current locale.
 */
package ee.alnevia.rallytripmeter.enums;

import android.content.Context;

import ee.alnevia.rallytripmeter.R;

/**
 * Stored in the settings by name. Posted on EventBus when the setting changes.
 */
public enum DistanceUnit {
    METRIC(R.string.unit_km, R.string.unit_kmh),
    IMPERIAL(R.string.unit_mi, R.string.unit_mph);

    private final int distanceRes;
    private final int speedRes;

    DistanceUnit(int distanceRes, int speedRes) {
        this.distanceRes = distanceRes;
        this.speedRes = speedRes;
    }

    /**
     * The string is looked up on every call, so a locale change shows without any cached value to
     * refresh.
     */
    public String getDistanceString(Context context) {
        return context.getString(distanceRes);
    }

    public String getSpeedString(Context context) {
        return context.getString(speedRes);
    }
}
