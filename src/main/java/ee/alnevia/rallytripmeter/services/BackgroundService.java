/*
 * Keeps a TripTracker alive in a service so that trip tracking can outlive the activity that binds
 * to it. Starting the service through startWithBundle creates and starts the tracker once, with
 * the given saved Bundle, and binding returns a binder that exposes that tracker. When all clients
 * unbind, the service either enters the foreground with an ongoing notification, if the
 * background-service feature is purchased, or stops the tracker. Rebinding leaves the foreground
 * and restarts a stopped tracker. The notification's turn-off action broadcasts to StopReceiver,
 * which stops the service, and onDestroy then stops the tracker.
 */
package ee.alnevia.rallytripmeter.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.activities.MainActivity;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.managers.TripTracker;

public class BackgroundService extends Service {

    /**
     * Process-wide flag, set by startTracking and cleared by stopTracking; onStartCommand checks
     * it so that repeated start requests do not build the tracker again.
     */
    public static boolean running = false;

    private TripTracker manager;
    private Notification foregroundNotification;
    /**
     * Set once startForeground has been called, so that bindTracking leaves the foreground only
     * after it was actually entered.
     */
    private boolean foregroundStarted;

    public static Intent createIntent(Context context) {
        return new Intent(context, BackgroundService.class);
    }

    public static void startWithBundle(Context context, Bundle savedInstance) {
        Intent intent = createIntent(context);
        intent.putExtra("savedInstance", savedInstance);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(createIntent(context));
    }

    /**
     * The checks short-circuit, so the purchase manager is never asked for the paid feature before
     * it is ready, and a manager that is not ready yields false.
     */
    public static boolean canRunInBackground() {
        return AppManagers.getInstance().isPurchaseManagerReady()
                && AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.BACKGROUND_SERVICE);
    }

    public void startTracking(Bundle savedInstanceState) {
        running = true;
        Log.d(BackgroundService.class.getSimpleName(), "onStart, savedInstanceState == null ? " + (savedInstanceState != null));

        // The null check makes repeat calls harmless: an existing tracker, whether started or
        // stopped, is kept as it is, and the new Bundle is ignored.
        if (manager == null) {
            manager = new TripTracker(this, savedInstanceState);
            manager.start();
        }
    }

    public void stopTracking() {
        running = false;
        Log.d(BackgroundService.class.getSimpleName(), "onStop");
        // Passing true also removes the ongoing notification before the tracker is stopped.
        stopForeground(true);
        if (manager != null && manager.isRunning()) {
            manager.stop();
        }
        // Clearing the reference lets a later startTracking build a fresh tracker instead of
        // reusing the stopped one.
        manager = null;
    }

    public void bindTracking() {
        Log.d(BackgroundService.class.getSimpleName(), "onBound");
        if (foregroundStarted) {
            stopForeground(true);
        }

        // Restarts a tracker that unbindTracking stopped because background running was not
        // allowed. A null tracker, meaning the service was never started, is left alone.
        if (manager != null && !manager.isRunning()) {
            manager.start();
        }
    }

    public void unbindTracking() {
        Log.d(BackgroundService.class.getSimpleName(), "onUnBound");
        if (canRunInBackground()) {
            // Uses the notification that onCreate built once, with 89 as its id.
            startForeground(89, foregroundNotification);
            foregroundStarted = true;
        } else if (manager != null && manager.isRunning()) {
            manager.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindTracking();
        return new BackgroundServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unbindTracking();
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again, so bindTracking still runs on every re-attach.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bindTracking();
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification is built before any bind, so unbindTracking always has one to show. On
        // Android O and later the channel it names must exist, and the next step registers it.
        foregroundNotification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start made while not running reads the Bundle. A null intent gives a null Bundle.
        if (!running) {
            startTracking(intent != null ? intent.getBundleExtra("savedInstance") : null);
        }
        // The default Service result makes the service sticky, so the system may recreate it and
        // call this method with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopTracking();
        super.onDestroy();
    }

    public class BackgroundServiceBinder extends Binder {
        /**
         * Reads the field on each call, so a client sees the current tracker, which is null before
         * a start or after stopTracking.
         */
        public TripTracker getManager() {
            return manager;
        }
    }

    private void createNotificationChannel() {
        // The id must match the channel id given to the notification builder in buildNotification.
        NotificationChannel channel = new NotificationChannel("rallytripmeter_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableLights(false);
        channel.enableVibration(false);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification() {
        Intent closeIntent = new Intent(this, StopReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 and the same
        // intent, so each onCreate issues fresh intents.
        PendingIntent pendingClose = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent openMainIntent = PendingIntent.getActivity(this, 0, MainActivity.newIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "rallytripmeter_channel")
                .setSmallIcon(R.drawable.ic_notification_bg)
                .setContentTitle(getString(R.string.background_service_notification_title))
                .addAction(new NotificationCompat.Action(R.drawable.ic_stat_power_settings_new, getString(R.string.turn_off), pendingClose))
                .setOngoing(true)
                .setContentText(getString(R.string.background_service_notification_text))
                .setOnlyAlertOnce(true)
                .setContentIntent(openMainIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();
    }

    /**
     * Receives the broadcast from the notification's turn-off action and stops the service;
     * onDestroy then stops the tracker.
     */
    public static class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BackgroundService.stop(context);
        }
    }

}
