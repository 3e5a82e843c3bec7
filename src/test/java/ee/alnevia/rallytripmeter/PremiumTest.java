/*
 * End-to-end tests of what a purchase unlocks: the upgrade prompt and purchase, background
 * tracking kept alive by a foreground notification, weather pages built from the last fix, and the
 * feedback and invite drawer actions. Each test starts the app through AppTest and unlocks paid
 * features through grant where needed. Results are read from Robolectric shadows and from the
 * sticky DistanceStats event.
 */
package ee.alnevia.rallytripmeter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.android.billingclient.api.b;

import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.activities.WeatherActivity;
import ee.alnevia.rallytripmeter.billing.PremiumSku;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.managers.TimeManager;
import ee.alnevia.rallytripmeter.models.TripEvents;
import ee.alnevia.rallytripmeter.services.BackgroundService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTest {
    /**
     * The test's MainActivity is re-read from the controller after a purchase, so later lookups
     * use the controller's current activity.
     */
    private MainActivity main;

    @Test
    public void upgradeLaunchesBillingAndGrantedPurchaseOpensPaidFeatures() {
        main = startApp(true);
        assertTrue(AppManagers.getInstance().isPurchaseManagerReady());
        assertTrue(menuItemVisible(R.id.premium));
        // Without a purchase, the weather item opens an upgrade dialog, and its positive button
        // starts the purchase of the yearly trial SKU.
        nav(R.id.weather);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId, b.lastLaunchedSku());
        // Until the purchase is granted nothing changes: the premium item is still shown and no
        // activity has been started.
        assertTrue(menuItemVisible(R.id.premium));
        assertNull(shadowOf(main).getNextStartedActivity());

        grant();
        // Once the purchase is granted, the premium item is hidden and weather opens the details
        // activity directly.
        assertFalse(menuItemVisible(R.id.premium));
        nav(R.id.weather);
        assertEquals(WeatherActivity.WeatherDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidBackgroundTrackingRunsInForegroundUntilTurnedOff() throws Exception {
        main = startApp(true);
        grant();
        // The first fix gives tracking a starting point before the screen is left.
        gpsFix(58.3780, 26.7290, 10f, 90f);
        leaveScreen();
        // With the feature paid, leaving the screen puts the service in the foreground, and its
        // notification's first action turns tracking off.
        Notification notification = shadowOf(backgroundService).getLastForegroundNotification();
        assertEquals("Trip meter running", shadowOf(notification).getContentTitle());
        assertEquals(main.getString(R.string.background_service_notification_text), shadowOf(notification).getContentText());
        assertEquals("Turn off", notification.actions[0].title);
        gpsFix(58.3780, 26.7461, 10f, 90f);
        // The two fixes differ by 0.0171 degrees of longitude at latitude 58.378, about 0.0171 ×
        // 111320 × cos(58.378°) ≈ 998 m. The 10 m tolerance covers the distance formula.
        assertEquals(998f, trip(), 10f);
        controller.destroy();
        // When paid, destroying the activity leaves the service running.
        assertNull(shadowOf(app()).getNextStoppedService());

        notification.actions[0].actionIntent.send();
        idle();
        // Sending the notification's action stops the service.
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unpaidTrackingStopsWhenScreenUnbindsAndServiceWithActivity() {
        main = startApp(true);
        gpsFix(58.3780, 26.7290, 10f, 90f);
        leaveScreen();
        // Without the feature there is no foreground notification, and the second fix leaves the
        // trip unchanged because tracking ended when the screen unbound.
        assertNull(shadowOf(backgroundService).getLastForegroundNotification());
        Float before = trip();
        gpsFix(58.3780, 26.7461, 10f, 90f);
        assertEquals(before, trip());
        controller.destroy();
        // When unpaid, the service stops with the activity.
        assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void weatherPagesFollowTheLastFix() {
        main = startApp(true);
        grant();
        // Before any fix, the weather page and the page opened by the fab are loaded without
        // coordinates.
        assertEquals("https://www.yr.no/en", weatherUrl(openWeather()));
        ActivityController<Activity> details = openWeather();
        details.get().findViewById(R.id.fab).performClick();
        assertEquals("https://www.windy.com/", weatherUrl(SettingsTest.run(shadowOf(details.get()).getNextStartedActivity())));

        gpsFix(58.378, 26.729, 10f, 90f);
        Calendar now = TimeManager.getInstance().getCalendar();
        // Calendar months start at 0, hence the +1, and no part is zero-padded, so March is
        // written as 3.
        String date = "date=" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        details = openWeather();
        String url = weatherUrl(details);
        // After a fix, both pages carry the fix's latitude and longitude and today's date from
        // TimeManager.
        assertTrue(url, url.matches("https://www.yr.no/en/forecast/daily-table/58.378,26.729\\?" + date));
        details.get().findViewById(R.id.fab).performClick();
        url = weatherUrl(SettingsTest.run(shadowOf(details.get()).getNextStartedActivity()));
        assertTrue(url, url.matches("https://www.windy.com/\\?58.378,26.729,10&" + date));

        WebView web = details.get().findViewById(R.id.webContainer);
        // Only the page's own site gets the location, and the grant is not kept.
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.yr.no/", callback);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://ads.example.com/", callback);
        assertEquals("[https://www.yr.no/ true false, https://ads.example.com/ false false]", answers.toString());
        shadowOf(web).setCanGoBack(true); // a link followed on the page
        details.get().onBackPressed();
        // Back steps through the web view's history first and finishes the activity only when no
        // history is left.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(details.get().isFinishing());
        shadowOf(web).setCanGoBack(false);
        details.get().onBackPressed();
        assertTrue(details.get().isFinishing());
    }

    @Test
    public void feedbackMailAndInvite() {
        main = startApp(true);
        nav(R.id.feedback);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:?subject=Feedback&to=feedback@example.com"), mail.getData());

        nav(R.id.invite);
        // The invite is started for a result, and the extras are read under the prefix used by the
        // invite intent.
        Intent invite = shadowOf(main).getNextStartedActivityForResult().intent;
        String prefix = "com.google.android.gms.appinvite.";
        assertEquals("Try this rally trip meter.", invite.getStringExtra(prefix + "MESSAGE"));
        assertEquals(Uri.parse("https://example.com/rallytripmeter"), invite.getParcelableExtra(prefix + "DEEP_LINK"));
        assertEquals(Uri.parse("https://example.com/rallytripmeter/invite.png"), invite.getParcelableExtra(prefix + "CUSTOM_IMAGE"));
        assertEquals("Install", invite.getStringExtra(prefix + "CALL_TO_ACTION"));
        Intent result = new Intent().putExtra(prefix + "RESULT_INVITATION_IDS", new String[]{"inv-1", "inv-2"});
        shadowOf(main).receiveResult(invite, Activity.RESULT_OK, result);
        String logged = ShadowLog.getLogsForTag("Answers").toString();
        // Both invitation ids returned in the result must appear in the logs for the tag checked
        // here.
        assertTrue(logged, logged.contains("inv-1") && logged.contains("inv-2"));
    }

    /**
     * After the purchase lands, the purchase manager must report the background feature as paid,
     * and main is re-read from the controller.
     */
    private void grant() {
        b.grantPurchase(PremiumSku.PREMIUM_YEARLY_TRIAL.skuId);
        idle();
        main = controller.get();
        assertTrue(AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.BACKGROUND_SERVICE));
    }

    /** The activity stops and unbinds; Robolectric runs no service, so onUnbind is called as Android would. */
    private void leaveScreen() {
        // Pause and then stop mirror the order in which the platform leaves a screen, and idle
        // runs whatever onUnbind posted.
        controller.pause().stop();
        backgroundService.onUnbind(BackgroundService.createIntent(app()));
        idle();
    }

    private static Float trip() {
        // Reads the sticky event, so at least one DistanceStats must have been posted.
        return EventBus.getDefault().getStickyEvent(TripEvents.DistanceStats.class).getTrip();
    }

    private boolean menuItemVisible(int id) {
        return ((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(id).isVisible();
    }

    private void nav(int item) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private ActivityController<Activity> openWeather() {
        nav(R.id.weather);
        // The started weather activity is run through SettingsTest.run, since nothing else starts
        // it under Robolectric.
        return SettingsTest.run(shadowOf(main).getNextStartedActivity());
    }

    private static String weatherUrl(ActivityController<Activity> screen) {
        // Returns the URL most recently loaded into the screen's web view.
        return shadowOf((WebView) screen.get().findViewById(R.id.webContainer)).getLastLoadedUrl();
    }
}
