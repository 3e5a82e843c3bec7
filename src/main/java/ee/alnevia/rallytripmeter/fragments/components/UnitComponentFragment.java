/*
 * Base for text components that show a numeric value with a unit suffix drawn at a third of the
 * size and subscripted. Subclasses supply value formatting, unit text and a sizing sample. The
 * unit comes from AppManagers on create and start, and from DistanceUnit events. Each unit change
 * redraws the last stored value in the new unit.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.managers.AppManagers;

import org.greenrobot.eventbus.Subscribe;

public abstract class UnitComponentFragment extends TextViewComponentFragment {

    private DistanceUnit unit;
    /**
     * A Float so that null can mean no value; it is kept so a unit change can redraw it.
     */
    private Float value;

    @Override
    protected Spannable getMeasurableText() {
        return getTextWithUnit(getMeasurableTextString());
    }

    protected abstract String formatValue(Float value, DistanceUnit distanceUnit);
    protected abstract String getUnitText(DistanceUnit distanceUnit);
    protected abstract CharSequence getMeasurableTextString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.unit = AppManagers.getInstance().getDistanceUnit();
    }

    @Override
    public void onStart() {
        // Re-read on every start as well as in onCreate.
        this.unit = AppManagers.getInstance().getDistanceUnit();
        super.onStart();
    }

    /**
     * Shows the current value again in the newly selected unit.
     */
    @Subscribe
    public void onUnitsChanged(DistanceUnit useUnit){
        this.unit = useUnit;
        // A null stored value redraws as NotAvailable.
        setValue(value);
    }

    public void setValue(Float value){
        this.value = value;

        if (value == null){
            getMainTextView().setText(R.string.NotAvailable);
        }
        else{
            getMainTextView().setText(getTextWithUnit(formatValue(value, unit)));
        }
    }

    private Spannable getTextWithUnit(CharSequence text){
        String suffix = getUnitText(unit);
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        b.append(suffix);
        int len = b.length();

        // Only the suffix is styled: "12.5" plus "km" gives length 6, so characters 4 to 6 are
        // shrunk and subscripted. An empty suffix gives a zero-length span.
        b.setSpan(new RelativeSizeSpan(0.33f), len - suffix.length(), len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        b.setSpan(new SubscriptSpan(), len - suffix.length(), len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return b;
    }

}
