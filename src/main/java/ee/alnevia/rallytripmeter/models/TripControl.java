package ee.alnevia.rallytripmeter.models;

/**
 * How travelled distance changes a trip: added, ignored or subtracted.
 */
public enum TripControl {
    READ_UP, PAUSE, READ_DOWN
}
