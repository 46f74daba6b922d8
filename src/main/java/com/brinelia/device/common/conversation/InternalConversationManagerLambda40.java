/*
 * Exposes one InternalConversationManager's _lambda$conversations$52 method as an RxJava Func1, so
 * Pair values can be mapped through that manager. Each call casts its input to Pair and passes the
 * method's result back unchanged.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda40 implements Func1
{
    /**
     * The manager that receives every call. It never changes after construction.
     */
    private final InternalConversationManager manager;
    
    private InternalConversationManagerLambda40(final InternalConversationManager manager) {
        this.manager = manager;
    }
    
    private static Func1 create(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda40(internalConversationManager);
    }
    
    @Override
    public Object call(final Object o) {
        return this.manager._lambda$conversations$52((Pair)o);
    }
    
    /**
     * Creates a fresh adapter each time, because the bound manager can differ between callers.
     */
    public static Func1 lambdaFactory$(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda40(internalConversationManager);
    }
}
