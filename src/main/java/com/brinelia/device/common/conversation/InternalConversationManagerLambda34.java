/*
 * A stateless, shared Func1 that converts each VaultItem through
 * RendezvousConverter.toRendezvousDesc.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.rendezvous.RendezvousConverter;

import rx.functions.Func1;

final class InternalConversationManagerLambda34 implements Func1 {
    private static final InternalConversationManagerLambda34 instance = new InternalConversationManagerLambda34();

    private InternalConversationManagerLambda34() {
    }

    @Override
    public Object call(Object obj) {
        // The cast is the only type check, so a wrong element type throws ClassCastException here.
        return RendezvousConverter.toRendezvousDesc((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
