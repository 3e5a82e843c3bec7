/*
 * Edits one speed limit in a list row. bind converts the metric limit into the user's unit and
 * fills three text fields. isValid checks those fields, and saveValues parses them back to metric
 * into the same object. The remove button posts a LimitRemoveEvent on the default EventBus
 * carrying the limit last bound. bind must run before saveValues, because saveValues depends on
 * the limit and unit that bind stores.
 */
package ee.alnevia.rallytripmeter.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.events.LimitRemoveEvent;
import ee.alnevia.rallytripmeter.helpers.InputHelper;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.helpers.validators.NonEmptyValidator;
import ee.alnevia.rallytripmeter.helpers.validators.NumericValidator;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.models.Stage.SpeedLimit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * One speed limit: start and end in the user's distance unit, the limit in the user's speed unit.
 * The limit object is only written by saveValues, in metric.
 */
public class SpeedLimitRow extends RecyclerView.ViewHolder {
    /**
     * US symbols keep a dot as the decimal separator whatever the device locale. Lengths show two
     * decimals and speeds none, so a limit of 13.9 m/s shown in km/h becomes 50.
     */
    private static final DecimalFormat LENGTH_FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));

    private final EditText startView;
    private final EditText endView;
    private final EditText limitView;
    /**
     * Both fields are set by bind. The unit is kept so that saveValues converts back with the same
     * unit the fields were shown in, even if the setting changes while the row is visible.
     */
    private SpeedLimit limit;
    private DistanceUnit unit;

    public SpeedLimitRow(View itemView) {
        super(itemView);
        startView = itemView.findViewById(R.id.limitStart);
        endView = itemView.findViewById(R.id.limitEnd);
        limitView = itemView.findViewById(R.id.limitSpeed);
        itemView.findViewById(R.id.removeLimit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is clicked, not when the listener is made, so
                // a recycled holder removes the limit it currently shows.
                EventBus.getDefault().post(new LimitRemoveEvent(limit));
            }
        });
    }

    public void bind(SpeedLimit limit) {
        this.limit = limit;
        this.unit = AppManagers.getInstance().getDistanceUnit();
        Context context = itemView.getContext();
        // Converts from metric to the display unit, the opposite direction from the converter in
        // saveValues.
        UnitConverter converter = new UnitConverter(DistanceUnit.METRIC, unit);
        startView.setText(InputHelper.formatValue(limit.getStartMeters(), LENGTH_FORMAT, converter, UnitConverter.LENGTH_DISPLAY));
        endView.setText(InputHelper.formatValue(limit.getEndMeters(), LENGTH_FORMAT, converter, UnitConverter.LENGTH_DISPLAY));
        limitView.setText(InputHelper.formatValue(limit.getLimitMs(), SPEED_FORMAT, converter, UnitConverter.SPEED_DISPLAY));
        startView.setHint(context.getString(R.string.speed_limit_start_hint, unit.getDistanceString(context)));
        endView.setHint(context.getString(R.string.speed_limit_end_hint, unit.getDistanceString(context)));
        limitView.setHint(context.getString(R.string.speed_limit_value_hint, unit.getSpeedString(context)));
    }

    // Stops at the first invalid field, which shows its error.
    public boolean isValid() {
        return isValid(startView) && isValid(endView) && isValid(limitView);
    }

    private static boolean isValid(EditText view) {
        // Because && short-circuits, the numeric check runs only on text that passed the empty
        // check, so each field reports at most one error.
        return InputHelper.validate(view, new NonEmptyValidator()) && InputHelper.validate(view, new NumericValidator());
    }

    public void saveValues() {
        // Converts from the unit stored at bind time back to metric, so the limit object always
        // holds metres and m/s.
        UnitConverter converter = new UnitConverter(unit, DistanceUnit.METRIC);
        limit.setStartMeters(InputHelper.parseValue(startView, converter, UnitConverter.LENGTH_INPUT));
        limit.setEndMeters(InputHelper.parseValue(endView, converter, UnitConverter.LENGTH_INPUT));
        limit.setLimitMs(InputHelper.parseValue(limitView, converter, UnitConverter.SPEED_INPUT));
    }
}
