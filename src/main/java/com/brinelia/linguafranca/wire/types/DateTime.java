/*
 * Abstract date plus time of day, both required, compared by date first and by time only when the
 * dates are equal.
 */
package com.brinelia.linguafranca.wire.types;

/**
 * A date and time of day; {@link UtcDateTime} and {@link LocalDateTime} say which timezone.
 */
public abstract class DateTime {

    private final Date date;
    private final Time time;

    protected DateTime(Date date, Time time) {
        if (date == null) throw new IllegalArgumentException("date must not be null");
        if (time == null) throw new IllegalArgumentException("time must not be null");
        this.date = date;
        this.time = time;
    }

    public Date getDate() {
        return date;
    }

    public Time getTime() {
        return time;
    }

    public static int compare(DateTime a, DateTime b) {
        int cmp = a.date.compareTo(b.date);
        return cmp != 0 ? cmp : a.time.compareTo(b.time);
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same concrete class, so two different subclasses with equal date and time
        // are never equal.
        return this == o || (o != null && getClass() == o.getClass() && compare(this, (DateTime) o) == 0);
    }

    @Override
    public int hashCode() {
        return date.hashCode() * 31 + time.hashCode();
    }
}
