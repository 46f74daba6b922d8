/*
 * Adapts InternalVaultManager.processSet to an RxJava Func1, casting each element to the wire-type
 * Set; other element types throw ClassCastException before delegation.
 */
package com.brinelia.device.common.vault;

import com.brinelia.linguafranca.wire.types.Set;

import rx.functions.Func1;

final class InternalVaultManagerLambda64 implements Func1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda64(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager.processSet((Set) obj);
    }
}
