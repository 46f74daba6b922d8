/*
 * Stateless Func1 that passes each emitted ConversationMessage to the static messagesMessage and
 * returns its result. The factory returns one shared instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationMessage;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda50 implements Func1 {


    private InternalConversationMessageManagerLambda50() {
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException for an element that is not a ConversationMessage.
        return InternalConversationMessageManager.messagesMessage((ConversationMessage)o);
    }

    private static final InternalConversationMessageManagerLambda50 instance = new InternalConversationMessageManagerLambda50();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
