package ee.alnevia.rallytripmeter.events;

/**
 * Stage start time, today in app time.
 */
public class StartTimeSetEvent {
    public final int hours;
    public final int minutes;
    public final int seconds;

    public StartTimeSetEvent(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }
}
