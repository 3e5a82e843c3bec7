/*
 * A DialogPreference subclass that adds no state or behaviour and only forwards each of its four
 * constructor forms to the superclass. The framework picks whichever form matches how the
 * preference is inflated from XML or built in code, so every form must stay.
 */
package ee.alnevia.rallytripmeter.preferences;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class TimePickerDialogPreference  extends DialogPreference {

    public TimePickerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TimePickerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimePickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerDialogPreference(Context context) {
        super(context);
    }
}
