package com.brinelia.device.android.conversation;

/**
 * A conversation between the owner of a rendezvous and one who responded to it.
 */
public final class Conversation {

    private final ConversationRef mConversationRef;
    private final String mRendezvousTag;
    private final boolean mRendezvousOwner;

    Conversation(ConversationRef conversationRef, String rendezvousTag, boolean rendezvousOwner) {
        mConversationRef = conversationRef;
        mRendezvousTag = rendezvousTag;
        mRendezvousOwner = rendezvousOwner;
    }

    public ConversationRef getConversationRef() {
        return mConversationRef;
    }

    public String getRendezvousTag() {
        return mRendezvousTag;
    }

    /** Whether this side owns the rendezvous (the other side responded to it). */
    public boolean isRendezvousOwner() {
        return mRendezvousOwner;
    }
}
