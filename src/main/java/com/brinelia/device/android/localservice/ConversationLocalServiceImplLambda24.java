/*
 * Feeds each incoming value, cast to ConversationDesc, into the static
 * ConversationLocalServiceImpl.listAllAccumulate with a Set captured by lambdaFactory$. Every call
 * reuses that one Set, so all values given to a single object go into it.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.conversation.ConversationDesc;

import java.util.Set;

import rx.functions.Action1;

final class ConversationLocalServiceImplLambda24 implements Action1 {

    private final Set set;

    private ConversationLocalServiceImplLambda24(final Set set) {
        this.set = set;
    }

    private static Action1 get(final Set set) {
        return new ConversationLocalServiceImplLambda24(set);
    }

    /**
     * Anything other than a ConversationDesc throws ClassCastException.
     */
    @Override
    public void call(final Object o) { ConversationLocalServiceImpl.listAllAccumulate(this.set, (ConversationDesc) o);
    }

    public static Action1 lambdaFactory$(final Set set) {
        return get(set);
    }
}
