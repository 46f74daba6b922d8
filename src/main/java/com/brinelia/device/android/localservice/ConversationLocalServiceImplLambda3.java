/*
 * Defers a call to listConversationsByTag: the ConversationLocalServiceImpl, a tag String and a
 * Set are fixed at construction, and doWithPromise forwards them along with the AuthorizedApi and
 * PromiseResult it receives. Nothing runs until doWithPromise is invoked.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.Set;

final class ConversationLocalServiceImplLambda3 implements AbstractLocalService.WithPromise {

    private final ConversationLocalServiceImpl impl;

    /**
     * Stored without any check, so a null or empty tag reaches listConversationsByTag unchanged.
     */
    private final String tag;

    private final Set set;

    private ConversationLocalServiceImplLambda3(final ConversationLocalServiceImpl impl, final String tag, final Set set) {
        this.impl = impl;
        this.tag = tag;
        this.set = set;
    }

    private static AbstractLocalService.WithPromise get(final ConversationLocalServiceImpl impl, final String tag, final Set set) {
        return new ConversationLocalServiceImplLambda3(impl, tag, set);
    }

    /**
     * Argument order is tag, set, api, result; the captured values come first and the
     * per-invocation values last.
     */
    @Override
    public void doWithPromise(final AuthorizedApi api, final PromiseResult result) {
        this.impl.listConversationsByTag(this.tag, this.set, api, result);
    }

    /**
     * Returns a new object on every call, so two requests never share captured state through this
     * class.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(final ConversationLocalServiceImpl impl, final String tag, final Set set) {
        return get(impl, tag, set);
    }
}
