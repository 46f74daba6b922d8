/*
 * Bundles an integer credential type, an encrypted key chain stored as bytes and a nested
 * EncryptedRecoveryInfoType, giving the bundle value semantics and a wire encoding. The nested
 * recovery info is encoded and decoded by its own class's marshaller and unmarshaller inside the
 * encryptedRecoveryInfo field, so its layout and checks live in that class. Fields go onto the
 * wire in the order credentialType, encryptedKeyChain, encryptedRecoveryInfo, and the unmarshaller
 * accepts only that order. equals, hashCode and compareTo use all three fields, and compareTo
 * orders numerically by credentialType first.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class EncryptedKeychain implements Comparable<EncryptedKeychain> {

    /**
     * A plain int with no range check; any value, negatives included, is accepted and written as a
     * 32-bit integer.
     */
    private final int credentialType;
    private final ByteSequence encryptedKeyChain;
    private final EncryptedRecoveryInfoType encryptedRecoveryInfo;

    /**
     * This credentialType is not compared with the one inside encryptedRecoveryInfo; the two are
     * stored independently.
     */
    public EncryptedKeychain(int credentialType, ByteSequence encryptedKeyChain, EncryptedRecoveryInfoType encryptedRecoveryInfo) {
        if (encryptedKeyChain == null) throw new IllegalArgumentException("encryptedKeyChain must not be null");
        if (encryptedRecoveryInfo == null) throw new IllegalArgumentException("encryptedRecoveryInfo must not be null");
        this.credentialType = credentialType;
        this.encryptedKeyChain = encryptedKeyChain;
        this.encryptedRecoveryInfo = encryptedRecoveryInfo;

    }

    public int getCredentialType() {
        return credentialType;
    }

    public ByteSequence getEncryptedKeyChain() {
        return encryptedKeyChain;
    }

    public EncryptedRecoveryInfoType getEncryptedRecoveryInfo() {
        return encryptedRecoveryInfo;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        EncryptedKeychain other = (EncryptedKeychain) object;
        if(!(this.credentialType == other.credentialType))
            return false;
        if(!this.encryptedKeyChain.equals(other.encryptedKeyChain))
            return false;
        if(!this.encryptedRecoveryInfo.equals(other.encryptedRecoveryInfo))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // The int is added directly: credentialType 1 with field hashes 10 and 20 gives
        // ((31+1)*31+10)*31+20 = 1002*31+20 = 31082.
        result = prime * result + this.credentialType;
        result = prime * result + this.encryptedKeyChain.hashCode();
        result = prime * result + this.encryptedRecoveryInfo.hashCode();

        return result;
    }

    @Override
    public int compareTo(EncryptedKeychain object) {
        final EncryptedKeychain other = object;

        int cmp;
        // Explicit comparisons instead of subtraction keep the sign right at the int extremes,
        // where credentialType minus other.credentialType could overflow; Integer.MIN_VALUE
        // against 1 still yields -1.
        cmp = ((this.credentialType == other.credentialType) ? 0 : (this.credentialType < other.credentialType ? -1 : 1));
        if (cmp != 0) return cmp;
        cmp = this.encryptedKeyChain.compareTo(other.encryptedKeyChain);
        if (cmp != 0) return cmp;
        // Delegates to EncryptedRecoveryInfoType.compareTo, which orders by its own credentialType
        // and then by encryptedMasterKey.
        cmp = this.encryptedRecoveryInfo.compareTo(other.encryptedRecoveryInfo);
        if (cmp != 0) return cmp;

        return cmp;
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("EncryptedKeychain(");
        buff.append("credentialType"); buff.append(": "); buff.append(this.credentialType);
        buff.append(", ");
        buff.append("encryptedKeyChain"); buff.append(": "); buff.append(this.encryptedKeyChain);
        buff.append(", ");
        buff.append("encryptedRecoveryInfo"); buff.append(": "); buff.append(this.encryptedRecoveryInfo);
        buff.append(')');

        return buff.toString();
    }

    public static final WireFormatMarshaller<EncryptedKeychain> marshaller = new EncryptedKeychainMarshaller();

    private static class EncryptedKeychainMarshaller implements WireFormatMarshaller<EncryptedKeychain> {

        public EncryptedKeychainMarshaller() {
        }

        public void marshal(EncryptedKeychain value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("EncryptedKeychain");

            w.writeFieldStart("credentialType");
            w.writeInt32(value.credentialType);
            w.writeEnd();
            w.writeFieldStart("encryptedKeyChain");
            ByteSequence.marshaller.marshal(value.encryptedKeyChain, w);
            w.writeEnd();
            w.writeFieldStart("encryptedRecoveryInfo");
            // The recovery info writes its own complete constructor block, including its closing
            // end, so the writeEnd that follows closes only this field.
            EncryptedRecoveryInfoType.marshaller.marshal(value.encryptedRecoveryInfo, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    public static final WireFormatUnmarshaller<EncryptedKeychain> unmarshaller = new EncryptedKeychainUnmarshaller();

    private static class EncryptedKeychainUnmarshaller implements WireFormatUnmarshaller<EncryptedKeychain> {

        public EncryptedKeychain unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedKeychain".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedKeychain", constructorSymbol,
                    r.getLastPosition());
            }

            String credentialTypeFieldSymbol = r.readFieldStart();
            if (!"credentialType".equals(credentialTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("credentialType", credentialTypeFieldSymbol,
                    r.getLastPosition());
            }
            int credentialType = r.readInt32();
            r.readEnd();
            String encryptedKeyChainFieldSymbol = r.readFieldStart();
            if (!"encryptedKeyChain".equals(encryptedKeyChainFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedKeyChain", encryptedKeyChainFieldSymbol,
                    r.getLastPosition());
            }
            ByteSequence encryptedKeyChain = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String encryptedRecoveryInfoFieldSymbol = r.readFieldStart();
            if (!"encryptedRecoveryInfo".equals(encryptedRecoveryInfoFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedRecoveryInfo",
                    encryptedRecoveryInfoFieldSymbol, r.getLastPosition());
            }
            // Decoding the nested value consumes its whole constructor block, so the next readEnd
            // closes the field and the last one closes the EncryptedKeychain block.
            EncryptedRecoveryInfoType encryptedRecoveryInfo = EncryptedRecoveryInfoType.unmarshaller.unmarshal(r);
            r.readEnd();
            r.readEnd();
            // The constructor's null checks run again on the decoded references, while
            // credentialType is kept exactly as read.
            return new EncryptedKeychain(credentialType, encryptedKeyChain, encryptedRecoveryInfo);
        }
    }
}
