/*
 * Holds a time of day and turns it into a Calendar on today's date, taken from TimeManager.
 */
package ee.alnevia.rallytripmeter.events;

import ee.alnevia.rallytripmeter.managers.TimeManager;

import java.util.Calendar;

/**
 * Time of the last TC out, today in app time.
 */
public class TcOutTime {
    public final int hours;
    public final int minutes;
    public final int seconds;

    public TcOutTime(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Starts from TimeManager's calendar and overwrites only the time fields, so the date and time
     * zone come from there. For example, 9, 5, 30 gives today at 09:05:30.000.
     */
    public Calendar getCalendar() {
        Calendar c = TimeManager.getInstance().getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, seconds);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
