/*
 * Stateless Function1 that runs RendezvousRespondValidator.validateRespond on a
 * RendezvousRespondResult; since it captures nothing, lambdaFactory$ returns one shared instance
 * instead of allocating.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousRespondResult;
import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda64 implements Function1 {
    private static final InternalRendezvousManagerLambda64 instance = new InternalRendezvousManagerLambda64();

    private InternalRendezvousManagerLambda64() {
    }

    @Override
    public Object apply(Object obj) {
        return RendezvousRespondValidator.validateRespond((RendezvousRespondResult) obj);
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
