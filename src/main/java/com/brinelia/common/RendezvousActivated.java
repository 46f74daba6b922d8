/*
 * Wraps an optional instant, stored as a set of UtcDateTime holding zero or one element, and
 * converts it to and from the linguafranca wire format. The static marshaller writes a
 * RendezvousActivated constructor with a single expiresAt field encoded by the set marshaller over
 * UTC date-times. The static unmarshaller reads that exact layout back. Decoding ends by calling
 * the public constructor, so a stream carrying two or more instants is rejected there. Equality,
 * hashing and ordering are all taken from the set.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.types.Set;

import java.io.IOException;

/**
 * UtcDateTime is the end of the validity.
 */
public class RendezvousActivated implements Comparable<RendezvousActivated> {
    private static class RendezvousActivatedMarshaller implements com.brinelia.linguafranca.wire.types.WireFormatMarshaller<RendezvousActivated> {
        public void marshal(RendezvousActivated value, com.brinelia.linguafranca.wire.WireFormatWriter w ) throws IOException {
            w.writeConstructorStart("RendezvousActivated");
            w.writeFieldStart("expiresAt");
            com.brinelia.linguafranca.wire.types.Set.marshaller(com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(value.expiresAt, w);
            w.writeEnd();
            w.writeEnd();
        }
    }
    private static class RendezvousActivatedUnmarshaller implements com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<RendezvousActivated> {
        public RendezvousActivated unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if( !"RendezvousActivated".equals( constructorSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedConstructorException("RendezvousActivated", constructorSymbol, r.getLastPosition() );
            }

            final String expiresAtFieldSymbol = r.readFieldStart();
            if( !"expiresAt".equals( expiresAtFieldSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedFieldException("expiresAt", expiresAtFieldSymbol, r.getLastPosition() );
            }
            // The set unmarshaller is built around the UTC date-time element unmarshaller,
            // matching the element marshaller used when writing, so both sides agree on how each
            // instant is encoded.
            Set<com.brinelia.linguafranca.wire.types.UtcDateTime> expiresAt = com.brinelia.linguafranca.wire.types.Set.unmarshaller(com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r);
            r.readEnd();
            // The previous readEnd closes the expiresAt field and this one closes the constructor,
            // matching the two writeEnd calls on the writing side.
            r.readEnd();
            return new RendezvousActivated( expiresAt );
        }
    }

    public static final com.brinelia.linguafranca.wire.types.WireFormatMarshaller<RendezvousActivated> marshaller = new RendezvousActivatedMarshaller();

    public static final com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<RendezvousActivated> unmarshaller = new RendezvousActivatedUnmarshaller();

    private final Set<com.brinelia.linguafranca.wire.types.UtcDateTime> expiresAt;


    public Set<com.brinelia.linguafranca.wire.types.UtcDateTime> getExpiresAt() {
        return expiresAt;
    }


    /**
     * An empty set is accepted and carries no instant; a set of size 2, for example, throws with a
     * message reporting size 2 against the 0..1 constraint.
     */
    public RendezvousActivated( Set<com.brinelia.linguafranca.wire.types.UtcDateTime> expiresAt ) {
        if( expiresAt == null ) {
            throw new IllegalArgumentException( "expiresAt must not be null" );
        }
        if( expiresAt.size() > 1 ) {
            throw new IllegalArgumentException( "size of expiresAt (" + expiresAt.size() + ") is not within constraint: 0..1" );
        }
        this.expiresAt = expiresAt;
    }

    @Override
    public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null || this.getClass() != object.getClass() ) {
            return false;
        }
        final RendezvousActivated other = ( RendezvousActivated ) object;
        if( !this.expiresAt.equals( other.expiresAt ) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.expiresAt.hashCode();
        return result;
    }

    public int compareTo( RendezvousActivated object) {
        RendezvousActivated other = ( RendezvousActivated ) object;
        int cmp = 0;
        // Ordering is left entirely to the set's own compareTo, so how an empty set ranks against
        // a one-element set is decided there.
        cmp = this.expiresAt.compareTo( other.expiresAt );
        if( cmp != 0 ) {
            return cmp;
        }

        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append( "RendezvousActivated(" )
                .append( "expiresAt: " ).append( this.expiresAt )
            .append( ')' ).toString();
    }

}
