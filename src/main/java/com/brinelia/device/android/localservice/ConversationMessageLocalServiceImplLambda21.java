/*
 * Wraps ConversationMessageConverter.toOutboundLocalHeader as an RxJava Func1, so
 * ConversationMessageDesc values in a stream can be mapped to outbound local headers; a single
 * stateless instance is shared.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.android.conversationmessage.ConversationMessageConverter;
import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;

import rx.functions.Func1;

final class ConversationMessageLocalServiceImplLambda21 implements Func1 {
    private static final ConversationMessageLocalServiceImplLambda21 instance;

    static {
        instance = new ConversationMessageLocalServiceImplLambda21();
    }

    private ConversationMessageLocalServiceImplLambda21() {
    }

    @Override
    public Object call(Object obj) {
        // The cast fails with ClassCastException for any element that is not a
        // ConversationMessageDesc.
        return ConversationMessageConverter.toOutboundLocalHeader((ConversationMessageDesc) obj);
    }

    /**
     * Returns the one instance built in the static block, never a new object.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
