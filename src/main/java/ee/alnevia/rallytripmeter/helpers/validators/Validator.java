package ee.alnevia.rallytripmeter.helpers.validators;

public interface Validator {
    boolean isValid(String input);

    /**
     * String resource shown on the field when the input is invalid.
     */
    int getErrorMessage();
}
