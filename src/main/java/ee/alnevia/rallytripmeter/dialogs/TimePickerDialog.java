/*
 * Wraps a TimePicker view in an alert dialog that is built once in the constructor and opened by
 * show. OK passes the picker's hours, minutes and seconds to the listener. Cancel passes nothing.
 */
package ee.alnevia.rallytripmeter.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.views.TimePicker;

/**
 * A dialog around views/TimePicker. The picker shows seconds only with the paid feature; without
 * it the seconds picker is never set, so the time is set with 0 seconds.
 */
public class TimePickerDialog {
    private final AlertDialog dialog;

    public TimePickerDialog(Context context, int titleRes, final OnTimeSetListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        // Looked up in the inflated view, not in the activity, because the view is not attached to
        // any window yet.
        final TimePicker picker = view.findViewById(R.id.timePicker);
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The values are read when OK is pressed, not when the dialog is built, so
                        // they reflect the user's edits.
                        listener.onTimeSet(picker.getHours(), picker.getMinutes(), picker.getSeconds());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Called only from the OK button; cancelling or otherwise dismissing the dialog never calls
     * it.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hours, int minutes, int seconds);
    }
}
