/*
 * Holds a signature of 256 to 512 bytes as one concrete kind of RendezvousAuthSignature, with
 * value equality, ordering, a readable form and its wire encoding. The constructor enforces the
 * size bound, and unmarshal builds through it, so every instance satisfies that bound. marshal
 * writes the constructor frame and the signature field. unmarshal reads only the field, leaving
 * the constructor symbol and its closing end to the caller that dispatches on the symbol.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.IOException;

@SuppressWarnings("all")
public class RendezvousAuthX509_PEM_SELFSIGNED extends RendezvousAuthSignature implements Comparable<RendezvousAuthSignature> {
    
    private final ByteSequence signature;
    
    public RendezvousAuthX509_PEM_SELFSIGNED(ByteSequence signature) {
        if (signature == null) {
            throw new IllegalArgumentException("signature must not be null");
        }
        // Both bounds are inclusive: 256 and 512 bytes pass, while 255 fails with "size of
        // signature (255) is not within constraint: 256..512".
        if(signature.size() < 256 || signature.size() > 512) {
            throw new IllegalArgumentException("size of signature (" + signature.size() + ") is not within constraint: 256..512");
        }
        this.signature = signature;
    }
    
    @Override
    public ByteSequence getSignature()  {
        return signature;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        
        if (object == null || getClass() != object.getClass())
            return false;
        
        RendezvousAuthX509_PEM_SELFSIGNED other = (RendezvousAuthX509_PEM_SELFSIGNED) object;
        
        if(!signature.equals(other.signature)) return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With one field this is 31 + signature.hashCode(); a signature hash of 7, for example,
        // gives 38.
        result = prime * result + signature.hashCode();
        return result;
    }
    
    @Override
    public int compareTo(RendezvousAuthSignature object) {
        // Against another subclass, the order falls back to the class names, reduced to -1, 0 or 1
        // by signum. Only same-class values compare by signature.
        if(!(object instanceof RendezvousAuthX509_PEM_SELFSIGNED))
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));
        
        RendezvousAuthX509_PEM_SELFSIGNED other = (RendezvousAuthX509_PEM_SELFSIGNED) object;
        
        int cmp;
        cmp = signature.compareTo(other.signature);
        if(cmp != 0) return cmp;
        
        return cmp;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("RendezvousAuthX509_PEM_SELFSIGNED(")
                .append("signature: ").append(signature)
                .append(')')
                .toString();
    }
    
    @Override
    protected void marshal(WireFormatWriter w) throws IOException {
        RendezvousAuthX509_PEM_SELFSIGNED value = this;
        w.writeConstructorStart("RendezvousAuthX509_PEM_SELFSIGNED");
        w.writeFieldStart("signature");
        ByteSequence.marshaller.marshal(value.signature, w);
        // The first end closes the signature field and the second closes the constructor opened
        // above.
        w.writeEnd();
        w.writeEnd();
    }
    
    public static RendezvousAuthSignature unmarshal(WireFormatReader r) throws IOException {
        String signatureFieldSymbol = r.readFieldStart();
        if(!"signature".equals(signatureFieldSymbol)) {
            throw new WireFormatException.UnexpectedFieldException("signature", signatureFieldSymbol, r.getLastPosition());
        }
        ByteSequence signature = ByteSequence.unmarshaller.unmarshal(r);
        // This closes only the field; the constructor's end is read by whoever read the
        // constructor symbol.
        r.readEnd();
        // Building through the constructor reapplies the 256..512 check, so a wrongly sized
        // signature on the wire surfaces as IllegalArgumentException rather than as a wire-format
        // exception.
        return new RendezvousAuthX509_PEM_SELFSIGNED(signature);
    }
    
    @Override
    public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitRendezvousAuthX509_PEM_SELFSIGNED(this);
    }
}
