/*
 * Exposes the static InternalConversationManager._lambda$conversations$51 as an RxJava Func1 over
 * Pair inputs. A non-Pair input fails with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda39 implements Func1
{
    /**
     * Created once when the class loads and returned by every lambdaFactory$ call, since the
     * adapter is stateless.
     */
    private static final InternalConversationManagerLambda39 instance;
    
    static {
        instance = new InternalConversationManagerLambda39();
    }
    
    private InternalConversationManagerLambda39() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$conversations$51((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda39.instance;
    }
}
