/*
 * Stateless rx Func1 that casts each argument to Pair and returns the result of the static
 * InternalRendezvousManager._lambda$create$162.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda17 implements Func1 {

    /**
     * With no fields to vary, one shared instance is created when the class loads and
     * lambdaFactory$ returns it every time.
     */
    private static final InternalRendezvousManagerLambda17 instance = new InternalRendezvousManagerLambda17();

    private InternalRendezvousManagerLambda17() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$create$162((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
