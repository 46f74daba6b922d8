/*
 * Holds a RendezvousLocalServiceImpl, a ByteSequence and a wire Set as an
 * AbstractLocalService.WithPromise, so an activate request can be built now and run later. The
 * AuthorizedApi and PromiseResult come from whoever calls doWithPromise. Each call forwards the
 * three held values, unchanged, to activateWithApi along with that api and promise.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Set;

final class RendezvousLocalServiceImplLambda2 implements AbstractLocalService.WithPromise {
    private final RendezvousLocalServiceImpl service;
    private final ByteSequence byteSequence;
    /**
     * This Set is the linguafranca wire type, unlike the java.util.Set held by the list callbacks,
     * so the two cannot be swapped.
     */
    private final Set set;

    private RendezvousLocalServiceImplLambda2(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence, Set set) {
        this.service = rendezvousLocalServiceImpl;
        this.byteSequence = byteSequence;
        this.set = set;
    }

    private static AbstractLocalService.WithPromise create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence, Set set) {
        return new RendezvousLocalServiceImplLambda2(rendezvousLocalServiceImpl, byteSequence, set);
    }

    @Override
    public void doWithPromise(AuthorizedApi api, PromiseResult promiseResult) {
        // The arguments go in the order activateWithApi declares: byte sequence, set, api, then
        // promise.
        this.service.activateWithApi(this.byteSequence, this.set, api, promiseResult);
    }

    /**
     * The public way to get an instance; each call builds a new object, so two callbacks never
     * share captured values.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence, Set set) {
        return new RendezvousLocalServiceImplLambda2(rendezvousLocalServiceImpl, byteSequence, set);
    }
}
