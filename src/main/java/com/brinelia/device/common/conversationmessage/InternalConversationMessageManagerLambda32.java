/*
 * Adapts InternalConversationMessageManager.synchronizeDescriptor to RxJava's untyped Func1, so
 * that each ConversationDescriptor in a stream is mapped through one bound manager instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationDescriptor;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda32 implements Func1 {
    /**
     * Captured once at creation, and every call is dispatched to this same manager.
     */
    private final InternalConversationMessageManager manager;

    private InternalConversationMessageManagerLambda32(final InternalConversationMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException if the stream emits anything other than a
        // ConversationDescriptor.
        return manager.synchronizeDescriptor((ConversationDescriptor)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager) {
        return new InternalConversationMessageManagerLambda32(manager);
    }
}
