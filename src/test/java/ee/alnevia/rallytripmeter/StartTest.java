/*
 * Checks that a launch lands on the recce screen with its navigation item checked and with its
 * trip, speed, heading and trip-control components nested under it. Its find helper is shared with
 * the other tests to reach components inside nested fragments.
 */
package ee.alnevia.rallytripmeter;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.HeadingComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.TripControlToolbar;
import ee.alnevia.rallytripmeter.fragments.main.RecceFragment;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void appStartsOnRecceWithItsComponents() {
        MainActivity activity = startApp(true);
        assertTrue(app() instanceof RallyTripmeter);
        Fragment recce = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(recce instanceof RecceFragment);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.recce).isChecked());
        for (Class<?> component : new Class<?>[]{DistanceComponentFragment.Trip1.class, DistanceComponentFragment.Trip2.class,
                SpeedComponentFragment.CurrentSpeed.class, SpeedComponentFragment.Average.class,
                HeadingComponentFragment.class, TripControlToolbar.class}) {
            // The class name is the failure message, naming the missing component.
            assertNotNull(component.getSimpleName(), find(recce, component));
        }
    }

    /**
     * Depth-first over child fragment managers: each child is checked before its own descendants
     * and the first match wins; null when no fragment of the type lies under parent.
     */
    static Fragment find(Fragment parent, Class<?> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return child;
            }
            Fragment nested = find(child, type);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }
}
