/*
 * Stateless rx Func1 that casts each argument to Pair and returns what the static
 * InternalRendezvousManager._lambda$create$163 gives back.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda18 implements Func1 {

    /**
     * A single shared instance is used because the class keeps no state; lambdaFactory$ returns
     * this same object on every call.
     */
    private static final InternalRendezvousManagerLambda18 instance = new InternalRendezvousManagerLambda18();

    private InternalRendezvousManagerLambda18() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$create$163((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
