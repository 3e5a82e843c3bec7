/*
 * Shows a GPS indicator only while the latest GpsAccuracyEvent reports SEARCHING and hides the
 * fragment otherwise. onCreate applies the current sticky event at once, and later events reach
 * the same subscriber method.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.models.GpsAccuracyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GpsSignalComponent extends EventBusComponentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gps_connection, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky event is null if none has been posted, and that case hides the indicator.
        GpsAccuracyEvent event = EventBus.getDefault().getStickyEvent(GpsAccuracyEvent.class);
        onGpsAccuracy(event);
    }

    @Subscribe(sticky = true)
    public void onGpsAccuracy(GpsAccuracyEvent event) {
        // A null event or any accuracy other than SEARCHING hides the fragment; the isHidden
        // checks skip transactions that would not change anything.
        if (event != null && GpsAccuracyEvent.Accuracy.SEARCHING.equals(event.ACCURACY)) {
            // still searching: keep the indicator visible
            if (isHidden()) {
                show();
            }
        } else if (! isHidden()) {
            hide();
        }
    }
}
