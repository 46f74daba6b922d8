/*
 * Adapts VaultHighWaterMarkManager.maxStates to a raw two-argument Func2, so a combining Rx step
 * can pair a Set with VaultItemQueryResults.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.linguafranca.wire.types.Set;

import rx.functions.Func2;

final class InternalVaultManagerLambda15 implements Func2 {
    private final VaultHighWaterMarkManager manager;

    InternalVaultManagerLambda15(VaultHighWaterMarkManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(Object o, Object o1) {
        // Argument order is fixed: the Set comes first and the results second, or the casts throw
        // ClassCastException.
        return manager.maxStates((Set) o, (VaultItemQueryResults) o1);
    }
}
