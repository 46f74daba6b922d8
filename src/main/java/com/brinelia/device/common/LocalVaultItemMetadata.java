/*
 * Holds an item's creation time and its set of local metadata values, and converts it to and from
 * the wire format through the nested marshaller and unmarshaller exposed as static instances. The
 * writer emits a LocalVaultItemMetadata constructor with the field created followed by the field
 * values, and the reader accepts only that exact sequence, so the two must be changed together.
 * Equality, hashing and ordering all use both fields, and ordering ranks creation time first.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalVaultItemMetadata implements Comparable<LocalVaultItemMetadata> {
	
	/**
	 * Each writeFieldStart is closed by its own writeEnd, and the final writeEnd closes the
	 * constructor, so the nesting matches what the unmarshaller reads back.
	 */
	private static class LocalVaultItemMetadataMarshaller implements WireFormatMarshaller<LocalVaultItemMetadata> {
		@Override
		public void marshal(LocalVaultItemMetadata value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("LocalVaultItemMetadata");
			w.writeFieldStart("created");
			w.writeUtcDateTime(value.created);
			w.writeEnd();
			w.writeFieldStart("values");
			Set.marshaller(LocalMetadataValue.marshaller).marshal(value.values, w);
			w.writeEnd();
			w.writeEnd();
		}
	}

	private static class LocalVaultItemMetadataUnmarshaller implements WireFormatUnmarshaller<LocalVaultItemMetadata> {
		@Override
		public LocalVaultItemMetadata unmarshal(WireFormatReader r) throws IOException {
			// Names are checked in a fixed order, and a renamed or reordered field fails with an
			// exception that carries the reader's last position instead of being skipped.
			String $s = r.readConstructorStart();
			if (!"LocalVaultItemMetadata".equals($s))
				throw new WireFormatException.UnexpectedConstructorException("LocalVaultItemMetadata", $s, r.getLastPosition());
			$s = r.readFieldStart();
			if (!"created".equals($s))
				throw new WireFormatException.UnexpectedFieldException("created", $s, r.getLastPosition());
			UtcDateTime created = r.readUtcDateTime();
			r.readEnd();
			$s = r.readFieldStart();
			if (!"values".equals($s))
				throw new WireFormatException.UnexpectedFieldException("values", $s, r.getLastPosition());
			Set<LocalMetadataValue> values = Set.unmarshaller(LocalMetadataValue.unmarshaller).unmarshal(r);
			r.readEnd();
			// This readEnd closes the constructor opened at the start, matching the marshaller's
			// last writeEnd.
			r.readEnd();
			return new LocalVaultItemMetadata(created, values);
		}
	}

	public static final WireFormatMarshaller<LocalVaultItemMetadata> marshaller = new LocalVaultItemMetadataMarshaller();
	public static final WireFormatUnmarshaller<LocalVaultItemMetadata> unmarshaller = new LocalVaultItemMetadataUnmarshaller();

	private final UtcDateTime created;
	private final Set<LocalMetadataValue> values;
	
	/**
	 * Both arguments are required, so the getters, equals, hashCode and compareTo can use the
	 * fields without null checks.
	 */
	public LocalVaultItemMetadata(UtcDateTime created, Set<LocalMetadataValue> values) {
		if (created == null) throw new IllegalArgumentException("created must not be null");
		if (values == null) throw new IllegalArgumentException("values must not be null");
		this.created = created;
		this.values = values;
	}

	public UtcDateTime getCreated() {
		return created;
	}

	public Set<LocalMetadataValue> getValues() {
		return values;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null) return false;
		if (getClass() != object.getClass()) return false;
		LocalVaultItemMetadata other = (LocalVaultItemMetadata) object;
		if (!created.equals(other.created)) return false;
		if (!values.equals(other.values)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + created.hashCode();
		result = prime * result + values.hashCode();
		return result;
	}

	/**
	 * Orders by creation time and compares the value sets only on a tie, so two items created at
	 * the same instant are ranked by values.compareTo, and a result of zero means both fields
	 * compare equal.
	 */
	@Override
	public int compareTo(LocalVaultItemMetadata object) {
		LocalVaultItemMetadata other = object;
		int cmp;
		cmp = created.compareTo(other.created);
		if (cmp != 0) return cmp;
		cmp = values.compareTo(other.values);
		if (cmp != 0) return cmp;
		return cmp;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("LocalVaultItemMetadata(")
			.append("created: ").append(created)
			.append(", values: ").append(values)
			.append(')')
			.toString();
	}
}
