/*
 * Event pairing a TripControl with a trip, so subscribers know which of the two trips the control
 * belongs to.
 */
package ee.alnevia.rallytripmeter.events;

import ee.alnevia.rallytripmeter.enums.TripType;
import ee.alnevia.rallytripmeter.models.TripControl;

public class TripControlEvent {
    public final TripType tripType;
    public final TripControl tripControl;

    public TripControlEvent(TripType tripType, TripControl tripControl) {
        this.tripType = tripType;
        this.tripControl = tripControl;
    }
}
