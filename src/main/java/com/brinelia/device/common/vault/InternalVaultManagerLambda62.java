/*
 * Adapts InternalVaultManager.loadItem to an RxJava Func1, casting each element to VaultItemRef; a
 * non-ref element throws ClassCastException before the manager is reached.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalVaultManagerLambda62 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda62(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager.loadItem((VaultItemRef) obj);
    }
}
