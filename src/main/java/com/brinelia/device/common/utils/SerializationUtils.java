/*
 * Turns a Serializable into bytes with Java object serialization and back again, wrapping any
 * IOException or ClassNotFoundException in an IllegalStateException.
 */
package com.brinelia.device.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of values to bytes and back, for the stores and the keychain.
 */
public class SerializationUtils {

    public static byte[] serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The bytes are taken only after try-with-resources has closed the ObjectOutputStream,
            // which flushes its buffered data; taking them earlier could miss the tail.
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize " + value, e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Unchecked cast: a wrong T fails later with a ClassCastException where the caller
            // uses the value, not here.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot deserialize " + bytes.length + " bytes", e);
        }
    }

    private SerializationUtils() {
    }
}
