/*
 * Stateless rx Func1 that casts each argument to Pair and returns whatever the static
 * InternalRendezvousManager._lambda$create$147 produces for it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda10 implements Func1 {

    /**
     * A single shared instance is enough because the class has no fields; lambdaFactory$ returns
     * this same object on every call.
     */
    private static final InternalRendezvousManagerLambda10 instance = new InternalRendezvousManagerLambda10();

    private InternalRendezvousManagerLambda10() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$create$147((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
