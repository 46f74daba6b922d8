/*
 * Bundles an encrypted vault item header, an encrypted body and a 32-byte auth code into one
 * unchangeable value, and converts it to and from the wire format. The marshaller writes authCode,
 * encryptedBody, header, and the unmarshaller demands exactly that sequence. Both pass the header
 * to EncryptedVaultItemHeader's own marshaller and unmarshaller. Decoded values are rebuilt
 * through the constructor, so its null and size checks also apply to wire input. Equality, hashing
 * and ordering all cover the three fields.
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
 * Encrypted Vault Item: (EncryptedVaultItemHeader + encryptedBody + authCode)
 */
public class EncryptedVaultItem implements Comparable<EncryptedVaultItem> {
    private final EncryptedVaultItemHeader header;
    /**
     * Unlike authCode, the body has no size check, so any length the ByteSequence holds is
     * accepted.
     */
    private final ByteSequence encryptedBody;
    private final ByteSequence authCode;

    public EncryptedVaultItem(EncryptedVaultItemHeader header, ByteSequence encryptedBody, ByteSequence authCode) {
        if (header == null) {
            throw new IllegalArgumentException("header must not be null");
        }
        if (encryptedBody == null) {
            throw new IllegalArgumentException("encryptedBody must not be null");
        }
        if (authCode == null) {
            throw new IllegalArgumentException("authCode must not be null");
        }
        // Exactly 32 bytes; both shorter and longer codes throw.
        if (authCode.size() != 32) {
            throw new IllegalArgumentException("size of authCode ("+authCode.size()+") is not within constraint: 32");
        }
        this.header = header;
        this.encryptedBody = encryptedBody;
        this.authCode = authCode;
    }

    // Fields are written in the order: authCode, encryptedBody, header
    private static class EncryptedVaultItemMarshaller implements WireFormatMarshaller<EncryptedVaultItem> {
        @Override
        public void marshal(EncryptedVaultItem value, WireFormatWriter w) throws IOException {
            // The header is written as a nested value inside the header field scope, so its own
            // field order applies within that scope.
            w.writeConstructorStart("EncryptedVaultItem");
            
            w.writeFieldStart("authCode");
            ByteSequence.marshaller.marshal(value.authCode, w);
            w.writeEnd();
            
            w.writeFieldStart("encryptedBody");
            ByteSequence.marshaller.marshal(value.encryptedBody, w);
            w.writeEnd();
            
            w.writeFieldStart("header");
            EncryptedVaultItemHeader.marshaller.marshal(value.header, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    private static class EncryptedVaultItemUnmarshaller implements WireFormatUnmarshaller<EncryptedVaultItem> {
        @Override
        public EncryptedVaultItem unmarshal(WireFormatReader r) throws IOException {
            // Any symbol out of the expected sequence throws a WireFormatException carrying the
            // reader's last position; these reads must stay in step with the marshaller's writes.
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedVaultItem".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedVaultItem", constructorSymbol, r.getLastPosition());
            }
            String authCodeFieldSymbol = r.readFieldStart();
            if (!"authCode".equals(authCodeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authCode", authCodeFieldSymbol, r.getLastPosition());
            }
            final ByteSequence authCode = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String encryptedBodyFieldSymbol = r.readFieldStart();
            if (!"encryptedBody".equals(encryptedBodyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedBody", encryptedBodyFieldSymbol, r.getLastPosition());
            }
            final ByteSequence encryptedBody = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String headerFieldSymbol = r.readFieldStart();
            if (!"header".equals(headerFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("header", headerFieldSymbol, r.getLastPosition());
            }
            final EncryptedVaultItemHeader header = EncryptedVaultItemHeader.unmarshaller.unmarshal(r);
            r.readEnd();
            
            // Consumes the end that matches the marshaller's final writeEnd for the
            // EncryptedVaultItem constructor.
            r.readEnd();

            // Building through the constructor rejects a decoded authCode that is not 32 bytes
            // with IllegalArgumentException.
            return new EncryptedVaultItem(header, encryptedBody, authCode);
        }
    }

    /**
     * Shared stateless instances; the nested header is handled the same way through
     * EncryptedVaultItemHeader's static fields.
     */
    public static final WireFormatMarshaller<EncryptedVaultItem> marshaller = new EncryptedVaultItemMarshaller();
    public static final WireFormatUnmarshaller<EncryptedVaultItem> unmarshaller = new EncryptedVaultItemUnmarshaller();

    public EncryptedVaultItemHeader getHeader() {
        return header;
    }

    public ByteSequence getEncryptedBody() {
        return encryptedBody;
    }

    public ByteSequence getAuthCode() {
        return authCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class comparison keeps subclass instances unequal to this class.
        if (object == null || getClass() != object.getClass()) return false;
        
        EncryptedVaultItem other = (EncryptedVaultItem) object;
        return (header.equals(other.header) && encryptedBody.equals(other.encryptedBody) && authCode.equals(other.authCode));
    }

    @Override
    public int hashCode() {
        // Mixes header, body and code with multiplier 31; for example field hashes 4, 5 and 6 give
        // 31+4=35, then 31*35+5=1090, then 31*1090+6=33796.
        final int prime = 31;
        int result = 1;
        result = prime * result + header.hashCode();
        result = prime * result + encryptedBody.hashCode();
        result = prime * result + authCode.hashCode();
        return result;
    }

    @Override
    public int compareTo(EncryptedVaultItem object) {
        // Order follows wire order: authCode first, then body, then header by its own compareTo; a
        // null argument throws NullPointerException.
        EncryptedVaultItem other = object;
        int cmp = 0;
        cmp = authCode.compareTo(other.authCode);
        if ( cmp != 0) return cmp;
        cmp = encryptedBody.compareTo(other.encryptedBody);
        if ( cmp != 0) return cmp;
        cmp = header.compareTo(other.header);
        if ( cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EncryptedVaultItem(");
        b.append("header: ").append(header);
        b.append(", ").append("encryptedBody: ").append(encryptedBody);
        b.append(", ").append("authCode: ").append(authCode);
        b.append(')');
        return b.toString();
    }
}
