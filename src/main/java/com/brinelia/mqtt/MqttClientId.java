/*
 * Represents an MQTT client ID as a reversible text form of 16 bytes. fromBytes encodes the bytes
 * as Base64, swaps in URL-safe characters and strips the padding. getBytes undoes those steps in
 * reverse order. Equality and hashing use only the stored string.
 */
package com.brinelia.mqtt;

import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class MqttClientId {

	public static final Charset US_ASCII = Charset.forName("US-ASCII");

    public static MqttClientId randomClientId() {
        return fromBytes(InterchangeHeader.randomReturnChannelId());
    }

    public static MqttClientId fromBytes(ByteSequence bytes) {
        // The fixed length lets dropPadding and addPadding work with constant sizes.
        if (bytes.size() != 16) {
            throw new IllegalArgumentException("bytes must have length 16");
        }
        // Client IDs keep to [0-9a-zA-Z_-]:
        // - use Base64 url-safe alphabet for encoding (by simply replacing + with - and / with _)
        // - drop trailing ==, as they are not necessary to encode 16 bytes
        String base64  = new String(Base64.encodeBase64(bytes.getRawByteArray()), US_ASCII);
        return new MqttClientId(dropPadding(base64ToMqttTopicSafe(base64)));
    }

    private static String dropPadding(String base64) {
        // Relies on the 24-character output of 16 bytes. A shorter string throws
        // StringIndexOutOfBoundsException.
        return base64.substring(0, 22);
    }

    private static String addPadding(String base64) {
        return base64 + "==";
    }

    private static String base64ToMqttTopicSafe(String base64) {
        return base64.replace('+', '-').replace('/', '_');
    }

    private static String mqttTopicSafeToBase64(String mqttTopicSafe) {
        return mqttTopicSafe.replace('-', '+').replace('_', '/');
    }

	private final String clientId;

    /**
     * No validation is done here. A string not made by fromBytes is stored as it is, and getBytes
     * may then not yield 16 bytes.
     */
    public MqttClientId(String clientId) {
        this.clientId = clientId;
    }

	public ByteSequence getBytes() {
        // Reverses fromBytes by restoring + and /, appending == and decoding, which turns 22
        // characters back into 16 bytes.
        byte[] base64 = addPadding(mqttTopicSafeToBase64(clientId)).getBytes(US_ASCII);
		return new ByteSequence(Base64.decodeBase64(base64));
	}

	@Override
	public String toString() {
		return clientId;
	}

	@Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MqttClientId that = (MqttClientId) o;
        if (!clientId.equals(that.clientId)) {
            return false;
        }
		return true;
	}

	@Override
	public int hashCode() {
		return clientId.hashCode();
	}

}
