/*
 * Immutable string key-value pair, both parts required to be non-null, with value equality and an
 * order by key and then by value, plus a wire marshaller and unmarshaller. Marshalling writes a
 * "LocalMetadataValue" constructor with a "key" string field followed by a "value" string field.
 * Unmarshalling accepts only that constructor name and field order, reusing one variable for each
 * symbol it checks. Otherwise it throws a WireFormatException subtype that carries the reader's
 * last position.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalMetadataValue implements Comparable<LocalMetadataValue> {

	private static class LocalMetadataValueMarshaller implements WireFormatMarshaller<LocalMetadataValue> {
		@Override
		public void marshal(LocalMetadataValue value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("LocalMetadataValue");
			w.writeFieldStart("key");
			w.writeString(value.key);
			w.writeEnd();
			w.writeFieldStart("value");
			w.writeString(value.value);
			w.writeEnd();
			// This last writeEnd closes the constructor; the two before it close the fields.
			w.writeEnd();
		}
	}

	private static class LocalMetadataValueUnmarshaller implements WireFormatUnmarshaller<LocalMetadataValue> {
		@Override
		public LocalMetadataValue unmarshal(WireFormatReader r) throws IOException {
			String $s = r.readConstructorStart();
			if (!"LocalMetadataValue".equals($s))
				throw new WireFormatException.UnexpectedConstructorException("LocalMetadataValue", $s, r.getLastPosition());
			$s = r.readFieldStart();
			if (!"key".equals($s))
				throw new WireFormatException.UnexpectedFieldException("key", $s, r.getLastPosition());
			String key = r.readString();
			r.readEnd();
			$s = r.readFieldStart();
			if (!"value".equals($s))
				throw new WireFormatException.UnexpectedFieldException("value", $s, r.getLastPosition());
			String value = r.readString();
			r.readEnd();
			// Ends the constructor, leaving the reader just past this value.
			r.readEnd();
			return new LocalMetadataValue(key, value);
		}
	}

	public static final WireFormatMarshaller<LocalMetadataValue> marshaller = new LocalMetadataValueMarshaller();
	public static final WireFormatUnmarshaller<LocalMetadataValue> unmarshaller = new LocalMetadataValueUnmarshaller();

	private final String key;
	private final String value;

	public LocalMetadataValue(String key, String value) {
		// Both parts are checked here, so equals, hashCode and compareTo never meet null.
		if (key == null) throw new IllegalArgumentException("key must not be null");
		if (value == null) throw new IllegalArgumentException("value must not be null");
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires an exact class match, so a subclass instance is never equal.
		if (o == null || getClass() != o.getClass()) return false;
		LocalMetadataValue other = (LocalMetadataValue) o;
		return key.equals(other.key) && value.equals(other.value);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal values hash alike.
		return 31 * key.hashCode() + value.hashCode();
	}

	@Override
	public int compareTo(LocalMetadataValue other) {
		// For keys "a" and "b", "a" comes first whatever the values; equal keys fall back to
		// comparing the values as strings.
		int cmp = key.compareTo(other.key);
		if (cmp != 0) return cmp;
		return value.compareTo(other.value);
	}

	@Override
	public String toString() {
		return "LocalMetadataValue(key: " + key + ", value: " + value + ")";
	}
}
