/*
 * Accepts input with at least one non-whitespace character; null, empty or blank input fails with
 * the empty-field message.
 */
package ee.alnevia.rallytripmeter.helpers.validators;

import ee.alnevia.rallytripmeter.R;

public class NonEmptyValidator implements Validator {
    @Override
    public boolean isValid(String input) {
        return input != null && !input.trim().isEmpty();
    }

    @Override
    public int getErrorMessage() {
        return R.string.error_empty;
    }
}
