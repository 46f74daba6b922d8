/*
 * Exposes the static InternalConversationManager._lambda$responses$61 as an RxJava Func1 that
 * casts each input to Quadruple and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda49 implements Func1
{
    /**
     * Stateless, so this single instance is shared by every lambdaFactory$ caller.
     */
    private static final InternalConversationManagerLambda49 instance;
    
    static {
        instance = new InternalConversationManagerLambda49();
    }
    
    private InternalConversationManagerLambda49() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$61((Quadruple)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda49.instance;
    }
}
