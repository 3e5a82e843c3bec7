/*
 * Loads the settings screen from R.xml.settings. Every custom layout entry gets the same click
 * listener, which starts CustomLayoutSettingsActivity with the entry's key as an extra.
 */
package ee.alnevia.rallytripmeter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.activities.CustomLayoutSettingsActivity;
import ee.alnevia.rallytripmeter.enums.LayoutType;

/**
 * The app's settings in the default preferences. Each custom layout entry is keyed by that
 * layout's preferences file name and opens its settings.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        Preference.OnPreferenceClickListener openLayoutSettings = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), CustomLayoutSettingsActivity.class);
                // The key is the layout's preferences file name, so the opened screen receives the
                // name of the file it should edit.
                intent.putExtra(getString(R.string.custom_layout_file_key), preference.getKey());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        };
        for (LayoutType type : LayoutType.values()) {
            // findPreference returns null for a key that is not in the xml, so each LayoutType
            // needs a matching entry in settings.xml.
            findPreference(getString(type.getPrefsFile())).setOnPreferenceClickListener(openLayoutSettings);
        }
    }
}
