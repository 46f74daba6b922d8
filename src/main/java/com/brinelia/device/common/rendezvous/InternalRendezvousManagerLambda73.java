/*
 * Exposes RendezvousSystemVaultManager.put as a Function1 over VaultItem, capturing the vault
 * manager so each item applied is stored through that same manager and put's result goes back to
 * the caller.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;

final class InternalRendezvousManagerLambda73 implements Function1 {
    private final RendezvousSystemVaultManager rendezvousSystemVaultManager;

    private InternalRendezvousManagerLambda73(RendezvousSystemVaultManager rendezvousSystemVaultManager) {
        this.rendezvousSystemVaultManager = rendezvousSystemVaultManager;
    }

    private static Function1 getLambda(RendezvousSystemVaultManager rendezvousSystemVaultManager) {
        return new InternalRendezvousManagerLambda73(rendezvousSystemVaultManager);
    }

    @Override
    public Object apply(Object obj) {
        // The cast to VaultItem is unchecked; put's return value passes straight through, and an
        // exception thrown by put propagates out of apply().
        return this.rendezvousSystemVaultManager.put((VaultItem) obj);
    }

    public static Function1 lambdaFactory$(RendezvousSystemVaultManager rendezvousSystemVaultManager) {
        return new InternalRendezvousManagerLambda73(rendezvousSystemVaultManager);
    }
}
