/*
 * Maps a VaultItem to a conversation description through ConversationConverter.toConversationDesc,
 * packaged as a stateless Function1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda67 implements Function1 {
    /**
     * One shared instance suffices because apply reads no fields and depends only on its argument.
     */
    private static final InternalConversationManagerLambda67 instance = new InternalConversationManagerLambda67();

    private InternalConversationManagerLambda67() {
    }

    @Override
    public Object apply(Object obj) {
        return ConversationConverter.toConversationDesc((VaultItem) obj);
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
