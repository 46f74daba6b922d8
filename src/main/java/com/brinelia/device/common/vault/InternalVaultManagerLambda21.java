/*
 * Wraps InternalVaultManager.isNotDeleted as a raw Func1: each value is cast to VaultItemHeader
 * and isNotDeleted's result is returned unchanged.
 */
package com.brinelia.device.common.vault;

import rx.functions.Func1;

final class InternalVaultManagerLambda21 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda21(InternalVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(Object o) {
        return manager.isNotDeleted((VaultItemHeader) o);
    }
}
