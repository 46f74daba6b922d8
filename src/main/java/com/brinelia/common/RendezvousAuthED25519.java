/*
 * Holds a 64-byte signature as one RendezvousAuthSignature variant. Its own marshal writes it
 * whole, including the constructor start and end. Reading is split in two:
 * RendezvousAuthSignatureUnmarshaller consumes the constructor symbol, calls the static unmarshal
 * here for the signature field, and then reads the closing end itself. The constructor enforces
 * the size on both paths.
 */
package com.brinelia.common;

import java.io.IOException;

public class RendezvousAuthED25519 extends RendezvousAuthSignature implements Comparable<RendezvousAuthSignature> {
    private final com.brinelia.linguafranca.wire.types.ByteSequence signature;


    public com.brinelia.linguafranca.wire.types.ByteSequence getSignature() {
        return signature;
    }


    /**
     * Requires exactly 64 bytes; a 63-byte or 65-byte sequence throws, with the actual size in the
     * message.
     */
    public RendezvousAuthED25519( com.brinelia.linguafranca.wire.types.ByteSequence signature ) {
        if( signature == null ) {
            throw new IllegalArgumentException( "signature must not be null" );
        }
        if( signature.size() != 64 ) {
            throw new IllegalArgumentException( "size of signature (" + signature.size() + ") is not within constraint: 64" );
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
        final RendezvousAuthED25519 other = ( RendezvousAuthED25519 ) object;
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
        // Values of a different variant are ordered by class name alone. Against
        // RendezvousAuthRSA4096_PEM, for instance, the names first differ at 'E' versus 'R', so
        // this returns -1, and signum keeps the result to -1 or 1.
        if( !( object instanceof RendezvousAuthED25519 ) ) {
            return Integer.signum( this.getClass().getName().compareTo( object.getClass().getName() ) );
        }
        RendezvousAuthED25519 other = ( RendezvousAuthED25519 ) object;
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
            .append( "RendezvousAuthED25519(" )
                .append( "signature: " ).append( this.signature )
            .append( ')' ).toString();
    }

    @Override
    protected void marshal( com.brinelia.linguafranca.wire.WireFormatWriter w ) throws java.io.IOException {
        RendezvousAuthED25519 value = this;
        w.writeConstructorStart("RendezvousAuthED25519");
        w.writeFieldStart("signature");
        com.brinelia.linguafranca.wire.types.ByteSequence.marshaller.marshal(value.signature, w);
        w.writeEnd();
        w.writeEnd();
    }

    /**
     * Expects the reader to sit just past the constructor symbol, which the caller already read to
     * pick this variant; it reads only the signature field and that field's end.
     */
    public static RendezvousAuthSignature unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
            final String signatureFieldSymbol = r.readFieldStart();
            if( !"signature".equals( signatureFieldSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedFieldException("signature", signatureFieldSymbol, r.getLastPosition() );
            }
        com.brinelia.linguafranca.wire.types.ByteSequence signature = com.brinelia.linguafranca.wire.types.ByteSequence.unmarshaller.unmarshal(r);
        r.readEnd();
        return new RendezvousAuthED25519( signature );
    }

    @Override
    public <T> T acceptVisitor( Visitor<T> visitor ) {
        return visitor.visitRendezvousAuthED25519(this);
    }

}
