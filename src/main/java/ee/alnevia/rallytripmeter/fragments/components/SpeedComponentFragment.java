/*
 * Shows a speed in the user's chosen distance unit. Each nested fragment subscribes to one sticky
 * event, passes a single metric speed to setValue, and uses the parent's heading mechanism for its
 * title. formatValue converts the metric value to the target unit, applies the shared speed
 * rounding, and prints one decimal place. The unit label comes from the unit's own speed string.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.location.Location;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.models.StageTrip;
import ee.alnevia.rallytripmeter.models.TripEvents;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public abstract class SpeedComponentFragment extends UnitComponentFragment {
    private static DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    protected CharSequence getMeasurableTextString() {
        // Sample text for sizing the display: two integer digits and one decimal.
        return "00.0";
    }

    @Override
    protected String formatValue(Float metricValue, DistanceUnit targetUnit) {
        // Conversion starts from METRIC in every case, so values passed to setValue must be
        // metric. The subclasses pass Location, trip and stage speeds.
        Float userValue = new UnitConverter(DistanceUnit.METRIC, targetUnit).convert(metricValue);
        userValue = UnitConverter.SpeedRounder.round(userValue);

        // The pattern always prints one decimal, for example 7 gives "7.0".
        return decimalFormat.format(userValue);
    }

    @Override
    protected String getUnitText(DistanceUnit distanceUnit) {
        return distanceUnit.getSpeedString(getActivity());
    }

    public static class Average extends SpeedComponentFragment {
        @Override
        protected int getHeadingStringRes() {
            return R.string.AverageSpeed;
        }

        @Subscribe(sticky = true)
        public void onAvgTrip(TripEvents.AverageStats stats) {
            setValue(stats.getAverageSpeed());
        }
    }

    public static class StageMaxSpeedComponent extends SpeedComponentFragment {
        @Override
        protected int getHeadingStringRes() {
            return R.string.ss_max_speed;
        }

        @Subscribe(sticky = true)
        public void onStageUpdate(StageTrip tripModel) {
            setValue(tripModel.getMaxSpeedMS());
        }
    }

    public static class StageAverageSpeedComponent extends SpeedComponentFragment {
        @Override
        protected int getHeadingStringRes() {
            return R.string.AverageSpeed;
        }

        @Subscribe(sticky = true)
        public void onStageUpdate(StageTrip tripModel) {
            setValue(tripModel.getAverageSpeed());
        }
    }

    public static class CurrentSpeed extends SpeedComponentFragment {
        @Override
        protected int getHeadingStringRes() {
            return R.string.CurrentSpeed;
        }

        @Subscribe(sticky = true)
        public void onLocation(Location location) {
            // Location.getSpeed() is in metres per second.
            setValue(location.getSpeed());
        }
    }
}
