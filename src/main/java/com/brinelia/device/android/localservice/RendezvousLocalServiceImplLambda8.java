/*
 * WithPromise for a delete request. It holds a service and a ByteSequence, and each doWithPromise
 * call forwards the byte sequence, the AuthorizedApi and the PromiseResult, in that order, to the
 * service's deleteWithApi.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.PromiseResult;

final class RendezvousLocalServiceImplLambda8 implements AbstractLocalService.WithPromise {
    private final RendezvousLocalServiceImpl service;
    /**
     * The byte sequence given to the factory, passed unchanged to deleteWithApi on every run.
     */
    private final ByteSequence byteSequence;

    private RendezvousLocalServiceImplLambda8(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence) {
        this.service = rendezvousLocalServiceImpl;
        this.byteSequence = byteSequence;
    }

    private static AbstractLocalService.WithPromise create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence) {
        return new RendezvousLocalServiceImplLambda8(rendezvousLocalServiceImpl, byteSequence);
    }

    @Override
    public void doWithPromise(AuthorizedApi api, PromiseResult promiseResult) {
        // This callback neither settles nor inspects the promise; deleteWithApi receives it along
        // with the api.
        this.service.deleteWithApi(this.byteSequence, api, promiseResult);
    }

    /**
     * Each call makes a new callback, so different byte sequences get separate instances.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, ByteSequence byteSequence) {
        return new RendezvousLocalServiceImplLambda8(rendezvousLocalServiceImpl, byteSequence);
    }
}
