/*
 * A fixed 32-byte identifier kept in a private array that is copied on the way in and on the way
 * out, so the array inside an instance can't be changed from outside. Random ones come from a
 * shared SecureRandom. Equality, hashing and ordering all work on the byte contents.
 */
package com.brinelia.linguafranca.wire.types;

import org.apache.commons.codec.binary.Hex;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A 256-bit identifier.
 */
public class QUID implements Comparable<QUID> {

    public static final int LENGTH = 32;

    private static final SecureRandom random = new SecureRandom();

    private final byte[] bytes;

    private QUID(byte[] bytes) {
        if (bytes == null) throw new IllegalArgumentException("bytes must not be null");
        if (bytes.length != LENGTH) throw new IllegalArgumentException("a QUID has " + LENGTH + " bytes, not " + bytes.length);
        this.bytes = bytes.clone();
    }

    public static QUID fromByteArray(byte[] bytes) {
        return new QUID(bytes);
    }

    public static QUID randomQUID() {
        byte[] bytes = new byte[LENGTH];
        random.nextBytes(bytes);
        return new QUID(bytes);
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public int compareTo(QUID other) {
        for (int i = 0; i < LENGTH; i++) {
            // Bytes are masked to 0..255 so the order is unsigned: 0x80 sorts after 0x7f, although
            // as a Java byte it is -128.
            int cmp = (bytes[i] & 0xff) - (other.bytes[i] & 0xff);
            if (cmp != 0) return cmp;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof QUID && Arrays.equals(bytes, ((QUID) o).bytes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Lower-case hex with two characters per byte, so 64 characters.
        return Hex.encodeHexString(bytes);
    }
}
