/*
 * A time of day stored as one int of milliseconds since midnight, in the range 0 to 86,399,999.
 * Both constructors validate into that range, and the getters split the count back into fields by
 * integer division. Comparison, equality and hashing all use that single count, and the Calendar
 * helpers write the four fields into a Calendar to convert to java.util.Date.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.Calendar;
import java.util.TimeZone;

public class Time implements Comparable<Time> {

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int HOURS_PER_DAY = 24;
    
    public static final int ONE_SECOND = MILLIS_PER_SECOND;
    public static final int ONE_MINUTE = SECONDS_PER_MINUTE * ONE_SECOND;
    public static final int ONE_HOUR = MINUTES_PER_HOUR * ONE_MINUTE;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits well within int range.
     */
    public static final int ONE_DAY = HOURS_PER_DAY * ONE_HOUR;
    
    private final int millisSinceMidnight;

    public Time(int hour, int minute, int second, int millis) {
        if (hour < 0 || hour > 23)
            throw new IllegalArgumentException("hour must be between 0 and 23");
        if (minute < 0 || minute > 59)
            throw new IllegalArgumentException("minute must be between 0 and 59");
        if (second < 0 || second > 59)
            throw new IllegalArgumentException("second must be between 0 and 59");
        if (millis < 0 || millis > 999)
            throw new IllegalArgumentException("millis must be between 0 and 999");
        
        // For example, 13:45:30.250 gives 46,800,000 + 2,700,000 + 30,000 + 250 = 49,530,250.
        this.millisSinceMidnight = hour*ONE_HOUR + minute*ONE_MINUTE + second*ONE_SECOND + millis;
    }

    public Time(int millisSinceMidnight) {
        if (millisSinceMidnight < 0)
            throw new IllegalArgumentException("millisSinceMidnight must be greater than 0");
        if (millisSinceMidnight >= ONE_DAY)
            throw new IllegalArgumentException("millisSinceMidnight must be below " + ONE_DAY);
        
        this.millisSinceMidnight = millisSinceMidnight;
    }

    public int getHour() {
        return millisSinceMidnight / ONE_HOUR;
    }

    public int getMinute() {
        // Whole minutes since midnight minus whole hours in minutes: 49,530,250 gives 825 - 13 *
        // 60 = 45.
        return getMinutesSinceMidnight() - getHour() * MINUTES_PER_HOUR;
    }

    public int getSecond() {
        // The same pattern one level down: 49,530 - 825 * 60 = 30 for the example above.
        return getSecondsSinceMidnight() - getMinutesSinceMidnight() * SECONDS_PER_MINUTE;
    }

    public int getMillis() {
        // The remainder below one second: 49,530,250 - 49,530 * 1000 = 250.
        return millisSinceMidnight - getSecondsSinceMidnight() * MILLIS_PER_SECOND;
    }

    public int getMinutesSinceMidnight() {
        return millisSinceMidnight / ONE_MINUTE;
    }

    public int getSecondsSinceMidnight() {
        return millisSinceMidnight / ONE_SECOND;
    }

    public int getMillisSinceMidnight() {
        return millisSinceMidnight;
    }

    public String toString() {
        // Zero-padded and fixed-width, for example 13:45:30.250.
        return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillis());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Time time = (Time) o;

        if (millisSinceMidnight != time.millisSinceMidnight) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return millisSinceMidnight;
    }

    public int compareTo(Time other) {
        // Both operands lie in 0..86,399,999, so the difference cannot overflow and its sign
        // orders the times.
        return millisSinceMidnight - other.millisSinceMidnight;
    }

    /**
     * Sets only the four time-of-day fields and leaves the date fields as the calendar holds them,
     * so UtcDateTime can set the date first.
     */
    protected void setTimeFieldsOnCalendar(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, getHour());
        cal.set(Calendar.MINUTE, getMinute());
        cal.set(Calendar.SECOND, getSecond());
        cal.set(Calendar.MILLISECOND, getMillis());
    }

    public java.util.Date toJavaDate(TimeZone timeZone) {
        // The calendar starts at the current moment, so the returned Date carries the date on
        // which this is called, with only the time fields replaced.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        setTimeFieldsOnCalendar(cal);
        return cal.getTime();
    }
    
}
