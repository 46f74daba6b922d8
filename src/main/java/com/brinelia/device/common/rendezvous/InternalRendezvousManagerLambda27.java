/*
 * Stateless rx Func1 that casts its argument to RendezvousDesc and returns what the static
 * InternalRendezvousManager._lambda$activate$173 produces.
 */
package com.brinelia.device.common.rendezvous;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda27 implements Func1 {

    /**
     * One shared instance serves all callers because nothing is held between calls.
     */
    private static final InternalRendezvousManagerLambda27 instance = new InternalRendezvousManagerLambda27();

    private InternalRendezvousManagerLambda27() {
    }

    @Override
    public Object call(final Object descriptor) {
        return InternalRendezvousManager._lambda$activate$173((RendezvousDesc) descriptor);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
