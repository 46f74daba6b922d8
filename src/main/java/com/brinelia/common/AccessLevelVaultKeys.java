/*
 * Pairs an integer maximum access level with a sequence of exactly five VaultKeyPair values, and
 * converts the pair to and from the wire format. The marshaller writes an AccessLevelVaultKeys
 * constructor holding the field maxAccessLevel and then the field vaultKeys, each closed by its
 * own end marker. The unmarshaller reads back that exact order and rejects any other constructor
 * or field symbol. Every instance, whether built or decoded, passes the constructor's checks.
 * Equality, hashing and ordering all use both fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class AccessLevelVaultKeys  implements Comparable<AccessLevelVaultKeys> {

    private static class AccessLevelVaultKeysMarshaller implements WireFormatMarshaller<AccessLevelVaultKeys> {
        /**
         * Fields are written in the order the unmarshaller expects, so reordering them here
         * without changing the reader breaks decoding.
         */
        public void marshal(AccessLevelVaultKeys value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("AccessLevelVaultKeys");
            w.writeFieldStart("maxAccessLevel");
            w.writeInt32(value.maxAccessLevel);
            w.writeEnd();
            w.writeFieldStart("vaultKeys");
            Sequence.marshaller(VaultKeyPair.marshaller).marshal(value.vaultKeys, w);
            w.writeEnd();
            // The last writeEnd closes the constructor rather than a field.
            w.writeEnd();
        }
    }

    private static class AccessLevelVaultKeysUnmarshaller implements WireFormatUnmarshaller<AccessLevelVaultKeys> {
        public AccessLevelVaultKeys unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"AccessLevelVaultKeys".equals(constructorSymbol)) {
                // The exception carries the expected symbol, the symbol actually read and the
                // reader's last position, so the mismatch can be located.
                throw new WireFormatException.UnexpectedConstructorException("AccessLevelVaultKeys", constructorSymbol, r.getLastPosition());
            }
            String maxAccessLevelFieldSymbol = r.readFieldStart();
            if (!"maxAccessLevel".equals(maxAccessLevelFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("maxAccessLevel", maxAccessLevelFieldSymbol, r.getLastPosition());
            }
            int maxAccessLevel = r.readInt32();
            // Closes the maxAccessLevel field before the next field start is read.
            r.readEnd();
            String vaultKeysFieldSymbol = r.readFieldStart();
            if (!"vaultKeys".equals(vaultKeysFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("vaultKeys", vaultKeysFieldSymbol, r.getLastPosition());
            }
            Sequence<VaultKeyPair> vaultKeys = Sequence.unmarshaller(VaultKeyPair.unmarshaller).unmarshal(r);
            r.readEnd();
            r.readEnd();
            // If the decoded sequence does not hold five entries, the constructor throws an
            // IllegalArgumentException rather than a WireFormatException.
            return new AccessLevelVaultKeys(maxAccessLevel, vaultKeys);
        }
    }

    public static final WireFormatMarshaller<AccessLevelVaultKeys> marshaller = new AccessLevelVaultKeysMarshaller();
    public static final WireFormatUnmarshaller<AccessLevelVaultKeys> unmarshaller = new AccessLevelVaultKeysUnmarshaller();

    private final int maxAccessLevel;
    private final Sequence<VaultKeyPair> vaultKeys;

    public AccessLevelVaultKeys(int maxAccessLevel, Sequence<VaultKeyPair> vaultKeys) {
        if (vaultKeys == null) {
            throw new IllegalArgumentException("vaultKeys must not be null");
        }
        // Exactly five entries are required. For example, a sequence of four fails here with a
        // message naming size 4 and the constraint 5.
        if (vaultKeys.size() != 5) {
            throw new IllegalArgumentException("size of vaultKeys (" + vaultKeys.size() + ") is not within constraint: " + (5));
        }
        this.maxAccessLevel = maxAccessLevel;
        this.vaultKeys = vaultKeys;
    }

    public int getMaxAccessLevel() { return maxAccessLevel; }

    public Sequence<VaultKeyPair> getVaultKeys() { return vaultKeys; }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        AccessLevelVaultKeys other = (AccessLevelVaultKeys) object;

        if (this.maxAccessLevel != other.maxAccessLevel) return false;
        if (!this.vaultKeys.equals(other.vaultKeys)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Worked example: a maxAccessLevel of 2 gives 31*1+2 = 33. The result is then 31*33 = 1023
        // plus the sequence's hash code, and int overflow wraps silently.
        result = prime * result + this.maxAccessLevel;
        result = prime * result + this.vaultKeys.hashCode();
        return result;
    }

    public int compareTo(AccessLevelVaultKeys object) {
        AccessLevelVaultKeys other = (AccessLevelVaultKeys) object;
        int cmp = 0;

        // A three-way comparison avoids subtraction, which could overflow for far-apart values
        // such as Integer.MIN_VALUE and 1.
        if (this.maxAccessLevel == other.maxAccessLevel) {
            cmp = 0;
        }
        else if (this.maxAccessLevel < other.maxAccessLevel) {
            cmp = -1;
        }
        else {
            cmp = 1;
        }
        if (cmp != 0) return cmp;

        // Only reached when the access levels are equal; the sequences' own ordering then breaks
        // the tie.
        cmp = this.vaultKeys.compareTo(other.vaultKeys);
        if (cmp != 0) return cmp;

        return cmp;
    }

    public String toString() {
        return new StringBuilder()
                .append("AccessLevelVaultKeys(")
                .append("maxAccessLevel: ")
                .append(this.maxAccessLevel)
                .append(", vaultKeys: ")
                .append(this.vaultKeys)
                .append(')')
                .toString();
    }

}
