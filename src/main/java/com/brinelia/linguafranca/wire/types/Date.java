/*
 * Calendar date made of year, month and day, with range checks, ordering, hashing and yyyy-mm-dd
 * text.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.Calendar;

/**
 * A date, without time of day or timezone.
 */
public class Date implements Comparable<Date> {

    private final int year;
    private final int month;
    private final int day;

    public Date(int year, int month, int day) {
        // The month must be 1 to 12 and the day 1 to 31, each checked on its own; the year is not
        // checked.
        if (month < 1 || month > 12)
            throw new IllegalArgumentException("month must be between 1 and 12");
        if (day < 1 || day > 31)
            throw new IllegalArgumentException("day must be between 1 and 31");
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    protected void setDateFieldsOnCalendar(Calendar cal) {
        // Calendar counts months from 0, so month 3 becomes 2.
        cal.set(year, month - 1, day);
    }

    @Override
    public int compareTo(Date other) {
        // Field differences give the sign: (5, 3, 1) against (5, 2, 28) gives a year difference of
        // 0, then a month difference of 1, so the result is positive.
        int cmp = year - other.year;
        if (cmp == 0) cmp = month - other.month;
        if (cmp == 0) cmp = day - other.day;
        return cmp;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && compareTo((Date) o) == 0);
    }

    @Override
    public int hashCode() {
        return (year * 31 + month) * 31 + day;
    }

    @Override
    public String toString() {
        // Zero-pads each field, so year 7, month 3, day 9 prints as 0007-03-09.
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
