/*
 * A stateless Func1 that turns each VaultItem into whatever
 * ConversationConverter.toConversationDesc returns for it.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationManagerLambda12 implements Func1 {
    private static final InternalConversationManagerLambda12 instance = new InternalConversationManagerLambda12();

    private InternalConversationManagerLambda12() {
    }

    @Override
    public Object call(Object obj) {
        return ConversationConverter.toConversationDesc((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        // call keeps no state, so every caller can share this single instance.
        return instance;
    }
}
