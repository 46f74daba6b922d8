/*
 * Binds an InternalVaultManager into an rx Func1 that asks isNotDeleted about each VaultItemHeader
 * and returns its answer.
 */
package com.brinelia.device.common.vault;

import rx.functions.Func1;

final  class InternalVaultManagerLambda55 implements Func1 {
    private final InternalVaultManager manager;

    private InternalVaultManagerLambda55(final InternalVaultManager manager) {
        this.manager = manager;
    }

    public static Func1 lambdaFactory$(final InternalVaultManager manager) {
        return new InternalVaultManagerLambda55(manager);
    }

    @Override public Object call(final Object header) {
        // A value that is not a VaultItemHeader throws ClassCastException before the manager is
        // consulted.
        return manager.isNotDeleted((VaultItemHeader) header);
    }
}
