/*
 * Adapts InternalVaultManager.processEncryptedItem to the project's own Function1 interface, not
 * RxJava's Func1, casting each argument to EncryptedVaultItem before delegating.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.device.common.utils.Function1;

final class InternalVaultManagerLambda71 implements Function1 {
    private final InternalVaultManager manager;

    InternalVaultManagerLambda71(InternalVaultManager internalVaultManager) {
        this.manager = internalVaultManager;
    }

    @Override
    public Object apply(Object obj) {
        return this.manager.processEncryptedItem((EncryptedVaultItem) obj);
    }
}
