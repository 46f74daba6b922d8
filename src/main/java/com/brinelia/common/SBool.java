/*
 * Wraps one boolean as an SV variant so it can be compared, hashed, visited and sent over the wire
 * like the other variants. marshal writes an "SBool" constructor that holds a single "v" field.
 * unmarshal starts after the SV unmarshaller has already read that constructor symbol. It stops
 * after the field's end, leaving the constructor's closing end for that unmarshaller to read.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

/**
 * A wrapper for a bool value for use polymorphically through SV
 */
public class SBool extends SV implements Comparable<SV> {
    private final boolean v;
    public SBool(boolean v) {
        this.v = v;
    }

    public boolean isV() {
        return v;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SBool other = (SBool) object;
        if (v != other.v) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Starting from 1, this gives 32 for true and 31 for false.
        result = 31 * result + (v ? 1 : 0);
        return result;
    }

    @Override
    public int compareTo(SV object) {
        if (!(object instanceof SBool)) {
            // Different variants are ordered by fully qualified class name, reduced to -1 or 1. A
            // null argument fails the instanceof test and then throws NullPointerException at
            // getClass.
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));

        }
        SBool other = (SBool) object;
        int cmp;
        // false sorts before true, so SBool(false).compareTo(SBool(true)) is -1.
        cmp = (v == other.v ? 0 : (v == false ? -1 : 1));
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SBool(").append("v: ").append(v).append(')').toString();
    }
    @Override 
   protected void marshal(WireFormatWriter w) throws IOException {
       SBool value = this;
       w.writeConstructorStart("SBool");
       w.writeFieldStart("v");
       w.writeBoolean(value.v);
       w.writeEnd();
       w.writeEnd();
   }
 
    public static SV unmarshal(WireFormatReader r) throws IOException {

       final String vFieldSymbol = r.readFieldStart();
       if (!"v".equals(vFieldSymbol)) {
          throw new WireFormatException.UnexpectedFieldException("v", vFieldSymbol, r.getLastPosition());
       }
       final boolean v = r.readBoolean();
       r.readEnd();

       return new SBool(v);
   }

    @Override public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitSBool(this);
    }
}
