/*
 * Represents a field-less RendezvousAuthType variant as one shared instance, created once through
 * the private constructor. Equality is by identity, with a fixed hash to match. marshal emits only
 * an empty RendezvousAnonymous constructor. unmarshal returns the shared instance without
 * consuming input from r, leaving the surrounding framing to its caller, and acceptVisitor routes
 * to visitRendezvousAnonymous.
 */
package com.brinelia.common;

import java.io.IOException;

public class RendezvousAnonymous extends RendezvousAuthType implements Comparable<RendezvousAuthType> {
    public static final RendezvousAnonymous instance = new RendezvousAnonymous();

    private RendezvousAnonymous() {
    }


    @Override public boolean equals( Object object ) {
        return this == object;
    }

    @Override  public int hashCode() {
        return 1439851032;
    }

    public int compareTo( RendezvousAuthType object) {
        int cmp = 0;

        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append( "RendezvousAnonymous(" )
            .append( ')' ).toString();
    }

    @Override
    protected void marshal( com.brinelia.linguafranca.wire.WireFormatWriter w ) throws java.io.IOException {
        RendezvousAnonymous value = this;
        w.writeConstructorStart("RendezvousAnonymous");
        w.writeEnd();
    }

    public static RendezvousAuthType unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
        return instance;
    }

    @Override
    public <T> T acceptVisitor( Visitor<T> visitor ) {
        return visitor.visitRendezvousAnonymous(this);
    }

}
