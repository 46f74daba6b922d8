/*
 * Holds a manager and a VaultItemRef given at construction; call casts its argument to Pair and
 * returns manager._lambda$activate$171 with the held ref first and the Pair second.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda25 implements Func1 {

    private final InternalRendezvousManager manager;

    /**
     * Fixed for the instance's life, so every Pair processed by one instance is paired with the
     * same vault reference.
     */
    private final VaultItemRef ref;

    private InternalRendezvousManagerLambda25(final InternalRendezvousManager manager, final VaultItemRef ref) {
        this.manager = manager;
        this.ref = ref;
    }

    @Override
    public Object call(final Object pair) {
        return this.manager._lambda$activate$171(this.ref, (Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager, final VaultItemRef ref) {
        // Each call builds a new wrapper for the given manager and ref.
        return new InternalRendezvousManagerLambda25(manager, ref);
    }
}
