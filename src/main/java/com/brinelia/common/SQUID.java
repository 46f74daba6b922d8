/*
 * Wraps a non-null QUID as an SV variant so it takes part in ordering, hashing, visiting and
 * serialization. marshal writes an "SQUID" constructor with a "v" field, encoded by the writer's
 * QUID method. unmarshal reads the matching field through readQUID. The SV unmarshaller reads the
 * constructor symbol before calling it and the closing end after it returns.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;

import java.io.IOException;

/**
 * A wrapper for a QUID value for use polymorphically through SV
 */
public class SQUID extends SV implements Comparable<SV> {
    private final QUID v;
    public SQUID(QUID v) {
        // unmarshal builds through this constructor, so a null QUID from the reader surfaces as
        // IllegalArgumentException.
        if (v == null) {
            throw new IllegalArgumentException("v must not be null");
        }
        this.v = v;
    }

    public QUID getV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SQUID other = (SQUID) object;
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
        if (!(object instanceof SQUID)) {
            // For example, against an SString, 'Q' precedes 'S' in the class names, giving -1.
            // Against an SInt64, 'Q' follows 'I', giving 1.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SQUID other = (SQUID) object;
        int cmp;
        // Two SQUID values are ordered by QUID.compareTo, passed through unchanged.
        cmp = v.compareTo(other.v);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SQUID(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SQUID value = this;
       w.writeConstructorStart("SQUID");
       w.writeFieldStart("v");
       w.writeQUID(value.v);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {
        QUID v;

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       v = r.readQUID();
       r.readEnd();

       return new SQUID(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSQUID(this);
    }
}
