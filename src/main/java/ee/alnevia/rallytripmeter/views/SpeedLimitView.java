/*
 * Compound view that inflates view_speed_limit and shows a speed limit in the user's chosen unit.
 * setLimit takes a metric value, converts it to the unit set in AppManagers, rounds it with
 * SpeedRounder and prints it with no decimals. A null limit shows the NotAvailable string instead.
 * setActivated swaps the background image between the active and inactive drawables.
 */
package ee.alnevia.rallytripmeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.managers.AppManagers;

import java.text.DecimalFormat;

public class SpeedLimitView extends FrameLayout {

    private TextView speedLimit;
    private ImageView background;
    /**
     * The pattern "0" prints no fraction digits, so 49.6 shows as 50 under the formatter's
     * half-even rounding.
     */
    private DecimalFormat speedFormat = new DecimalFormat("0");

    public SpeedLimitView(Context context) {
        super(context);
        init();
    }

    public SpeedLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_speed_limit, this);
        speedLimit = findViewById(R.id.speedLimit);
        background = findViewById(R.id.bg);
    }

    public void setLimit(Float speedLimit) {
        if (speedLimit == null) {
            this.speedLimit.setText(R.string.NotAvailable);
            return;
        }
        // A new converter is built on each call, so a unit change takes effect on the next
        // setLimit.
        UnitConverter converter = new UnitConverter(DistanceUnit.METRIC, AppManagers.getInstance().getDistanceUnit());
        Float convertedSpeed = converter.convert(speedLimit);
        Float roundedSpeed = UnitConverter.SpeedRounder.round(convertedSpeed);
        this.speedLimit.setText(speedFormat.format(roundedSpeed));
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        background.setImageResource(activated ?
                R.drawable.bg_speed_limit_active : R.drawable.bg_speed_limit_inactive);
    }

}
