/*
 * Compound time picker of hour, minute and optional second wheels, preset to the current time from
 * TimeManager plus one minute. The seconds wheel holds step indexes, not seconds: with step s,
 * index i stands for i × s seconds, and the getters and setters convert both ways. It shows only
 * when the advancedTimeControl attribute is set and, outside the layout editor, the
 * ADVANCED_TIMECONTROL paid feature is owned. The XML constructors read the attributes before
 * inflating, because initViews and updatePickers depend on them.
 */
package ee.alnevia.rallytripmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.models.PurchaseManager;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.managers.TimeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePicker extends FrameLayout {
    private boolean advancedTimeControl = false;
    /**
     * Seconds between entries on the seconds wheel; the default of 60 leaves a single 00 entry.
     */
    private int secondStep = 60;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;


    private View secondWrapper;

    public TimePicker(Context context) {
        // No attributes are read here, so advancedTimeControl stays false and the seconds wheel is
        // hidden.
        super(context);
        initViews(context);
        updatePickers();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(context);
        updatePickers();
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
        updatePickers();
    }

    /**
     * Two-digit labels from min up to but not including max. For example, (0, 60, 15) gives 00,
     * 15, 30, 45.
     */
    private static String[] formatValues(int min, int max, int step) {
        List<String> values = new ArrayList<>();
        for (int i = min; i < max; i += step) {
            values.add(String.format("%02d", i));
        }
        return values.toArray(new String[values.size()]);
    }

    private void updatePickers() {
        Calendar now = TimeManager.getInstance().getCalendar();
        // add 1 minute to start one minute from now
        now.add(Calendar.MINUTE, 1);

        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursPicker.setValue(now.get(Calendar.HOUR_OF_DAY));

        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setDisplayedValues(formatValues(0, 60, 1));
        minutesPicker.setValue(now.get(Calendar.MINUTE));

        if (isSecondsEnabled()) {
            secondsPicker.setMinValue(0);
            // 59 / step + 1 equals the label count, so indexes match labels: a step of 15 gives
            // max 3 and four labels, and a step of 7 gives max 8 and nine labels.
            secondsPicker.setMaxValue(59 / secondStep);
            secondsPicker.setDisplayedValues(formatValues(0, 60, secondStep));
            secondsPicker.setValue(0);
        }

    }


    public int getHours() {
        return hoursPicker.getValue();
    }

    public int getMinutes() {
        return minutesPicker.getValue();
    }

    public void setMinutes(int minutes) {
        minutesPicker.setValue(minutes);
    }

    public int getSeconds() {
        return secondsPicker.getValue() * secondStep;
    }

    public void setSeconds(int seconds) {
        // Integer division rounds down to a step, so 40 with a step of 15 selects index 2, which
        // reads back as 30.
        secondsPicker.setValue(seconds / secondStep);
    }

    public void setHour(int hour) {
        hoursPicker.setValue(hour);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray timePickerAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.TimePicker);
        advancedTimeControl = timePickerAttributes.getBoolean(R.styleable.TimePicker_advancedTimeControl, advancedTimeControl);
        secondStep = timePickerAttributes.getInt(R.styleable.TimePicker_secondStep, secondStep);
        timePickerAttributes.recycle();
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.timepicker, this, true);
        hoursPicker = root.findViewById(R.id.hours);
        minutesPicker = root.findViewById(R.id.minutes);
        secondsPicker = root.findViewById(R.id.seconds);
        secondWrapper = root.findViewById(R.id.secondWrapper);

        // Hides the whole seconds wrapper, not only the wheel.
        if (!isSecondsEnabled()) {
            secondWrapper.setVisibility(View.GONE);
        }
    }

    private boolean isSecondsEnabled() {
        // In the layout editor AppManagers is not used, so the attribute alone decides.
        if (isInEditMode()) {
            return advancedTimeControl;
        }
        AppManagers managers = AppManagers.getInstance();
        PurchaseManager purchaseManager = managers.getPurchaseManager();
        return advancedTimeControl && purchaseManager.hasPaidFeature(PaidFeature.ADVANCED_TIMECONTROL);
    }
}
