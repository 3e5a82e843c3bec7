/*
 * The two trip counters that trip events use to pick one.
 */
package ee.alnevia.rallytripmeter.enums;

public enum TripType {
    TRIP1, TRIP2
}
