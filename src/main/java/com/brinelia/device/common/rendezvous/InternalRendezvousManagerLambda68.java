/*
 * Shared stateless Function1 forwarding a RendezvousDesc to the static
 * InternalRendezvousManager._lambda$null$174; with no instance or value captured, lambdaFactory$
 * always hands out the same object.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda68 implements Function1 {
    private static final InternalRendezvousManagerLambda68 instance = new InternalRendezvousManagerLambda68();

    private InternalRendezvousManagerLambda68() {
    }

    @Override
    public Object apply(Object obj) {
        return InternalRendezvousManager._lambda$null$174((RendezvousDesc) obj);
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
