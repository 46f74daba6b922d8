/*
 * A stateless Func1 that asks RendezvousConverter.isRendezvous about each VaultItem and returns
 * that answer as the operator's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.rendezvous.RendezvousConverter;

import rx.functions.Func1;

final class InternalConversationManagerLambda21 implements Func1 {
    private static final InternalConversationManagerLambda21 instance = new InternalConversationManagerLambda21();

    private InternalConversationManagerLambda21() {
    }

    @Override
    public Object call(Object obj) {
        // A non-VaultItem element throws ClassCastException before the converter is reached.
        return RendezvousConverter.isRendezvous((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
