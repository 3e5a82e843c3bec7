package ee.alnevia.rallytripmeter.helpers.units;

import ee.alnevia.rallytripmeter.enums.DistanceUnit;

/**
 * Converts between metric and imperial by the length ratio only (1 mi = 1609.344 m), so metres
 * become "mile-thousandths" and m/s keep their time base. The nested helpers and scales turn the
 * result into the shown unit (km or mi, km/h or mph) and back.
 */
public class UnitConverter {
    private static final float METRES_PER_MILE = 1609.344f;

    /** Metres to km/mi. */
    public static final Scale LENGTH_DISPLAY = new Scale(1f, 1000f);
    /** m/s to km/h or mph. */
    public static final Scale SPEED_DISPLAY = new Scale(3.6f, 1f);
    /** Typed km/mi to metres. */
    public static final Scale LENGTH_INPUT = new Scale(1000f, 1f);
    /** Typed km/h or mph to m/s. */
    public static final Scale SPEED_INPUT = new Scale(1f, 3.6f);

    private final float factor;

    public UnitConverter(DistanceUnit from, DistanceUnit to) {
        if (from == to) {
            factor = 1f;
        } else if (from == DistanceUnit.METRIC) {
            factor = 1000f / METRES_PER_MILE;
        } else {
            factor = METRES_PER_MILE / 1000f;
        }
    }

    public Float convert(Float value) {
        return value == null ? null : value * factor;
    }

    /**
     * A fixed scale applied after the converter: value * multiplier / divisor.
     */
    public static final class Scale {
        private final float multiplier;
        private final float divisor;

        private Scale(float multiplier, float divisor) {
            this.multiplier = multiplier;
            this.divisor = divisor;
        }

        public float apply(float value) {
            return value * multiplier / divisor;
        }
    }

    public static final class Rounding {
        private Rounding() {
        }

        /** Metres (or their converted value) to km/mi, rounded to 2 decimals. */
        public static Float apply(Float value) {
            return value == null ? null : Math.round(value / 10f) / 100f;
        }
    }

    public static final class SpeedRounder {
        private SpeedRounder() {
        }

        /** m/s (or their converted value) to km/h or mph, rounded to 1 decimal. */
        public static Float round(Float value) {
            return value == null ? null : Math.round(value * 36f) / 10f;
        }
    }

    public static final class ValueConverter {
        private ValueConverter() {
        }

        /** Typed km/mi to metres. */
        public static float convert(float value) {
            return LENGTH_INPUT.apply(value);
        }
    }
}
