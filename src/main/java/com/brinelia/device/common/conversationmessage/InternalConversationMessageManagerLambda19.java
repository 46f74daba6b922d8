/*
 * Captures a manager and a VaultItemRef, so an RxJava Func1 can call listInboundAfter with that
 * fixed ref and the Boolean flowing through the stream.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda19 implements Func1 {
    private final InternalConversationMessageManager instance;
    private final VaultItemRef ref;

    private InternalConversationMessageManagerLambda19(InternalConversationMessageManager instance, VaultItemRef ref) {
        this.instance = instance;
        this.ref = ref;
    }

    public static Func1 lambdaFactory$(InternalConversationMessageManager instance, VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda19(instance, ref);
    }

    @Override
    public Object call(Object arg) {
        // The ref is fixed when the wrapper is built; only the Boolean differs between calls.
        return instance.listInboundAfter(ref, (Boolean) arg);
    }
}
