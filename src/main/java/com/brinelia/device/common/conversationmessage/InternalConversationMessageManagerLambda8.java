/*
 * Binds an InternalConversationMessageManager and a VaultItemRef into an rx Func1. When a
 * ConversationPublishResult arrives, the manager's _lambda$send$90 runs with the captured ref and
 * that result.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationPublishResult;
import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda8 implements Func1 {
    private final InternalConversationMessageManager manager;
    private final VaultItemRef ref;

    private InternalConversationMessageManagerLambda8(InternalConversationMessageManager manager, VaultItemRef ref) {
        this.manager = manager;
        this.ref = ref;
    }

    private static Func1 get$Lambda(InternalConversationMessageManager manager, VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda8(manager, ref);
    }

    @Override
    public Object call(Object result) {
        // The ref is fixed at construction, so every result passed through this function is paired
        // with the same item.
        return this.manager._lambda$send$90(this.ref, (ConversationPublishResult) result);
    }

    public static Func1 lambdaFactory$(InternalConversationMessageManager manager, VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda8(manager, ref);
    }
}
