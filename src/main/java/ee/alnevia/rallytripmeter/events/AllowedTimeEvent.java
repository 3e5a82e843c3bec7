/*
 * Event carrying an allowed time as a whole number of minutes.
 */
package ee.alnevia.rallytripmeter.events;

public class AllowedTimeEvent {
    public final int MINUTES;

    public AllowedTimeEvent(int minutes) {
        this.MINUTES = minutes;
    }
}
