/*
 * Pairs a vault item ref with the conversation message stored under it; both are set once in the
 * constructor and, with no setters, are only read afterwards.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationMessage;
import com.brinelia.common.VaultItemRef;

public class ConversationMessageDesc {

    private VaultItemRef ref;
    private ConversationMessage conversationMessage;

    public ConversationMessageDesc(final VaultItemRef ref, final ConversationMessage conversationMessage){
        this.ref = ref;
        this.conversationMessage = conversationMessage;
    }

    public VaultItemRef getRef() {
        return ref;
    }

    public ConversationMessage getConversationMessage() {
        return conversationMessage;
    }
}
