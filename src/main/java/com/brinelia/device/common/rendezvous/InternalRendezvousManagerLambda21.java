/*
 * Stateless rx Func1 that casts its argument to RendezvousDescriptor and returns the static
 * InternalRendezvousManager._lambda$activate$164 result for it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousDescriptor;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda21 implements Func1 {

    /**
     * One instance is shared because nothing varies between calls; lambdaFactory$ returns it every
     * time.
     */
    private static final InternalRendezvousManagerLambda21 instance = new InternalRendezvousManagerLambda21();

    private InternalRendezvousManagerLambda21() {
    }

    @Override
    public Object call(final Object descriptor) {
        return InternalRendezvousManager._lambda$activate$164((RendezvousDescriptor) descriptor);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
