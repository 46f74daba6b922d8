/*
 * A stateless Func1 that converts each VaultItem through ConversationConverter.toConversationDesc.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationManagerLambda17 implements Func1 {
    private static final InternalConversationManagerLambda17 instance = new InternalConversationManagerLambda17();

    private InternalConversationManagerLambda17() {
    }

    @Override
    public Object call(Object obj) {
        return ConversationConverter.toConversationDesc((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        // The same instance is returned every time, because call captures nothing.
        return instance;
    }
}
