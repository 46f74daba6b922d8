/*
 * Immutable name and value strings, both required to be non-null, ordered by name and then value,
 * and shown as "name: value".
 */
package com.brinelia.linguafranca.wire.types;

/**
 * A named piece of debugging information attached to an {@link ErrorInfo}.
 */
public class DebugInfoItem implements Comparable<DebugInfoItem> {

    private final String name;
    private final String value;

    public DebugInfoItem(String name, String value) {
        if (name == null) throw new IllegalArgumentException("name must not be null");
        if (value == null) throw new IllegalArgumentException("value must not be null");
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(DebugInfoItem other) {
        int cmp = name.compareTo(other.name);
        return cmp != 0 ? cmp : value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than an exact class check, so a subclass instance with the same
        // name and value counts as equal.
        return this == o || (o instanceof DebugInfoItem && compareTo((DebugInfoItem) o) == 0);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as compareTo, so equal items hash alike.
        return name.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
