/*
 * Adapts InternalVaultManager.removeFromCacheAndIndex to an RxJava Func1, casting each element to
 * VaultItem and returning the manager's result unchanged.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalVaultManagerLambda8 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda8(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager.removeFromCacheAndIndex((VaultItem) obj);
    }
}
