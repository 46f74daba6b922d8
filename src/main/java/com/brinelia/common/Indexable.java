/*
 * Immutable pair of a string key and an SV value, both required to be non-null, with value
 * equality and an order by key and then by value. Its marshaller writes a constructor named
 * "Indexable" holding a "key" field and then a "value" field, with the value written by SV's own
 * marshaller. The unmarshaller reads back that exact order and throws on any other constructor or
 * field symbol.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class Indexable implements Comparable<Indexable> {
    private static class IndexableMarshaller implements WireFormatMarshaller<Indexable> {
        /**
         * Each writeEnd closes one opened element: one per field, and the last one for the
         * constructor.
         */
        public void marshal(Indexable value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("Indexable");
            w.writeFieldStart("key");
            w.writeString(value.key);
            w.writeEnd();
            w.writeFieldStart("value");
            SV.marshaller.marshal(value.value, w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class IndexableUnmarshaller implements WireFormatUnmarshaller<Indexable> {
        public Indexable unmarshal(WireFormatReader r) throws IOException {
            // Field order is fixed, so a stream with "value" before "key" fails at the first field
            // check, which reports r.getLastPosition().
            String constructorSymbol = r.readConstructorStart();
            if (!"Indexable".equals(constructorSymbol))
                throw new WireFormatException.UnexpectedConstructorException("Indexable", constructorSymbol, r.getLastPosition());
            String keyFieldSymbol = r.readFieldStart();
            if (!"key".equals(keyFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("key", keyFieldSymbol, r.getLastPosition());
            String key = r.readString();
            r.readEnd();
            String valueFieldSymbol = r.readFieldStart();
            if (!"value".equals(valueFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("value", valueFieldSymbol, r.getLastPosition());
            SV value = SV.unmarshaller.unmarshal(r);
            r.readEnd();
            // Closes the constructor that readConstructorStart opened.
            r.readEnd();
            return new Indexable(key, value);
        }
    }

    public static final WireFormatMarshaller<Indexable> marshaller = new IndexableMarshaller();
    public static final WireFormatUnmarshaller<Indexable> unmarshaller = new IndexableUnmarshaller();

    private final String key;
    private final SV value;

    /**
     * A null key or value is rejected here, so equals, hashCode and compareTo never meet null.
     */
    public Indexable(String key, SV value) {
        if(key == null) {
            throw new IllegalArgumentException("key must not be null");
        }
        if(value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public SV getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        Indexable other = (Indexable) object;

        // Only an Indexable of exactly this class can be equal; a subclass instance compares
        // unequal.
        return key.equals(other.key) && value.equals(other.value);
    }

    public int hashCode() {
        // Combines the same two fields that equals uses, so equal pairs hash alike.
        return 31 * key.hashCode() + value.hashCode();
    }

    @Override
    public int compareTo(Indexable other) {
        // The key decides first, and SV's compareTo decides only when keys are equal, so ("a", any
        // value) sorts before ("b", any value).
        int cmp = key.compareTo(other.key);
        if (cmp != 0) { return cmp; }
        return value.compareTo(other.value);
    }

    public String toString() {
        return "Indexable(key: " + key + ", value: " + value + ')';
    }
}
