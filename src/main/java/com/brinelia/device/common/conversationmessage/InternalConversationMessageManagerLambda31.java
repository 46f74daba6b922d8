/*
 * Exposes ConversationConverter.toConversationDescriptor as a stateless RxJava Func1 that turns
 * each VaultItem into what that converter returns.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.conversation.ConversationConverter;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda31 implements Func1 {
    /**
     * One shared instance serves all callers because nothing is captured.
     */
    private static final InternalConversationMessageManagerLambda31 instance = new InternalConversationMessageManagerLambda31();

    private InternalConversationMessageManagerLambda31() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        // A non-VaultItem argument throws ClassCastException before the conversion starts.
        return ConversationConverter.toConversationDescriptor((VaultItem) arg);
    }
}
