/*
 * Immutable message value holding a body byte sequence, its metadata and an optional ref kept as a
 * set of at most one byte sequence, with a matching marshaller and unmarshaller for the wire
 * format. On the wire it is a "LocalConversationMessage" constructor with the fields body,
 * metadata and ref in that fixed order, and the unmarshaller expects exactly that order. Decoded
 * values go through the public constructor, so its null and size checks apply to wire input as
 * well. equals and hashCode use all three fields, while compareTo orders by body first.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalConversationMessage implements Comparable<LocalConversationMessage> {
	static private class LocalConversationMessageMarshaller implements WireFormatMarshaller<LocalConversationMessage> {
		@Override
		public void marshal(final LocalConversationMessage value, final WireFormatWriter w) throws IOException {
			// Each writeConstructorStart or writeFieldStart is closed by a writeEnd, and the field
			// order here must match the order the unmarshaller reads, because the reader checks
			// names one after another.
			w.writeConstructorStart("LocalConversationMessage");
			w.writeFieldStart("body");

			ByteSequence.marshaller.marshal(value.body, w);
			w.writeEnd();

			w.writeFieldStart("metadata");

			LocalConversationMessageMetadata.marshaller.marshal(value.metadata, w);
			w.writeEnd();

			w.writeFieldStart("ref");

			// A Set marshaller is built around the element marshaller on each call, so every
			// element of ref is written with ByteSequence.marshaller.
			Set.marshaller(ByteSequence.marshaller).marshal(value.ref, w);
			w.writeEnd();
			// This second writeEnd closes the constructor opened at the start, after the ref field
			// has been closed.
			w.writeEnd();
		}
	};

	static private class LocalConversationMessageUnmarshaller implements WireFormatUnmarshaller<LocalConversationMessage> {
		@Override
		public LocalConversationMessage unmarshal(final WireFormatReader r) throws IOException {
			// Fields are read strictly in the order body, metadata, ref; any other name at a
			// position throws an exception naming the expected symbol and the reader's last
			// position.
			final String constructorSymbol = r.readConstructorStart();

			if (!"LocalConversationMessage".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("LocalConversationMessage", constructorSymbol, r.getLastPosition());
			}

			final String bodyFieldSymbol = r.readFieldStart();

			if (!"body".equals(bodyFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("body", bodyFieldSymbol, r.getLastPosition());
			}
			final ByteSequence body = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();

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
			// The unchecked cast assumes the set unmarshaller yields ByteSequence elements, since
			// it was given ByteSequence.unmarshaller.
			@SuppressWarnings("unchecked")
			final Set<ByteSequence> ref = (Set<ByteSequence>) Set.unmarshaller(ByteSequence.unmarshaller).unmarshal(r);
			r.readEnd();
			// Closes the constructor; leaving out either readEnd would leave the reader inside the
			// field or constructor.
			r.readEnd();

			// Constructor arguments run ref, metadata, body, unlike the wire order; a decoded ref
			// set with two elements fails here with IllegalArgumentException rather than a wire
			// exception.
			return new LocalConversationMessage(ref, metadata, body);
		}
	};

	public static final WireFormatMarshaller<LocalConversationMessage> marshaller = new LocalConversationMessageMarshaller();
	public static final WireFormatUnmarshaller<LocalConversationMessage> unmarshaller = new LocalConversationMessageUnmarshaller();

	/**
	 * Holds zero or one byte sequences, as enforced by the constructor; an empty set stands for no
	 * ref.
	 */
	final private Set<ByteSequence> ref;
	final private LocalConversationMessageMetadata metadata;
	final private ByteSequence body;

	public LocalConversationMessage(final Set<ByteSequence> ref, final LocalConversationMessageMetadata metadata, final ByteSequence body) {
		if (ref == null) {
			throw new IllegalArgumentException("ref must not be null");
		}
		if (metadata == null) {
			throw new IllegalArgumentException("metadata must not be null");
		}
		if (body == null) {
			throw new IllegalArgumentException("body must not be null");
		}

		// Only sizes 0 and 1 pass; a two-element set throws with the message "size of ref (2) is
		// not within constraint: 0..1".
		if (ref.size() > 1) {
			throw new IllegalArgumentException("size of ref (" + ref.size() + ") is not within constraint: 0..1");
		}
		this.ref = ref;
		this.metadata = metadata;
		this.body = body;
	}

	public Set<ByteSequence> getRef() {
		return this.ref;
	}

	public LocalConversationMessageMetadata getMetadata() {
		return this.metadata;
	}

	public ByteSequence getBody() {
		return this.body;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}

		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}

		final LocalConversationMessage other = (LocalConversationMessage) object;

		if (!this.ref.equals(other.ref)) {
			return false;
		}
		if (!this.metadata.equals(other.metadata)) {
			return false;
		}
		if (!this.body.equals(other.body)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the fields as ((31 + ref) * 31 + metadata) * 31 + body, using the same fields
		// as equals, so equal messages hash equally.
		result = prime * result + this.ref.hashCode();
		result = prime * result + this.metadata.hashCode();
		result = prime * result + this.body.hashCode();
		return result;
	}

	@Override
	public int compareTo(final LocalConversationMessage object) {
		final LocalConversationMessage other = object;
		int cmp;
		cmp = this.body.compareTo(other.body);

		if (cmp != 0) {
			return cmp;
		}
		cmp = this.metadata.compareTo(other.metadata);

		if (cmp != 0) {
			return cmp;
		}
		// Ref is compared last, so the result is 0 only when all three fields compare equal.
		cmp = this.ref.compareTo(other.ref);

		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		return "LocalConversationMessage(" + "ref: " + this.ref + ", metadata: " + this.metadata + ", body: " + this.body + ')';
	}
}
