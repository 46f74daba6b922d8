/*
 * Turns a wire-level Result into a ResultObservable through ResultObservable.from, packaged as a
 * stateless RxJava Func1.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.linguafranca.wire.types.Result;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda68 implements Func1 {

    /**
     * The class has no fields, so this one shared instance serves every caller of lambdaFactory$.
     */
    private static final InternalConversationMessageManagerLambda68 instance = new InternalConversationMessageManagerLambda68();

    private InternalConversationMessageManagerLambda68() {}

    @Override
    public Object call(final Object result) {
        // A non-Result argument throws ClassCastException.
        return ResultObservable.from((Result) result);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
