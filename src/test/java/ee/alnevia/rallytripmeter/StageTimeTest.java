/*
 * Drives the liaison and racing screens on Robolectric's clock to check time-control arithmetic
 * and the stage stopwatch, and that trip, time-control and stopwatch state outlive activity and
 * service recreation. Each test starts the app, moves time with idleFor or idleTo, opens a screen
 * with go, edits components through tap and ok, and reads them back with text. Expected strings
 * come from at, which formats in the app's own time zone so they match what the screen shows. The
 * helpers that act also idle the main looper afterwards, so assertions see the settled UI.
 */
package ee.alnevia.rallytripmeter;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.billingclient.api.b;

import ee.alnevia.rallytripmeter.billing.PremiumSku;

import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment.StageTripComponent;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment.Trip1;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment.Trip2;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent.NextTcInTimerComponent;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent.RallyTimeComponent;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent.StageStopperComponent;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment.StageAverageSpeedComponent;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment.StageMaxSpeedComponent;
import ee.alnevia.rallytripmeter.fragments.components.TextViewComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.TimeComponentFragment.AllowedTimeComponent;
import ee.alnevia.rallytripmeter.fragments.components.TimeComponentFragment.LastTcOutComponent;
import ee.alnevia.rallytripmeter.fragments.components.TimeComponentFragment.NextTcInComponent;
import ee.alnevia.rallytripmeter.managers.TimeManager;
import ee.alnevia.rallytripmeter.services.BackgroundService;
import ee.alnevia.rallytripmeter.views.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App classes are instrumented so that their System.currentTimeMillis is Robolectric's clock. */
@Config(instrumentedPackages = "ee.alnevia.rallytripmeter")
public class StageTimeTest extends AppTest {
    @Test
    public void timeControlsOnLiaison() {
        startApp(true);
        // Moves to the next whole minute, so the TC-out set below by hour and minute only equals
        // tcOut exactly; at 25000 ms past a minute it idles 35000 ms, and on an exact minute it
        // idles a full 60000 ms.
        idleFor(60000 - now() % 60000);
        long tcOut = now();
        go(R.id.liaison);
        assertEquals(at(now(), "HH:mm:ss"), text(RallyTimeComponent.class));
        idleFor(1000);
        assertEquals(at(now(), "HH:mm:ss"), text(RallyTimeComponent.class));
        // Nothing is set yet, so all three fields show N/A.
        assertEquals("N/A N/A N/A", text(AllowedTimeComponent.class) + " " + text(LastTcOutComponent.class) + " " + text(NextTcInComponent.class));

        AlertDialog dialog = tap(AllowedTimeComponent.class);
        // A non-number is rejected with a toast and the dialog stays open for another try.
        ok(dialog, "x");
        assertEquals(app().getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ok(dialog, "90");
        assertFalse(dialog.isShowing());
        dialog = tap(LastTcOutComponent.class);
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // The picker has no seconds field, which is why tcOut was aligned to a whole minute.
        picker.setHour(Integer.parseInt(at(tcOut, "HH")));
        picker.setMinutes(Integer.parseInt(at(tcOut, "mm")));
        // Null input leaves the dialog's fields as they are, so the picker's hour and minute are
        // what gets saved.
        ok(dialog, null);
        assertEquals("90", text(AllowedTimeComponent.class));
        assertEquals(at(tcOut, "HH:mm"), text(LastTcOutComponent.class));
        assertEquals(at(tcOut + 90 * 60000, "HH:mm"), text(NextTcInComponent.class));
        // Now is tcOut plus 1000 ms and the target is tcOut plus 90 minutes, so 89 min 59 s
        // remain, shown with an hour part.
        assertEquals("1:29:59", text(NextTcInTimerComponent.class));
        ok(tap(AllowedTimeComponent.class), "1");
        // With 1 minute allowed the target is tcOut+60000 and 59 s remain, shown as mm:ss under an
        // hour; the timer follows the new allowance at once.
        assertEquals("00:59", text(NextTcInTimerComponent.class));
        idleFor(60000);
        // Now is tcOut+61000, one second past the target, so the countdown turns negative.
        assertEquals("-00:01", text(NextTcInTimerComponent.class));
        idleFor(59500);
        ok(tap(AllowedTimeComponent.class), "3");
        // Now is tcOut+120500 and the target is tcOut+180000, leaving 59.5 s, which shows as 01:00
        // rather than 00:59, so the part second is not dropped.
        assertEquals("01:00", text(NextTcInTimerComponent.class));
    }

    @Test
    public void stageStopwatchOnRacing() {
        startApp(true);
        // Aligned to a whole minute so the picker's default start, the next minute, is a value the
        // test can compute.
        idleFor(60000 - now() % 60000);
        long start = now() + 60000;
        go(R.id.racing);
        // Before a start time is chosen the stopwatch shows Set.
        assertEquals("Set", text(StageStopperComponent.class));
        AlertDialog dialog = tap(StageStopperComponent.class);
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // Pattern H:m has no leading zeros, matching the plain int concatenation of the picker's
        // hour and minute.
        assertEquals(at(start, "H:m"), picker.getHours() + ":" + picker.getMinutes());
        ok(dialog, null);
        // Before the start the stopwatch shows the start time itself.
        assertEquals(at(start, "HH:mm:ss"), text(StageStopperComponent.class));
        idleTo(start - 29900);
        // With 29.9 s to go the countdown shows 30, so a part second counts as a whole one.
        assertEquals("30", text(StageStopperComponent.class));
        idleTo(start);
        // From the start time on it counts up as mm:ss.t.
        assertEquals("00:00.0", text(StageStopperComponent.class));
        gpsFix(58.3780, 26.7290, 9.5f, 90f);
        // The fixes lie 0.00035 degrees of longitude apart at latitude 58.378, about 20 m, shown
        // as 0.02km; 10.5 m/s times 3.6 gives the 37.8 km/h maximum.
        gpsFix(58.3780, 26.72935, 10.5f, 90f);
        idleTo(start + 2500);
        assertEquals("00:02.5", text(StageStopperComponent.class));
        assertEquals("0.02km 37.8km/h 32.7km/h", text(StageTripComponent.class) + " " + text(StageMaxSpeedComponent.class) + " " + text(StageAverageSpeedComponent.class));
        // With the stage lock on, a tap leaves it running and only a long press stops it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.prefs_key_stage_lock), true).commit();
        // The lock was set while the stopwatch ran and still governs the taps below.
        View wrapper = component(StageStopperComponent.class).getWrapper();
        wrapper.performClick();
        idleFor(500);
        assertEquals("00:03.0", text(StageStopperComponent.class));
        wrapper.performLongClick();
        // Five seconds later it still reads 3.0, so the long press stopped it.
        idleFor(5000);
        assertEquals("00:03.0", text(StageStopperComponent.class));
    }

    @Test
    public void tripsControlsTimeControlsAndStageSurviveRecreation() {
        startApp(true);
        b.grantPurchase(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId);
        idle();
        ((ViewGroup) controller.get().findViewById(R.id.toggleSwitch)).getChildAt(1).performClick();
        controller.get().findViewById(R.id.pauseButton).performClick();
        gpsFix(58.3780, 26.7290, 10f, 90f);
        // 0.0171 degrees of longitude at this latitude is about 1 km: trip 1 reaches 1.00km while
        // paused trip 2 stays at 0.00km.
        gpsFix(58.3780, 26.7461, 10f, 90f);
        go(R.id.racing);
        ok(tap(StageStopperComponent.class), null);
        // Kept to compare with the stopwatch after the rebuild.
        String start = text(StageStopperComponent.class);
        go(R.id.liaison);
        ok(tap(AllowedTimeComponent.class), "90");
        ok(tap(LastTcOutComponent.class), null);
        String state = liaison();
        assertTrue(state, state.endsWith(" 1.00km 0.00km"));

        // Recreating the activity must bring back the same allowed time, next TC-in and both
        // trips.
        controller.recreate();
        idle();
        assertEquals(state, liaison());
        // As Android would: the old service goes, a new one starts with the bundle the activity saved.
        Intent intent = null;
        // Drains every started-service intent and keeps the last one that carries the saved
        // bundle.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            intent = next.hasExtra("savedInstance") ? next : intent;
        }
        assertNotNull(intent.getBundleExtra("savedInstance"));
        backgroundService.onUnbind(intent);
        backgroundService.onDestroy();
        // A fresh service is started from that intent with flags 0 and start id 2, as the system
        // would after the old instance is gone.
        Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 2);
        idle();
        // One more 1 km fix: trip 1 reaches 2.00km and trip 2 stays at 0.00km, so the new service
        // kept both the trips and the pause.
        gpsFix(58.3780, 26.7290, 10f, 90f);
        assertEquals(state.replace("1.00km", "2.00km"), liaison());
        go(R.id.racing);
        // The stage start time survives as well.
        assertEquals(start, text(StageStopperComponent.class));
    }

    /**
     * Allowed time, next TC-in and both trips joined by spaces; the recreation test compares the
     * whole string and matches its tail.
     */
    private String liaison() {
        return text(AllowedTimeComponent.class) + " " + text(NextTcInComponent.class) + " " + text(Trip1.class) + " " + text(Trip2.class);
    }

    /**
     * The app's clock, so expected values use the same time source the screens use.
     */
    private static long now() {
        return TimeManager.getInstance().getCurrentTimeMillis();
    }

    /**
     * Idles until the given absolute app time.
     */
    private static void idleTo(long millis) {
        idleFor(millis - now());
    }

    /**
     * Formats in the app's time zone rather than the JVM default, so expected strings match the
     * screen wherever the test runs.
     */
    private static String at(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeManager.getInstance().getTimeZone());
        return format.format(new Date(millis));
    }

    /**
     * Fires the navigation item as a drawer tap would, then idles so the fragment swap completes.
     */
    private void go(int id) {
        ((NavigationView) controller.get().findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Clicks the component and returns the most recent dialog; callers rely on the click having
     * opened one.
     */
    private AlertDialog tap(Class<?> type) {
        component(type).getWrapper().performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * With null input the fields are left as they are, as for time pickers; otherwise the text
     * goes into the input field before the positive button is pressed.
     */
    private static void ok(AlertDialog dialog, String input) {
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.input)).setText(input);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(Class<?> type) {
        return component(type).getMainTextView().getText().toString();
    }

    /**
     * Finds the first fragment of the given type nested anywhere under the current screen and
     * treats it as a text-view component.
     */
    private TextViewComponentFragment component(Class<?> type) {
        return (TextViewComponentFragment) StartTest.find(controller.get().getSupportFragmentManager().findFragmentById(R.id.container), type);
    }
}
