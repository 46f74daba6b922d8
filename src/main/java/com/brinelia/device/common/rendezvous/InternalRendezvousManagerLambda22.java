/*
 * Holds a manager and a wire Set fixed at construction; call casts its argument to Pair and
 * returns manager._lambda$activate$166 applied to the held Set first and the Pair second.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.Set;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda22 implements Func1 {

    private final InternalRendezvousManager manager;

    /**
     * This Set is the linguafranca wire type, and the same value is passed on every call made
     * through this instance.
     */
    private final Set set;

    private InternalRendezvousManagerLambda22(final InternalRendezvousManager manager, final Set set) {
        this.manager = manager;
        this.set = set;
    }

    @Override
    public Object call(final Object pair) {
        return this.manager._lambda$activate$166(this.set, (Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager, final Set set) {
        // A new instance is built for each manager and Set pair given.
        return new InternalRendezvousManagerLambda22(manager, set);
    }
}
