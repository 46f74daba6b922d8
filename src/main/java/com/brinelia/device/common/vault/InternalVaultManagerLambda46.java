/*
 * Binds a VaultHighWaterMarkManager into an rx Func1: each call treats its argument as a
 * VaultItemRef and returns the result of updateCurrentState.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalVaultManagerLambda46 implements Func1 {
    private final VaultHighWaterMarkManager manager;

    private InternalVaultManagerLambda46(final VaultHighWaterMarkManager manager) {
        this.manager = manager;
    }

    public static Func1 lambdaFactory$(final VaultHighWaterMarkManager manager) {
        return new InternalVaultManagerLambda46(manager);
    }

    @Override public Object call(final Object vaultItemRef) {
        // The cast runs first, so a non-VaultItemRef argument throws without touching the
        // manager's current state.
        return manager.updateCurrentState((VaultItemRef) vaultItemRef);
    }
}
