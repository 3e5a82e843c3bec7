/*
 * Checks the per-trip controls on the recce screen: the toggle switch selects trip 1 or trip 2,
 * and the pause, read-up, read-down and edit buttons act on the selected trip alone. Taps go
 * through the window's touch dispatch, so the drawer the first launch opens is closed first and
 * the touches reach the screen beneath it.
 */
package ee.alnevia.rallytripmeter;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.b;

import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TripControlsTest extends AppTest {
    @Test
    public void paidControlsCountEachTripByItsOwnControlAndEditSetsIt() {
        startApp(true);
        closeDrawer();
        b.grantPurchase(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId);
        idle();
        gpsFix(58.3780, 26.7290, 10f, 90f);
        gpsFix(58.3780, 26.7461, 10f, 90f);
        // About 1 km east at this latitude; both trips count it.
        assertEquals("1.00km 1.00km", trips());
        tap(trip(1));
        // Pauses trip 2, selected through child 1.
        tap(view(R.id.pauseButton));
        tap(trip(0));
        // Trip 1's controls are shown, with read-up as its mode.
        assertTrue(view(R.id.readUpButton).isSelected());
        tap(view(R.id.readDownButton));
        // Driving 1 km back: trip 1 counts down to 0.00km and paused trip 2 keeps 1.00km.
        gpsFix(58.3780, 26.7290, 10f, 90f);
        assertEquals("0.00km 1.00km", trips());
        assertTrue(view(R.id.readDownButton).isSelected());
        tap(trip(1));
        assertTrue(view(R.id.pauseButton).isSelected());
        // Each trip keeps its own mode, so selecting trip 2 shows pause, not trip 1's read-down.
        assertFalse(view(R.id.readDownButton).isSelected());

        tap(view(R.id.editButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input);
        // A decimal comma is rejected with a toast and the dialog stays open.
        input.setText("12,5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app().getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        input.setText("12.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The edit sets the selected trip, trip 2, to 12.5 km.
        assertEquals("0.00km 12.50km", trips());
    }

    @Test
    public void unpaidControlsDoNotRespondAndOfferTheUpgrade() {
        startApp(true);
        closeDrawer();
        // Without the purchase the tap leaves read-up selected and shows the upgrade dialog.
        tap(view(R.id.readDownButton));
        assertTrue(view(R.id.readUpButton).isSelected());
        assertFalse(view(R.id.readDownButton).isSelected());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.upgrade_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId, b.lastLaunchedSku());
    }

    /** The drawer opened on the first launch, closed without the animation Robolectric never draws. */
    private void closeDrawer() {
        ((DrawerLayout) view(R.id.drawer)).closeDrawer(GravityCompat.START, false);
        idle();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private View trip(int position) {
        // Child 0 of the toggle switch selects trip 1 and child 1 selects trip 2.
        return ((ViewGroup) view(R.id.toggleSwitch)).getChildAt(position);
    }

    private String trips() {
        Fragment recce = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return main(recce, DistanceComponentFragment.Trip1.class) + " " + main(recce, DistanceComponentFragment.Trip2.class);
    }

    /**
     * Returns the main text of the first matching distance component, searching depth-first, or
     * null when none lies below parent.
     */
    private static String main(Fragment parent, Class<?> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            String text = type.isInstance(child) ? ((DistanceComponentFragment) child).getMainTextView().getText().toString() : main(child, type);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** A finger's tap at the middle of the view, through the window's touch dispatch. */
    private static void tap(View view) {
        // The center of the view in window coordinates, which the root view's dispatch expects; a
        // down and an up 50 ms apart count as a tap.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
