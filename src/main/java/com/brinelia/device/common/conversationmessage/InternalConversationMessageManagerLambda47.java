/*
 * Func1 that captures a manager and two Function1 values, then calls manager.messagesKeys with
 * both functions followed by each emitted ConversationKeys. A new instance is built per factory
 * call, so the functions can differ between streams.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function1;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda47 implements Func1 {
    private final InternalConversationMessageManager manager;
    private final Function1 function;
    /**
     * This is the second function argument, so it must stay distinct in position from the first
     * when the factory is called.
     */
    private final Function1 function1;

    private InternalConversationMessageManagerLambda47(final InternalConversationMessageManager manager, final Function1 function, final Function1 function1) {
        this.manager = manager;
        this.function = function;
        this.function1 = function1;
    }

    @Override
    public Object call(final Object o) {
        // The captured functions are passed in capture order, and the cast element goes last. A
        // wrong element type throws ClassCastException.
        return manager.messagesKeys(function, function1, (ConversationKeys)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager, final Function1 function, final Function1 function1) {
        return new InternalConversationMessageManagerLambda47(manager, function, function1);
    }
}
