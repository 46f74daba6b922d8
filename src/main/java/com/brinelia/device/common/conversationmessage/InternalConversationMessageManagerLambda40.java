/*
 * Stateless Func1 that asks ConversationMessageConverter.isConversationMessage about each emitted
 * VaultItem. The factory shares one instance, so no allocation happens per use.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda40 implements Func1 {


    private InternalConversationMessageManagerLambda40() {
    }

    @Override
    public Object call(final Object o) {
        // The method's result is returned as Object, boxed if it is a primitive.
        return ConversationMessageConverter.isConversationMessage((VaultItem)o);
    }

    /**
     * The single instance is created at class initialisation.
     */
    private static final InternalConversationMessageManagerLambda40 instance = new InternalConversationMessageManagerLambda40();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
