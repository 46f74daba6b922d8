/*
 * Stateless rx Func1 that casts each argument to Pair and returns the static
 * InternalRendezvousManager._lambda$activate$175 result unchanged.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda28 implements Func1 {

    /**
     * The class has no fields, so this one instance, made when the class loads, is returned by
     * every lambdaFactory$ call.
     */
    private static final InternalRendezvousManagerLambda28 instance = new InternalRendezvousManagerLambda28();

    private InternalRendezvousManagerLambda28() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$activate$175((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
