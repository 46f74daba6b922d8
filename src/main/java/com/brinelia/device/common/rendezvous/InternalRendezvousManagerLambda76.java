/*
 * Defers InternalRendezvousManager._lambda$null$152 for one RequesterKeys: both the manager and
 * the keys are captured up front, and the call runs only when apply() is invoked, once per
 * invocation.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function0;

final class InternalRendezvousManagerLambda76 implements Function0 {
    private final InternalRendezvousManager internalRendezvousManager;
    private final RequesterKeys requesterKeys;

    private InternalRendezvousManagerLambda76(InternalRendezvousManager internalRendezvousManager, RequesterKeys requesterKeys) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.requesterKeys = requesterKeys;
    }

    private static Function0 getLambda(InternalRendezvousManager internalRendezvousManager, RequesterKeys requesterKeys) {
        return new InternalRendezvousManagerLambda76(internalRendezvousManager, requesterKeys);
    }

    @Override
    public Object apply() {
        // Unlike InternalRendezvousManagerLambda78, where RequesterKeys arrive as the apply()
        // argument, here they must already be known when the object is built.
        return this.internalRendezvousManager._lambda$null$152(this.requesterKeys);
    }

    public static Function0 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, RequesterKeys requesterKeys) {
        return new InternalRendezvousManagerLambda76(internalRendezvousManager, requesterKeys);
    }
}
