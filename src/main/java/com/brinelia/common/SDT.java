/*
 * Wraps a non-null UtcDateTime as an SV variant for ordering, hashing, visiting and serialization.
 * marshal emits an "SDT" constructor whose "v" field holds the timestamp, written by the writer's
 * dedicated UtcDateTime method. unmarshal reads only the field and its end. The surrounding
 * constructor start and end are consumed by the SV unmarshaller.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.io.IOException;

/**
 * A wrapper for a DT value for use polymorphically through SV
 */
public class SDT extends SV implements Comparable<SV> {
    private final UtcDateTime v;
    public SDT(UtcDateTime v){
        // Decoded values also go through this check, so a null timestamp from the reader ends
        // unmarshal with IllegalArgumentException.
        if (v == null) {
            throw new IllegalArgumentException("v must not be null");
        }
        this.v = v;
    }

    public UtcDateTime getV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SDT other = (SDT) object;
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
        if (!(object instanceof SDT)) {
            // For example, SDT against SInt64 compares "com.brinelia.common.SDT" with
            // "com.brinelia.common.SInt64". 'D' precedes 'I', so the result is -1.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SDT other = (SDT) object;
        int cmp;
        // Same-type order is the UtcDateTime ordering, returned as is.
        cmp = v.compareTo(other.v);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SDT(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SDT value = this;
       w.writeConstructorStart("SDT");
       w.writeFieldStart("v");
       w.writeUtcDateTime(value.v);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {
        UtcDateTime v;

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       v = r.readUtcDateTime();
       r.readEnd();

       return new SDT(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSDT(this);
    }
}
