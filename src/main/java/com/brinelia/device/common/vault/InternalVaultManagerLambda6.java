/*
 * Lets an Observable chain pass each VaultItemRef to VaultHighWaterMarkManager.updateCurrentState
 * and emit whatever that call returns; the manager is fixed at construction and never replaced.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalVaultManagerLambda6 implements Func1 {
    private final VaultHighWaterMarkManager highWaterMarkManager;

    InternalVaultManagerLambda6(VaultHighWaterMarkManager vaultHighWaterMarkManager) {
        this.highWaterMarkManager = vaultHighWaterMarkManager;
    }

    @Override
    public Object call(Object obj) {
        return this.highWaterMarkManager.updateCurrentState((VaultItemRef) obj);
    }
}
