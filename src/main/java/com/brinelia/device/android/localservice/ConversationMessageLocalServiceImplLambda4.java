/*
 * Binds a service, a VaultItemRef and a List into an AbstractLocalService.WithPromise;
 * doWithPromise hands them, along with the AuthorizedApi and PromiseResult supplied at call time,
 * to service._lambda$listMessages$87.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.List;

final class ConversationMessageLocalServiceImplLambda4 implements AbstractLocalService.WithPromise {
    /**
     * Instance that owns _lambda$listMessages$87; it must be bound because that method is not
     * static.
     */
    private final ConversationMessageLocalServiceImpl service;
    /**
     * The reference captured once and reused on every invocation.
     */
    private final VaultItemRef ref;
    /**
     * Stored by reference, so the caller and this action work on the same list object.
     */
    private final List list;

    private ConversationMessageLocalServiceImplLambda4(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        this.service = conversationMessageLocalServiceImpl;
        this.ref = vaultItemRef;
        this.list = list;
    }

    private static AbstractLocalService.WithPromise get$Lambda(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        return new ConversationMessageLocalServiceImplLambda4(conversationMessageLocalServiceImpl, vaultItemRef, list);
    }

    @Override
    public void doWithPromise(AuthorizedApi authorizedApi, PromiseResult promiseResult) {
        // Captured values come first, then the api and promise given by whoever invokes
        // doWithPromise.
        this.service._lambda$listMessages$87(this.ref, this.list, authorizedApi, promiseResult);
    }

    public static AbstractLocalService.WithPromise lambdaFactory$(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, VaultItemRef vaultItemRef, List list) {
        return new ConversationMessageLocalServiceImplLambda4(conversationMessageLocalServiceImpl, vaultItemRef, list);
    }
}
