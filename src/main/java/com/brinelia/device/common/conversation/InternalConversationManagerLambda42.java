/*
 * Exposes the static InternalConversationManager._lambda$conversations$54 as an RxJava Func1 over
 * Pair inputs. A non-Pair input fails with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda42 implements Func1
{
    /**
     * Built once when the class loads. Every lambdaFactory$ call reuses it because nothing is
     * captured.
     */
    private static final InternalConversationManagerLambda42 instance;
    
    static {
        instance = new InternalConversationManagerLambda42();
    }
    
    private InternalConversationManagerLambda42() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$conversations$54((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda42.instance;
    }
}
