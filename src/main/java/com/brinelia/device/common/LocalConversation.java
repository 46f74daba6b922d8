/*
 * Immutable value type describing a conversation by a byte-sequence ref, a mine flag and a
 * rendezvous tag, with wire-format marshalling, equality, hashing and ordering over those three
 * fields. The marshaller writes a LocalConversation constructor with the fields mine, ref,
 * rendezvousTag in that order. The unmarshaller accepts only that exact constructor symbol and
 * field order, so the two must change together. The constructor rejects a null ref or
 * rendezvousTag, which lets equals, hashCode and compareTo dereference both without checks.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalConversation implements Comparable<LocalConversation> {

	@SuppressWarnings("UnusedDeclaration")
	private static class LocalConversationMarshaller implements WireFormatMarshaller<LocalConversation> {
		@SuppressWarnings("ConstantConditions")
		@Override
		public void marshal(LocalConversation value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("LocalConversation");
			{
				w.writeFieldStart("mine");
				w.writeBoolean(value.mine);
				w.writeEnd();
				w.writeFieldStart("ref");
				// ref is written through ByteSequence's own marshaller, nested between this
				// field's start and end markers.
				ByteSequence.marshaller.marshal(value.ref, w);
				w.writeEnd();
				w.writeFieldStart("rendezvousTag");
				w.writeString(value.rendezvousTag);
				w.writeEnd();
			}
			w.writeEnd();
		}
	}
	@SuppressWarnings("UnusedDeclaration")
	private static class LocalConversationUnmarshaller implements WireFormatUnmarshaller<LocalConversation> {

		@Override
		public LocalConversation unmarshal(WireFormatReader r) throws IOException {
			// Each expected symbol is checked, and a mismatch throws with the reader's last
			// position; fields are matched in sequence, not looked up by name, so a stream with
			// reordered fields is rejected.
			final String _constructorSymbol = r.readConstructorStart();
			if (!"LocalConversation".equals(_constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("LocalConversation", _constructorSymbol, r.getLastPosition());
			}
			final String _mineFieldSymbol = r.readFieldStart();
			if (!"mine".equals(_mineFieldSymbol)) {
			throw new WireFormatException.UnexpectedFieldException("mine", _mineFieldSymbol, r.getLastPosition());
			}
			final boolean mine = r.readBoolean();
			r.readEnd();
			final String _refFieldSymbol = r.readFieldStart();
			if (!"ref".equals(_refFieldSymbol)) {
			throw new WireFormatException.UnexpectedFieldException("ref", _refFieldSymbol, r.getLastPosition());
			}
			final ByteSequence ref = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();
			final String _rendezvousTagFieldSymbol = r.readFieldStart();
			if (!"rendezvousTag".equals(_rendezvousTagFieldSymbol)) {
			throw new WireFormatException.UnexpectedFieldException("rendezvousTag", _rendezvousTagFieldSymbol, r.getLastPosition());
			}
			final String rendezvousTag = r.readString();
			r.readEnd();
			r.readEnd();
			// The constructor takes its arguments in the order ref, mine, rendezvousTag, which
			// differs from the wire order; decoded values also go through the constructor's null
			// checks.
			return new LocalConversation(ref, mine, rendezvousTag);
		}
	}
	@SuppressWarnings("UnusedDeclaration")
	public static final WireFormatMarshaller<LocalConversation> marshaller = new LocalConversationMarshaller();
	@SuppressWarnings("UnusedDeclaration")
	public static final WireFormatUnmarshaller<LocalConversation> unmarshaller = new LocalConversationUnmarshaller();
	private final ByteSequence ref;
	private final boolean mine;
	private final String rendezvousTag;

	@SuppressWarnings("ConstantConditions")
	public LocalConversation(ByteSequence ref, boolean mine, String rendezvousTag) {
		if (ref == null) {
			throw new IllegalArgumentException("ref must not be null");
		}
		if (rendezvousTag == null) {
			throw new IllegalArgumentException("rendezvousTag must not be null");
		}
		this.ref = ref;
		this.mine = mine;
		this.rendezvousTag = rendezvousTag;
	}

	public ByteSequence getRef() {
		return ref;
	}

	public boolean isMine() {
		return mine;
	}

	public String getRendezvousTag() {
		return rendezvousTag;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// An exact class match is required, so a subclass instance never equals a
		// LocalConversation.
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		LocalConversation other = (LocalConversation) object;
		if (!ref.equals(other.ref)) {
			return false;
		}
		if (mine != other.mine) {
			return false;
		}
		if (!rendezvousTag.equals(other.rendezvousTag)) {
			return false;
		}
		return (true);
	}

	@Override
	public int hashCode() {
		// Combines the fields with multiplier 31 in field order: result = 31*(31*(31 +
		// ref.hashCode()) + m) + rendezvousTag.hashCode(), where m is 1 for mine and 0 otherwise;
		// this matches equals, which compares the same three fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + (ref.hashCode());
		result = prime * result + (mine ? 1 : 0);
		result = prime * result + (rendezvousTag.hashCode());
		return (result);
	}

	@Override
	public int compareTo(LocalConversation object) {
		LocalConversation other = object;
		// Orders a conversation with mine false before one with mine true, whatever their refs,
		// then breaks ties by ref and then by rendezvousTag; a null argument throws
		// NullPointerException here.
		int cmp = (mine == other.mine) ? 0 : (!mine) ? -1 : 1;
		if (cmp != 0) {
			return cmp;
		}
		cmp = ref.compareTo(other.ref);
		if (cmp != 0) {
			return cmp;
		}
		cmp = rendezvousTag.compareTo(other.rendezvousTag);
		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}


	@Override
	public String toString() {
		return "LocalConversation(" + "ref: " +
		ref + ", mine: " +
		mine + ", rendezvousTag: " +
		rendezvousTag + ')';
	}
}
