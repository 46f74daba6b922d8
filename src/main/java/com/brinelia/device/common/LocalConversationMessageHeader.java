/*
 * Immutable header pairing one required ref byte sequence with message metadata, plus a marshaller
 * and unmarshaller for the wire format. Unlike LocalConversationMessage, the ref here is a single
 * ByteSequence rather than a set of at most one. On the wire it is a
 * "LocalConversationMessageHeader" constructor with the fields metadata then ref, and the
 * unmarshaller reads them back in that same order. Sorting headers follows the metadata ordering
 * first and falls back to ref.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalConversationMessageHeader implements Comparable<LocalConversationMessageHeader> {
	static private class LocalConversationMessageHeaderMarshaller implements WireFormatMarshaller<LocalConversationMessageHeader> {
		@Override
		public void marshal(final LocalConversationMessageHeader value, final WireFormatWriter w) throws IOException {
			// Writes the metadata field and then the ref field, each closed by writeEnd, and a
			// final writeEnd closes the constructor; this order must stay in step with the
			// unmarshaller.
			w.writeConstructorStart("LocalConversationMessageHeader");
			w.writeFieldStart("metadata");

			LocalConversationMessageMetadata.marshaller.marshal(value.metadata, w);
			w.writeEnd();

			w.writeFieldStart("ref");

			ByteSequence.marshaller.marshal(value.ref, w);
			w.writeEnd();
			w.writeEnd();
		}
	};

	static private class LocalConversationMessageHeaderUnmarshaller implements WireFormatUnmarshaller<LocalConversationMessageHeader> {
		@Override
		public LocalConversationMessageHeader unmarshal(final WireFormatReader r) throws IOException {
			// A constructor or field name that differs from the expected one throws, carrying the
			// expected symbol, the symbol read and the reader's last position.
			final String constructorSymbol = r.readConstructorStart();

			if (!"LocalConversationMessageHeader".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("LocalConversationMessageHeader", constructorSymbol, r.getLastPosition());
			}

			final String metadataFieldSymbol = r.readFieldStart();

			if (!"metadata".equals(metadataFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("metadata", metadataFieldSymbol, r.getLastPosition());
			}
			final LocalConversationMessageMetadata metadata = LocalConversationMessageMetadata.unmarshaller.unmarshal(r);
			r.readEnd();

			final String refFieldSymbol = r.readFieldStart();

			if (!"ref".equals(refFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("ref", refFieldSymbol, r.getLastPosition());
			}
			final ByteSequence ref = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();
			// Closes the constructor after the ref field's readEnd.
			r.readEnd();

			// The constructor takes ref first even though metadata comes first on the wire.
			return new LocalConversationMessageHeader(ref, metadata);
		}
	};

	public static final WireFormatMarshaller<LocalConversationMessageHeader> marshaller = new LocalConversationMessageHeaderMarshaller();
	public static final WireFormatUnmarshaller<LocalConversationMessageHeader> unmarshaller = new LocalConversationMessageHeaderUnmarshaller();

	/**
	 * Exactly one ref is required here; there is no set and no size constraint.
	 */
	final private ByteSequence ref;
	final private LocalConversationMessageMetadata metadata;

	/**
	 * Only null checks apply; an empty ByteSequence is accepted.
	 */
	public LocalConversationMessageHeader(final ByteSequence ref, final LocalConversationMessageMetadata metadata) {
		if (ref == null) {
			throw new IllegalArgumentException("ref must not be null");
		}
		if (metadata == null) {
			throw new IllegalArgumentException("metadata must not be null");
		}

		this.ref = ref;
		this.metadata = metadata;
	}

	public ByteSequence getRef() {
		return this.ref;
	}

	public LocalConversationMessageMetadata getMetadata() {
		return this.metadata;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}

		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}

		final LocalConversationMessageHeader other = (LocalConversationMessageHeader) object;

		if (!this.ref.equals(other.ref)) {
			return false;
		}
		if (!this.metadata.equals(other.metadata)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines as (31 + ref) * 31 + metadata, using the same two fields as equals.
		result = prime * result + this.ref.hashCode();
		result = prime * result + this.metadata.hashCode();
		return result;
	}

	@Override
	public int compareTo(final LocalConversationMessageHeader object) {
		final LocalConversationMessageHeader other = object;
		int cmp;
		cmp = this.metadata.compareTo(other.metadata);

		if (cmp != 0) {
			return cmp;
		}
		cmp = this.ref.compareTo(other.ref);

		if (cmp != 0) {
			return cmp;
		}
		// Reaching this line means cmp is 0, so the two headers compare equal on both fields.
		return cmp;
	}

	@Override
	public String toString() {
		return "LocalConversationMessageHeader(" + "ref: " + this.ref + ", metadata: " + this.metadata + ')';
	}
}
