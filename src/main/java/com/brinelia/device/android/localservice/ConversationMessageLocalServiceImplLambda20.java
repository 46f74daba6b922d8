/*
 * Wraps ConversationMessageConverter.toInboundLocalHeader as an RxJava Func1, so a stream of
 * ConversationMessageDesc values can be mapped to inbound local headers; one stateless shared
 * instance serves every caller.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.android.conversationmessage.ConversationMessageConverter;
import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;

import rx.functions.Func1;

final class ConversationMessageLocalServiceImplLambda20 implements Func1 {
    private static final ConversationMessageLocalServiceImplLambda20 instance;

    static {
        instance = new ConversationMessageLocalServiceImplLambda20();
    }

    private ConversationMessageLocalServiceImplLambda20() {
    }

    @Override
    public Object call(Object obj) {
        // The cast throws ClassCastException if anything other than a ConversationMessageDesc
        // reaches this function.
        return ConversationMessageConverter.toInboundLocalHeader((ConversationMessageDesc) obj);
    }

    /**
     * Hands out the same instance on each call, which works because the function keeps no per-use
     * state.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
