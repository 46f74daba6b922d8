/*
 * Binds a VaultHighWaterMarkManager into a Function1: each apply call treats its argument as a
 * VaultItemRef and returns whatever updateCurrentState gives back for it.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;

final class InternalVaultManagerLambda41 implements Function1 {
    private final VaultHighWaterMarkManager manager;

    private InternalVaultManagerLambda41(final VaultHighWaterMarkManager manager) {
        this.manager = manager;
    }

    public static Function1 lambdaFactory$(final VaultHighWaterMarkManager manager) {
        return new InternalVaultManagerLambda41(manager);
    }

    @Override public Object apply(final Object vaultItemRef) {
        // The cast happens before the manager is reached, so a wrong argument type leaves the
        // manager's state untouched.
        return manager.updateCurrentState((VaultItemRef) vaultItemRef);
    }
}
