/*
 * Stateless Func1 that converts each emitted VaultItem with the static
 * ConversationConverter.toConversationDescriptor. The factory shares one instance because nothing
 * is captured.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.conversation.ConversationConverter;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda45 implements Func1 {


    private InternalConversationMessageManagerLambda45() {
    }

    @Override
    public Object call(final Object o) {
        // The converter's result is returned untouched, and a non-VaultItem element throws
        // ClassCastException.
        return ConversationConverter.toConversationDescriptor((VaultItem)o);
    }

    private static final InternalConversationMessageManagerLambda45 instance = new InternalConversationMessageManagerLambda45();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
