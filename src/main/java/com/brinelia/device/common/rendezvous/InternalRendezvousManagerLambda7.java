/*
 * Stateless RxJava Func1 that passes a Pair to the static
 * InternalRendezvousManager._lambda$create$143; with nothing captured, lambdaFactory$ returns one
 * shared instance.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda7 implements Func1 {
    private static final InternalRendezvousManagerLambda7 instance = new InternalRendezvousManagerLambda7();

    private InternalRendezvousManagerLambda7() {
    }

    @Override
    public Object call(Object obj) {
        return InternalRendezvousManager._lambda$create$143((Pair) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
