/*
 * WithPromise for a respond request. It holds a service and a String, and each doWithPromise call
 * passes that string, the AuthorizedApi and the PromiseResult to the service's respondWithApi.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

final class RendezvousLocalServiceImplLambda6 implements AbstractLocalService.WithPromise {
    private final RendezvousLocalServiceImpl service;
    /**
     * Stored exactly as given, null included, and passed on as the first argument of
     * respondWithApi.
     */
    private final String value;

    private RendezvousLocalServiceImplLambda6(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, String str) {
        this.service = rendezvousLocalServiceImpl;
        this.value = str;
    }

    private static AbstractLocalService.WithPromise create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, String str) {
        return new RendezvousLocalServiceImplLambda6(rendezvousLocalServiceImpl, str);
    }

    @Override
    public void doWithPromise(AuthorizedApi api, PromiseResult promiseResult) {
        // The api and promise come from the caller of doWithPromise; only the string is fixed when
        // the callback is made.
        this.service.respondWithApi(this.value, api, promiseResult);
    }

    public static AbstractLocalService.WithPromise lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, String str) {
        return new RendezvousLocalServiceImplLambda6(rendezvousLocalServiceImpl, str);
    }
}
