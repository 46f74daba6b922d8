/*
 * Holds an encrypted item as a byte sequence together with an authentication code of size 32, and
 * converts both to and from the wire format. On the wire, the CachedVaultItem constructor carries
 * authCode first and encryptedItem second. The Java constructor takes them in the opposite order,
 * so the unmarshaller reads both values and then swaps them into place. The constructor rejects
 * null for either value and rejects any authCode whose size is not 32, so decoded values obey the
 * same rules. Ordering compares authCode before encryptedItem, matching the wire order rather than
 * the constructor's.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class CachedVaultItem  implements Comparable<CachedVaultItem> {

    private static class CachedVaultItemMarshaller implements WireFormatMarshaller<CachedVaultItem> {
        /**
         * Field order must match the unmarshaller's, because the reader fails on the first symbol
         * it does not expect.
         */
        public void marshal(CachedVaultItem value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("CachedVaultItem");
            w.writeFieldStart("authCode");
            ByteSequence.marshaller.marshal(value.authCode, w);
            w.writeEnd();
            w.writeFieldStart("encryptedItem");
            ByteSequence.marshaller.marshal(value.encryptedItem, w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class CachedVaultItemUnmarshaller implements WireFormatUnmarshaller<CachedVaultItem> {
        public CachedVaultItem unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"CachedVaultItem".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("CachedVaultItem", constructorSymbol, r.getLastPosition());
            }
            String authCodeFieldSymbol = r.readFieldStart();
            if (!"authCode".equals(authCodeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authCode", authCodeFieldSymbol, r.getLastPosition());
            }
            // The value is held in a local first, because the constructor wants encryptedItem
            // before authCode.
            ByteSequence authCode = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String encryptedItemFieldSymbol = r.readFieldStart();
            if (!"encryptedItem".equals(encryptedItemFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedItem", encryptedItemFieldSymbol, r.getLastPosition());
            }
            ByteSequence encryptedItem = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            r.readEnd();
            // Arguments are swapped from wire order to constructor order. Passing them in read
            // order would put the code where the item belongs and would normally fail the size
            // check.
            return new CachedVaultItem(encryptedItem, authCode);
        }
    }

    public static final WireFormatMarshaller<CachedVaultItem> marshaller = new CachedVaultItemMarshaller();
    public static final WireFormatUnmarshaller<CachedVaultItem> unmarshaller = new CachedVaultItemUnmarshaller();

    private final ByteSequence encryptedItem;
    private final ByteSequence authCode;

    public CachedVaultItem(ByteSequence encryptedItem, ByteSequence authCode) {
        if (encryptedItem == null) {
            throw new IllegalArgumentException("encryptedItem must not be null");
        }
        if (authCode == null) {
            throw new IllegalArgumentException("authCode must not be null");
        }
        // For example, an authCode of 31 or 33 entries throws here. An empty encryptedItem is
        // still accepted, since it is only checked for null.
        if (authCode.size() != 32) {
            throw new IllegalArgumentException("size of authCode (" + authCode.size() + ") is not within constraint: " + (32));
        }
        this.encryptedItem = encryptedItem;
        this.authCode = authCode;
    }

    public ByteSequence getEncryptedItem() { return encryptedItem; }

    public ByteSequence getAuthCode() { return authCode; }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        CachedVaultItem other = (CachedVaultItem) object;

        if (!this.encryptedItem.equals(other.encryptedItem)) return false;
        if (!this.authCode.equals(other.authCode)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Example: the result starts at 31 plus hash(encryptedItem), is then multiplied by 31, and
        // hash(authCode) is added. Swapping the two sequences therefore generally changes the
        // hash.
        result = prime * result + this.encryptedItem.hashCode();
        result = prime * result + this.authCode.hashCode();
        return result;
    }

    public int compareTo(CachedVaultItem object) {
        CachedVaultItem other = (CachedVaultItem) object;
        int cmp = 0;

        // authCode decides first; encryptedItem is only compared when the codes are equal.
        cmp = this.authCode.compareTo(other.authCode);
        if (cmp != 0) return cmp;

        cmp = this.encryptedItem.compareTo(other.encryptedItem);
        if (cmp != 0) return cmp;

        return cmp;
    }

    public String toString() {
        return new StringBuilder()
                .append("CachedVaultItem(")
                .append("encryptedItem: ")
                .append(this.encryptedItem)
                .append(", authCode: ")
                .append(this.authCode)
                .append(')')
                .toString();
    }

}
