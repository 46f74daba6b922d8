/*
 * Carries the request to create a rendezvous: a hashed tag, an optional duration in seconds, a
 * response count limit, a 256-byte ownership public key and encrypted responder info. The
 * constructor checks for nulls and checks sizes, and the unmarshaller also builds instances
 * through it, so every instance holds those invariants. Unlike the sum types, this class reads and
 * writes its own constructor frame through its static marshaller and unmarshaller, with the fields
 * in alphabetical order. equals and hashCode use declaration order, while compareTo walks the
 * fields alphabetically.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

@SuppressWarnings("all")
public class RendezvousCreationInfo implements Comparable<RendezvousCreationInfo> {
    
    /**
     * Writes the constructor start, then each field as start, value and end, then the constructor
     * end. The field order here must match the unmarshaller exactly.
     */
    private static class RendezvousCreationInfoMarshaller implements WireFormatMarshaller<RendezvousCreationInfo> {
        @Override
        public void marshal(RendezvousCreationInfo value, WireFormatWriter w) throws IOException {
            // Fields are written alphabetically by name, which differs from the order of the
            // constructor's parameters.
            w.writeConstructorStart("RendezvousCreationInfo");
            w.writeFieldStart("durationSeconds");
            Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(value.durationSeconds, w);
            w.writeEnd();
            w.writeFieldStart("encryptedResponderInfo");
            EncryptedResponderInfo.marshaller.marshal(value.encryptedResponderInfo, w);
            w.writeEnd();
            w.writeFieldStart("hashedTag");
            // The writer writes the QUID directly rather than through a marshaller object.
            w.writeQUID(value.hashedTag);
            w.writeEnd();
            w.writeFieldStart("ownershipPublicKey");
            ByteSequence.marshaller.marshal(value.ownershipPublicKey, w);
            w.writeEnd();
            w.writeFieldStart("responseCountLimit");
            RendezvousResponseCountLimit.marshaller.marshal(value.responseCountLimit, w);
            w.writeEnd();
            // Closes the constructor frame after the five field frames.
            w.writeEnd();
        }
    }
    
    private static class RendezvousCreationInfoUnmarshaller implements WireFormatUnmarshaller<RendezvousCreationInfo> {
        @Override
        public RendezvousCreationInfo unmarshal(WireFormatReader r) throws IOException {
            // This unmarshaller checks its own constructor symbol, whereas the subclass unmarshal
            // methods rely on a dispatcher to do that.
            String constructorSymbol = r.readConstructorStart();
            if(!"RendezvousCreationInfo".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("RendezvousCreationInfo", constructorSymbol, r.getLastPosition());
            }
            // Fields are read strictly in sequence and each name is checked. A stream with fields
            // reordered or missing fails with UnexpectedFieldException, even when every name is
            // valid.
            String durationSecondsFieldSymbol = r.readFieldStart();
            if(!"durationSeconds".equals(durationSecondsFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("durationSeconds", durationSecondsFieldSymbol, r.getLastPosition());
            }
            Set<Integer> durationSeconds = Set.unmarshaller(WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(r);
            r.readEnd();
            String encryptedResponderInfoFieldSymbol = r.readFieldStart();
            if(!"encryptedResponderInfo".equals(encryptedResponderInfoFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedResponderInfo", encryptedResponderInfoFieldSymbol, r.getLastPosition());
            }
            EncryptedResponderInfo encryptedResponderInfo = EncryptedResponderInfo.unmarshaller.unmarshal(r);
            r.readEnd();
            String hashedTagFieldSymbol = r.readFieldStart();
            if(!"hashedTag".equals(hashedTagFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("hashedTag", hashedTagFieldSymbol, r.getLastPosition());
            }
            QUID hashedTag = r.readQUID();
            r.readEnd();
            String ownershipPublicKeyFieldSymbol = r.readFieldStart();
            if(!"ownershipPublicKey".equals(ownershipPublicKeyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("ownershipPublicKey", ownershipPublicKeyFieldSymbol, r.getLastPosition());
            }
            ByteSequence ownershipPublicKey = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String responseCountLimitFieldSymbol = r.readFieldStart();
            if(!"responseCountLimit".equals(responseCountLimitFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("responseCountLimit", responseCountLimitFieldSymbol, r.getLastPosition());
            }
            RendezvousResponseCountLimit responseCountLimit = RendezvousResponseCountLimit.unmarshaller.unmarshal(r);
            // The first end closes the responseCountLimit field and the second closes the
            // constructor.
            r.readEnd();
            r.readEnd();
            // The arguments are rearranged into the constructor's order. The constructor reapplies
            // the size checks, so a 255-byte key on the wire raises IllegalArgumentException here.
            return new RendezvousCreationInfo(hashedTag,durationSeconds,responseCountLimit,ownershipPublicKey,encryptedResponderInfo);
        }
    }
    
    public static final WireFormatMarshaller<RendezvousCreationInfo> marshaller = new RendezvousCreationInfoMarshaller();
    public static final WireFormatUnmarshaller<RendezvousCreationInfo> unmarshaller = new RendezvousCreationInfoUnmarshaller();
    private final QUID hashedTag;
    
    /**
     * Holds zero or one element; an empty set means no duration was supplied.
     */
    private final Set<Integer> durationSeconds;
    private final RendezvousResponseCountLimit responseCountLimit;
    
    /**
     * Exactly 256 bytes once constructed.
     */
    private final ByteSequence ownershipPublicKey;
    
    private final EncryptedResponderInfo encryptedResponderInfo;
    
    public RendezvousCreationInfo(QUID hashedTag, Set<Integer> durationSeconds, RendezvousResponseCountLimit responseCountLimit, ByteSequence ownershipPublicKey, EncryptedResponderInfo encryptedResponderInfo) {
        if (hashedTag == null) {
            throw new IllegalArgumentException("hashedTag must not be null");
        }
        if (durationSeconds == null) {
            throw new IllegalArgumentException("durationSeconds must not be null");
        }
        if (responseCountLimit == null) {
            throw new IllegalArgumentException("responseCountLimit must not be null");
        }
        if (ownershipPublicKey == null) {
            throw new IllegalArgumentException("ownershipPublicKey must not be null");
        }
        if (encryptedResponderInfo == null) {
            throw new IllegalArgumentException("encryptedResponderInfo must not be null");
        }
        // Two durations fail with "size of durationSeconds (2) is not within constraint: 0..1",
        // while an empty set passes.
        if(durationSeconds.size() > 1) {
            throw new IllegalArgumentException("size of durationSeconds (" + durationSeconds.size() + ") is not within constraint: 0..1");
        }
        // Only exactly 256 bytes passes; both 255 and 257 fail.
        if(ownershipPublicKey.size() != 256) {
            throw new IllegalArgumentException("size of ownershipPublicKey (" + ownershipPublicKey.size() + ") is not within constraint: 256");
        }
        // Fields are assigned only after every check passes, so a failing call throws before any
        // state is stored.
        this.hashedTag = hashedTag;
        this.durationSeconds = durationSeconds;
        this.responseCountLimit = responseCountLimit;
        this.ownershipPublicKey = ownershipPublicKey;
        this.encryptedResponderInfo = encryptedResponderInfo;
    }
    
    public QUID getHashedTag()  {
        return hashedTag;
    }
    
    public Set<Integer> getDurationSeconds()  {
        return durationSeconds;
    }
    
    public RendezvousResponseCountLimit getResponseCountLimit()  {
        return responseCountLimit;
    }
    
    public ByteSequence getOwnershipPublicKey()  {
        return ownershipPublicKey;
    }
    
    public EncryptedResponderInfo getEncryptedResponderInfo()  {
        return encryptedResponderInfo;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        
        if (object == null || getClass() != object.getClass())
            return false;
        
        RendezvousCreationInfo other = (RendezvousCreationInfo) object;
        
        if(!hashedTag.equals(other.hashedTag)) return false;
        
        if(!durationSeconds.equals(other.durationSeconds)) return false;
        
        if(!responseCountLimit.equals(other.responseCountLimit)) return false;
        
        if(!ownershipPublicKey.equals(other.ownershipPublicKey)) return false;
        
        if(!encryptedResponderInfo.equals(other.encryptedResponderInfo)) return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Runs five rounds of result * 31 + field hash starting from 1. If every field hash were
        // 0, the result would still be 31^5 = 28629151.
        result = prime * result + hashedTag.hashCode();
        result = prime * result + durationSeconds.hashCode();
        result = prime * result + responseCountLimit.hashCode();
        result = prime * result + ownershipPublicKey.hashCode();
        result = prime * result + encryptedResponderInfo.hashCode();
        return result;
    }
    
    @Override
    public int compareTo(RendezvousCreationInfo object) {
        RendezvousCreationInfo other = object;
        int cmp;
        // Fields are compared alphabetically by name, which matches the wire order, and the first
        // nonzero result decides the order.
        cmp = durationSeconds.compareTo(other.durationSeconds);
        if(cmp != 0) return cmp;
        
        cmp = encryptedResponderInfo.compareTo(other.encryptedResponderInfo);
        if(cmp != 0) return cmp;
        
        cmp = hashedTag.compareTo(other.hashedTag);
        if(cmp != 0) return cmp;
        
        cmp = ownershipPublicKey.compareTo(other.ownershipPublicKey);
        if(cmp != 0) return cmp;
        
        cmp = responseCountLimit.compareTo(other.responseCountLimit);
        if(cmp != 0) return cmp;
        
        return cmp;
    }
    
    @Override
    public String toString() {
        // Lists the fields in constructor order, not in wire order.
        return new StringBuilder("RendezvousCreationInfo(")
                .append("hashedTag: ").append(hashedTag)
                .append(", durationSeconds: ").append(durationSeconds)
                .append(", responseCountLimit: ").append(responseCountLimit)
                .append(", ownershipPublicKey: ").append(ownershipPublicKey)
                .append(", encryptedResponderInfo: ").append(encryptedResponderInfo)
                .append(')')
                .toString();
    }
}
