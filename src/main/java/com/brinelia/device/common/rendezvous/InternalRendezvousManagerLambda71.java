/*
 * Binds a wire Set to the instance method _lambda$null$165 of InternalRendezvousManager, producing
 * a Function1 over RendezvousDescriptor that pairs the fixed Set with each descriptor it receives.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.linguafranca.wire.types.Set;

final class InternalRendezvousManagerLambda71 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;
    /**
     * Held by reference, so every apply() on this instance passes the very same Set object to the
     * manager.
     */
    private final Set set;

    private InternalRendezvousManagerLambda71(InternalRendezvousManager internalRendezvousManager, Set set) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.set = set;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager, Set set) {
        return new InternalRendezvousManagerLambda71(internalRendezvousManager, set);
    }

    @Override
    public Object apply(Object obj) {
        // The descriptor is cast without a check and follows the Set in the argument list; the
        // manager's return value is passed back unchanged.
        return this.internalRendezvousManager._lambda$null$165(this.set, (RendezvousDescriptor) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, Set set) {
        return new InternalRendezvousManagerLambda71(internalRendezvousManager, set);
    }
}
