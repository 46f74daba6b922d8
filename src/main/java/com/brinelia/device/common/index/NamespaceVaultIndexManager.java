/*
 * Declares per-namespace operations on vault item headers: map a ref to a namespace, then store,
 * iterate over, remove or clear the headers in it. Headers are stored in encrypted form but come
 * back from iteration as VaultItemHeader.
 */
package com.brinelia.device.common.index;

import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.persistence.BlobStore.Namespace;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

/**
 * A {@link NamespaceVaultIndexManager} keeps track of vault item headers
 * stored per namespace.
 */
public interface NamespaceVaultIndexManager extends IndexManager {
    /**
     * Gives the namespace that the other methods take for the given ref.
     */
    Namespace getNamespace(VaultItemRef messageRef);
    Iterator<VaultItemHeader> getIterator(Namespace namespace);
    void storeItemHeader(Namespace namespace, EncryptedVaultItemHeader encryptedVaultItemHeader, UtcDateTime onCreated);
    void removeItemHeader(Namespace namespace, VaultItemRef conversationMessageRef);
    void clear(Namespace namespace);
}
