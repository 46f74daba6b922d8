/*
 * Stateless rx Func1 that casts its argument to RequesterKeys and returns the static
 * InternalRendezvousManager._lambda$create$135 result for it.
 */
package com.brinelia.device.common.rendezvous;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda2 implements Func1 {

    /**
     * One shared instance serves all callers since there are no fields.
     */
    private static final InternalRendezvousManagerLambda2 instance = new InternalRendezvousManagerLambda2();

    private InternalRendezvousManagerLambda2() {
    }

    @Override
    public Object call(final Object keys) {
        return InternalRendezvousManager._lambda$create$135((RequesterKeys) keys);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
