/*
 * Turns each Location event into trip, average-speed and stage figures, and posts them, together
 * with the time-control inputs, as sticky EventBus events so late subscribers get the latest
 * values. start registers on the bus, binds LocationService and posts the current state; stop
 * undoes this. Both trips use the same fix-to-fix distance, but each applies its own trip control
 * from AppManagers. A stage runs from a start time set by StartTimeSetEvent until a
 * StageResetEvent. saveState and restore carry the figures to a recreated tracker through a
 * Bundle.
 */
package ee.alnevia.rallytripmeter.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import ee.alnevia.rallytripmeter.enums.TripType;
import ee.alnevia.rallytripmeter.events.AllowedTimeEvent;
import ee.alnevia.rallytripmeter.events.StageResetEvent;
import ee.alnevia.rallytripmeter.events.StartTimeSetEvent;
import ee.alnevia.rallytripmeter.events.TcOutTime;
import ee.alnevia.rallytripmeter.events.TripButtonEvent;
import ee.alnevia.rallytripmeter.events.TripDistanceEvent;
import ee.alnevia.rallytripmeter.models.StageTrip;
import ee.alnevia.rallytripmeter.models.TcModel;
import ee.alnevia.rallytripmeter.models.TripControl;
import ee.alnevia.rallytripmeter.models.TripEvents;
import ee.alnevia.rallytripmeter.services.LocationService;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The trip computer run by BackgroundService. Counts GPS fixes into the two trips (each by its trip
 * control), the average speed, the time control and the stage, and posts each as a sticky event.
 * Distances are metres, speeds m/s, times app time millis.
 */
public class TripTracker implements ServiceConnection {
    private final Context context;
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Guards start, so a second call neither binds again nor reposts.
     */
    private boolean running;
    private boolean bound;

    private Location lastLocation;
    private float trip1;
    private float trip2;
    // Average speed: travelled distance since the first fix over the time since it.
    private float travelled;
    /**
     * -1 means no fix yet; the first fix only sets this time and adds no distance.
     */
    private long firstFixTime = -1;
    private Float averageSpeed;

    private AllowedTimeEvent allowedTime;
    private TcOutTime tcOutTime;

    private Long stageStart;
    private Long stageEnd;
    private float stageDistance;
    /**
     * Null until a fix arrives during a running stage, which keeps "no data" apart from a real
     * zero.
     */
    private Float stageMaxSpeed;
    private Float stageAverage;

