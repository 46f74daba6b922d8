/*
 * Func0 that captures a manager and one VaultItemRef and runs getItem on that ref only when call
 * is invoked, so the lookup happens at call time rather than construction time.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func0;

final class InternalVaultManagerLambda7 implements Func0 {
    private final InternalVaultManager manager;
    private final VaultItemRef ref;

    InternalVaultManagerLambda7(InternalVaultManager internalVaultManager, VaultItemRef vaultItemRef) {
        this.manager = internalVaultManager;
        this.ref = vaultItemRef;
    }

    @Override
    public Object call() {
        return this.manager.getItem(this.ref);
    }
}
