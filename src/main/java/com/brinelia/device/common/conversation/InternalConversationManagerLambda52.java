/*
 * Exposes the static InternalConversationManager._lambda$responses$65 as an RxJava Func1 that
 * casts each input to Quadruple and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda52 implements Func1
{
    /**
     * No state is held, so all lambdaFactory$ callers share this one instance.
     */
    private static final InternalConversationManagerLambda52 instance;
    
    static {
        instance = new InternalConversationManagerLambda52();
    }
    
    private InternalConversationManagerLambda52() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$65((Quadruple)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda52.instance;
    }
}
