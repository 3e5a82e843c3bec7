package ee.alnevia.rallytripmeter.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.listeners.InputListener;

public final class InputDialogs {
    private InputDialogs() {
    }

    /**
     * layoutRes must hold an EditText with the id input. OK hands its text to the listener and
     * leaves the dialog open, so invalid input can be corrected; the listener dismisses it.
     */
    public static AlertDialog create(Context context, int layoutRes, final InputListener<String> listener) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        final EditText input = view.findViewById(R.id.input);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The builder's positive listener would always dismiss, so the button is rewired once shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, input.getText().toString().trim());
                    }
                });
            }
        });
        return dialog;
    }
}
