/*
 * Captures a manager, a VaultItemRef and a ConversationMessage in an rx Func1. Each incoming
 * VaultItemRef is passed with the two captured values to the manager's _lambda$send$91, and that
 * call's result is returned.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationMessage;
import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda9 implements Func1 {
    private final InternalConversationMessageManager manager;
    private final VaultItemRef ref;
    private final ConversationMessage message;

    private InternalConversationMessageManagerLambda9(InternalConversationMessageManager manager, VaultItemRef ref, ConversationMessage message) {
        this.manager = manager;
        this.ref = ref;
        this.message = message;
    }

    private static Func1 get$Lambda(InternalConversationMessageManager manager, VaultItemRef ref, ConversationMessage message) {
        return new InternalConversationMessageManagerLambda9(manager, ref, message);
    }

    @Override
    public Object call(Object itemRef) {
        // Argument order matters here: the captured ref comes first, then the captured message,
        // and the incoming ref comes last.
        return this.manager._lambda$send$91(this.ref, this.message, (VaultItemRef) itemRef);
    }

    public static Func1 lambdaFactory$(InternalConversationMessageManager manager, VaultItemRef ref, ConversationMessage message) {
        return new InternalConversationMessageManagerLambda9(manager, ref, message);
    }
}
