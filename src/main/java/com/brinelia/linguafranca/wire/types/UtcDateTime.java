/*
 * Pairs a Date with a Time read as UTC, converts to and from java.util.Date through a UTC
 * Calendar, and orders values through DateTime.compare.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.Calendar;
import java.util.TimeZone;

public class UtcDateTime extends DateTime implements Comparable<UtcDateTime> {

    public UtcDateTime(Date date, Time time) {
        super(date, time);
    }
    
    public String toString() {
        // Joins the date and time, each printed with its own toString, with a T between them and a
        // trailing Z.
        return String.format("%sT%sZ", getDate(), getTime());
    }
    
    public java.util.Date toJavaDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Date fields go first and time fields second; each helper sets only its own fields, so
        // together they fix the whole instant.
        getDate().setDateFieldsOnCalendar(cal);
        getTime().setTimeFieldsOnCalendar(cal);
        return cal.getTime();
    }
    
    public int compareTo(UtcDateTime other) {
        return DateTime.compare(this, other);
    }
    
    public static UtcDateTime now() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return fromJavaDate(now.getTime());
    }
    
    public static UtcDateTime fromJavaDate(java.util.Date value) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(value);
        
        // Calendar months count from 0, so 1 is added: January comes back as 0 and becomes 1.
        Date d = new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        Time t = new Time(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
        
        return new UtcDateTime(d, t);
    }
    
}
