/*
 * Defines the closed set of signature variants, with one marshaller and one unmarshaller that
 * handle any of them. Writing goes through the static marshaller, which hands off to the variant's
 * own marshal. Reading goes through the static unmarshaller, which reads the constructor symbol,
 * calls the matching variant's static unmarshal, and then reads the closing end. Code that needs
 * per-variant behaviour can pass a Visitor to acceptVisitor.
 */
package com.brinelia.common;

import java.io.IOException;

public abstract class RendezvousAuthSignature implements Comparable<RendezvousAuthSignature> {
    public static final com.brinelia.linguafranca.wire.types.WireFormatMarshaller<RendezvousAuthSignature> marshaller = new RendezvousAuthSignatureMarshaller();

    public static final com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<RendezvousAuthSignature> unmarshaller = new RendezvousAuthSignatureUnmarshaller();

    /**
     * Has one method per variant, so adding a variant means adding a method here, an acceptVisitor
     * override in the new class and a branch in the unmarshaller below.
     */
    public interface Visitor<T> {
        T visitRendezvousAuthX509_PEM( RendezvousAuthX509_PEM value );
        T visitRendezvousAuthX509_PEM_SELFSIGNED( RendezvousAuthX509_PEM_SELFSIGNED value );
        T visitRendezvousAuthED25519( RendezvousAuthED25519 value );
        T visitRendezvousAuthRSA2048_PEM( RendezvousAuthRSA2048_PEM value );
        T visitRendezvousAuthRSA4096_PEM( RendezvousAuthRSA4096_PEM value );
    }

    abstract public com.brinelia.linguafranca.wire.types.ByteSequence getSignature();
    abstract public <T>T acceptVisitor( Visitor<T> visitor );
    abstract protected void marshal( com.brinelia.linguafranca.wire.WireFormatWriter w ) throws java.io.IOException;


    private static class RendezvousAuthSignatureMarshaller implements com.brinelia.linguafranca.wire.types.WireFormatMarshaller<RendezvousAuthSignature> {
        public void marshal( RendezvousAuthSignature value, com.brinelia.linguafranca.wire.WireFormatWriter w ) throws IOException {
            value.marshal(w);
        }
    }
    private static class RendezvousAuthSignatureUnmarshaller implements com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<RendezvousAuthSignature> {
        public RendezvousAuthSignature unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
            // The symbol is read once here and never passed on, so each variant's unmarshal must
            // start at its first field. The readEnd after each branch closes the constructor.
            final String constructorSymbol = r.readConstructorStart();
            if(      "RendezvousAuthX509_PEM".equals( constructorSymbol ) ) {
                RendezvousAuthSignature result = RendezvousAuthX509_PEM.unmarshal(r);
                r.readEnd();
                return result;
            } else if(      "RendezvousAuthX509_PEM_SELFSIGNED".equals( constructorSymbol ) ) {
                RendezvousAuthSignature result = RendezvousAuthX509_PEM_SELFSIGNED.unmarshal(r);
                r.readEnd();
                return result;
            } else if(      "RendezvousAuthED25519".equals( constructorSymbol ) ) {
                RendezvousAuthSignature result = RendezvousAuthED25519.unmarshal(r);
                r.readEnd();
                return result;
            } else if(      "RendezvousAuthRSA2048_PEM".equals( constructorSymbol ) ) {
                RendezvousAuthSignature result = RendezvousAuthRSA2048_PEM.unmarshal(r);
                r.readEnd();
                return result;
            } else if(      "RendezvousAuthRSA4096_PEM".equals( constructorSymbol ) ) {
                RendezvousAuthSignature result = RendezvousAuthRSA4096_PEM.unmarshal(r);
                r.readEnd();
                return result;
            } else {
                // A symbol matching none of the five variant names, including a null or misspelt
                // one, ends decoding with UnknownConstructorException at the reader's last
                // position.
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
            }
        }
    }

}
