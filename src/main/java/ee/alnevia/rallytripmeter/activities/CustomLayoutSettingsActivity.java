/*
 * Shows the custom layout settings screen by placing a CustomLayoutFragment, built with the layout
 * file name taken from the launching intent, into the wrapper view.
 */
package ee.alnevia.rallytripmeter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.fragments.CustomLayoutFragment;
import ee.alnevia.rallytripmeter.fragments.SettingsFragment;

public class CustomLayoutSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // that is already there.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.wrapper, CustomLayoutFragment.newInstance(getIntent().getStringExtra(getString(R.string.custom_layout_file_key))), SettingsFragment.class.getName()).commit();
        }
    }
}
