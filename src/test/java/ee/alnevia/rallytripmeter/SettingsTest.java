/*
 * Tests that settings screens change what the main screens show. A test opens a settings activity
 * from the drawer, clicks preferences by key and comes back, then checks the main activity's texts
 * and which fragments are hidden. The platform activity stack is mirrored by hand: the main
 * activity is stopped while another runs and restarted by back.
 */
package ee.alnevia.rallytripmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.billingclient.api.b;
import com.google.firebase.auth.FirebaseAuth;

import ee.alnevia.rallytripmeter.activities.CustomLayoutSettingsActivity;
import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.SpeedLimitFragment;
import ee.alnevia.rallytripmeter.fragments.components.TripControlToolbar;
import ee.alnevia.rallytripmeter.fragments.main.LayoutFragment;
import ee.alnevia.rallytripmeter.fragments.main.RecceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    private MainActivity main;

    @Test
    public void settingsChangeUnitsToolbarAndSpeedLimit() {
        main = startApp(true);
        gpsFix(58.3780, 26.7290, 10f, 90f);
        // Two fixes about 998 m apart at 10 m/s. After the unit change these show as 0.62 mi (998
        // / 1609.3) and 22.4 mph (10 × 2.2369).
        gpsFix(58.3780, 26.7461, 10f, 90f);
        ActivityController<Activity> settings = openFromDrawer(R.id.settings);
        clickPref(settings, R.string.prefs_key_distance_unit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        clickPref(settings, R.string.prefs_key_toolbar);
        clickPref(settings, R.string.prefs_key_speed_limit);
        // The toolbar preference clicked above hides TripControlToolbar on the recce screen.
        back(settings);
        Fragment recce = main.getSupportFragmentManager().findFragmentById(R.id.container);
        String shown = texts(main.findViewById(R.id.container));
        assertTrue(shown, shown.contains("0.62mi") && shown.contains("22.4mph") && !shown.contains("km"));
        assertTrue(StartTest.find(recce, TripControlToolbar.class).isHidden());
        // A signed-in user is set before the stage list is opened.
        FirebaseAuth.getInstance().signInWithEmail("driver@example.com");
        ActivityController<Activity> stages = openFromDrawer(R.id.stages);
        stages.get().findViewById(R.id.fab).performClick();
        Activity addStage = run(shadowOf(stages.get()).getNextStartedActivity()).get();
        shown = texts(addStage.findViewById(R.id.wrapper));
        // The add-stage form labels its fields in the new unit as whole texts.
        assertTrue(shown, shown.contains("\nmi\n") && shown.contains("\nmph\n") && !shown.contains("km"));
        back(stages);
        settings = openFromDrawer(R.id.settings);
        clickPref(settings, R.string.prefs_key_toolbar);
        back(settings);
        // A second click on the toolbar preference shows the toolbar again.
        assertFalse(StartTest.find(recce, TripControlToolbar.class).isHidden());

        nav(R.id.racing);
        // The speed limit preference clicked earlier left the racing screen's SpeedLimitFragment
        // hidden, and clicking it again shows the fragment.
        assertTrue(StartTest.find(current(), SpeedLimitFragment.class).isHidden());
        settings = openFromDrawer(R.id.settings);
        clickPref(settings, R.string.prefs_key_speed_limit);
        back(settings);
        assertFalse(StartTest.find(current(), SpeedLimitFragment.class).isHidden());
    }

    @Test
    public void customLayoutsNeedPurchaseThenShowTheirComponents() {
        main = startApp(true);
        nav(R.id.custom_1);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.upgrade_message)));
        // Without a purchase, the first custom layout only opens the upgrade dialog and the recce
        // screen stays.
        assertTrue(current() instanceof RecceFragment);

        b.grantPurchase(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId);
        idle();
        main = controller.get();
        NavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.custom_1).isVisible());
        // After the purchase only the first custom layout is in the menu; the second appears once
        // it is enabled in its settings.
        assertFalse(navigation.getMenu().findItem(R.id.custom_2).isVisible());
        ActivityController<Activity> settings = openFromDrawer(R.id.settings);
        clickPref(settings, R.string.custom_layout_2_prefs);
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(CustomLayoutSettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Activity> layoutSettings = run(intent);
        clickPref(layoutSettings, R.string.prefs_key_enable_layout);
        clickPref(layoutSettings, R.string.prefs_key_layout_components);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        View list = choose.getWindow().getDecorView();
        // Gives the chooser dialog a size and lays it out, so its list is laid out before items
        // are clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        choose.getListView().performItemClick(null, 7, 7); // Trip1 off
        choose.getListView().performItemClick(null, 15, 15); // Heading on
        choose.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The layout settings activity is closed directly; back then closes the settings activity
        // under it and returns to main.
        layoutSettings.pause().stop().destroy();
        back(settings);
        assertTrue(navigation.getMenu().findItem(R.id.custom_2).isVisible());
        nav(R.id.custom_2);
        Fragment layout = current();
        assertTrue(layout instanceof LayoutFragment);
        // Trip1 was switched off and is absent, while Trip2 is still present.
        assertNull(StartTest.find(layout, DistanceComponentFragment.Trip1.class));
        assertNotNull(StartTest.find(layout, DistanceComponentFragment.Trip2.class));
        Fragment heading = StartTest.find(layout, ee.alnevia.rallytripmeter.fragments.components.HeadingComponentFragment.class);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) heading.getView().getLayoutParams();
        assertEquals(1f, params.weight, 0f);
        // Height 0 with weight 1 lets the heading component share the vertical space by weight.
        assertEquals(0, params.height);
        assertNotNull(StartTest.find(layout, SpeedComponentFragment.CurrentSpeed.class));
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void nav(int item) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Picks the drawer item, leaves the main screen and runs the activity it started. */
    private ActivityController<Activity> openFromDrawer(int item) {
        nav(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped before the new activity runs, as the platform would do.
        controller.pause().stop();
        return run(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> run(Intent intent) {
        try {
            // The activity class is taken from the intent's component name, and an unknown class
            // fails the test with an AssertionError.
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void back(ActivityController<Activity> screen) {
        screen.pause().stop().destroy();
        // Restarting and resuming main mirrors returning to it with back.
        controller.restart().resume();
        idle();
    }

    private static void clickPref(ActivityController<Activity> screen, int keyRes) {
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.wrapper);
        Object preference = fragment.findPreference(fragment.getString(keyRes));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the preference object, and a preference with no
            // matching row leads to no click at all.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }
}
