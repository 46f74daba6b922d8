/*
 * Wraps a non-null String as an SV variant for ordering, hashing, visiting and serialization.
 * marshal writes an "SString" constructor with a single "v" field. unmarshal reads that field back
 * and then its end. The SV unmarshaller consumes the constructor symbol before the call and the
 * closing end after it.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

/**
 * A wrapper for a string value for use polymorphically through SV
 */
public class SString extends SV implements Comparable<SV> {
    private final String v;
    public SString(String v) {
        // This check also covers decoded input, so a null string from the reader fails with
        // IllegalArgumentException.
        if (v == null) {
            throw new IllegalArgumentException("v must not be null");
        }
        this.v = v;
    }

    public String getV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SString other = (SString) object;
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
        if (!(object instanceof SString)) {
            // By class name, SString sorts after the other five variants in SV's Visitor. Against
            // an SBool, for instance, this returns 1.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SString other = (SString) object;
        int cmp;
        // String.compareTo works by UTF-16 code unit and returns the raw difference, not just -1
        // or 1. "a" against "c" gives -2, "B" sorts before "a", and the prefix "app" against
        // "apple" gives -2.
        cmp = v.compareTo(other.v);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SString(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SString value = this;
       w.writeConstructorStart("SString");
       w.writeFieldStart("v");
       w.writeString(value.v);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {
        String v;

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       v = r.readString();
       r.readEnd();

       return new SString(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSString(this);
    }
}
