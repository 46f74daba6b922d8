/*
 * Stateless Func1 that maps each VaultItem to its key through the static
 * InternalVaultManager.itemToKey.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalVaultManagerLambda67 implements Func1 {

    InternalVaultManagerLambda67() {
    }

    @Override
    public Object call(Object obj) {
        return InternalVaultManager.itemToKey((VaultItem) obj);
    }
}
