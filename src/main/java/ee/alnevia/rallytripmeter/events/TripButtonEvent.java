package ee.alnevia.rallytripmeter.events;

import ee.alnevia.rallytripmeter.enums.TripType;

/**
 * Resets the given trip to zero.
 */
public class TripButtonEvent {
    public final TripType tripType;

    public TripButtonEvent(TripType tripType) {
        this.tripType = tripType;
    }
}
