/*
 * Adds to the system vault manager a stream of item headers for one blob-store namespace.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.persistence.BlobStore;

import rx.Observable;

public interface ConversationMessageSystemVaultManager extends SystemVaultManager {
    Observable<VaultItemHeader> listNamespaceHeader(BlobStore.Namespace namespace);
}
