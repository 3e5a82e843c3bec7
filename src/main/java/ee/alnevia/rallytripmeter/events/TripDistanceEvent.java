package ee.alnevia.rallytripmeter.events;

import ee.alnevia.rallytripmeter.enums.TripType;

/**
 * Sets the given trip to a distance in metres.
 */
public class TripDistanceEvent {
    public final float distance;
    public final TripType tripType;

    public TripDistanceEvent(float distance, TripType tripType) {
        this.distance = distance;
        this.tripType = tripType;
    }
}
