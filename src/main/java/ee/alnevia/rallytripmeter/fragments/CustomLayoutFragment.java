package ee.alnevia.rallytripmeter.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.LayoutType;

/**
 * Settings of one custom layout, kept in that layout's own preferences file.
 */
public class CustomLayoutFragment extends PreferenceFragment {
    private static final String ARG_PREFS_FILE = "prefsFile";

    public static CustomLayoutFragment newInstance(String prefsFile) {
        Bundle args = new Bundle();
        args.putString(ARG_PREFS_FILE, prefsFile);
        CustomLayoutFragment fragment = new CustomLayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String prefsFile = getArguments().getString(ARG_PREFS_FILE);
        getPreferenceManager().setSharedPreferencesName(prefsFile);
        addPreferencesFromResource(R.xml.custom_layout);
        // The switch has no xml default: the drawer lists layout 1 unless it is turned off, the
        // others only once turned on.
        String enableKey = getString(R.string.prefs_key_enable_layout);
        if (!getPreferenceManager().getSharedPreferences().contains(enableKey)) {
            ((TwoStatePreference) findPreference(enableKey)).setChecked(prefsFile.equals(getString(LayoutType.LAYOUT_1.getPrefsFile())));
        }
    }
}
