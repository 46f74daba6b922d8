package com.brinelia.linguafranca.wire.types;

/**
 * A date and time of day in the local timezone.
 */
public class LocalDateTime extends DateTime implements Comparable<LocalDateTime> {

    public LocalDateTime(Date date, Time time) {
        super(date, time);
    }

    public int compareTo(LocalDateTime other) {
        return DateTime.compare(this, other);
    }

    public String toString() {
        return String.format("%sT%s", getDate(), getTime());
    }
}
