/*
 * Shows a saved stage's rally name, stage name and length in a list row, and reports taps to a
 * StageActionListener. The listener and access level are fixed when the holder is built. bind
 * replaces the stage and its key, and both click handlers read those fields when clicked, so a
 * recycled row always reports the stage it currently shows.
 */
package ee.alnevia.rallytripmeter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.AccessLevel;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.helpers.InputHelper;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.listeners.StageActionListener;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.models.Stage;

import java.text.DecimalFormat;

/**
 * A stage row. A tap hands the stage on with the list's access level (READ picks, UPDATE edits);
 * the delete button shows only in UPDATE mode.
 */
public class StageViewHolder extends RecyclerView.ViewHolder {
    private static final DecimalFormat LENGTH_FORMAT = new DecimalFormat("0.00");

    private final TextView rallyNameView;
    private final TextView stageNameView;
    private final TextView lengthView;
    private Stage stage;
    private String key;

    public StageViewHolder(View itemView, final StageActionListener listener, final AccessLevel accessLevel) {
        super(itemView);
        rallyNameView = itemView.findViewById(R.id.rallyName);
        stageNameView = itemView.findViewById(R.id.stageName);
        lengthView = itemView.findViewById(R.id.stageLength);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the access level the list was built with, so the listener decides
                // between picking and editing.
                listener.onStageAction(stage, key, accessLevel);
            }
        });
        View deleteButton = itemView.findViewById(R.id.deleteStage);
        // Visibility is set once, in the constructor, because the access level cannot change for
        // the lifetime of the holder.
        deleteButton.setVisibility(accessLevel == AccessLevel.UPDATE ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reports DELETE, whatever the list's access level.
                listener.onStageAction(stage, key, AccessLevel.DELETE);
            }
        });
    }

    public void bind(Stage stage, String key) {
        this.stage = stage;
        this.key = key;
        rallyNameView.setText(stage.getRallyName());
        stageNameView.setText(stage.getStageName());
        DistanceUnit unit = AppManagers.getInstance().getDistanceUnit();
        // Lengths are stored in metres and converted to the current distance unit each time the
        // row is bound.
        String length = InputHelper.formatValue(stage.getStageLengthMeters(), LENGTH_FORMAT, new UnitConverter(DistanceUnit.METRIC, unit), UnitConverter.LENGTH_DISPLAY);
        // An empty formatted length is shown as is, with no unit label. Otherwise the label is
        // appended after a space, so 12.5 becomes "12.50" followed by the unit's distance string.
        lengthView.setText(length.isEmpty() ? length : length + " " + unit.getDistanceString(itemView.getContext()));
    }
}
