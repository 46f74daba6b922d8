/*
 * Stateless Func1 that passes each emitted VaultItem to the static listIndexedItem and returns its
 * result. Since nothing is captured, lambdaFactory$ hands out one shared instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda41 implements Func1 {


    private InternalConversationMessageManagerLambda41() {
    }

    @Override
    public Object call(final Object o) {
        // An element that is not a VaultItem fails the cast with ClassCastException.
        return InternalConversationMessageManager.listIndexedItem((VaultItem)o);
    }

    /**
     * Reused for every caller of lambdaFactory$.
     */
    private static final InternalConversationMessageManagerLambda41 instance = new InternalConversationMessageManagerLambda41();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
