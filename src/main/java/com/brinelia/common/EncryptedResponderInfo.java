/*
 * Holds an encrypted payload with a 32-byte authentication code and an auth type, and converts it
 * to and from the wire format. The constructor enforces non-null fields and size limits. The
 * unmarshaller builds its result through that constructor, so decoded data passes the same checks.
 * Marshaller and unmarshaller must agree on the field order authenticationCode,
 * authenticationType, value, and compareTo uses that same order. Instances cannot change after
 * construction, and equals, hashCode and toString cover all three fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * Encrypted info of a Responder, with its authentication code and type.
 */
public class EncryptedResponderInfo implements Comparable<EncryptedResponderInfo> {
    /**
     * Encrypted payload, between 1 and 1000000 bytes as checked by the constructor.
     */
    private final ByteSequence value;
    /**
     * Always exactly 32 bytes once constructed.
     */
    private final ByteSequence authenticationCode;
    private final RendezvousAuthType authenticationType;

    public EncryptedResponderInfo(ByteSequence value, ByteSequence authenticationCode, RendezvousAuthType authenticationType) {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        if (authenticationCode == null) {
            throw new IllegalArgumentException("authenticationCode must not be null");
        }
        if (authenticationType == null) {
            throw new IllegalArgumentException("authenticationType must not be null");
        }
        // Bounds are inclusive: a 1-byte or 1000000-byte value passes, while an empty value or one
        // of 1000001 bytes throws.
        if (value.size() < 1 || value.size() > 1000000) {
            throw new IllegalArgumentException("size of value ("+value.size()+") is not within constraint: 1..1000000");
        }
        // No other length is accepted, so a code of 31 or of 33 bytes fails here.
        if (authenticationCode.size() != 32) {
            throw new IllegalArgumentException("size of authenticationCode ("+authenticationCode.size()+") is not within constraint: 32");
        }
        this.value = value;
        this.authenticationCode = authenticationCode;
        this.authenticationType = authenticationType;
    }

    // Fields are written in the order: authenticationCode, authenticationType, value
    private static class EncryptedResponderInfoMarshaller implements WireFormatMarshaller<EncryptedResponderInfo> {
        @Override
        public void marshal(EncryptedResponderInfo value, WireFormatWriter w) throws IOException {
            // The constructor start and each writeFieldStart open a scope that a matching writeEnd
            // closes; the final writeEnd closes the constructor after all three fields.
            w.writeConstructorStart("EncryptedResponderInfo");
            
            w.writeFieldStart("authenticationCode");
            ByteSequence.marshaller.marshal(value.authenticationCode, w);
            w.writeEnd();
            
            w.writeFieldStart("authenticationType");
            RendezvousAuthType.marshaller.marshal(value.authenticationType, w);
            w.writeEnd();
            
            w.writeFieldStart("value");
            ByteSequence.marshaller.marshal(value.value, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    private static class EncryptedResponderInfoUnmarshaller implements WireFormatUnmarshaller<EncryptedResponderInfo> {
        @Override
        public EncryptedResponderInfo unmarshal(WireFormatReader r) throws IOException {
            // Fields are read strictly in the written order, and any other symbol at a position
            // raises a WireFormatException with the reader's last position, so reordering fields
            // in the marshaller needs the same change here.
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedResponderInfo".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedResponderInfo", constructorSymbol, r.getLastPosition());
            }
            String authenticationCodeFieldSymbol = r.readFieldStart();
            if (!"authenticationCode".equals(authenticationCodeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authenticationCode", authenticationCodeFieldSymbol, r.getLastPosition());
            }
            final ByteSequence authenticationCode = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String authenticationTypeFieldSymbol = r.readFieldStart();
            if (!"authenticationType".equals(authenticationTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authenticationType", authenticationTypeFieldSymbol, r.getLastPosition());
            }
            final RendezvousAuthType authenticationType = RendezvousAuthType.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String valueFieldSymbol = r.readFieldStart();
            if (!"value".equals(valueFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("value", valueFieldSymbol, r.getLastPosition());
            }
            final ByteSequence value = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            r.readEnd();

            // Going through the constructor means a decoded value of the wrong size fails with
            // IllegalArgumentException rather than a WireFormatException.
            return new EncryptedResponderInfo(value, authenticationCode, authenticationType);
        }
    }

    /**
     * Shared stateless instances through which this type is written and read.
     */
    public static final WireFormatMarshaller<EncryptedResponderInfo> marshaller = new EncryptedResponderInfoMarshaller();
    public static final WireFormatUnmarshaller<EncryptedResponderInfo> unmarshaller = new EncryptedResponderInfoUnmarshaller();

    public ByteSequence getValue() {
        return value;
    }

    public ByteSequence getAuthenticationCode() {
        return authenticationCode;
    }

    public RendezvousAuthType getAuthenticationType() {
        return authenticationType;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Comparing exact classes means a subclass instance never equals an instance of this
        // class.
        if (object == null || getClass() != object.getClass()) return false;
        
        EncryptedResponderInfo other = (EncryptedResponderInfo) object;
        return (value.equals(other.value) && authenticationCode.equals(other.authenticationCode) && authenticationType.equals(other.authenticationType));
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination: with field hashes 1, 2 and 3 the result is
        // 31*1+1=32, then 31*32+2=994, then 31*994+3=30817, with int overflow wrapping silently.
        final int prime = 31;
        int result = 1;
        result = prime * result + value.hashCode();
        result = prime * result + authenticationCode.hashCode();
        result = prime * result + authenticationType.hashCode();
        return result;
    }

    @Override
    public int compareTo(EncryptedResponderInfo object) {
        // Fields are compared in wire order, not constructor order, so the authentication code
        // decides first and value only breaks ties; a null argument throws NullPointerException on
        // the first field access.
        EncryptedResponderInfo other = object;
        int cmp = 0;
        cmp = authenticationCode.compareTo(other.authenticationCode);
        if ( cmp != 0) return cmp;
        cmp = authenticationType.compareTo(other.authenticationType);
        if ( cmp != 0) return cmp;
        cmp = value.compareTo(other.value);
        if ( cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        // Fields appear here in constructor order, unlike the wire order.
        StringBuilder b = new StringBuilder();
        b.append("EncryptedResponderInfo(");
        b.append("value: ").append(value);
        b.append(", ").append("authenticationCode: ").append(authenticationCode);
        b.append(", ").append("authenticationType: ").append(authenticationType);
        b.append(')');
        return b.toString();
    }
}
