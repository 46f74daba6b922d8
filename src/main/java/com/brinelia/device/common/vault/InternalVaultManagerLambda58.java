/*
 * Adapts InternalVaultManager.processHeader to an RxJava Func1, casting each untyped element to
 * VaultItemHeader before handing it to the captured manager.
 */
package com.brinelia.device.common.vault;

import rx.functions.Func1;

final class InternalVaultManagerLambda58 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda58(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager.processHeader((VaultItemHeader) obj);
    }
}
