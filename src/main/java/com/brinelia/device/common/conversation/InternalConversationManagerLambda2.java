/*
 * A stateless, shared Func1 that maps a VaultItem to the result of
 * ConversationConverter.toConversationDesc.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationManagerLambda2 implements Func1 {
    private static final InternalConversationManagerLambda2 instance = new InternalConversationManagerLambda2();

    private InternalConversationManagerLambda2() {
    }

    @Override
    public Object call(Object obj) {
        return ConversationConverter.toConversationDesc((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
