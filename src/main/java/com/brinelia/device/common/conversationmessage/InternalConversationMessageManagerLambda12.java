/*
 * Exposes the static readMessage as an RxJava Func1 that reads each VaultItem it receives.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda12 implements Func1 {
    /**
     * There is no state, so one instance is made at class load and every lambdaFactory$ call
     * returns it.
     */
    private static final InternalConversationMessageManagerLambda12 instance = new InternalConversationMessageManagerLambda12();

    private InternalConversationMessageManagerLambda12() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        return InternalConversationMessageManager.readMessage((VaultItem) arg);
    }
}
