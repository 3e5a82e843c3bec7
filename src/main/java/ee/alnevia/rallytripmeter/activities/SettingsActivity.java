/*
 * Settings screen that places a SettingsFragment into the wrapper view through the platform
 * fragment manager and offers a factory for its launch intent.
 */
package ee.alnevia.rallytripmeter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.wrapper, new SettingsFragment(), SettingsFragment.class.getName()).commit();
        }
    }
}
