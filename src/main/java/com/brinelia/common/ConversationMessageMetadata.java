/*
 * Describes one conversation message: its id, at most one parent id, a sequence ByteSequence, the
 * sentByMe flag, a UTC creation time, a data type string and a set of Indexable values. The
 * marshaller writes these seven fields in the order created, dataType, id, parentId, sentByMe,
 * sequence, values. The unmarshaller reads them in that same order and then calls the constructor,
 * so its null checks and the limit of at most one parentId apply to decoded data as well.
 * compareTo follows the wire order except that sentByMe comes before sequence, and equals and
 * hashCode follow the field declaration order.
 */
package com.brinelia.common;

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

public class ConversationMessageMetadata implements Comparable<ConversationMessageMetadata> {

    private static class ConversationMessageMetadataMarshaller implements WireFormatMarshaller<ConversationMessageMetadata> {

        @Override
        public void marshal(ConversationMessageMetadata value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationMessageMetadata");

            w.writeFieldStart("created");
            // Scalar fields (time, string, QUID, boolean) go straight to the writer, while
            // composite fields go through their own marshallers.
            w.writeUtcDateTime(value.created);
            w.writeEnd();

            w.writeFieldStart("dataType");
            w.writeString(value.dataType);
            w.writeEnd();

            w.writeFieldStart("id");
            w.writeQUID(value.id);
            w.writeEnd();

            w.writeFieldStart("parentId");
            // The parent id is encoded as a Set using the primitive QUID marshaller for its
            // elements. The constructor guarantees the set holds zero or one element.
            Set.marshaller(WireFormatPrimitiveMarshallers.quidMarshaller).marshal(value.parentId, w);
            w.writeEnd();

            w.writeFieldStart("sentByMe");
            w.writeBoolean(value.sentByMe);
            w.writeEnd();

            w.writeFieldStart("sequence");
            ByteSequence.marshaller.marshal(value.sequence, w);
            w.writeEnd();

            w.writeFieldStart("values");
            // Each element of values is encoded by Indexable's marshaller inside the Set encoding.
            Set.marshaller(Indexable.marshaller).marshal(value.values, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    /**
     * Wrapped up WireFormatMarshaller
     */
    public static final WireFormatMarshaller<ConversationMessageMetadata> marshaller = new ConversationMessageMetadataMarshaller();

    /**
     * Each field is checked against its expected symbol before its value is read. A reordered or
     * renamed field throws UnexpectedFieldException at that point instead of reading the value
     * into the wrong slot.
     */
    private static class ConversationMessageMetadataUnmarshaller implements WireFormatUnmarshaller<ConversationMessageMetadata> {

        @Override
        public ConversationMessageMetadata unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"ConversationMessageMetadata".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationMessageMetadata", constructorSymbol, r.getLastPosition());
            }

            final String createdFieldSymbol = r.readFieldStart();
            if (!"created".equals(createdFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("created", createdFieldSymbol, r.getLastPosition());
            }
            final UtcDateTime created = r.readUtcDateTime();
            r.readEnd();

            final String dataTypeFieldSymbol = r.readFieldStart();
            if (!"dataType".equals(dataTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("dataType", dataTypeFieldSymbol, r.getLastPosition());
            }
            final String dataType = r.readString();
            r.readEnd();

            final String idFieldSymbol = r.readFieldStart();
            if (!"id".equals(idFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("id", idFieldSymbol, r.getLastPosition());
            }
            final QUID id = r.readQUID();
            r.readEnd();

            final String parentIdFieldSymbol = r.readFieldStart();
            if (!"parentId".equals(parentIdFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("parentId", parentIdFieldSymbol, r.getLastPosition());
            }
            // The element unmarshaller must match the QUID marshaller used when writing, or the
            // set contents will not decode.
            final Set<QUID> parentId = Set.unmarshaller(WireFormatPrimitiveMarshallers.quidUnmarshaller).unmarshal(r);
            r.readEnd();

            final String sentByMeFieldSymbol = r.readFieldStart();
            if (!"sentByMe".equals(sentByMeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("sentByMe", sentByMeFieldSymbol, r.getLastPosition());
            }
            final boolean sentByMe = r.readBoolean();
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
            // A decoded values set of any size is accepted; only parentId has a size limit.
            final Set<Indexable> values = Set.unmarshaller(Indexable.unmarshaller).unmarshal(r);
            r.readEnd();

            r.readEnd();

            // The constructor's parameter order (id, parentId, sequence, sentByMe, created,
            // dataType, values) differs from the wire order, so arguments are matched by name
            // here.
            return new ConversationMessageMetadata(id, parentId, sequence, sentByMe, created, dataType, values);
        }
    }

    /**
     * Wrapped up unmarshaller
     * See ConversationMessageMetadataUnmarshaller
     */
    public static final WireFormatUnmarshaller<ConversationMessageMetadata> unmarshaller = new ConversationMessageMetadataUnmarshaller();

    private final QUID id;
    /**
     * Holds zero or one QUID, as enforced in the constructor.
     */
    private final Set<QUID> parentId;
    private final ByteSequence sequence;
    private final boolean sentByMe;
    private final UtcDateTime created;
    private final String dataType;
    private final Set<Indexable> values;

    /**
     * Rejects null for every reference parameter; sentByMe is a primitive and needs no check. The
     * size check runs after the null checks, so parentId.size() is never called on null. For
     * example, a parentId holding two QUIDs throws "size of parentId (2) is not within constraint:
     * 0..1".
     */
    public ConversationMessageMetadata(QUID id, Set<QUID> parentId, ByteSequence sequence, boolean sentByMe, UtcDateTime created, String dataType, Set<Indexable> values) {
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
        if (dataType == null) {
            throw new IllegalArgumentException("dataType must not be null");
        }
        if (values == null) {
            throw new IllegalArgumentException("values must not be null");
        }
        if (parentId.size() > 1) {
            throw new IllegalArgumentException("size of parentId (" + parentId.size() + ") is not within constraint: 0..1");
        }
        this.id = id;
        this.parentId = parentId;
        this.sequence = sequence;
        this.sentByMe = sentByMe;
        this.created = created;
        this.dataType = dataType;
        this.values = values;
    }

    public QUID getID() {
        return this.id;
    }

    /**
     * Returns the same Set reference held in the field.
     */
    public Set<QUID> getParentId() {
        return this.parentId;
    }

    public ByteSequence getSequence() {
        return this.sequence;
    }

    public boolean isSentByMe() {
        return this.sentByMe;
    }

    public UtcDateTime getCreated() {
        return this.created;
    }

    public String getDataType() {
        return this.dataType;
    }

    public Set<Indexable> getValues() {
        return this.values;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        final ConversationMessageMetadata other = (ConversationMessageMetadata) object;

        if (!this.id.equals(other.id)) {
            return false;
        }
        if (!this.parentId.equals(other.parentId)) {
            return false;
        }
        if (!this.sequence.equals(other.sequence)) {
            return false;
        }
        if (this.sentByMe != other.sentByMe) {
            return false;
        }
        if (!this.created.equals(other.created)) {
            return false;
        }
        if (!this.dataType.equals(other.dataType)) {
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
        // The boolean contributes 1 for true and 0 for false to the running hash.
        result = prime * result + (this.sentByMe ? 1 : 0);
        result = prime * result + this.created.hashCode();
        result = prime * result + this.dataType.hashCode();
        result = prime * result + this.values.hashCode();
        return result;
    }

    @Override
    public int compareTo(ConversationMessageMetadata object) {
        final ConversationMessageMetadata other = object;
        int cmp;

        // Creation time is the primary sort key; later keys are consulted only when every earlier
        // key compares equal.
        cmp = this.created.compareTo(other.created);
        if (cmp != 0) {
            return cmp;
        }

        // String.compareTo orders lexicographically by UTF-16 code units, so "Text" sorts before
        // "text".
        cmp = this.dataType.compareTo(other.dataType);
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.id.compareTo(other.id);
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.parentId.compareTo(other.parentId);
        if (cmp != 0) {
            return cmp;
        }

        // Puts false before true: if this is false and other is true, cmp is -1, the same result
        // as Boolean.compare.
        cmp = (this.sentByMe == other.sentByMe ? 0 : (this.sentByMe ? 1 : -1));
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.sequence.compareTo(other.sequence);
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.values.compareTo(other.values);
        if (cmp != 0) {
            return cmp;
        }

        // Returns 0 only after all seven keys compared equal.
        return cmp;
    }

   /**
    * To string override
    * @return String
    */
    @Override
    public String toString() {
        // Lists fields in declaration order, which differs from both the wire order and the
        // comparison order.
        return new StringBuilder()
        .append("ConversationMessageMetadata(")
        .append("id: ").append(this.id).append(", ")
        .append("parentId: ").append(this.parentId).append(", ")
        .append("sequence: ").append(this.sequence).append(", ")
        .append("sentByMe: ").append(this.sentByMe).append(", ")
        .append("created: ").append(this.created).append(", ")
        .append("dataType: ").append(this.dataType).append(", ")
        .append("values: ").append(this.values).append(')')
        .toString();
    }
}
