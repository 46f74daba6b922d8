package com.brinelia.device.common.index;

import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.BlobStore.Namespace;
import com.brinelia.device.common.vault.VaultCrypto;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * This {@link VaultIndexManager} is to be used to handle vault items
 * stored in a non-namespaced storage, backed by a {@link VaultIndexStorage}.
 */
public class InternalVaultIndexManager implements VaultIndexManager {
    private static final Logger logger = LoggerFactory.getLogger(InternalVaultIndexManager.class.getSimpleName());

    private VaultIndexStorage vaultIndexStorage;

    public InternalVaultIndexManager(Namespace namespace, BlobStore blobStore, VaultCrypto vaultCrypto) {
      vaultIndexStorage = new VaultIndexStorage(namespace, blobStore, vaultCrypto);
    }

    @Override
    public boolean isNamespace() {
        return false;
    }

    @Override
    public Iterator<VaultItemHeader> getIterator() {
        return vaultIndexStorage.iterator();
    }

    @Override
    public void storeItemHeader(EncryptedVaultItemHeader encryptedVaultItemHeader, UtcDateTime onCreated) {
        vaultIndexStorage.store(encryptedVaultItemHeader, onCreated);
    }

    @Override
    public void removeItemHeader(VaultItemRef vaultItemRef) {
        vaultIndexStorage.delete(vaultItemRef);
    }

    /**
     * Querying is not implemented; this always throws.
     *
     * @param queryString is a query string
     * @return asynchronous sequence of vault item headers.
     */
    public Observable<VaultItemHeader> query(final String queryString) {
        throw new RuntimeException("Not implemented yet.");
    }
}
