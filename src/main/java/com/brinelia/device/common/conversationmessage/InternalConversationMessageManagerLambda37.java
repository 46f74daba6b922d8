/*
 * Func1 that closes over a manager, a Function2, a VaultItemRef and a boolean, and calls
 * manager.synchronizeFlaggedPair with them plus each emitted Pair. All four captured values are
 * final, so the flag chosen at the factory call applies to every element the instance maps.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function2;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda37 implements Func1 {
    private final InternalConversationMessageManager manager;
    private final Function2 function;
    private final VaultItemRef ref;
    /**
     * This is a primitive copy, so later changes to the caller's variable do not reach this
     * instance.
     */
    private final boolean flag;

    private InternalConversationMessageManagerLambda37(final InternalConversationMessageManager manager, final Function2 function, final VaultItemRef ref, final boolean flag) {
        this.manager = manager;
        this.function = function;
        this.ref = ref;
        this.flag = flag;
    }

    @Override
    public Object call(final Object o) {
        // The captured values go first, in the order function, ref, flag, and the element goes
        // last.
        return manager.synchronizeFlaggedPair(function, ref, flag, (Pair)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager, final Function2 function, final VaultItemRef ref, final boolean flag) {
        return new InternalConversationMessageManagerLambda37(manager, function, ref, flag);
    }
}
