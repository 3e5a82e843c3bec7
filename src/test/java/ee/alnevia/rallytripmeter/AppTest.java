/*
 * Base class for Robolectric tests that drive the whole app. startApp grants location, enables
 * GPS, builds and binds the app's services and sets up MainActivity, so tests call it first.
 * gpsFix feeds fixes through the shadow location manager, and idle and idleFor run and advance the
 * paused main looper. texts dumps the visible text of a view tree, and clearStatics resets shared
 * static state after each test.
 */
package ee.alnevia.rallytripmeter;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.services.BackgroundService;
import ee.alnevia.rallytripmeter.services.BillingService;
import ee.alnevia.rallytripmeter.services.LocationService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: Android's part (the app's services built and bound, the
 * location permission, GPS fixes through the platform location manager) is done here, the rest
 * runs through the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so that tests can read its foreground notification or call onUnbind on it directly.
     */
    protected BackgroundService backgroundService;
    protected ActivityController<MainActivity> controller;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app's services, then MainActivity through create, start, resume. */
    protected MainActivity startApp(boolean grantLocation) {
        if (grantLocation) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only the background service receives onStartCommand; the location and billing services
        // are just created and registered for binding.
        backgroundService = runService(BackgroundService.class, BackgroundService.createIntent(app()), true);
        runService(LocationService.class, LocationService.createIntent(app()), false);
        runService(BillingService.class, BillingService.createIntent(app()), false);
        // setup runs the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private <T extends Service> T runService(Class<T> type, Intent intent, boolean started) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        if (started) {
            service.startCommand(0, 1);
        }
        // Registers the binder from onBind for this intent, so a later bindService with an equal
        // intent connects to the instance built here.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type), service.get().onBind(intent));
        return service.get();
    }

    /** A GPS fix from the platform provider, one second after the previous one. */
    protected void gpsFix(double latitude, double longitude, float speedMs, Float bearing) {
        // Advancing the clock first means that two fixes in a row are always at least a second
        // apart.
        idleFor(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speedMs);
        location.setAccuracy(5);
        if (bearing != null) {
            // A null bearing leaves the location with no bearing set.
            location.setBearing(bearing);
        }
        location.setTime(System.currentTimeMillis());
        // Elapsed realtime comes from SystemClock, which under Robolectric moves only when the
        // looper clock is advanced.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    protected static void idle() {
        // Runs every task that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the paused looper clock forward and runs each task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every text shown under the view, in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text ends with a newline, so whole labels can be matched as "\n" +
            // label + "\n".
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** App classes keep their statics within one Robolectric sandbox: clear what a run leaves. */
    @After
    public void clearStatics() throws Exception {
        // EventBus keeps its default instance in a private static field. Nulling it makes the next
        // getDefault build a fresh bus, which drops this test's subscribers and sticky events.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        b.reset();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // The service's static running flag is put back to false for the next test.
        BackgroundService.running = false;
    }
}
