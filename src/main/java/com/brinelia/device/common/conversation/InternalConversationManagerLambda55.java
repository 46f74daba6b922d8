package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda55 implements Func1
{
    private static final InternalConversationManagerLambda55 instance;
    
    static {
        instance = new InternalConversationManagerLambda55();
    }
    
    private InternalConversationManagerLambda55() {
    }
    
    @Override
    @LambdaForm$Hidden
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$69((ConversationDescriptor)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda55.instance;
    }
}
