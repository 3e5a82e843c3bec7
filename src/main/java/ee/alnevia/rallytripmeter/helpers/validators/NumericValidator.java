/*
 * Accepts input that Float.parseFloat reads after trimming, such as "12.5" or "-3"; null or
 * unparseable text fails and the field shows the numeric error message.
 */
package ee.alnevia.rallytripmeter.helpers.validators;

import ee.alnevia.rallytripmeter.R;

public class NumericValidator implements Validator {
    @Override
    public boolean isValid(String input) {
        if (input == null) {
            return false;
        }
        try {
            Float.parseFloat(input.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getErrorMessage() {
        return R.string.error_numeric;
    }
}
