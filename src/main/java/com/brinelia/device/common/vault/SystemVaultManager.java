/*
 * Extends VaultManager with an operation that maps one VaultItemRef to another and a
 * synchronization returning an Observable of Boolean.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;

import rx.Observable;

public interface SystemVaultManager extends VaultManager {
    VaultItemRef updateVaultItemRef(VaultItemRef vaultItemRef);

    Observable<Boolean> synchronize();
}
