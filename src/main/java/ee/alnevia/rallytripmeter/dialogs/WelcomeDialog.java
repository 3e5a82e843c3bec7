/*
 * Shows a one-time welcome message as a DialogFragment, so the fragment manager can restore it
 * when the activity is recreated. showWelcome checks and sets a stored flag before showing.
 * onCreateDialog builds a plain alert with a single OK button.
 */
package ee.alnevia.rallytripmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ee.alnevia.rallytripmeter.R;

public class WelcomeDialog extends DialogFragment {
    private static final String PREF_SEEN = "hasSeenWelcome";

    /**
     * Shows the dialog on the first call only; the flag lives in the activity's preferences.
     */
    public static void showWelcome(Activity activity, FragmentManager fragmentManager) {
        // Mode 0 is MODE_PRIVATE. getPreferences uses a file named after the activity's class, so
        // calling this from a different activity would show the welcome again.
        SharedPreferences prefs = activity.getPreferences(0);
        if (!prefs.getBoolean(PREF_SEEN, false)) {
            // The flag is stored before the dialog shows, so the welcome counts as seen even if
            // the app dies while it is open; apply writes in the background.
            prefs.edit().putBoolean(PREF_SEEN, true).apply();
            // The class name serves as the fragment tag.
            new WelcomeDialog().show(fragmentManager, WelcomeDialog.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.welcome_title)
                .setMessage(R.string.welcome_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
