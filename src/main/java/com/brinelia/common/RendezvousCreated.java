/*
 * Represents a successful rendezvous creation that carries an optional expiry time, modelled as a
 * set of UtcDateTime holding zero or one element. The constructor rejects null and any set larger
 * than one, and both direct construction and unmarshal pass through it. Equality, hashing and
 * ordering all rest on the expiry set alone. The wire form is a RendezvousCreated constructor with
 * a single expiresAt field, encoded by the set marshaller over UtcDateTime.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import java.io.IOException;

@SuppressWarnings("all")
public class RendezvousCreated extends RendezvousCreateResult implements Comparable<RendezvousCreateResult> {
    
    /**
     * An empty set means no expiry was given; at most one timestamp is allowed.
     */
    private final Set<UtcDateTime> expiresAt;
    
    public RendezvousCreated(Set<UtcDateTime> expiresAt) {
        if (expiresAt == null) {
            throw new IllegalArgumentException("expiresAt must not be null");
        }
        // A set of two timestamps fails with "size of expiresAt (2) is not within constraint:
        // 0..1".
        if(expiresAt.size() > 1) {
            throw new IllegalArgumentException("size of expiresAt (" + expiresAt.size() + ") is not within constraint: 0..1");
        }
        this.expiresAt = expiresAt;
    }
    
    public Set<UtcDateTime> getExpiresAt()  {
        return expiresAt;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        
        if (object == null || getClass() != object.getClass())
            return false;
        
        RendezvousCreated other = (RendezvousCreated) object;
        
        if(!expiresAt.equals(other.expiresAt)) return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + expiresAt.hashCode();
        return result;
    }
    
    @Override
    public int compareTo(RendezvousCreateResult object) {
        // Against the other result kind, the order is the sign of the comparison of the two class
        // names.
        if(!(object instanceof RendezvousCreated))
            return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));
        
        RendezvousCreated other = (RendezvousCreated) object;
        
        int cmp;
        // Values of the same class are ordered by the expiry set's own compareTo.
        cmp = expiresAt.compareTo(other.expiresAt);
        if(cmp != 0) return cmp;
        
        return cmp;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("RendezvousCreated(")
                .append("expiresAt: ").append(expiresAt)
                .append(')')
                .toString();
    }
    
    @Override
    protected void marshal(WireFormatWriter w) throws IOException {
        RendezvousCreated value = this;
        w.writeConstructorStart("RendezvousCreated");
        w.writeFieldStart("expiresAt");
        // The set marshaller is built on each call around the UtcDateTime element marshaller, and
        // unmarshal uses the matching pair so that the two encodings agree.
        Set.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(value.expiresAt, w);
        w.writeEnd();
        w.writeEnd();
    }
    
    public static RendezvousCreateResult unmarshal(WireFormatReader r) throws IOException {
        String expiresAtFieldSymbol = r.readFieldStart();
        if(!"expiresAt".equals(expiresAtFieldSymbol)) {
            throw new WireFormatException.UnexpectedFieldException("expiresAt", expiresAtFieldSymbol, r.getLastPosition());
        }
        Set<UtcDateTime> expiresAt = Set.unmarshaller(WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r);
        // Closes the field only; the caller that read the constructor symbol reads the
        // constructor's end.
        r.readEnd();
        return new RendezvousCreated(expiresAt);
    }
    
    @Override
    public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visitRendezvousCreated(this);
    }
}
