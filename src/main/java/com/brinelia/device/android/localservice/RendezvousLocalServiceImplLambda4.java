/*
 * WithPromise for a list request, holding a service and a java.util.Set. Each doWithPromise call
 * passes the held set, the given AuthorizedApi and the given PromiseResult to the service's
 * listWithApi.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.Set;

final class RendezvousLocalServiceImplLambda4 implements AbstractLocalService.WithPromise {
    private final RendezvousLocalServiceImpl service;
    /**
     * The set given to the factory is stored, not copied, so later changes to it are visible when
     * doWithPromise runs.
     */
    private final Set set;

    private RendezvousLocalServiceImplLambda4(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, Set set) {
        this.service = rendezvousLocalServiceImpl;
        this.set = set;
    }

    private static AbstractLocalService.WithPromise create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, Set set) {
        return new RendezvousLocalServiceImplLambda4(rendezvousLocalServiceImpl, set);
    }

    @Override
    public void doWithPromise(AuthorizedApi api, PromiseResult promiseResult) {
        this.service.listWithApi(this.set, api, promiseResult);
    }

    /**
     * Makes a new callback on each call; the set reference is kept as passed in.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, Set set) {
        return new RendezvousLocalServiceImplLambda4(rendezvousLocalServiceImpl, set);
    }
}
