/*
 * Holds an access token, its signature and the identifier of the key that signed it. Token and
 * signature must each have a size of exactly 128, which the constructor enforces for both direct
 * construction and decoding. The nested marshaller writes a "ServiceAccess" constructor with three
 * fields in a fixed order. The unmarshaller reads them in that same order and then passes them to
 * the constructor. Equality and hashing cover all three fields. Ordering compares keyId first,
 * then signature, then token.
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
 * Contains a token, its signature and a keyId for service access
 */
public class ServiceAccess implements Comparable<ServiceAccess> {
    /**
     * Fields are written in the order keyId, signature, token, which differs from the
     * constructor's parameter order. The unmarshaller accepts only this exact order.
     */
    private static class ServiceAccessMarshaller implements WireFormatMarshaller<ServiceAccess> {
        @Override public void marshal(ServiceAccess value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ServiceAccess");
            w.writeFieldStart("keyId");
            w.writeInt32(value.keyId);
            w.writeEnd();
            w.writeFieldStart("signature");
            ByteSequence.marshaller.marshal(value.signature , w);
            w.writeEnd();
            w.writeFieldStart("token");
            ByteSequence.marshaller.marshal(value.token , w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class ServiceAccessUnmarshaller implements WireFormatUnmarshaller<ServiceAccess> {
        @Override public ServiceAccess unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            // Unlike the SV variants, this unmarshaller reads its own constructor start and end.
            // The reader must therefore be positioned at the start of a ServiceAccess.
            if (!"ServiceAccess".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ServiceAccess", constructorSymbol, r.getLastPosition());
            }

            int keyId;
            ByteSequence signature;
            ByteSequence token;

            // Each field name must match at its position. A reordered or renamed field throws
            // UnexpectedFieldException with the reader's last position.
            final String keyIdFieldSymbol = r.readFieldStart();
            if (!"keyId".equals(keyIdFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("keyId", keyIdFieldSymbol, r.getLastPosition());
            }
            keyId = r.readInt32();
            r.readEnd();
            final String signatureFieldSymbol = r.readFieldStart();
            if (!"signature".equals(signatureFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("signature", signatureFieldSymbol, r.getLastPosition());
            }
            signature = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            final String tokenFieldSymbol = r.readFieldStart();
            if (!"token".equals(tokenFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("token", tokenFieldSymbol, r.getLastPosition());
            }
            token = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            // The first readEnd closes the token field, and the second closes the ServiceAccess
            // constructor.
            r.readEnd();

            // Decoded values go through the constructor's checks. A token or signature whose size
            // is not 128 ends decoding with IllegalArgumentException rather than a wire format
            // exception.
            return new ServiceAccess(token, signature, keyId);
        }
    }

    public static final WireFormatMarshaller<ServiceAccess> marshaller = new ServiceAccessMarshaller();
    public static final WireFormatUnmarshaller<ServiceAccess> unmarshaller = new ServiceAccessUnmarshaller();

    private final ByteSequence token;
    private final ByteSequence signature;
    /**
     * Accepts any int, including zero and negatives, since no range is checked.
     */
    private final int keyId;

    public ServiceAccess(ByteSequence token, ByteSequence signature, int keyId) {
        if (token == null) {
            throw new IllegalArgumentException("token must not be null");
        }
        if (signature == null) {
            throw new IllegalArgumentException("signature must not be null");
        }
        // The size must be exactly 128. For instance, a size of 127 or 129 is rejected with a
        // message naming the actual size.
        if (token.size() != 128) {
            throw new IllegalArgumentException("size of token ("+token.size()+") is not within constraint: 128");
        }
        if (signature.size() != 128) {
            throw new IllegalArgumentException("size of signature ("+signature.size()+") is not within constraint: 128");
        }
        this.token = token;
        this.signature = signature;
        this.keyId = keyId;
    }

    public ByteSequence getToken() {
        return token;
    }

    public ByteSequence getSignature() {
        return signature;
    }

    public int getKeyId() {
        return keyId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ServiceAccess other = (ServiceAccess) object;
        if (!token.equals(other.token)) return false;
        if (!signature.equals(other.signature)) return false;
        if (keyId != other.keyId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = 31 * result + token.hashCode();
        result = 31 * result + signature.hashCode();
        // Integer arithmetic here wraps on overflow, which leaves the hash valid.
        result = 31 * result + keyId;
        return result;
    }

    @Override
    public int compareTo(ServiceAccess object) {
        ServiceAccess other = object;
        int cmp;
        // keyId decides first: keyId 3 against 7 gives -1 whatever the bytes are. Only ties fall
        // through to signature and then to token. A null argument throws NullPointerException at
        // other.keyId.
        cmp = (keyId == other.keyId ? 0 : (keyId < other.keyId ? -1 : 1));
        if (cmp != 0) return cmp;
        cmp = signature.compareTo(other.signature);
        if (cmp != 0) return cmp;
        cmp = token.compareTo(other.token);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("ServiceAccess(").append("token: ").append(token).append(", signature: ").append(signature).append(", keyId: ").append(keyId).append(')').toString();
    }
}
