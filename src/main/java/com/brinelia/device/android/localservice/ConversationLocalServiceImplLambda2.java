/*
 * Binds a ConversationLocalServiceImpl and a Set into an AbstractLocalService.WithPromise, so that
 * listAllConversations runs later with whatever AuthorizedApi and PromiseResult the caller of
 * doWithPromise supplies.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.Set;

final class ConversationLocalServiceImplLambda2 implements AbstractLocalService.WithPromise {

    private final ConversationLocalServiceImpl impl;

    /**
     * Stored as passed, with no copy made here.
     */
    private final Set set;

    private ConversationLocalServiceImplLambda2(final ConversationLocalServiceImpl impl, final Set set) {
        this.impl = impl;
        this.set = set;
    }

    private static AbstractLocalService.WithPromise get(final ConversationLocalServiceImpl impl, final Set set) {
        return new ConversationLocalServiceImplLambda2(impl, set);
    }

    /**
     * Only the instance and the Set are fixed at construction; api and result change with each
     * invocation, so one object can be run repeatedly against different promises.
     */
    @Override
    public void doWithPromise(final AuthorizedApi api, final PromiseResult result) {
        this.impl.listAllConversations(this.set, api, result);
    }

    public static AbstractLocalService.WithPromise lambdaFactory$(final ConversationLocalServiceImpl impl, final Set set) {
        return get(impl, set);
    }
}
