/*
 * Distance readouts built on UnitComponentFragment: a value arrives in metric, is converted to the
 * chosen unit, passed through UnitConverter.Rounding and shown with two decimals. Each of the
 * three nested classes subscribes to its own sticky event and passes that event's trip to
 * setValue, and they differ otherwise only in heading.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.models.StageTrip;
import ee.alnevia.rallytripmeter.models.TripEvents;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public abstract class DistanceComponentFragment extends UnitComponentFragment {

    /**
     * Shared by all instances; the pattern always prints two decimals, so 12.5 becomes "12.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    protected String formatValue(Float value, DistanceUnit unit) {
        // Input is taken as metric and converted to the target unit before rounding and
        // formatting.
        value = new UnitConverter(DistanceUnit.METRIC, unit).convert(value);
        value = UnitConverter.Rounding.apply(value);

        return decimalFormat.format(value);
    }

    @Override
    protected String getUnitText(DistanceUnit unit) {
        return unit.getDistanceString(getActivity());
    }

    @Override
    protected CharSequence getMeasurableTextString() {
        // Same shape as the pattern's output for a zero value.
        return "0.00";
    }


    public static class Trip1 extends DistanceComponentFragment {

        @Override
        protected int getHeadingStringRes() {
            return R.string.DistanceText;
        }

        /**
         * Sticky delivery hands the latest posted stats to the fragment on registration, not only
         * on the next post.
         */
        @Subscribe(sticky = true)
        public void onEvent(TripEvents.DistanceStats tripEvent) {
            setValue(tripEvent.getTrip());
        }
    }

    public static class StageTripComponent extends DistanceComponentFragment {

        @Override
        protected int getHeadingStringRes() {
            return R.string.ssTripText;
        }

        @Subscribe(sticky = true)
        public void onEvent(StageTrip event) {
            setValue(event.getTrip());
        }
    }

    public static class Trip2 extends DistanceComponentFragment {
        @Override
        protected int getHeadingStringRes() {
            return R.string.TotalDistanceText;
        }

        @Subscribe(sticky = true)
        public void onEvent(TripEvents.TripStats tripStats) {
            setValue(tripStats.getTrip());
        }
    }
}
