/*
 * Wraps a vault item reference with encrypted metadata and a 32-byte auth code, and maps it to and
 * from the wire format; EncryptedVaultItem also writes and reads it as a nested field. Fields go
 * out and come back in the order authCode, encryptedMetadata, ref, with ref handled by
 * VaultItemRef's marshaller and unmarshaller. The unmarshaller rebuilds the value through the
 * constructor, so its null and size rules hold for decoded input. All three fields take part in
 * equality, hashing and ordering.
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
 * Encrypted Vault Item Header
 */
public class EncryptedVaultItemHeader implements Comparable<EncryptedVaultItemHeader> {
    private final VaultItemRef ref;
    /**
     * No size limit is checked for the metadata; only authCode is constrained.
     */
    private final ByteSequence encryptedMetadata;
    private final ByteSequence authCode;

    public EncryptedVaultItemHeader(VaultItemRef ref, ByteSequence encryptedMetadata, ByteSequence authCode) {
        if (ref == null) {
            throw new IllegalArgumentException("ref must not be null");
        }
        if (encryptedMetadata == null) {
            throw new IllegalArgumentException("encryptedMetadata must not be null");
        }
        if (authCode == null) {
            throw new IllegalArgumentException("authCode must not be null");
        }
        // Only length 32 passes; a 16-byte code, for instance, throws.
        if (authCode.size() != 32) {
            throw new IllegalArgumentException("size of authCode ("+authCode.size()+") is not within constraint: 32");
        }
        this.ref = ref;
        this.encryptedMetadata = encryptedMetadata;
        this.authCode = authCode;
    }

    // Fields are written in the order: authCode, encryptedMetadata, ref
    private static class EncryptedVaultItemHeaderMarshaller implements WireFormatMarshaller<EncryptedVaultItemHeader> {
        @Override
        public void marshal(EncryptedVaultItemHeader value, WireFormatWriter w) throws IOException {
            // Opens the constructor scope that the last writeEnd closes; each field is a nested
            // scope holding one marshalled value.
            w.writeConstructorStart("EncryptedVaultItemHeader");
            
            w.writeFieldStart("authCode");
            ByteSequence.marshaller.marshal(value.authCode, w);
            w.writeEnd();
            
            w.writeFieldStart("encryptedMetadata");
            ByteSequence.marshaller.marshal(value.encryptedMetadata, w);
            w.writeEnd();
            
            w.writeFieldStart("ref");
            VaultItemRef.marshaller.marshal(value.ref, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    private static class EncryptedVaultItemHeaderUnmarshaller implements WireFormatUnmarshaller<EncryptedVaultItemHeader> {
        @Override
        public EncryptedVaultItemHeader unmarshal(WireFormatReader r) throws IOException {
            // Each read checks the expected symbol before decoding, so a mismatch fails with the
            // reader's last position instead of decoding the wrong field; the order must match the
            // marshaller.
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedVaultItemHeader".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedVaultItemHeader", constructorSymbol, r.getLastPosition());
            }
            String authCodeFieldSymbol = r.readFieldStart();
            if (!"authCode".equals(authCodeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authCode", authCodeFieldSymbol, r.getLastPosition());
            }
            final ByteSequence authCode = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String encryptedMetadataFieldSymbol = r.readFieldStart();
            if (!"encryptedMetadata".equals(encryptedMetadataFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedMetadata", encryptedMetadataFieldSymbol, r.getLastPosition());
            }
            final ByteSequence encryptedMetadata = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            
            String refFieldSymbol = r.readFieldStart();
            if (!"ref".equals(refFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("ref", refFieldSymbol, r.getLastPosition());
            }
            // Hands the nested ref value to VaultItemRef's unmarshaller.
            final VaultItemRef ref = VaultItemRef.unmarshaller.unmarshal(r);
            r.readEnd();
            
            r.readEnd();

            // A decoded authCode of any length other than 32 fails here with
            // IllegalArgumentException, not a wire format error.
            return new EncryptedVaultItemHeader(ref, encryptedMetadata, authCode);
        }
    }

    public static final WireFormatMarshaller<EncryptedVaultItemHeader> marshaller = new EncryptedVaultItemHeaderMarshaller();
    public static final WireFormatUnmarshaller<EncryptedVaultItemHeader> unmarshaller = new EncryptedVaultItemHeaderUnmarshaller();

    public VaultItemRef getRef() {
        return ref;
    }

    public ByteSequence getEncryptedMetadata() {
        return encryptedMetadata;
    }

    public ByteSequence getAuthCode() {
        return authCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class match, so a subclass instance is never equal to one of this class.
        if (object == null || getClass() != object.getClass()) return false;
        
        EncryptedVaultItemHeader other = (EncryptedVaultItemHeader) object;
        return (ref.equals(other.ref) && encryptedMetadata.equals(other.encryptedMetadata) && authCode.equals(other.authCode));
    }

    @Override
    public int hashCode() {
        // With field hashes 1, 0 and 2 the result is 31+1=32, then 31*32+0=992, then
        // 31*992+2=30754; int overflow wraps silently.
        final int prime = 31;
        int result = 1;
        result = prime * result + ref.hashCode();
        result = prime * result + encryptedMetadata.hashCode();
        result = prime * result + authCode.hashCode();
        return result;
    }

    @Override
    public int compareTo(EncryptedVaultItemHeader object) {
        // authCode decides first, then encryptedMetadata, then ref by VaultItemRef's compareTo; a
        // null argument throws NullPointerException.
        EncryptedVaultItemHeader other = object;
        int cmp = 0;
        cmp = authCode.compareTo(other.authCode);
        if ( cmp != 0) return cmp;
        cmp = encryptedMetadata.compareTo(other.encryptedMetadata);
        if ( cmp != 0) return cmp;
        cmp = ref.compareTo(other.ref);
        if ( cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public String toString() {
        // Lists fields in constructor order rather than wire order.
        StringBuilder b = new StringBuilder();
        b.append("EncryptedVaultItemHeader(");
        b.append("ref: ").append(ref);
        b.append(", ").append("encryptedMetadata: ").append(encryptedMetadata);
        b.append(", ").append("authCode: ").append(authCode);
        b.append(')');
        return b.toString();
    }
}
