/*
 * Adapts InternalVaultManager.put to RxJava's raw Func1: each value is cast to VaultItem and put's
 * result is returned unchanged.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalVaultManagerLambda10 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda10(InternalVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(Object o) {
        return manager.put((VaultItem) o);
    }
}
