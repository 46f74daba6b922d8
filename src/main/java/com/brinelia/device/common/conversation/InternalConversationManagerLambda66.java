/*
 * Turns a RendezvousDescriptor into whatever InternalConversationManager._lambda$null$57 returns,
 * as a Function1 bound to one manager instance.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda66 implements Function1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda66(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object apply(Object obj) {
        return this.manager._lambda$null$57((RendezvousDescriptor) obj);
    }

    /**
     * Each call makes a new instance tied to the given manager, so unlike the field-less adapters
     * it cannot be shared across managers.
     */
    public static Function1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda66(manager);
    }
}
