/*
 * Shared stateless Func1 that maps each EncryptedVaultItemHeader to the VaultItemRef-style
 * reference returned by its getRef method.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItemHeader;

import rx.functions.Func1;

final class InternalVaultManagerLambda45 implements Func1 {
    private static final InternalVaultManagerLambda45 instance = new InternalVaultManagerLambda45();

    private InternalVaultManagerLambda45() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override public Object call(final Object header) {
        // The header is not changed; only its reference is passed on.
        return ((EncryptedVaultItemHeader) header).getRef();
    }
}
