/*
 * Exposes one InternalConversationManager's _lambda$responses$67 method as an RxJava Func1 over
 * Triple values. Each incoming object is cast to Triple, so other types fail with
 * ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda53 implements Func1
{
    /**
     * Every call goes to this manager, which never changes after the constructor runs.
     */
    private final InternalConversationManager manager;
    
    private InternalConversationManagerLambda53(final InternalConversationManager manager) {
        this.manager = manager;
    }
    
    private static Func1 create(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda53(internalConversationManager);
    }
    
    @Override
    public Object call(final Object o) {
        return this.manager._lambda$responses$67((Triple)o);
    }
    
    /**
     * Builds a fresh adapter each time, because each one captures its own manager.
     */
    public static Func1 lambdaFactory$(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda53(internalConversationManager);
    }
}
