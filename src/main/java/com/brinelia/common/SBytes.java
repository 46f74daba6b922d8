/*
 * Wraps a non-null ByteSequence as an SV variant. It can then be ordered, hashed, visited and
 * serialized with the other variants. marshal writes an "SBytes" constructor with one "v" field
 * and hands the bytes to ByteSequence's own marshaller. unmarshal reads the field back through
 * ByteSequence's unmarshaller. It expects the SV unmarshaller to have consumed the constructor
 * symbol already and to read the closing end afterwards.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.IOException;

/**
 * A wrapper for a bytes value for use polymorphically through SV
 */
public class SBytes extends SV implements Comparable<SV> {
    private final ByteSequence v;
    public SBytes(ByteSequence v) {
        // unmarshal also passes through this check. If the ByteSequence unmarshaller produced
        // null, decoding would end with IllegalArgumentException rather than a wire format
        // exception.
        if (v == null) {
            throw new IllegalArgumentException("v must not be null");
        }
        this.v = v;
    }

    public ByteSequence getV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SBytes other = (SBytes) object;
        if (!v.equals(other.v)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = 31 * result + v.hashCode();
        return result;
    }

    @Override
    public int compareTo(SV object) {
        if (!(object instanceof SBytes)) {
            // For example, against an SString, "com.brinelia.common.SBytes" precedes
            // "com.brinelia.common.SString" because 'B' sorts before 'S', giving -1.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SBytes other = (SBytes) object;
        int cmp;
        // Two SBytes values are ordered by whatever ByteSequence.compareTo returns, passed through
        // unchanged.
        cmp = v.compareTo(other.v);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SBytes(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SBytes value = this;
       w.writeConstructorStart("SBytes");
       w.writeFieldStart("v");
       ByteSequence.marshaller.marshal(value.v , w);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {
        ByteSequence v;

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       v = ByteSequence.unmarshaller.unmarshal(r);
       r.readEnd();

       return new SBytes(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSBytes(this);
    }
}
