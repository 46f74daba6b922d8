/*
 * A major.minor.patch version, ordered field by field, with equality defined through that
 * ordering.
 */
package com.brinelia.linguafranca.wire.types;

public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static Version parse(String version) {
        String[] parts = version.split("\\.");
        if (parts.length != 3) throw new IllegalArgumentException("Not a version (major.minor.patch): " + version);
        return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    @Override
    public int compareTo(Version other) {
        // Fields are compared by subtraction in turn, so 2.0.0 against 1.9.9 gives 1 from the
        // major field alone.
        int cmp = major - other.major;
        if (cmp == 0) cmp = minor - other.minor;
        if (cmp == 0) cmp = patch - other.patch;
        return cmp;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Version && compareTo((Version) o) == 0);
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
