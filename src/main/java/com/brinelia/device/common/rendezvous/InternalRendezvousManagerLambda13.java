/*
 * Holds three strings, a wire Set and a RendezvousResponseCountLimit fixed at construction, and on
 * each call hands them, followed by the argument cast to Quadruple, to the static
 * InternalRendezvousManager._lambda$create$156. Because the held values never change, one instance
 * applies the same settings to every element it receives.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.device.common.utils.Quadruple;
import com.brinelia.linguafranca.wire.types.Set;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda13 implements Func1 {

    private final String firstString;

    private final String secondString;

    private final String thirdString;

    /**
     * This is the linguafranca wire Set type, not java.util.Set.
     */
    private final Set set;

    private final RendezvousResponseCountLimit limit;

    private InternalRendezvousManagerLambda13(
            final String firstString, final String secondString, final String thirdString, final Set set,
            final RendezvousResponseCountLimit limit) {
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.set = set;
        this.limit = limit;
    }

    @Override
    public Object call(final Object args) {
        // Order matters: the held values go first in field order and the Quadruple last, and
        // swapping two String fields would still compile but pass different values.
        return InternalRendezvousManager._lambda$create$156(
                this.firstString, this.secondString, this.thirdString, this.set, this.limit, (Quadruple) args);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final String firstString, final String secondString, final String thirdString,
            final Set set, final RendezvousResponseCountLimit limit) {
        return new InternalRendezvousManagerLambda13(firstString, secondString, thirdString, set, limit);
    }
}
