package ee.alnevia.rallytripmeter.helpers;

import android.widget.EditText;

import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.helpers.validators.Validator;

import java.text.DecimalFormat;

/**
 * Metric values to and from edit fields in the user's unit.
 */
public final class InputHelper {

    private InputHelper() {
    }

    /**
     * "" for null; otherwise converted, scaled (e.g. UnitConverter.LENGTH_DISPLAY) and formatted.
     */
    public static String formatValue(Float value, DecimalFormat format, UnitConverter converter, UnitConverter.Scale scale) {
        if (value == null) {
            return "";
        }
        return format.format(scale.apply(converter.convert(value)));
    }

    /**
     * The typed value converted and scaled back to metric (e.g. UnitConverter.LENGTH_INPUT); null
     * for an empty field or a non-number.
     */
    public static Float parseValue(EditText editText, UnitConverter converter, UnitConverter.Scale scale) {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return scale.apply(converter.convert(Float.parseFloat(text)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Shows the validator's message on the field when invalid and clears it when valid.
     */
    public static boolean validate(EditText editText, Validator validator) {
        boolean valid = validator.isValid(editText.getText().toString());
        editText.setError(valid ? null : editText.getContext().getString(validator.getErrorMessage()));
        return valid;
    }
}
