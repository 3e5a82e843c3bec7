/*
 * Text view that shows the label for the current distance unit: the speed label when unitType is
 * 1, otherwise the distance label. The unit comes from AppManagers at construction, or is metric
 * in the layout editor. While attached to a window, the view listens on the default EventBus and
 * relabels itself whenever a DistanceUnit is posted.
 */
package ee.alnevia.rallytripmeter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.managers.AppManagers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UnitTextView extends AppCompatTextView {
    /**
     * Set from the unitType XML attribute; 1 selects the speed label and any other value selects
     * distance.
     */
    private int unitType = 0;

    public UnitTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public UnitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public UnitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.UnitTextView);
            unitType = attributes.getInt(R.styleable.UnitTextView_unitType, 0);
            attributes.recycle();
        }
        if (isInEditMode()) {
            // In the layout editor, show metric units.
            updateText(DistanceUnit.METRIC);
        } else {
            updateText(AppManagers.getInstance().getDistanceUnit());
        }
    }

    private void updateText(DistanceUnit unit) {
        if (unitType == 1) {
            setText(unit.getSpeedString(getContext()));
        } else {
            setText(unit.getDistanceString(getContext()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, and the matching unregister on detach keeps the
        // bus from holding on to a removed view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onUnitChange(DistanceUnit unitChange) {
        updateText(unitChange);
    }
}
