/*
 * Immutable metadata for a conversation message: an id, an optional parent id held as a set of at
 * most one QUID, a sequence byte sequence, a mine flag, a creation time and a set of
 * LocalMetadataValue entries. The marshaller writes these as a "LocalConversationMessageMetadata"
 * constructor with the fields created, id, mine, parentId, sequence and values in that order. The
 * unmarshaller requires exactly that order and then builds the object through the constructor,
 * whose parameter order differs. compareTo orders by creation time first, which is also the first
 * key when messages and headers compare their metadata.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalConversationMessageMetadata implements Comparable<LocalConversationMessageMetadata> {
	static private class LocalConversationMessageMetadataMarshaller implements WireFormatMarshaller<LocalConversationMessageMetadata> {
		@Override
		public void marshal(final LocalConversationMessageMetadata value, final WireFormatWriter w) throws IOException {
			// Primitive fields are written directly through writer methods, while the sets and the
			// byte sequence go through their own marshallers; every field start is closed by a
			// writeEnd.
			w.writeConstructorStart("LocalConversationMessageMetadata");
			w.writeFieldStart("created");

			w.writeUtcDateTime(value.created);
			w.writeEnd();

			w.writeFieldStart("id");

			w.writeQUID(value.id);
			w.writeEnd();

			w.writeFieldStart("mine");

			w.writeBoolean(value.mine);
			w.writeEnd();

			w.writeFieldStart("parentId");

			// The parentId set uses the primitive QUID marshaller for its elements, so an empty
			// set is written when there is no parent.
			Set.marshaller(WireFormatPrimitiveMarshallers.quidMarshaller).marshal(value.parentId, w);
			w.writeEnd();

			w.writeFieldStart("sequence");

			ByteSequence.marshaller.marshal(value.sequence, w);
			w.writeEnd();

			w.writeFieldStart("values");

			// Each entry in values is written with LocalMetadataValue.marshaller inside a set
			// wrapper.
			Set.marshaller(LocalMetadataValue.marshaller).marshal(value.values, w);
			w.writeEnd();
			// Closes the constructor after the values field.
			w.writeEnd();
		}
	};

	static private class LocalConversationMessageMetadataUnmarshaller implements WireFormatUnmarshaller<LocalConversationMessageMetadata> {
		@Override
		public LocalConversationMessageMetadata unmarshal(final WireFormatReader r) throws IOException {
			// The six fields are read one after another in the same order the marshaller writes
			// them, and each step checks the field name before reading its value.
			final String constructorSymbol = r.readConstructorStart();

			if (!"LocalConversationMessageMetadata".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("LocalConversationMessageMetadata", constructorSymbol, r.getLastPosition());
			}

			final String createdFieldSymbol = r.readFieldStart();

			if (!"created".equals(createdFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("created", createdFieldSymbol, r.getLastPosition());
			}
			final UtcDateTime created = r.readUtcDateTime();
			r.readEnd();

			final String idFieldSymbol = r.readFieldStart();

			if (!"id".equals(idFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("id", idFieldSymbol, r.getLastPosition());
			}
			final QUID id = r.readQUID();
			r.readEnd();

			final String mineFieldSymbol = r.readFieldStart();

			if (!"mine".equals(mineFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("mine", mineFieldSymbol, r.getLastPosition());
			}
			// Reads mine directly as a primitive boolean, so it needs no null check later.
			final boolean mine = r.readBoolean();
			r.readEnd();

			final String parentIdFieldSymbol = r.readFieldStart();

			if (!"parentId".equals(parentIdFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("parentId", parentIdFieldSymbol, r.getLastPosition());
			}
			// A decoded parentId with more than one entry passes this step and is then rejected by
			// the constructor with IllegalArgumentException.
			@SuppressWarnings("unchecked")
			final Set<QUID> parentId = (Set<QUID>) Set.unmarshaller(WireFormatPrimitiveMarshallers.quidUnmarshaller).unmarshal(r);
			r.readEnd();

			final String sequenceFieldSymbol = r.readFieldStart();

			if (!"sequence".equals(sequenceFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("sequence", sequenceFieldSymbol, r.getLastPosition());
			}
			final ByteSequence sequence = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();

			final String valuesFieldSymbol = r.readFieldStart();

			if (!"values".equals(valuesFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("values", valuesFieldSymbol, r.getLastPosition());
			}
			@SuppressWarnings("unchecked")
			final Set<LocalMetadataValue> values = (Set<LocalMetadataValue>) Set.unmarshaller(LocalMetadataValue.unmarshaller).unmarshal(r);
			r.readEnd();
			// Closes the constructor opened by readConstructorStart.
			r.readEnd();

			// Arguments are passed in constructor order (id, parentId, sequence, mine, created,
			// values), not in wire order.
			return new LocalConversationMessageMetadata(id, parentId, sequence, mine, created, values);
		}
	};

	public static final WireFormatMarshaller<LocalConversationMessageMetadata> marshaller = new LocalConversationMessageMetadataMarshaller();
	public static final WireFormatUnmarshaller<LocalConversationMessageMetadata> unmarshaller = new LocalConversationMessageMetadataUnmarshaller();

	final private QUID id;
	/**
	 * Holds zero or one parent ids; an empty set means no parent.
	 */
	final private Set<QUID> parentId;
	final private ByteSequence sequence;
	/**
	 * Mine is a primitive, so it is the one field with no null check.
	 */
	final private boolean mine;
	final private UtcDateTime created;
	final private Set<LocalMetadataValue> values;

	/**
	 * Every reference parameter must be non-null, and parentId must also have at most one element;
	 * the values set has no size limit.
	 */
	public LocalConversationMessageMetadata(final QUID id, final Set<QUID> parentId, final ByteSequence sequence, final boolean mine, final UtcDateTime created, final Set<LocalMetadataValue> values) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}
		if (parentId == null) {
			throw new IllegalArgumentException("parentId must not be null");
		}
		if (sequence == null) {
			throw new IllegalArgumentException("sequence must not be null");
		}
		if (created == null) {
			throw new IllegalArgumentException("created must not be null");
		}
		if (values == null) {
			throw new IllegalArgumentException("values must not be null");
		}

		// For example, a parentId set with 2 entries throws with the message "size of parentId (2)
		// is not within constraint: 0..1".
		if (parentId.size() > 1) {
			throw new IllegalArgumentException("size of parentId (" + parentId.size() + ") is not within constraint: 0..1");
		}
		this.id = id;
		this.parentId = parentId;
		this.sequence = sequence;
		this.mine = mine;
		this.created = created;
		this.values = values;
	}

	public QUID getID() {
		return this.id;
	}

	public Set<QUID> getParentId() {
		return this.parentId;
	}

	public ByteSequence getSequence() {
		return this.sequence;
	}

	public boolean isMine() {
		return this.mine;
	}

	public UtcDateTime getCreated() {
		return this.created;
	}

	public Set<LocalMetadataValue> getValues() {
		return this.values;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}

		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}

		final LocalConversationMessageMetadata other = (LocalConversationMessageMetadata) object;

		if (!this.id.equals(other.id)) {
			return false;
		}
		if (!this.parentId.equals(other.parentId)) {
			return false;
		}
		if (!this.sequence.equals(other.sequence)) {
			return false;
		}
		if (this.mine != other.mine) {
			return false;
		}
		if (!this.created.equals(other.created)) {
			return false;
		}
		if (!this.values.equals(other.values)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.id.hashCode();
		result = prime * result + this.parentId.hashCode();
		result = prime * result + this.sequence.hashCode();
		// Mine adds 1 when true and 0 when false, which keeps the hash consistent with equals,
		// since equals compares mine by value.
		result = prime * result + (this.mine ? 1 : 0);
		result = prime * result + this.created.hashCode();
		result = prime * result + this.values.hashCode();
		return result;
	}

	@Override
	public int compareTo(final LocalConversationMessageMetadata object) {
		final LocalConversationMessageMetadata other = object;
		int cmp;
		// Created is the primary key; ties are broken in turn by id, mine, parentId, sequence and
		// values, which is alphabetical field order.
		cmp = this.created.compareTo(other.created);

		if (cmp != 0) {
			return cmp;
		}
		cmp = this.id.compareTo(other.id);

		if (cmp != 0) {
			return cmp;
		}
		// False sorts before true: if this.mine is false and other.mine is true, cmp is -1.
		cmp = this.mine == other.mine ? 0 : this.mine ? 1 : -1;

		if (cmp != 0) {
			return cmp;
		}
		cmp = this.parentId.compareTo(other.parentId);

		if (cmp != 0) {
			return cmp;
		}
		cmp = this.sequence.compareTo(other.sequence);

		if (cmp != 0) {
			return cmp;
		}
		// Values is compared last, so the result is 0 only when all six fields compare equal.
		cmp = this.values.compareTo(other.values);

		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		return "LocalConversationMessageMetadata(" + "id: " + this.id + ", parentId: " + this.parentId + ", sequence: " + this.sequence + ", mine: " + this.mine + ", created: " + this.created + ", values: " + this.values + ')';
	}
}
