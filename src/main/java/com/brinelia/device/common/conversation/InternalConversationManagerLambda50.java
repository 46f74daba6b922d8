/*
 * Exposes the static InternalConversationManager._lambda$responses$62 as an RxJava Func1 over
 * Quadruple inputs. Any other input type fails with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda50 implements Func1
{
    /**
     * Built once at class load and returned by every lambdaFactory$ call, since nothing is
     * captured.
     */
    private static final InternalConversationManagerLambda50 instance;
    
    static {
        instance = new InternalConversationManagerLambda50();
    }
    
    private InternalConversationManagerLambda50() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$62((Quadruple)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda50.instance;
    }
}
