/*
 * Shows time-of-day values in a text component and defines three components that fill it from
 * sticky TcModel events. setText chooses HH:mm or HH:mm:ss per value and shows NotAvailable for
 * null. AllowedTimeComponent shows a whole-minute count, and a tap lets the user enter new
 * minutes, posted as an AllowedTimeEvent. LastTcOutComponent posts a TcOutTime chosen in a time
 * picker, and NextTcInComponent only displays. The input paths never write to the view: text is
 * only set from the TcModel handlers, and sticky subscription delivers the most recent TcModel
 * when a subscriber registers.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.dialogs.InputDialogs;
import ee.alnevia.rallytripmeter.dialogs.TimePickerDialog;
import ee.alnevia.rallytripmeter.events.AllowedTimeEvent;
import ee.alnevia.rallytripmeter.events.TcOutTime;
import ee.alnevia.rallytripmeter.listeners.InputListener;
import ee.alnevia.rallytripmeter.models.TcModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class TimeComponentFragment extends TextViewComponentFragment {
    /**
     * Both formatters are static and shared by every instance, and setText changes their time zone
     * before each use, so the zone of the last Calendar formatted stays set until the next call.
     */
    private static final SimpleDateFormat SDF_W_SECONDS = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat SDF_WO_SECONDS = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public void setText(Calendar c){
        if (c == null){
            getMainTextView().setText(R.string.NotAvailable);
        }
        else{
            //leave the seconds out if they are 0
            SimpleDateFormat sdf;
            // Seconds are shown only when nonzero: 14:05:00 displays as "14:05", while 14:05:07
            // displays as "14:05:07".
            if (c.get(Calendar.SECOND) == 0){
                sdf = SDF_WO_SECONDS;
            }else {
                sdf = SDF_W_SECONDS;
            }

            // Formatting in the Calendar's own zone makes the shown hour match the Calendar's
            // fields instead of the device default zone.
            sdf.setTimeZone(c.getTimeZone());

            String timeString = sdf.format(c.getTime());
            getMainTextView().setText(timeString);
        }
    }

    @Override
    protected String getMeasurableText() {
        // A fixed five-character HH:mm sample; values that show seconds are longer than it.
        return "00:00";
    }


    public static class AllowedTimeComponent extends TimeComponentFragment{

        /**
         * Pattern "0" prints whole numbers with no grouping or decimals, e.g. 125 becomes "125".
         */
        private static final NumberFormat decimalFormat = new DecimalFormat("0");

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            getWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v7.app.AlertDialog dialog =
                            InputDialogs.create(getContext(), R.layout.dialog_allowed_time_edittext, new InputListener<String>() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, String input) {
                                    try {
                                        // Empty text, decimals such as "1.5" or values outside int
                                        // range throw and show a toast, leaving the dialog open;
                                        // negative numbers like "-5" are accepted.
                                        int minutes = Integer.parseInt(input);
                                        EventBus.getDefault().post(new AllowedTimeEvent(minutes));
                                        dialogInterface.dismiss();
                                    }catch (NumberFormatException nfe){
                                        Toast.makeText(getContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    dialog.setTitle(R.string.allowedTime);

                    dialog.show();
                }
            });
        }

        @Subscribe(sticky = true)
        public void onNewTcModel(TcModel tcModel){
            AllowedTimeEvent allowedTime = tcModel.getAllowedTime();
            // A model without an allowed time shows NotAvailable instead of a number.
            if (allowedTime == null){
                getMainTextView().setText(R.string.NotAvailable);
                return;
            }

            int allowedTimeMinutes = allowedTime.MINUTES;
            getMainTextView().setText(decimalFormat.format(allowedTimeMinutes));
        }

        @Override
        protected int getHeadingStringRes() {
            return R.string.allowedTime;
        }
    }

    public static class LastTcOutComponent extends TimeComponentFragment{

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            getWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker's callback posts hours, minutes and seconds as a TcOutTime and
                    // does nothing else here.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.string.lastTC, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(int hours, int minutes, int seconds) {
                            EventBus.getDefault().post(new TcOutTime(hours, minutes, seconds));
                        }
                    });
                    timePickerDialog.show();
                }
            });
        }

        @Subscribe(sticky = true)
        public void onNewTcModel(TcModel tcModel){
            TcOutTime tcOutTime = tcModel.getTcOutTime();
            if (tcOutTime == null){
                // Passing null makes setText show NotAvailable.
                setText(null);
            }
            else{
                setText(tcOutTime.getCalendar());
            }
        }

        @Override
        protected int getHeadingStringRes() {
            return R.string.lastTC;
        }
    }

    public static class NextTcInComponent extends TimeComponentFragment{

        @Override
        protected int getHeadingStringRes() {
            return R.string.nextTcIn;
        }

        @Subscribe(sticky = true)
        public void onNewTcModel(TcModel tcModel){
            // A null Calendar here is shown as NotAvailable by setText.
            Calendar nextTcIn = tcModel.getNextTcInRallyCalendar();
            setText(nextTcIn);
        }
    }

}
