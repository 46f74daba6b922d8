/*
 * Exposes the static InternalConversationManager._lambda$responses$68 as an RxJava Func1 that
 * casts each input to Triple and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda54 implements Func1
{
    /**
     * Stateless, so one instance created at class load serves every lambdaFactory$ call.
     */
    private static final InternalConversationManagerLambda54 instance;
    
    static {
        instance = new InternalConversationManagerLambda54();
    }
    
    private InternalConversationManagerLambda54() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$68((Triple)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda54.instance;
    }
}
