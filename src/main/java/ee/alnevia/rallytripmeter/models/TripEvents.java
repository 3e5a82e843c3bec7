package ee.alnevia.rallytripmeter.models;

/**
 * Sticky snapshots posted by TripTracker. The classes are unrelated on purpose: EventBus hands an
 * event to the subscribers of its supertypes too.
 */
public final class TripEvents {

    private TripEvents() {
    }

    /** Trip 1 in metres. */
    public static class DistanceStats {
        private final Float trip;

        public DistanceStats(Float trip) {
            this.trip = trip;
        }

        public Float getTrip() {
            return trip;
        }
    }

    /** Trip 2 in metres. */
    public static class TripStats {
        private final Float trip;

        public TripStats(Float trip) {
            this.trip = trip;
        }

        public Float getTrip() {
            return trip;
        }
    }

    /** Average speed in m/s, null until known. */
    public static class AverageStats {
        private final Float averageSpeed;

        public AverageStats(Float averageSpeed) {
            this.averageSpeed = averageSpeed;
        }

        public Float getAverageSpeed() {
            return averageSpeed;
        }
    }
}
