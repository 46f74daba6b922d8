/*
 * A stateless, shared Func1 that passes each RendezvousDesc to the static
 * InternalConversationManager._lambda$conversations$46 and returns its result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.rendezvous.RendezvousDesc;

import rx.functions.Func1;

final class InternalConversationManagerLambda35 implements Func1 {
    private static final InternalConversationManagerLambda35 instance = new InternalConversationManagerLambda35();

    private InternalConversationManagerLambda35() {
    }

    @Override
    public Object call(Object obj) {
        // A null element is handed on to the static method as is, because only the cast happens
        // here.
        return InternalConversationManager._lambda$conversations$46((RendezvousDesc) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
