/*
 * Binds a service, a VaultItemRef and a List into an AbstractLocalService.WithPromise; when
 * doWithPromise is called, it passes those three values along with the AuthorizedApi and
 * PromiseResult it receives to service._lambda$listHeaders$84.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.List;

final class ConversationMessageLocalServiceImplLambda3 implements AbstractLocalService.WithPromise {
    /**
     * Target instance; _lambda$listHeaders$84 is an instance method, so the service must be bound
     * here.
     */
    private final ConversationMessageLocalServiceImpl service;
    /**
     * The reference fixed at creation; every run of this action uses the same one.
     */
    private final VaultItemRef ref;
    /**
     * The same list object on every run, so any changes made to it are seen by the caller who
     * supplied it.
     */
    private final List list;

    private ConversationMessageLocalServiceImplLambda3(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        this.service = conversationMessageLocalServiceImpl;
        this.ref = vaultItemRef;
        this.list = list;
    }

    private static AbstractLocalService.WithPromise get$Lambda(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        return new ConversationMessageLocalServiceImplLambda3(conversationMessageLocalServiceImpl, vaultItemRef, list);
    }

    @Override
    public void doWithPromise(AuthorizedApi authorizedApi, PromiseResult promiseResult) {
        // Argument order matters: bound values first, then the api and promise supplied by whoever
        // invokes doWithPromise.
        this.service._lambda$listHeaders$84(this.ref, this.list, authorizedApi, promiseResult);
    }

    public static AbstractLocalService.WithPromise lambdaFactory$(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        return new ConversationMessageLocalServiceImplLambda3(conversationMessageLocalServiceImpl, vaultItemRef, list);
    }
}
