/*
 * Holds immutable metadata for a vault item: a data type string, a UTC creation time and a set of
 * Indexable values, with conversion to and from the wire format. The marshaller writes created,
 * dataType and values in that order inside a named constructor block. The unmarshaller reads
 * exactly that order and rebuilds the value through the constructor, which rejects nulls.
 * compareTo follows the wire order, not the constructor's.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class VaultItemMetadata implements Comparable<VaultItemMetadata> {
    private static class VaultItemMetadataMarshaller implements WireFormatMarshaller<VaultItemMetadata> {
        /**
         * The time and string use the writer's primitive calls, while the Indexable set goes
         * through a set marshaller built from the element codec.
         */
        public void marshal(VaultItemMetadata value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("VaultItemMetadata");
            w.writeFieldStart("created");
            w.writeUtcDateTime(value.created);
            w.writeEnd();
            w.writeFieldStart("dataType");
            w.writeString(value.dataType);
            w.writeEnd();
            w.writeFieldStart("values");
            Set.marshaller(Indexable.marshaller).marshal(value.values, w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class VaultItemMetadataUnmarshaller implements WireFormatUnmarshaller<VaultItemMetadata> {
        /**
         * Each field must arrive under its expected symbol and in wire order; otherwise an
         * UnexpectedFieldException carrying the reader's last position is thrown and no object is
         * built.
         */
        public VaultItemMetadata unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"VaultItemMetadata".equals(constructorSymbol))
                throw new WireFormatException.UnexpectedConstructorException("VaultItemMetadata", constructorSymbol, r.getLastPosition());
            String createdFieldSymbol = r.readFieldStart();
            if (!"created".equals(createdFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("created", createdFieldSymbol, r.getLastPosition());
            UtcDateTime created = r.readUtcDateTime();
            r.readEnd();
            String dataTypeFieldSymbol = r.readFieldStart();
            if (!"dataType".equals(dataTypeFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("dataType", dataTypeFieldSymbol, r.getLastPosition());
            String dataType = r.readString();
            r.readEnd();
            String valuesFieldSymbol = r.readFieldStart();
            if (!"values".equals(valuesFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("values", valuesFieldSymbol, r.getLastPosition());
            Set<Indexable> values = Set.unmarshaller(Indexable.unmarshaller).unmarshal(r);
            r.readEnd();
            // Closes the VaultItemMetadata block after the values field's own end.
            r.readEnd();
            // Arguments are rearranged from wire order into constructor order.
            return new VaultItemMetadata(
                    dataType,
                    created,
                    values
            );
        }
    }

    public static final WireFormatMarshaller<VaultItemMetadata> marshaller = new VaultItemMetadataMarshaller();
    public static final WireFormatUnmarshaller<VaultItemMetadata> unmarshaller = new VaultItemMetadataUnmarshaller();

    private final String dataType;
    private final UtcDateTime created;
    private final Set<Indexable> values;

    /**
     * Only nulls are rejected: an empty dataType string and an empty values set are both accepted.
     */
    public VaultItemMetadata(String dataType, UtcDateTime created, Set<Indexable> values) {
        if(dataType == null) {
            throw new IllegalArgumentException("dataType must not be null");
        }
        if(created == null) {
            throw new IllegalArgumentException("created must not be null");
        }
        if(values == null) {
            throw new IllegalArgumentException("values must not be null");
        }
        this.dataType = dataType;
        this.created = created;
        this.values = values;
    }

    public String getDataType() {
        return this.dataType;
    }

    public UtcDateTime getCreated() {
        return this.created;
    }

    public Set<Indexable> getValues() {
        return this.values;
    }

    /**
     * getClass equality means subclass instances never match; fields are dereferenced directly
     * because the constructor forbids null.
     */
    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        VaultItemMetadata other = (VaultItemMetadata) object;

        if (!dataType.equals(other.dataType)) { return false; }
        if (!created.equals(other.created)) { return false; }
        if (!values.equals(other.values)) { return false; }


        return true;
    }

    /**
     * Combines the same three fields as equals with multiplier 31, so equal values produce equal
     * hashes.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + dataType.hashCode();
        result = prime * result + created.hashCode();
        result = prime * result + values.hashCode();
        return result;
    }

    /**
     * Orders by creation time, then by dataType through String.compareTo, then by values.
     * String.compareTo compares UTF-16 units, so "B" sorts before "a", and for equal times
     * dataType "image" against "text" returns a negative result. A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(VaultItemMetadata object) {
        VaultItemMetadata other = object;
        int cmp;

        cmp = created.compareTo(other.created);
        if (cmp != 0) { return cmp; }
        cmp = dataType.compareTo(other.dataType);
        if (cmp != 0) { return cmp; }
        cmp = values.compareTo(other.values);
        if (cmp != 0) { return cmp; }

        // Zero here means all three fields compared equal.
        return cmp;
    }

    /**
     * Lists fields in constructor order using each one's own string form.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VaultItemMetadata(");
        sb.append("dataType: ");
        sb.append(this.dataType);
        sb.append(", ");
        sb.append("created: ");
        sb.append(this.created);
        sb.append(", ");
        sb.append("values: ");
        sb.append(this.values);
        sb.append(')');

        return sb.toString();
    }
}
