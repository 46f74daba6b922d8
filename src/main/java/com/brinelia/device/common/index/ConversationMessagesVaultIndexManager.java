/*
 * Supplies a NamespaceVaultIndexManager whose item headers live in a BlobStore namespace derived
 * from a ref. Each call builds a new VaultIndexStorage over the given namespace with the shared
 * blobStore and vaultCrypto. The manager therefore keeps no per-namespace state, and every read or
 * write goes straight to the blob store. getNamespace turns a ref into the namespace that the
 * other methods take.
 */
package com.brinelia.device.common.index;

import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.BlobStore.Namespace;
import com.brinelia.device.common.vault.VaultCrypto;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

/**
 * This is implementation of {@link NamespaceVaultIndexManager} to handle
 * index for conversation messages.
 */
public class ConversationMessagesVaultIndexManager implements NamespaceVaultIndexManager {

    private final BlobStore blobStore;
    private final VaultCrypto vaultCrypto;

    public ConversationMessagesVaultIndexManager(BlobStore blobStore, VaultCrypto vaultCrypto) {
        this.blobStore = blobStore;
        this.vaultCrypto = vaultCrypto;
    }

    @Override
    public boolean isNamespace() {
        // Always true for this class.
        return true;
    }

    @Override
    public Iterator<VaultItemHeader> getIterator(Namespace namespace) {
        // The returned iterator reads the blob store as it is advanced, decrypting one header per
        // step.
        return new VaultIndexStorage(namespace, blobStore, vaultCrypto).iterator();
    }

    @Override
    public void storeItemHeader(Namespace namespace, EncryptedVaultItemHeader encryptedVaultItemHeader, UtcDateTime onCreated) {
        new VaultIndexStorage(namespace, blobStore, vaultCrypto).store(encryptedVaultItemHeader, onCreated);
    }

    @Override
    public void removeItemHeader(Namespace namespace, VaultItemRef vaultItemRef) {
        new VaultIndexStorage(namespace, blobStore, vaultCrypto).delete(vaultItemRef);
    }

    @Override
    public void clear(Namespace namespace) {
        new VaultIndexStorage(namespace, blobStore, vaultCrypto).clear();
    }

    @Override
    public Namespace getNamespace(VaultItemRef conversationRef) {
        // The namespace name is the ref's string form, so refs with equal toString results share
        // one namespace.
        return Namespace.newNamespace(conversationRef.toString());
    }
}
