/*
 * Binds an InternalVaultManager into an rx Func1 that hands each EncryptedVaultItemHeader to
 * indexItemHeader and returns that method's result.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItemHeader;

import rx.functions.Func1;

final class InternalVaultManagerLambda44 implements Func1 {
    private final InternalVaultManager manager;

    private InternalVaultManagerLambda44(final InternalVaultManager manager) {
        this.manager = manager;
    }

    public static Func1 lambdaFactory$(final InternalVaultManager manager) {
        return new InternalVaultManagerLambda44(manager);
    }

    @Override public Object call(final Object header) {
        // A value that is not an EncryptedVaultItemHeader throws ClassCastException before
        // indexItemHeader is called.
        return manager.indexItemHeader((EncryptedVaultItemHeader) header);
    }
}
