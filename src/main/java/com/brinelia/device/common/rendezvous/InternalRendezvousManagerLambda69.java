/*
 * Binds a VaultItemRef to InternalRendezvousManager._lambda$null$170 so that, when a
 * RendezvousActivated value arrives, the manager receives both the reference fixed at construction
 * and the incoming activation.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousActivated;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda69 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;
    private final VaultItemRef vaultItemRef;

    private InternalRendezvousManagerLambda69(InternalRendezvousManager internalRendezvousManager, VaultItemRef vaultItemRef) {
        this.internalRendezvousManager = internalRendezvousManager;
        // The same VaultItemRef is reused for every activation applied to this instance, so a
        // different reference needs a new object from lambdaFactory$.
        this.vaultItemRef = vaultItemRef;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager, VaultItemRef vaultItemRef) {
        return new InternalRendezvousManagerLambda69(internalRendezvousManager, vaultItemRef);
    }

    @Override
    public Object apply(Object obj) {
        // Argument order is fixed: the captured VaultItemRef first, the cast RendezvousActivated
        // second; the cast is unchecked and throws ClassCastException for other types.
        return this.internalRendezvousManager._lambda$null$170(this.vaultItemRef, (RendezvousActivated) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, VaultItemRef vaultItemRef) {
        return new InternalRendezvousManagerLambda69(internalRendezvousManager, vaultItemRef);
    }
}
