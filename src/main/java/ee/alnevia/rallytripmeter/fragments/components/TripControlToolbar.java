/*
 * Toolbar that drives two trips, selected by a toggle switch whose position 0 means TRIP1 and any
 * other position TRIP2. The READ_UP, PAUSE and READ_DOWN buttons store the control for the
 * selected trip in AppManagers. The highlighted button is set from TripControlEvents for the
 * selected trip and re-read from AppManagers when the switch flips or the fragment starts. The
 * edit button opens a distance dialog whose input is converted to metric and posted as a
 * TripDistanceEvent. onStart decides visibility and clickability from toolbar availability and the
 * ADVANCED_TIMECONTROL paid feature; all views are looked up in onViewCreated, which must run
 * before any of this.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.activities.BaseActivity;
import ee.alnevia.rallytripmeter.dialogs.InputDialogs;
import ee.alnevia.rallytripmeter.dialogs.PaidFeatureDialogs;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.enums.TripType;
import ee.alnevia.rallytripmeter.events.TripControlEvent;
import ee.alnevia.rallytripmeter.events.TripDistanceEvent;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.listeners.InputListener;
import ee.alnevia.rallytripmeter.models.TripControl;
import ee.alnevia.rallytripmeter.managers.AppManagers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TripControlToolbar extends EventBusComponentFragment {

    private ToggleSwitch toggleSwitch;

    private View readUpButton;
    private View readDownButton;
    private View pauseButton;
    private View editButton;

    /**
     * Covers the toolbar; it gets an upgrade-dialog click listener only when the paid feature is
     * missing.
     */
    private View wrapper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_trip_edit_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggleSwitch = view.findViewById(R.id.toggleSwitch);
        readUpButton = view.findViewById(R.id.readUpButton);
        pauseButton = view.findViewById(R.id.pauseButton);
        editButton = view.findViewById(R.id.editButton);
        readDownButton = view.findViewById(R.id.readDownButton);

        // These listeners only store the control; the highlight changes through onTripControlEvent
        // or when state is re-read.
        readUpButton.setOnClickListener(new TripControlButtonClickListener(TripControl.READ_UP));
        pauseButton.setOnClickListener(new TripControlButtonClickListener(TripControl.PAUSE));
        readDownButton.setOnClickListener(new TripControlButtonClickListener(TripControl.READ_DOWN));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditTripDialog();
            }
        });

        toggleSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                // Position and checked flag are ignored; the highlight is re-read from AppManagers
                // for whichever trip is now selected.
                TripControl control = AppManagers.getInstance().getTripControl(getCurrentlySelectedTripType());
                selectCurrentControlButton(control);
            }
        });

        wrapper = view.findViewById(R.id.wrapper);

        //initial state
        unselectControlButtons();
    }

    private void startEditTripDialog() {
        // Captured when the dialog opens, so flipping the switch while it is open does not change
        // which trip receives the distance.
        final TripType tripType = getCurrentlySelectedTripType();

        android.support.v7.app.AlertDialog dialog =
                InputDialogs.create(getContext(), R.layout.dialog_distance_edittext, new InputListener<String>() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, String input) {
                        try {
                            //convert value to metric from user selected units
                            float value = Float.parseFloat(input);
                            DistanceUnit from = AppManagers.getInstance().getDistanceUnit();
                            DistanceUnit to = DistanceUnit.METRIC;
                            UnitConverter uc = new UnitConverter(from, to);
                            float result_in_meters = uc.convert(value);

                            result_in_meters = UnitConverter.ValueConverter.convert(result_in_meters);

                            EventBus.getDefault().post(new TripDistanceEvent(result_in_meters, tripType));
                            // Dismissed only after a successful post.
                            dialogInterface.dismiss();
                        }catch (NumberFormatException nfe){
                            Toast.makeText(getContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        dialog.setTitle(R.string.set_new_value);
        dialog.show();
    }


    private void selectCurrentControlButton(TripControl tc){
        try{
            // Clearing first leaves at most one button selected; a control outside the three cases
            // leaves all unselected. A null control or unset views throw NullPointerException,
            // which is caught: the fragment unregisters from EventBus and logs the error.
            unselectControlButtons();
            switch (tc){
                case READ_UP:
                    readUpButton.setSelected(true);
                    break;
                case PAUSE:
                    pauseButton.setSelected(true);
                    break;
                case READ_DOWN:
                    readDownButton.setSelected(true);
                    break;
            }
        }catch (NullPointerException npe){
            EventBus.getDefault().unregister(this);
            AppLog.error(TripControlToolbar.class.getSimpleName(), "Failed to select control button", npe);
        }
    }

    /**
     * Changes trip control button state based on selected tc and trip switch.
     */
    @Subscribe
    public void onTripControlEvent(TripControlEvent tce){
        TripType selected = getCurrentlySelectedTripType();
        // Events for the trip not shown by the switch are ignored, so the highlight always belongs
        // to the visible trip.
        if (selected.equals(tce.tripType)){
            selectCurrentControlButton(tce.tripControl);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // State is re-read from AppManagers on every start instead of relying only on earlier
        // events.
        TripControl newState = AppManagers.getInstance().getTripControl(getCurrentlySelectedTripType());
        selectCurrentControlButton(newState);

        if (!AppManagers.getInstance().isToolbarAvailable()){
            hide();
        }
        else if (AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.ADVANCED_TIMECONTROL)){
            show();
            // Clears an upgrade listener set by an earlier start while the feature was missing.
            wrapper.setOnClickListener(null);
            setOtherViewsClickable(true);
        }
        else{
            //without the paid feature the controls are disabled and a tap opens the paid feature dialog
            show();
            setOtherViewsClickable(false);

            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the hosting activity to be a BaseActivity, or a
                    // ClassCastException is thrown on tap.
                    PaidFeatureDialogs.showUpgradeDialog((BaseActivity) getActivity());
                }
            });
        }
    }

    /**
     * The switch is disabled as well as made unclickable, while the buttons are only made
     * unclickable, so their selection still shows.
     */
    private void setOtherViewsClickable(boolean enabled){
        toggleSwitch.setEnabled(enabled);
        toggleSwitch.setClickable(enabled);

        readUpButton.setClickable(enabled);
        readDownButton.setClickable(enabled);
        pauseButton.setClickable(enabled);
        editButton.setClickable(enabled);

        toggleSwitch.setEnabled(enabled);
    }

    private void unselectControlButtons(){
        readUpButton.setSelected(false);
        pauseButton.setSelected(false);
        readDownButton.setSelected(false);
    }

    private TripType getCurrentlySelectedTripType(){
        // Position 0 maps to TRIP1; every other position maps to TRIP2.
        return toggleSwitch.getCheckedTogglePosition() == 0 ? TripType.TRIP1 : TripType.TRIP2;
    }

    /**
     * Each instance is fixed to one control, while the trip is looked up at click time.
     */
    private class TripControlButtonClickListener implements View.OnClickListener{

        private TripControl tripControl;

        public TripControlButtonClickListener(TripControl tripControl) {
            this.tripControl = tripControl;
        }

        @Override
        public void onClick(View v) {
            TripType tripType = getCurrentlySelectedTripType();

            AppManagers.getInstance().setTripControl(tripType, tripControl);
        }
    }
}
