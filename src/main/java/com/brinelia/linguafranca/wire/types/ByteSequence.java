/*
 * Byte sequence with content-based equality and hashing, ordered first by length and then by
 * unsigned bytes. The byte[] constructor stores the given array itself and getRawByteArray returns
 * that same array, so changes to the array show through. The ByteBuffer constructor copies
 * instead. The marshaller and unmarshaller pass the raw array to the wire writer and reader.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;

public class ByteSequence implements FiniteIterable<Byte, ByteSequence>, Sequential<Byte> {

	public static final ByteSequence EMPTY = new ByteSequence(new byte[0]);

	public static final WireFormatMarshaller<ByteSequence> marshaller = new ByteSequenceMarshaller();
	public static final WireFormatUnmarshaller<ByteSequence> unmarshaller = new ByteSequenceUnmarshaller();

	private final byte[] value;

	public ByteSequence(byte value[]) {
		if (value == null) throw new IllegalArgumentException("byte[] value must not be null");
		this.value = value;
	}

	/**
	 * Copies only the remaining bytes, and this advances the buffer's position to its limit.
	 */
	public ByteSequence(ByteBuffer buffer) {
		if (buffer == null) throw new IllegalArgumentException("buffer must not be null");
		byte[] value = new byte[buffer.remaining()];
		buffer.get(value);
		this.value = value;
	}

	@Override
	public Byte get(int index) {
		return value[index];
	}

	@Override
	public Iterator<Byte> iterator() {
		return new SequenceIterator<>(this);
	}

	/**
	 * The result is a read-only view over the same array, not a copy.
	 */
	public ByteBuffer getBytes() {
		return ByteBuffer.wrap(value).asReadOnlyBuffer();
	}

	public byte[] getRawByteArray() {
		return value;
	}

	@Override
	public int size() {
		return value.length;
	}

	@Override
	public boolean isEmpty() {
		return value.length == 0;
	}

	public ByteArrayInputStream toInputStream() {
		return new ByteArrayInputStream(value);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		ByteSequence other = (ByteSequence) object;
		return Arrays.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}

	@Override
	public String toString() {
		return toString(32);
	}

	/**
	 * Prints up to maxLength bytes as two hex digits each, then "..." if bytes remain. For
	 * example, {0x0a, (byte) 0xff} with maxLength 1 gives "0a...", and with maxLength 2 gives
	 * "0aff". An empty sequence gives "".
	 */
	public String toString(int maxLength) {
		StringBuilder buf = new StringBuilder();
		int remaining = maxLength;
		for (byte b : this) {
			if (remaining <= 0) {
				buf.append("...");
				break;
			}
			buf.append(String.format("%02x", b));
			remaining--;
		}
		return buf.toString();
	}

	@Override
	public int compareTo(ByteSequence other) {
		int length = value.length;
		int cmp = length - other.value.length;
		if (cmp != 0) return Integer.signum(cmp);
		for (int i = 0; i < length; i++) {
			cmp = (0xff & value[i]) - (0xff & other.value[i]);
			if (cmp != 0) return Integer.signum(cmp);
		}
		return cmp;
	}

	/*
	 * Marshaller/Unmarshaller implementations
	 */

	private static class ByteSequenceMarshaller implements WireFormatMarshaller<ByteSequence> {

		@Override
		public void marshal(ByteSequence value, WireFormatWriter w) throws IOException {
			w.writeByteSequence(value.value);
		}

	}

	private static class ByteSequenceUnmarshaller implements WireFormatUnmarshaller<ByteSequence> {

		@Override
		public ByteSequence unmarshal(WireFormatReader r) throws IOException {
			return new ByteSequence(r.readByteSequence());
		}

	}

}
