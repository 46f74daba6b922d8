/*
 * Wraps an InternalVaultManager as an RxJava Action1 that passes each emitted header to
 * indexItemHeader.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItemHeader;

import rx.functions.Action1;

final class InternalVaultManagerLambda22 implements Action1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda22(InternalVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public void call(Object o) {
        // An argument that is not an EncryptedVaultItemHeader throws ClassCastException.
        manager.indexItemHeader((EncryptedVaultItemHeader) o);
    }
}
