/*
 * Covers the main screen around location fixes: the first-launch flow with drawer, welcome dialog
 * and location permission, the trips, speed and heading shown after fixes, key shortcuts that
 * reset trips, and navigation with back handling. Tests feed fixes through gpsFix and send keys
 * through the decor view with key, which reports whether the window consumed the event.
 */
package ee.alnevia.rallytripmeter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.dialogs.WelcomeDialog;
import ee.alnevia.rallytripmeter.fragments.main.LiaisonFragment;
import ee.alnevia.rallytripmeter.fragments.main.RacingFragment;
import ee.alnevia.rallytripmeter.fragments.main.RecceFragment;
import ee.alnevia.rallytripmeter.managers.TrackingManager;
import ee.alnevia.rallytripmeter.services.BackgroundService;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripMeterTest extends AppTest {
    @Test
    public void firstStartOpensRecceAsksLocationAndTracks() {
        MainActivity activity = startApp(false);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.recce).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecceFragment);
        // On a first launch the drawer is open and the welcome dialog is showing.
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        DialogFragment welcome = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WelcomeDialog.class.getName());
        assertTrue(welcome.getDialog().isShowing());
        // The latest dialog is the location rationale, shown before any permission request, and no
        // location listener is registered yet.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.location_rationale), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        LocationManager gps = app().getSystemService(LocationManager.class);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // Grants the permission and reports the grant to the activity as the system would; only
        // then does one location listener appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        // The tracking manager must be among the bound service connections.
        boolean trackingBound = false;
        for (Object connection : shadowOf(app()).getBoundServiceConnections()) {
            trackingBound |= connection instanceof TrackingManager;
        }
        assertTrue(trackingBound);
        // TripTracker, started by BackgroundService, posts the trips.
        assertTrue(texts(activity.findViewById(R.id.container)).contains("Trip 1\n0.00km\nTrip 2\n0.00km\n"));

        // A second launch after the first is destroyed opens with the drawer closed and no welcome
        // dialog.
        controller.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(drawer(next).isDrawerOpen(Gravity.START));
        assertNull(next.getSupportFragmentManager().findFragmentByTag(WelcomeDialog.class.getName()));
    }

    @Test
    public void fixesGiveTripsSpeedsAndHeading() {
        MainActivity activity = startApp(true);
        View screen = activity.findViewById(R.id.container);
        // Before any fix the searching message sits above the trips.
        assertTrue(texts(screen).startsWith(activity.getString(R.string.searching_gps) + "\nTrip 1"));
        gpsFix(58.3780, 26.7290, 12.5f, null);
        // One fix gives no distance or average; 12.5 m/s is 45.0 km/h, and with no bearing the
        // heading stays N/A.
        assertTrue(texts(screen).startsWith("Trip 1\n0.00km\nTrip 2\n0.00km\nSpeed\n45.0km/h\nAverage speed\nN/A\nHeading\nN/A\n"));
        gpsFix(58.3780, 26.7461, 13.9f, 91.4f);
        // 0.0171 degrees east at 58.378 is about 1 km; 13.9 m/s is 50.04 km/h, shown as 50.0, and
        // bearing 91.4 shows as 91°.
        assertTrue(texts(screen).matches("(?s)Trip 1\n1\\.00km\nTrip 2\n1\\.00km\nSpeed\n50\\.0km/h\nAverage speed\n\\d+\\.\\dkm/h\nHeading\n91°\n.*"));
        // A later fix without a bearing keeps the last heading.
        gpsFix(58.3780, 26.7462, 13.9f, null);
        assertTrue(texts(screen).contains("Heading\n91°\n"));
    }

    @Test
    public void volumeAndMediaKeysResetTrips() {
        MainActivity activity = startApp(true);
        gpsFix(58.3780, 26.7290, 12.5f, 90f);
        gpsFix(58.3780, 26.7461, 13.9f, 91f);
        View screen = activity.findViewById(R.id.container);
        // Volume up resets trip 1 on the key down, leaving trip 2 at 1.00km; the key up is
        // consumed too.
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
        assertTrue(texts(screen).contains("Trip 1\n0.00km\nTrip 2\n1.00km\n"));
        assertTrue(key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0));
        // A short press of trip 2's key is consumed and does nothing.
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertTrue(key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertTrue(texts(screen).contains("Trip 2\n1.00km\n"));
        // A long press of media previous, flagged on the down event, resets trip 2.
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.FLAG_LONG_PRESS));
        assertTrue(texts(screen).contains("Trip 1\n0.00km\nTrip 2\n0.00km\n"));
    }

    @Test
    public void drawerSwapsScreensAndBackClosesItThenLeaves() {
        MainActivity activity = startApp(true);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // Each item's label and menu id, paired by index with the screen it shows.
        int[][] items = {{R.string.nav_liaison, R.id.liaison}, {R.string.nav_racing, R.id.racing}, {R.string.nav_recce, R.id.recce}};
        Class<?>[] screens = {LiaisonFragment.class, RacingFragment.class, RecceFragment.class};
        for (int i = 0; i < items.length; i++) {
            ArrayList<View> found = new ArrayList<>();
            navigation.findViewsWithText(found, activity.getString(items[i][0]), View.FIND_VIEWS_WITH_TEXT);
            View item = found.get(0);
            // Climbs from the label text up to the view holding the click listener, where a finger
            // tap would land.
            while (!item.hasOnClickListeners()) {
                item = (View) item.getParent();
            }
            item.performClick();
            idle();
            assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
            assertTrue(navigation.getMenu().findItem(items[i][1]).isChecked());
        }
        DrawerLayout drawer = drawer(activity);
        // Choosing an item closes the drawer; settle finishes the slide before the check.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, back closes it, and neither finishes the activity nor stops a
        // service.
        back(activity);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStoppedService());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // With the drawer closed, back finishes the activity and stops BackgroundService.
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer);
    }

    /** Robolectric draws nothing, so the drawer's slide is run to its end as a draw pass would. */
    private static void settle(DrawerLayout drawer) {
        // One second lets the slide's time run out before computeScroll applies its end position.
        idleFor(1000);
        drawer.computeScroll();
        idle();
    }

    private static void back(MainActivity activity) {
        // Down then up, as a real press, each followed by an idle.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
    }

    private static boolean key(MainActivity activity, int action, int code, int flags) {
        // A non-zero flag goes with repeat count 1, so FLAG_LONG_PRESS reads as a held, repeated
        // key; plain presses get repeat 0.
        KeyEvent event = new KeyEvent(0, 0, action, code, flags == 0 ? 0 : 1, 0, -1, 0, flags);
        // Sent through the decor view so the activity's own key handling sees it; the result says
        // whether it was consumed.
        boolean consumed = activity.getWindow().getDecorView().dispatchKeyEvent(event);
        idle();
        return consumed;
    }
}
