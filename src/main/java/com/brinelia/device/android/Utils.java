package com.brinelia.device.android;

import com.brinelia.device.common.crypto.Crypto;

import java.nio.charset.StandardCharsets;

public final class Utils {

    private Utils() {
    }

    /** The UTF-8 bytes of a text value. */
    public static byte[] textToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A rendezvous tag that no one can guess: 128 random bits, in hex. */
    public static String randomRendezvousTagString() {
        return Crypto.hexEncode(Crypto.randomBytes(16));
    }
}
