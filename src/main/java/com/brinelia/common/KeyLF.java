/*
 * Wraps a single byte sequence as a value that cannot change after construction, with wire format
 * marshalling, equality, hashing and ordering all passed through to that byte sequence. The
 * unmarshaller accepts only a KeyLF constructor holding one bytes field, and rebuilds the value
 * through the constructor.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class KeyLF implements Comparable<KeyLF> {
    /**
     * Only null is rejected; there is no length check, so any length the ByteSequence holds is
     * accepted.
     */
    private final ByteSequence bytes;

    public KeyLF(ByteSequence bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes must not be null");
        }
        this.bytes = bytes;
    }

    private static class KeyLFMarshaller implements WireFormatMarshaller<KeyLF> {
        @Override
        public void marshal(KeyLF value, WireFormatWriter w) throws IOException {
            // One field nested in the constructor scope; the two writeEnd calls close the field
            // and then the constructor.
            w.writeConstructorStart("KeyLF");
            
            w.writeFieldStart("bytes");
            ByteSequence.marshaller.marshal(value.bytes, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    private static class KeyLFUnmarshaller implements WireFormatUnmarshaller<KeyLF> {
        @Override
        public KeyLF unmarshal(WireFormatReader r) throws IOException {
            // A wrong constructor or field symbol throws a WireFormatException with the reader's
            // last position.
            String constructorSymbol = r.readConstructorStart();
            if (!"KeyLF".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("KeyLF", constructorSymbol, r.getLastPosition());
            }
            String bytesFieldSymbol = r.readFieldStart();
            if (!"bytes".equals(bytesFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("bytes", bytesFieldSymbol, r.getLastPosition());
            }
            final ByteSequence bytes = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            r.readEnd();

            return new KeyLF(bytes);
        }
    }

    public static final WireFormatMarshaller<KeyLF> marshaller = new KeyLFMarshaller();
    public static final WireFormatUnmarshaller<KeyLF> unmarshaller = new KeyLFUnmarshaller();

    public ByteSequence getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class comparison, so subclass instances never compare equal.
        if (object == null || getClass() != object.getClass()) return false;
        
        KeyLF other = (KeyLF) object;
        return (bytes.equals(other.bytes));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result equals 31 + bytes.hashCode(); a byte hash of 10, for example, gives 41.
        result = prime * result + bytes.hashCode();
        return result;
    }

    @Override
    public int compareTo(KeyLF object) {
        // Ordering is exactly that of the byte sequences; a null argument throws
        // NullPointerException.
        KeyLF other = object;
        int cmp = 0;
        cmp = bytes.compareTo(other.bytes);
        if ( cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("KeyLF(");
        b.append("bytes: ").append(bytes);
        b.append(')');
        return b.toString();
    }
}
