package ee.alnevia.rallytripmeter;

/**
 * Attribute arrays for obtainStyledAttributes. Each array must be sorted by attr id; aapt gives
 * ids in order of declaration, so values/attrs.xml declares secondStep before advancedTimeControl.
 */
public final class AttrStyleables {

    private AttrStyleables() {
    }

    public static final class AvatarImageBehaviorStyleable {
        /** Index 0 secondStep (integer), 1 advancedTimeControl (boolean). */
        public static final int[] TimePicker = {R.attr.secondStep, R.attr.advancedTimeControl};
        /** Index 0 unitType (integer): 1 speed unit, otherwise distance unit. */
        public static final int[] UnitTextView = {R.attr.unitType};

        private AvatarImageBehaviorStyleable() {
        }
    }
}
