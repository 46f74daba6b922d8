/*
 * Wraps a 64-bit signed integer as an SV variant so it can be ordered, hashed, visited and
 * serialized with the other variants. marshal writes an "SInt64" constructor containing one "v"
 * field. unmarshal reads that field back. It relies on the SV unmarshaller to read the constructor
 * symbol beforehand and the closing end afterwards.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

/**
 * A wrapper for a int64 value for use polymorphically through SV
 */
public class SInt64 extends SV implements Comparable<SV> {
    private final long v;
    public SInt64(long v) {
        this.v = v;
    }

    public long getV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SInt64 other = (SInt64) object;
        if (v != other.v) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // This folds the high 32 bits into the low ones. For v = -1, the XOR yields
        // 0xFFFFFFFF00000000, whose int cast is 0, so the hash is 31.
        result = 31 * result + (int) (v ^ (v >>> 32));
        return result;
    }

    @Override
    public int compareTo(SV object) {
        if (!(object instanceof SInt64)) {
            // Other variants are ordered by class name. SInt64 sorts after SDT and before SQUID.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SInt64 other = (SInt64) object;
        int cmp;
        // Comparing with < never overflows, unlike subtracting values such as Long.MIN_VALUE and
        // 1, and it yields exactly -1, 0 or 1.
        cmp = (v == other.v ? 0 : (v < other.v ? -1 : 1));
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SInt64(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SInt64 value = this;
       w.writeConstructorStart("SInt64");
       w.writeFieldStart("v");
       w.writeInt64(value.v);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       final long v = r.readInt64();
       r.readEnd();

       return new SInt64(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSInt64(this);
    }
}
