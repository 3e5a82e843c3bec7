/*
 * Exercises the stages feature end to end: signing in from the Stages menu item, the list of a
 * user's stages stored under the stages database reference, the add and edit form with its unit
 * conversions, picking a stage for the racing screen's speed-limit component, and Stage's own
 * limit lookup. Activities the app starts are rebuilt from the intents Robolectric recorded, and
 * results are handed back with receiveResult, so each test plays the system's part between
 * screens. Stages are written straight to the database with stage and limit and read back with
 * read, which idles until its single-value callback has run.
 */
package ee.alnevia.rallytripmeter;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.firebase.ui.auth.AuthSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ee.alnevia.rallytripmeter.activities.AddStageActivity;
import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.activities.StagesActivity;
import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.fragments.components.SpeedLimitFragment;
import ee.alnevia.rallytripmeter.models.Stage;
import ee.alnevia.rallytripmeter.models.Stage.SpeedLimit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StagesTest extends AppTest {

    @Test
    public void stagesItemSignsInAndLogoutReturnsToAnonymous() {
        MainActivity main = startApp(true);
        nav(main, R.id.stages);
        // Opening Stages while signed out starts sign-in, which signIn completes.
        signIn(main, "ann.driver@example.com");
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        // The header lists the part of the address before the @, the full address and the logout
        // action.
        assertEquals("ann.driver\nann.driver@example.com\n" + main.getString(R.string.logout) + "\n", texts(header));
        header.findViewById(R.id.logout).performClick();
        idle();
        // After logout only the anonymous label is left.
        assertEquals(main.getString(R.string.anonymous) + "\n", texts(header));
    }

    @Test
    public void listShowsOnlyTheUsersStagesAndClearsLoadingWhenEmpty() {
        MainActivity main = startApp(true);
        nav(main, R.id.stages);
        signIn(main, "ann@example.com");
        // Written under another uid, so it must not appear in the list.
        stages().child("other").setValue(stage("someone-else", "Other rally", null, null));
        StagesActivity list = openList(main);
        // The wrapper is visible with zero rows, so loading ends even when the query finds
        // nothing.
        assertEquals(View.VISIBLE, list.findViewById(R.id.wrapper).getVisibility());
        assertEquals(0, rows(list).getAdapter().getItemCount());
        // A stage added after the list opened appears live; 12500 m shows as 12.50 km.
        stages().child("mine").setValue(stage(FirebaseAuth.getInstance().getCurrentUser().getUid(), "My rally", 12500f, null));
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("My rally\nSS1\n12.50 km\n", texts(rows(list).getChildAt(0)));
    }

    @Test
    public void addStageValidatesAndSavesMetricUnderNewKey() {
        MainActivity main = startApp(true);
        nav(main, R.id.stages);
        signIn(main, "ann@example.com");
        StagesActivity list = openList(main);
        list.findViewById(R.id.fab).performClick();
        // Builds the form from the intent the list's button started.
        AddStageActivity add = Robolectric.buildActivity(AddStageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View form = add.findViewById(R.id.wrapper);
        // Saving the empty form puts an error on the rally name.
        add.findViewById(R.id.fab).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.rallyName)).getError());
        type(form, R.id.rallyName, "Rally Estonia");
        type(form, R.id.stageName, "SS1");
        type(form, R.id.stageLength, "12.5");
        type(form, R.id.maxSpeedMs, "fast");
        add.findViewById(R.id.fab).performClick();
        // A non-numeric maximum speed blocks the save and the form stays open.
        assertNotNull(((EditText) add.findViewById(R.id.maxSpeedMs)).getError());
        assertFalse(add.isFinishing());
        type(form, R.id.maxSpeedMs, "90");
        add.findViewById(R.id.addLimit).performClick();
        // Two rows are added and the second removed, leaving one.
        add.findViewById(R.id.addLimit).performClick();
        idle();
        RecyclerView limits = add.findViewById(R.id.speedLimits);
        limits.getChildAt(1).findViewById(R.id.removeLimit).performClick();
        idle();
        assertEquals(1, limits.getAdapter().getItemCount());
        View row = limits.getChildAt(0);
        // Form values are entered in km and km/h.
        type(row, R.id.limitStart, "1");
        type(row, R.id.limitEnd, "2");
        type(row, R.id.limitSpeed, "36");
        add.findViewById(R.id.fab).performClick();
        // A valid form saves and closes.
        assertTrue(add.isFinishing());
        idle();
        List<DataSnapshot> saved = read(stages());
        assertEquals(1, saved.size());
        Stage stage = saved.get(0).getValue(Stage.class);
        // Stored in SI units: 12.5 km is 12500 m, 90 km/h is 25 m/s, 1 and 2 km are 1000 and 2000
        // m, and 36 km/h is 10 m/s.
        assertEquals(12500f, stage.getStageLengthMeters(), 0.01f);
        assertEquals(25f, stage.getMaxSpeedMs(), 0.01f);
        SpeedLimit limit = stage.getSpeedLimits().get(0);
        assertEquals(1000f, limit.getStartMeters(), 0.01f);
        assertEquals(2000f, limit.getEndMeters(), 0.01f);
        assertEquals(10f, limit.getLimitMs(), 0.01f);
        // The list that stayed open picks up the new stage.
        assertEquals("Rally Estonia\nSS1\n12.50 km\n", texts(rows(list).getChildAt(0)));
    }

    @Test
    public void editShowsUserUnitAndOverwritesKeyAndDeleteRemovesRow() {
        // Set before start so the edit form shows miles and mph.
        imperial();
        MainActivity main = startApp(true);
        nav(main, R.id.stages);
        signIn(main, "ann@example.com");
        // 16093.44 m is 10 miles and 26.8224 m/s is 60 mph.
        stages().child("k1").setValue(stage(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Old", 16093.44f, 26.8224f));
        StagesActivity list = openList(main);
        rows(list).getChildAt(0).performClick();
        ActivityController<AddStageActivity> editing = Robolectric.buildActivity(AddStageActivity.class, shadowOf(list).getNextStartedActivity()).create().start().resume();
        editing.recreate(); // turned while the stage still loads
        AddStageActivity edit = editing.get();
        idle();
        View form = edit.findViewById(R.id.wrapper);
        // The loaded values survive the recreation and are shown in the user's unit.
        assertEquals("10.00", ((EditText) form.findViewById(R.id.stageLength)).getText().toString());
        assertEquals("60", ((EditText) form.findViewById(R.id.maxSpeedMs)).getText().toString());
        type(form, R.id.rallyName, "New");
        edit.findViewById(R.id.fab).performClick();
        idle();
        List<DataSnapshot> saved = read(stages());
        assertEquals(1, saved.size());
        // Saving an edit writes back under the same key rather than adding a new child.
        assertEquals("k1", saved.get(0).getKey());
        Stage stage = saved.get(0).getValue(Stage.class);
        assertEquals("New", stage.getRallyName());
        // A loose tolerance because the length made a round trip through the two-decimal text
        // 10.00 miles.
        assertEquals(16093.44f, stage.getStageLengthMeters(), 0.5f);
        // Deleting a row removes both the stored stage and the row.
        rows(list).getChildAt(0).findViewById(R.id.deleteStage).performClick();
        idle();
        assertEquals(0, read(stages()).size());
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void speedLimitOnRacingOffersUpgradeThenPicksStageAndSoundsOnce() {
        // Imperial, so limits show in mph: 26.8224 m/s is 60 and 13.4112 m/s is 30.
        imperial();
        MainActivity main = startApp(true);
        nav(main, R.id.racing);
        idle();
        // Before the purchase a tap offers the upgrade instead of the menu.
        speedLimit(main).performClick();
        idle();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(texts(upgrade.getWindow().getDecorView()).startsWith(main.getString(R.string.upgrade_title)));
        upgrade.dismiss();

        b.grantPurchase(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId);
        idle();
        main = controller.get(); // the purchase recreates the screen
        View wrapper = speedLimit(main);
        wrapper.performClick();
        idle();
        // Choosing a stage while signed out starts sign-in first, which signIn completes.
        chooseMenuItem(R.id.choose);
        signIn(main, "ann@example.com");
        Stage stage = stage(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Rally", 5000f, 26.8224f);
        // A 30 mph limit from 100 m to 3000 m on top of the 60 mph maximum.
        stage.getSpeedLimits().add(limit(100f, 3000f, 13.4112f));
        stages().child("s1").setValue(stage);
        // Now signed in, choosing opens the stage list for a result.
        wrapper.performClick();
        idle();
        chooseMenuItem(R.id.choose);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        StagesActivity pick = Robolectric.buildActivity(StagesActivity.class, request.intent).setup().get();
        idle();
        // Tapping a row in pick mode returns that stage as the result and finishes the list.
        rows(pick).getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        // Hands the list's result to the main screen as the system would.
        shadowOf(main).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();
        TextView limitText = wrapper.findViewById(R.id.speedLimit);
        View view = wrapper.findViewById(R.id.speedLimitView);
        gpsFix(59.0, 24.0, 10f, null);
        // The first fix gives no distance yet, before the 100 m start, so the stage maximum
        // applies.
        assertEquals("60", limitText.getText().toString());
        gpsFix(59.001, 24.0, 10f, null);
        // 0.001 degrees of latitude is about 111 m, inside the 100 to 3000 m limit.
        assertEquals("30", limitText.getText().toString());
        // 10 m/s is about 22 mph, under 30.
        assertFalse(view.isActivated());
        gpsFix(59.0011, 24.0, 20f, null);
        gpsFix(59.0012, 24.0, 21f, null);
        // 20 and 21 m/s are about 45 and 47 mph, over the limit: the view lights up and one tone
        // plays across both fixes.
        assertTrue(view.isActivated());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        wrapper.performClick();
        idle();
        chooseMenuItem(R.id.clear);
        idle();
        // Clearing removes the stage, so the value is N/A and even 30 m/s lights nothing.
        assertEquals(main.getString(R.string.NotAvailable), limitText.getText().toString());
        gpsFix(59.0014, 24.0, 30f, null);
        assertFalse(view.isActivated());
    }

    @Test
    public void limitRangeIsStartInclusiveEndExclusiveAndFallsBackToMaxSpeed() {
        Stage stage = stage("u", "R", null, 30f);
        stage.getSpeedLimits().add(limit(100f, 200f, 10f));
        // 99.9 m is before the limit, so the 30 m/s maximum applies; 100 m is inside and 200 m is
        // outside again, so start is inclusive and end exclusive.
        assertEquals(30f, stage.getCurrentLimit(99.9f), 0f);
        assertEquals(10f, stage.getCurrentLimit(100f), 0f);
        assertEquals(30f, stage.getCurrentLimit(200f), 0f);
        // At 150 m a speed equal to the 10 m/s limit passes; only a speed above it violates.
        assertFalse(stage.areLimitsViolated(10f, 150f));
        assertTrue(stage.areLimitsViolated(10.1f, 150f));
        stage.setMaxSpeedMs(null);
        // With no maximum speed and no limit at 250 m there is no current limit and nothing can be
        // violated.
        assertNull(stage.getCurrentLimit(250f));
        assertFalse(stage.areLimitsViolated(99f, 250f));
    }

    private static View speedLimit(MainActivity main) {
        // The view of the speed-limit component nested under the current screen; tests click it
        // for its menu and read its text.
        return StartTest.find(main.getSupportFragmentManager().findFragmentById(R.id.container), SpeedLimitFragment.class).getView();
    }

    private static void nav(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
    }

    /** Completes the sign-in the app just started, as the stand-in screen and Android would. */
    private void signIn(MainActivity main, String email) {
        // The app must have started the sign-in screen for a result; that request is taken and its
        // target checked.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AuthSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        AuthSignInActivity signIn = Robolectric.buildActivity(AuthSignInActivity.class, request.intent).setup().get();
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag("auth_email")).setText(email);
        // Fields are found by tag, and the sign-in result is delivered to the main activity under
        // the original request.
        signIn.getWindow().getDecorView().findViewWithTag("auth_sign_in").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        idle();
    }

    private StagesActivity openList(MainActivity main) {
        // Fires Stages again and builds the list activity from the intent that started.
        nav(main, R.id.stages);
        StagesActivity list = Robolectric.buildActivity(StagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    private void chooseMenuItem(int id) {
        // Reads the latest popup menu's items and matches by id rather than position; a missing id
        // fails the test.
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void imperial() {
        // Called before startApp here so the screens are created with miles already set.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.prefs_key_distance_unit), "IMPERIAL").commit();
    }

    private static DatabaseReference stages() {
        return FirebaseDatabase.getInstance().getReference("stages");
    }

    private static List<DataSnapshot> read(DatabaseReference ref) {
        final List<DataSnapshot> children = new ArrayList<>();
        // Collects the children of one value event; idle lets the callback run before returning,
        // and a cancelled read leaves the list empty.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    children.add(child);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return children;
    }

    private static Stage stage(String uid, String rally, Float lengthMeters, Float maxSpeedMs) {
        Stage stage = new Stage();
        stage.setUid(uid);
        stage.setRallyName(rally);
        // Every test stage is named SS1, matching the SS1 line the list rows show.
        stage.setStageName("SS1");
        stage.setStageLengthMeters(lengthMeters);
        stage.setMaxSpeedMs(maxSpeedMs);
        return stage;
    }

    private static SpeedLimit limit(float start, float end, float limitMs) {
        SpeedLimit limit = new SpeedLimit();
        // Start and end are meters along the stage and the limit is in m/s.
        limit.setStartMeters(start);
        limit.setEndMeters(end);
        limit.setLimitMs(limitMs);
        return limit;
    }
}
