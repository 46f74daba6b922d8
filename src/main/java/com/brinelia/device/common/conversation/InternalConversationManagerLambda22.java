/*
 * A stateless, shared Func1 that maps each VaultItem to the result of
 * RendezvousConverter.toRendezvousDescriptor.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.rendezvous.RendezvousConverter;

import rx.functions.Func1;

final class InternalConversationManagerLambda22 implements Func1 {
    private static final InternalConversationManagerLambda22 instance = new InternalConversationManagerLambda22();

    private InternalConversationManagerLambda22() {
    }

    @Override
    public Object call(Object obj) {
        // The cast is the only type check, because Func1 is used raw.
        return RendezvousConverter.toRendezvousDescriptor((VaultItem) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
