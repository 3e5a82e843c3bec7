package ee.alnevia.rallytripmeter.models;

import ee.alnevia.rallytripmeter.managers.TimeManager;

/**
 * Snapshot of the stage stopwatch: start and end in app time millis, distance in metres, speeds in
 * m/s. Times are measured against the app time when asked.
 */
public class StageTrip {
    private final Long startTime;
    private final Long endTime;
    private final Float trip;
    private final Float maxSpeedMS;
    private final Float averageSpeed;

    public StageTrip(Long startTime, Long endTime, Float trip, Float maxSpeedMS, Float averageSpeed) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.trip = trip;
        this.maxSpeedMS = maxSpeedMS;
        this.averageSpeed = averageSpeed;
    }

    private static long now() {
        return TimeManager.getInstance().getCurrentTimeMillis();
    }

    public Float getTrip() {
        return trip;
    }

    public Float getMaxSpeedMS() {
        return maxSpeedMS;
    }

    public Float getAverageSpeed() {
        return averageSpeed;
    }

    public boolean isSet() {
        return startTime != null;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getTimeToStart() {
        return isSet() ? startTime - now() : 0;
    }

    public boolean isLessThanTimeToStart(long millis) {
        return isSet() && getTimeToStart() <= millis;
    }

    public boolean isRunning() {
        return isSet() && now() >= startTime && !hasEnded();
    }

    public boolean hasEnded() {
        return endTime != null;
    }

    /**
     * Negative before the start; frozen at the end time once ended.
     */
    public long getElapsedTime() {
        if (!isSet()) {
            return 0;
        }
        return (hasEnded() ? endTime : now()) - startTime;
    }
}
