/*
 * Persists encrypted vault item headers as serialized bytes in one blob store namespace and reads
 * them back decrypted. Each entry is keyed by a hex string derived from the header's ref. store
 * writes the header without decrypting it, while fetch and the iterator deserialize the bytes and
 * then decrypt through vaultCrypto. Reads therefore depend on vaultCrypto being able to decrypt
 * what was stored. delete and fetch reach an entry by deriving the same key from a ref, and clear
 * drops the whole namespace.
 */
package com.brinelia.device.common.index;

import com.google.common.base.Optional;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.BlobStore.Namespace;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.utils.Optionals;
import com.brinelia.device.common.vault.VaultCrypto;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

/**
 * Stores encrypted vault item headers in a blob store namespace.
 */

public class VaultIndexStorage implements Iterable<VaultItemHeader> {

    private final Namespace namespace;
    private final BlobStore blobStore;
    private final VaultCrypto vaultCrypto;

    public VaultIndexStorage(Namespace namespace, BlobStore blobStore, VaultCrypto vaultCrypto) {
        this.namespace = namespace;
        this.blobStore = blobStore;
        this.vaultCrypto = vaultCrypto;
    }

    public void clear() {
        blobStore.clear(namespace);
    }

    public void delete(final VaultItemRef itemRef) {
        String uniqueId = deriveKey(itemRef);
        blobStore.delete(namespace, uniqueId);
    }

    /**
     * Returns absent when no blob exists under the key or when deserializing yields null;
     * decryption runs only on a present header.
     */
    public Optional<VaultItemHeader> fetch(final VaultItemRef itemRef) {
        // 1. Derive the key.
        String uniqueId = deriveKey(itemRef);

        // 2. Try to fetch this item
        Optional<VaultItemHeader> item =
            Optionals.flatMap(blobStore.fetch(namespace, uniqueId),
                (byte[] bytes) -> Optional.fromNullable(LF.deserialize(bytes, EncryptedVaultItemHeader.unmarshaller))
            ).transform(vaultCrypto::decryptVaultItemHeader);
        return item;
    }

    @Override
    public Iterator<VaultItemHeader> iterator() {
        final Iterator<byte[]> iterator = blobStore.iterator(namespace);
        return new Iterator<VaultItemHeader>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public VaultItemHeader next() {
                // Each call deserializes and decrypts one blob, and hasNext only asks the blob
                // store iterator, so nothing is decoded ahead of use.
                byte[] next = iterator.next();
                EncryptedVaultItemHeader encryptedVaultItemHeader = LF.deserialize(next, EncryptedVaultItemHeader.unmarshaller);
                return vaultCrypto.decryptVaultItemHeader(encryptedVaultItemHeader);
            }
        };
    }

    public void store(EncryptedVaultItemHeader header, UtcDateTime onCreated) {
        String uniqueId = deriveKey(header.getRef());
        final byte[] bytes = LF.serialize(header, EncryptedVaultItemHeader.marshaller);
        // The creation time is passed as epoch milliseconds taken from onCreated.
        blobStore.store(
            namespace,
            uniqueId,
            bytes,
            onCreated.toJavaDate().getTime()
        );
    }

    // The key is built from the ref with its third component zeroed, so refs differing only there share one entry.
    private String deriveKey(VaultItemRef itemRef) {
        VaultItemRef uniqueIdRef = new VaultItemRef(
            itemRef.getVaultId(),
            itemRef.getSequenceId(),
            0L,
            itemRef.getItemId()
        );
        // Hex-encoding the serialized ref turns it into a text key. store, fetch and delete all
        // use this key, so a header is found by any ref that matches it in vault, sequence and
        // item ids.
        return Crypto.hexEncode(LF.serialize(uniqueIdRef, VaultItemRef.marshaller));
    }


}
