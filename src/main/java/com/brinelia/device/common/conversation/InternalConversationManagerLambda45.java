/*
 * Converts each VaultItem in an RxJava stream into a rendezvous descriptor by passing it to
 * RendezvousConverter.toRendezvousDescriptor.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.rendezvous.RendezvousConverter;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda45 implements Func1
{
    /**
     * Stateless, so one instance is created when the class loads and reused by every
     * lambdaFactory$ call.
     */
    private static final InternalConversationManagerLambda45 instance;
    
    static {
        instance = new InternalConversationManagerLambda45();
    }
    
    private InternalConversationManagerLambda45() {
    }
    
    @Override
    public Object call(final Object o) {
        return RendezvousConverter.toRendezvousDescriptor((VaultItem)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda45.instance;
    }
}