    public TripTracker(Context context, Bundle savedState) {
        this.context = context;
        if (savedState != null) {
            restore(savedState);
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // EventBus throws on a second registration of the same subscriber, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        bound = context.bindService(LocationService.createIntent(context), this, Context.BIND_AUTO_CREATE);
        postTrips();
        postTcModel();
    }

    public void stop() {
        running = false;
        eventBus.unregister(this);
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
        // Fixes missed while stopped are not counted as travelled.
        lastLocation = null;
    }

    public boolean isRunning() {
        return running;
    }

    @Subscribe
    public void onLocation(Location location) {
        long now = TimeManager.getInstance().getCurrentTimeMillis();
        // The first fix, or the first one after stop cleared lastLocation, contributes 0 m, so
        // time spent stopped never turns into a jump in distance.
        float distance = lastLocation != null ? lastLocation.distanceTo(location) : 0f;
        lastLocation = location;

        trip1 = count(trip1, TripType.TRIP1, distance);
        trip2 = count(trip2, TripType.TRIP2, distance);

        if (firstFixTime < 0) {
            firstFixTime = now;
        } else {
            travelled += distance;
        }
        // The result is metres per millisecond times 1000, that is m/s: 500 m over 50 000 ms gives
        // 10 m/s. When the times are equal the step is skipped to avoid dividing by zero, and the
        // previous average stays.
        if (now > firstFixTime) {
            averageSpeed = travelled * 1000f / (now - firstFixTime);
        }

        // Fixes count toward the stage only after its start time and before it ends; a start time
        // in the future leaves the stage figures untouched until that time.
        if (stageStart != null && stageEnd == null && now >= stageStart) {
            stageDistance += distance;
            float speed = location.getSpeed();
            // Location.getSpeed is in m/s and is 0 when the fix carries no speed.
            stageMaxSpeed = stageMaxSpeed == null ? speed : Math.max(stageMaxSpeed, speed);
            if (now > stageStart) {
                stageAverage = stageDistance * 1000f / (now - stageStart);
            }
        }
        postTrips();
    }

    /**
     * READ_UP adds the distance and READ_DOWN subtracts it, so a trip can go below zero; any other
     * control leaves the trip unchanged. Example: a trip at 1200 m with a 30 m step under
     * READ_DOWN becomes 1170 m.
     */
    private static float count(float trip, TripType tripType, float distance) {
        TripControl control = AppManagers.getInstance().getTripControl(tripType);
        if (control == TripControl.READ_UP) {
            return trip + distance;
        } else if (control == TripControl.READ_DOWN) {
            return trip - distance;
        }
        return trip;
    }

    @Subscribe
    public void onTripButton(TripButtonEvent event) {
        setTrip(event.tripType, 0f);
    }

    @Subscribe
    public void onTripDistance(TripDistanceEvent event) {
        setTrip(event.tripType, event.distance);
    }

    /**
     * Any trip type other than TRIP1 writes trip2. Posting at once lets the display show the new
     * value without waiting for a fix.
     */
    private void setTrip(TripType tripType, float metres) {
        if (tripType == TripType.TRIP1) {
            trip1 = metres;
        } else {
            trip2 = metres;
        }
        postTrips();
    }

    @Subscribe
    public void onAllowedTime(AllowedTimeEvent event) {
        allowedTime = event;
        postTcModel();
    }

    @Subscribe
    public void onTcOutTime(TcOutTime event) {
        tcOutTime = event;
        postTcModel();
    }

    /**
     * A new stage start today at the given time in app time; a time already past is kept.
     */
    @Subscribe
    public void onStartTimeSet(StartTimeSetEvent event) {
        // The calendar starts at now in app time, so the date is today. Setting 09:30:00 at 14:00
        // gives a start already in the past, which the next fix treats as a running stage.
        Calendar c = TimeManager.getInstance().getCalendar();
        c.set(Calendar.HOUR_OF_DAY, event.hours);
        c.set(Calendar.MINUTE, event.minutes);
        c.set(Calendar.SECOND, event.seconds);
        c.set(Calendar.MILLISECOND, 0);
        stageStart = c.getTimeInMillis();
        // All stage figures restart, so an earlier stage's distance and speeds never carry over.
        stageEnd = null;
        stageDistance = 0f;
        stageMaxSpeed = null;
        stageAverage = null;
        postStage();
    }

    /**
     * Ends a started stage (its final time stays) or clears one that has not started yet.
     */
    @Subscribe
    public void onStageReset(StageResetEvent event) {
        // Nothing to do when no stage is set or the stage has already ended.
        if (stageStart == null || stageEnd != null) {
            return;
        }
        long now = TimeManager.getInstance().getCurrentTimeMillis();
        // Before the start time there is nothing to keep, so the stage is dropped and posts as
        // unset.
        if (now >= stageStart) {
            stageEnd = now;
        } else {
            stageStart = null;
        }
        postStage();
    }

    private void postTrips() {
        eventBus.postSticky(new TripEvents.DistanceStats(trip1));
        eventBus.postSticky(new TripEvents.TripStats(trip2));
        eventBus.postSticky(new TripEvents.AverageStats(averageSpeed));
        postStage();
    }

    private void postStage() {
        // Without a start time, the distance, max speed and average all post as null, even though
        // stageDistance itself stays a number.
        boolean set = stageStart != null;
        eventBus.postSticky(new StageTrip(stageStart, stageEnd, set ? stageDistance : null,
                set ? stageMaxSpeed : null, set ? stageAverage : null));
    }

    private void postTcModel() {
        eventBus.postSticky(new TcModel(allowedTime, tcOutTime));
    }

    /**
     * Nullable figures are written only when set and are read back with containsKey, so an absent
     * key restores null rather than 0. tcOut is stored as hours, minutes and seconds, in that
     * order.
     */
    public void saveState(Bundle out) {
        out.putParcelable("lastLocation", lastLocation);
        out.putFloat("trip1", trip1);
        out.putFloat("trip2", trip2);
        out.putFloat("travelled", travelled);
        out.putLong("firstFixTime", firstFixTime);
        putFloat(out, "averageSpeed", averageSpeed);
        if (allowedTime != null) {
            out.putInt("allowedMinutes", allowedTime.MINUTES);
        }
        if (tcOutTime != null) {
            out.putIntArray("tcOut", new int[]{tcOutTime.hours, tcOutTime.minutes, tcOutTime.seconds});
        }
        if (stageStart != null) {
            out.putLong("stageStart", stageStart);
        }
        if (stageEnd != null) {
            out.putLong("stageEnd", stageEnd);
        }
        out.putFloat("stageDistance", stageDistance);
        putFloat(out, "stageMaxSpeed", stageMaxSpeed);
        putFloat(out, "stageAverage", stageAverage);
    }

    private void restore(Bundle in) {
        lastLocation = in.getParcelable("lastLocation");
        trip1 = in.getFloat("trip1");
        trip2 = in.getFloat("trip2");
        travelled = in.getFloat("travelled");
        // Defaults to -1, so a bundle without this key restores the no-fix state.
        firstFixTime = in.getLong("firstFixTime", -1);
        averageSpeed = getFloat(in, "averageSpeed");
        if (in.containsKey("allowedMinutes")) {
            allowedTime = new AllowedTimeEvent(in.getInt("allowedMinutes"));
        }
        int[] tcOut = in.getIntArray("tcOut");
        if (tcOut != null) {
            tcOutTime = new TcOutTime(tcOut[0], tcOut[1], tcOut[2]);
        }
        stageStart = in.containsKey("stageStart") ? in.getLong("stageStart") : null;
        stageEnd = in.containsKey("stageEnd") ? in.getLong("stageEnd") : null;
        stageDistance = in.getFloat("stageDistance");
        stageMaxSpeed = getFloat(in, "stageMaxSpeed");
        stageAverage = getFloat(in, "stageAverage");
    }

    private static void putFloat(Bundle out, String key, Float value) {
        if (value != null) {
            out.putFloat(key, value);
        }
    }

    private static Float getFloat(Bundle in, String key) {
        return in.containsKey(key) ? in.getFloat(key) : null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
