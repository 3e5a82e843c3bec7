/*
 * Holds a time control's allowed time and last out time, and derives the next in time from them
 * only when both are present.
 */
package ee.alnevia.rallytripmeter.models;

import ee.alnevia.rallytripmeter.events.AllowedTimeEvent;
import ee.alnevia.rallytripmeter.events.TcOutTime;

import java.util.Calendar;

/**
 * Time control: allowed minutes and the last TC out time. Next TC in = TC out + allowed time.
 */
public class TcModel {
    private final AllowedTimeEvent allowedTime;
    private final TcOutTime tcOutTime;

    public TcModel(AllowedTimeEvent allowedTime, TcOutTime tcOutTime) {
        this.allowedTime = allowedTime;
        this.tcOutTime = tcOutTime;
    }

    public AllowedTimeEvent getAllowedTime() {
        return allowedTime;
    }

    public TcOutTime getTcOutTime() {
        return tcOutTime;
    }

    public boolean isComplete() {
        return allowedTime != null && tcOutTime != null;
    }

    /**
     * Adds the allowed minutes to the out time, and Calendar.add carries into the hour and day, so
     * an out time of 23:50 plus 30 allowed minutes gives 00:20 on the next day.
     */
    public Calendar getNextTcInRallyCalendar() {
        if (!isComplete()) {
            // Either part missing gives null rather than a partial time, so callers must check for
            // null.
            return null;
        }
        Calendar c = tcOutTime.getCalendar();
        c.add(Calendar.MINUTE, allowedTime.MINUTES);
        return c;
    }
}
