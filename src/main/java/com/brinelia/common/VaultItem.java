/*
 * Holds an immutable vault item pairing a VaultItemRef, its VaultItemMetadata and a body of raw
 * bytes, and converts it to and from the wire format. The marshaller nests the body, metadata and
 * ref codecs inside a named constructor block in that order. The unmarshaller reads them back in
 * the same order before building the value through the null-checking constructor. equals, hashCode
 * and compareTo each use all three fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class VaultItem implements Comparable<VaultItem> {
    private static class VaultItemMarshaller implements WireFormatMarshaller<VaultItem> {
        /**
         * Each nested value writes its own complete block between its field start and end, so the
         * end calls here only close fields and, last, the VaultItem block.
         */
        public void marshal(VaultItem value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("VaultItem");
            w.writeFieldStart("body");
            ByteSequence.marshaller.marshal(value.body, w);
            w.writeEnd();
            w.writeFieldStart("metadata");
            VaultItemMetadata.marshaller.marshal(value.metadata, w);
            w.writeEnd();
            w.writeFieldStart("ref");
            VaultItemRef.marshaller.marshal(value.ref, w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class VaultItemUnmarshaller implements WireFormatUnmarshaller<VaultItem> {
        /**
         * Delegates each field to the matching nested unmarshaller after checking the field
         * symbol; a symbol out of order throws before the next field is read, with the reader's
         * last position.
         */
        public VaultItem unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"VaultItem".equals(constructorSymbol))
                throw new WireFormatException.UnexpectedConstructorException("VaultItem", constructorSymbol, r.getLastPosition());
            String bodyFieldSymbol = r.readFieldStart();
            if (!"body".equals(bodyFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("body", bodyFieldSymbol, r.getLastPosition());
            ByteSequence body = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String metadataFieldSymbol = r.readFieldStart();
            if (!"metadata".equals(metadataFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("metadata", metadataFieldSymbol, r.getLastPosition());
            VaultItemMetadata metadata = VaultItemMetadata.unmarshaller.unmarshal(r);
            r.readEnd();
            String refFieldSymbol = r.readFieldStart();
            if (!"ref".equals(refFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("ref", refFieldSymbol, r.getLastPosition());
            VaultItemRef ref = VaultItemRef.unmarshaller.unmarshal(r);
            r.readEnd();
            r.readEnd();
            // Constructor order is ref, metadata, body, the reverse of wire order.
            return new VaultItem(
                    ref,
                    metadata,
                    body
            );
        }
    }

    public static final WireFormatMarshaller<VaultItem> marshaller = new VaultItemMarshaller();
    public static final WireFormatUnmarshaller<VaultItem> unmarshaller = new VaultItemUnmarshaller();

    private final VaultItemRef ref;
    private final VaultItemMetadata metadata;
    private final ByteSequence body;

    /**
     * Only nulls are rejected; a zero-length body is accepted.
     */
    public VaultItem(VaultItemRef ref, VaultItemMetadata metadata, ByteSequence body) {
        if(ref == null) {
            throw new IllegalArgumentException("ref must not be null");
        }
        if(metadata == null) {
            throw new IllegalArgumentException("metadata must not be null");
        }
        if(body == null) {
            throw new IllegalArgumentException("body must not be null");
        }
        this.ref = ref;
        this.metadata = metadata;
        this.body = body;
    }

    public VaultItemRef getRef() {
        return this.ref;
    }

    public VaultItemMetadata getMetadata() {
        return this.metadata;
    }

    public ByteSequence getBody() {
        return this.body;
    }

    /**
     * Uses getClass equality, so subclass instances never match; fields need no null guard because
     * the constructor forbids null.
     */
    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        VaultItem other = (VaultItem) object;

        if (!ref.equals(other.ref)) { return false; }
        if (!metadata.equals(other.metadata)) { return false; }
        if (!body.equals(other.body)) { return false; }


        return true;
    }

    /**
     * Hashes the same three fields as equals with multiplier 31 from a start of 1, so equal items
     * hash alike.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ref.hashCode();
        result = prime * result + metadata.hashCode();
        result = prime * result + body.hashCode();
        return result;
    }

    /**
     * Orders first by body bytes, then metadata, then ref, stopping at the first non-zero result,
     * so two items with different bodies sort by body alone whatever their refs. A null argument
     * throws NullPointerException.
     */
    @Override
    public int compareTo(VaultItem object) {
        VaultItem other = object;
        int cmp;

        cmp = body.compareTo(other.body);
        if (cmp != 0) { return cmp; }
        cmp = metadata.compareTo(other.metadata);
        if (cmp != 0) { return cmp; }
        cmp = ref.compareTo(other.ref);
        if (cmp != 0) { return cmp; }

        return cmp;
    }

    /**
     * Appends fields in constructor order using each one's own string form.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VaultItem(");
        sb.append("ref: ");
        sb.append(this.ref);
        sb.append(", ");
        sb.append("metadata: ");
        sb.append(this.metadata);
        sb.append(", ");
        sb.append("body: ");
        sb.append(this.body);
        sb.append(')');

        return sb.toString();
    }
}
