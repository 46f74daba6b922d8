/*
 * Adapts InternalVaultManager.isNotDeleted to an RxJava Func1, casting each element to
 * VaultItemHeader and returning the manager's result unchanged.
 */
package com.brinelia.device.common.vault;

import rx.functions.Func1;

final class InternalVaultManagerLambda60 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda60(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager.isNotDeleted((VaultItemHeader) obj);
    }
}
