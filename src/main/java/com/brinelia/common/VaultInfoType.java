/*
 * Holds an immutable vault description made of a QUID identifier, a 64-byte ownershipPrivateKey
 * and a set of VaultKeyStore entries, and converts it to and from the wire format. The marshaller
 * writes keyStore, ownershipPrivateKey and vaultID in that order inside a named constructor block.
 * The unmarshaller expects exactly that order and builds the result through the public
 * constructor, which enforces non-null fields and the key length. Comparison follows the same
 * keyStore, key, vaultID order.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class VaultInfoType implements Comparable<VaultInfoType> {
    private static class VaultInfoTypeMarshaller implements WireFormatMarshaller<VaultInfoType> {
        public void marshal(VaultInfoType value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("VaultInfoType");
            w.writeFieldStart("keyStore");
            // The set is written by a set marshaller built from the element marshaller, so each
            // VaultKeyStore is encoded with its own codec.
            Set.marshaller(VaultKeyStore.marshaller).marshal(value.keyStore, w);
            w.writeEnd();
            w.writeFieldStart("ownershipPrivateKey");
            ByteSequence.marshaller.marshal(value.ownershipPrivateKey, w);
            w.writeEnd();
            w.writeFieldStart("vaultID");
            w.writeQUID(value.vaultID);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class VaultInfoTypeUnmarshaller implements WireFormatUnmarshaller<VaultInfoType> {
        /**
         * A constructor or field symbol out of the expected order throws a wire format exception
         * carrying the reader's last position.
         */
        public VaultInfoType unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"VaultInfoType".equals(constructorSymbol))
                throw new WireFormatException.UnexpectedConstructorException("VaultInfoType", constructorSymbol, r.getLastPosition());
            String keyStoreFieldSymbol = r.readFieldStart();
            if (!"keyStore".equals(keyStoreFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("keyStore", keyStoreFieldSymbol, r.getLastPosition());
            Set<VaultKeyStore> keyStore = Set.unmarshaller(VaultKeyStore.unmarshaller).unmarshal(r);
            r.readEnd();
            String ownershipPrivateKeyFieldSymbol = r.readFieldStart();
            if (!"ownershipPrivateKey".equals(ownershipPrivateKeyFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("ownershipPrivateKey", ownershipPrivateKeyFieldSymbol, r.getLastPosition());
            // Any length is read here; the 64-byte rule is checked only when the constructor runs
            // below, so a wrong-length key fails with IllegalArgumentException rather than a wire
            // format exception.
            ByteSequence ownershipPrivateKey = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String vaultIDFieldSymbol = r.readFieldStart();
            if (!"vaultID".equals(vaultIDFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("vaultID", vaultIDFieldSymbol, r.getLastPosition());
            QUID vaultID = r.readQUID();
            r.readEnd();
            r.readEnd();
            // Arguments are rearranged from wire order into constructor order.
            return new VaultInfoType(
                    vaultID,
                    ownershipPrivateKey,
                    keyStore
            );
        }
    }

    public static final WireFormatMarshaller<VaultInfoType> marshaller = new VaultInfoTypeMarshaller();
    public static final WireFormatUnmarshaller<VaultInfoType> unmarshaller = new VaultInfoTypeUnmarshaller();

    private final QUID vaultID;
    private final ByteSequence ownershipPrivateKey;
    private final Set<VaultKeyStore> keyStore;

    /**
     * The null checks run before the size check, so a null key reports the null message instead of
     * a NullPointerException from size(). An empty keyStore set passes, while a 63 or 65 byte key
     * is rejected with its actual size in the message.
     */
    public VaultInfoType(QUID vaultID, ByteSequence ownershipPrivateKey, Set<VaultKeyStore> keyStore) {
        if(vaultID == null) {
            throw new IllegalArgumentException("vaultID must not be null");
        }
        if(ownershipPrivateKey == null) {
            throw new IllegalArgumentException("ownershipPrivateKey must not be null");
        }
        if(keyStore == null) {
            throw new IllegalArgumentException("keyStore must not be null");
        }
        if(ownershipPrivateKey.size() != 64) {
            throw new IllegalArgumentException("size of ownershipPrivateKey (" + ownershipPrivateKey.size() + ") is not within constraint: 64");
        }
        this.vaultID = vaultID;
        this.ownershipPrivateKey = ownershipPrivateKey;
        this.keyStore = keyStore;
    }

    public QUID getVaultID() {
        return this.vaultID;
    }

    public ByteSequence getOwnershipPrivateKey() {
        return this.ownershipPrivateKey;
    }

    public Set<VaultKeyStore> getKeyStore() {
        return this.keyStore;
    }

    /**
     * getClass equality means subclass instances never match; fields are dereferenced directly
     * because the constructor forbids null.
     */
    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        VaultInfoType other = (VaultInfoType) object;

        if (!vaultID.equals(other.vaultID)) { return false; }
        if (!ownershipPrivateKey.equals(other.ownershipPrivateKey)) { return false; }
        if (!keyStore.equals(other.keyStore)) { return false; }


        return true;
    }

    /**
     * Combines the same three fields as equals with multiplier 31, so equal values produce equal
     * hashes.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + vaultID.hashCode();
        result = prime * result + ownershipPrivateKey.hashCode();
        result = prime * result + keyStore.hashCode();
        return result;
    }

    /**
     * keyStore is compared first, so two values with different key stores order by the set
     * comparison alone, even when their vaultIDs differ; the result is 0 only when all three
     * comparisons are 0. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(VaultInfoType object) {
        VaultInfoType other = object;
        int cmp;

        cmp = keyStore.compareTo(other.keyStore);
        if (cmp != 0) { return cmp; }
        cmp = ownershipPrivateKey.compareTo(other.ownershipPrivateKey);
        if (cmp != 0) { return cmp; }
        cmp = vaultID.compareTo(other.vaultID);
        if (cmp != 0) { return cmp; }

        return cmp;
    }

    /**
     * Appends each field's own string form, in constructor order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VaultInfoType(");
        sb.append("vaultID: ");
        sb.append(this.vaultID);
        sb.append(", ");
        sb.append("ownershipPrivateKey: ");
        sb.append(this.ownershipPrivateKey);
        sb.append(", ");
        sb.append("keyStore: ");
        sb.append(this.keyStore);
        sb.append(')');

        return sb.toString();
    }
}
