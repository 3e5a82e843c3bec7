package ee.alnevia.rallytripmeter.managers;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * App time: the device clock in the default time zone.
 */
public class TimeManager {
    private static final TimeManager instance = new TimeManager();

    public static TimeManager getInstance() {
        return instance;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * A new calendar set to now in the app time zone.
     */
    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance(getTimeZone());
        c.setTimeInMillis(getCurrentTimeMillis());
        return c;
    }
}
