/*
 * Stateless rx Func1 that casts each argument to Pair and forwards it to the static
 * InternalRendezvousManager._lambda$create$159, returning that result as is.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda15 implements Func1 {

    /**
     * The class has no fields, so one shared instance serves every caller, and lambdaFactory$
     * never allocates.
     */
    private static final InternalRendezvousManagerLambda15 instance = new InternalRendezvousManagerLambda15();

    private InternalRendezvousManagerLambda15() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$create$159((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
