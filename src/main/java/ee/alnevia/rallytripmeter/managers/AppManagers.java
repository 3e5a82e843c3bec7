/*
 * Process-wide singleton created by init and read through getInstance, so init must run before any
 * caller of getInstance, or that caller gets null. It reads user settings from the default shared
 * preferences and posts the current DistanceUnit on the default EventBus whenever the
 * distance-unit key changes. It also holds the PurchaseManager with a readiness flag, and a
 * per-trip map of trip controls whose changes are posted as TripControlEvent.
 */
package ee.alnevia.rallytripmeter.managers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.i;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.enums.TripType;
import ee.alnevia.rallytripmeter.events.TripControlEvent;
import ee.alnevia.rallytripmeter.models.PurchaseManager;
import ee.alnevia.rallytripmeter.models.TripControl;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide state: settings, purchases and the trip control of each trip.
 */
public class AppManagers {
    private static AppManagers instance;

    private final Application app;
    private final SharedPreferences prefs;
    private final PurchaseManager purchaseManager = new PurchaseManager();
    /**
     * Stays false until setPurchasedSkus runs; setSkuDetails does not change it.
     */
    private boolean purchaseManagerReady;
    /**
     * Holds only controls set through setTripControl; trips that are missing read as READ_UP.
     */
    private final Map<TripType, TripControl> tripControls = new EnumMap<>(TripType.class);

    // Kept as a field: SharedPreferences holds its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Other keys are ignored; the unit is read back from prefs, so subscribers get
                    // the stored value.
                    if (app.getString(R.string.prefs_key_distance_unit).equals(key)) {
                        EventBus.getDefault().post(getDistanceUnit());
                    }
                }
            };

    private AppManagers(Application app) {
        this.app = app;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static void init(Application app) {
        instance = new AppManagers(app);
    }

    public static AppManagers getInstance() {
        return instance;
    }

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    /**
     * True once the owned purchases have been read.
     */
    public boolean isPurchaseManagerReady() {
        return purchaseManagerReady;
    }

    public void setPurchasedSkus(Set<String> skus) {
        purchaseManager.setOwnedSkus(skus);
        purchaseManagerReady = true;
    }

    public void setSkuDetails(List<i> skuDetails) {
        purchaseManager.setSkuDetails(skuDetails);
    }

    public DistanceUnit getDistanceUnit() {
        // The stored string must be a DistanceUnit constant name, because valueOf throws
        // IllegalArgumentException otherwise; with nothing stored, METRIC is used.
        return DistanceUnit.valueOf(prefs.getString(app.getString(R.string.prefs_key_distance_unit), DistanceUnit.METRIC.name()));
    }

    public boolean isToolbarAvailable() {
        return getBoolean(R.string.prefs_key_toolbar, true);
    }

    public boolean isSpeedLimitEnabled() {
        return getBoolean(R.string.prefs_key_speed_limit, true);
    }

    public boolean isToneEnabled() {
        return getBoolean(R.string.prefs_key_tone, true);
    }

    public boolean isStageLocked() {
        // Unlike the other switches, stage lock defaults to off.
        return getBoolean(R.string.prefs_key_stage_lock, false);
    }

    private boolean getBoolean(int keyRes, boolean defaultValue) {
        return prefs.getBoolean(app.getString(keyRes), defaultValue);
    }

    public TripControl getTripControl(TripType tripType) {
        TripControl control = tripControls.get(tripType);
        // A trip that was never given a control counts upward.
        return control != null ? control : TripControl.READ_UP;
    }

    public void setTripControl(TripType tripType, TripControl control) {
        tripControls.put(tripType, control);
        // The map is updated before the post, so subscribers that call getTripControl see the new
        // control.
        EventBus.getDefault().post(new TripControlEvent(tripType, control));
    }
}
