package com.brinelia.device.common.index;

import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

/**
 * This {@link VaultIndexManager} is to be used to handle vault items
 * stored in a non-namespaced storage.
 */
public interface VaultIndexManager extends IndexManager {
    Iterator<VaultItemHeader> getIterator();
    void storeItemHeader(EncryptedVaultItemHeader encryptedVaultItemHeader, UtcDateTime onCreated);
    void removeItemHeader(VaultItemRef vaultItemRef);
}
