/*
 * Holds a 512-byte signature as one RendezvousAuthSignature variant. Writing is done entirely by
 * marshal, constructor framing included. Reading is split: RendezvousAuthSignatureUnmarshaller
 * reads the constructor symbol, calls the static unmarshal here for the signature field, and reads
 * the closing end itself. Both paths build the value through the size-checking constructor.
 */
package com.brinelia.common;

import java.io.IOException;

public class RendezvousAuthRSA4096_PEM extends RendezvousAuthSignature implements Comparable<RendezvousAuthSignature> {
    private final com.brinelia.linguafranca.wire.types.ByteSequence signature;


    public com.brinelia.linguafranca.wire.types.ByteSequence getSignature() {
        return signature;
    }


    /**
     * Accepts exactly 512 bytes and nothing else; a 256-byte sequence, for example, throws with
     * the actual size in the message.
     */
    public RendezvousAuthRSA4096_PEM( com.brinelia.linguafranca.wire.types.ByteSequence signature ) {
        if( signature == null ) {
            throw new IllegalArgumentException( "signature must not be null" );
        }
        if( signature.size() != 512 ) {
            throw new IllegalArgumentException( "size of signature (" + signature.size() + ") is not within constraint: 512" );
        }
        this.signature = signature;
    }

    @Override
    public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null || this.getClass() != object.getClass() ) {
            return false;
        }
        final RendezvousAuthRSA4096_PEM other = ( RendezvousAuthRSA4096_PEM ) object;
        if( !this.signature.equals( other.signature ) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.signature.hashCode();
        return result;
    }

    public int compareTo( RendezvousAuthSignature object) {
        // A different variant is ordered by class name. Against RendezvousAuthED25519 the names
        // first differ at 'R' versus 'E', so this returns 1, the mirror of that class's result,
        // which keeps the ordering antisymmetric between the two variants.
        if( !( object instanceof RendezvousAuthRSA4096_PEM ) ) {
            return Integer.signum( this.getClass().getName().compareTo( object.getClass().getName() ) );
        }
        RendezvousAuthRSA4096_PEM other = ( RendezvousAuthRSA4096_PEM ) object;
        int cmp = 0;
        cmp = this.signature.compareTo( other.signature );
        if( cmp != 0 ) {
            return cmp;
        }

        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append( "RendezvousAuthRSA4096_PEM(" )
                .append( "signature: " ).append( this.signature )
            .append( ')' ).toString();
    }

    @Override
    protected void marshal( com.brinelia.linguafranca.wire.WireFormatWriter w ) throws java.io.IOException {
        RendezvousAuthRSA4096_PEM value = this;
        w.writeConstructorStart("RendezvousAuthRSA4096_PEM");
        w.writeFieldStart("signature");
        com.brinelia.linguafranca.wire.types.ByteSequence.marshaller.marshal(value.signature, w);
        w.writeEnd();
        w.writeEnd();
    }

    /**
     * Runs after the caller has consumed the constructor symbol and before it reads the closing
     * end, so only the signature field and its own end are read here. A field named anything but
     * signature raises UnexpectedFieldException.
     */
    public static RendezvousAuthSignature unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
            final String signatureFieldSymbol = r.readFieldStart();
            if( !"signature".equals( signatureFieldSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedFieldException("signature", signatureFieldSymbol, r.getLastPosition() );
            }
        com.brinelia.linguafranca.wire.types.ByteSequence signature = com.brinelia.linguafranca.wire.types.ByteSequence.unmarshaller.unmarshal(r);
        r.readEnd();
        return new RendezvousAuthRSA4096_PEM( signature );
    }

    @Override
    public <T> T acceptVisitor( Visitor<T> visitor ) {
        return visitor.visitRendezvousAuthRSA4096_PEM(this);
    }

}
