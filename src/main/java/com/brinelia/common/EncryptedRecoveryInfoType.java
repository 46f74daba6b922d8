/*
 * Holds an integer credential type and an encrypted master key stored as bytes, with value
 * equality, ordering and a wire encoding. EncryptedKeychain embeds it and calls its static
 * marshaller and unmarshaller for its encryptedRecoveryInfo field. Encoding writes a constructor
 * block named EncryptedRecoveryInfoType containing credentialType and then encryptedMasterKey, and
 * decoding requires exactly that sequence.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class EncryptedRecoveryInfoType implements Comparable<EncryptedRecoveryInfoType> {

    private final int credentialType;
    /**
     * Checked only for null; no length or content rule applies here.
     */
    private final ByteSequence encryptedMasterKey;

    public EncryptedRecoveryInfoType(int credentialType, ByteSequence encryptedMasterKey) {
        if (encryptedMasterKey == null) throw new IllegalArgumentException("encryptedMasterKey must not be null");
        this.credentialType = credentialType;
        this.encryptedMasterKey = encryptedMasterKey;

    }

    public int getCredentialType() {
        return credentialType;
    }

    public ByteSequence getEncryptedMasterKey() {
        return encryptedMasterKey;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        EncryptedRecoveryInfoType other = (EncryptedRecoveryInfoType) object;
        if(!(this.credentialType == other.credentialType))
            return false;
        if(!this.encryptedMasterKey.equals(other.encryptedMasterKey))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // For credentialType 2 and a key hash h, the result is 31*(31+2)+h = 1023+h.
        result = prime * result + this.credentialType;
        result = prime * result + this.encryptedMasterKey.hashCode();

        return result;
    }

    @Override
    public int compareTo(EncryptedRecoveryInfoType object) {
        final EncryptedRecoveryInfoType other = object;

        int cmp;
        // Numeric order on credentialType decides first, so 1 sorts before 2 whatever the key
        // bytes are; only equal types fall through to the key comparison.
        cmp = ((this.credentialType == other.credentialType) ? 0 : (this.credentialType < other.credentialType ? -1 : 1));
        if (cmp != 0) return cmp;
        cmp = this.encryptedMasterKey.compareTo(other.encryptedMasterKey);
        if (cmp != 0) return cmp;

        return cmp;
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("EncryptedRecoveryInfoType(");
        buff.append("credentialType"); buff.append(": "); buff.append(this.credentialType);
        buff.append(", ");
        buff.append("encryptedMasterKey"); buff.append(": "); buff.append(this.encryptedMasterKey);
        buff.append(')');

        return buff.toString();
    }

    public static final WireFormatMarshaller<EncryptedRecoveryInfoType> marshaller = new EncryptedRecoveryInfoTypeMarshaller();

    private static class EncryptedRecoveryInfoTypeMarshaller implements WireFormatMarshaller<EncryptedRecoveryInfoType> {

        public EncryptedRecoveryInfoTypeMarshaller() {
        }

        public void marshal(EncryptedRecoveryInfoType value, WireFormatWriter w) throws IOException {
            // This symbol must match the string the unmarshaller checks; renaming the class does
            // not change what is written.
            w.writeConstructorStart("EncryptedRecoveryInfoType");

            w.writeFieldStart("credentialType");
            w.writeInt32(value.credentialType);
            w.writeEnd();
            w.writeFieldStart("encryptedMasterKey");
            ByteSequence.marshaller.marshal(value.encryptedMasterKey, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    public static final WireFormatUnmarshaller<EncryptedRecoveryInfoType> unmarshaller = new EncryptedRecoveryInfoTypeUnmarshaller();

    private static class EncryptedRecoveryInfoTypeUnmarshaller implements WireFormatUnmarshaller<EncryptedRecoveryInfoType> {

        public EncryptedRecoveryInfoType unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedRecoveryInfoType".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedRecoveryInfoType", constructorSymbol,
                    r.getLastPosition());
            }

            String credentialTypeFieldSymbol = r.readFieldStart();
            if (!"credentialType".equals(credentialTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("credentialType", credentialTypeFieldSymbol,
                    r.getLastPosition());
            }
            // Read as a 32-bit integer to match writeInt32 in the marshaller; changing the
            // encoding on only one side breaks decoding.
            int credentialType = r.readInt32();
            r.readEnd();
            String encryptedMasterKeyFieldSymbol = r.readFieldStart();
            if (!"encryptedMasterKey".equals(encryptedMasterKeyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedMasterKey", encryptedMasterKeyFieldSymbol,
                    r.getLastPosition());
            }
            ByteSequence encryptedMasterKey = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            // Closes this constructor block; when the value is nested in EncryptedKeychain, the
            // caller then closes its own field.
            r.readEnd();
            // Building through the constructor applies the null check on encryptedMasterKey again.
            return new EncryptedRecoveryInfoType(credentialType, encryptedMasterKey);
        }
    }
}
