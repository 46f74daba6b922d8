package com.brinelia.device.android;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class Utils {

    private static final SecureRandom random = new SecureRandom();

    private Utils() {
    }

    /** The UTF-8 bytes of a text value. */
    public static byte[] textToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A rendezvous tag that no one can guess: 128 random bits, in hex. */
    public static String randomRendezvousTagString() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder tag = new StringBuilder();
        for (byte b : bytes) {
            tag.append(String.format("%02x", b & 0xff));
        }
        return tag.toString();
    }
}
