/*
 * Represents a field-less RendezvousCreateResult variant as a single shared instance, since the
 * private constructor is called only for the static field. Equality is by identity, and the hash
 * is a fixed constant. marshal writes only an empty RendezvousAlreadyExists constructor. unmarshal
 * hands back the shared instance without reading anything from r, so any constructor framing
 * around it is consumed by its caller.
 */
package com.brinelia.common;

import java.io.IOException;

public class RendezvousAlreadyExists extends RendezvousCreateResult implements Comparable<RendezvousCreateResult> {
    public static final RendezvousAlreadyExists instance = new RendezvousAlreadyExists();

    private RendezvousAlreadyExists() {
    }


    @Override public boolean equals( Object object ) {
        return this == object;
    }

    @Override  public int hashCode() {
        return -837677313;
    }

    public int compareTo( RendezvousCreateResult object) {
        int cmp = 0;

        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append( "RendezvousAlreadyExists(" )
            .append( ')' ).toString();
    }

    @Override
    protected void marshal( com.brinelia.linguafranca.wire.WireFormatWriter w ) throws java.io.IOException {
        RendezvousAlreadyExists value = this;
        w.writeConstructorStart("RendezvousAlreadyExists");
        w.writeEnd();
    }

    public static RendezvousCreateResult unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
        return instance;
    }

    @Override
    public <T> T acceptVisitor( Visitor<T> visitor ) {
        return visitor.visitRendezvousAlreadyExists(this);
    }

}
