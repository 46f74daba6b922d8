/*
 * Bundles what is known about one conversation: a tag, whether this side owns the rendezvous, its
 * id and type string, its ConversationKeys, the rendezvous auth type, and a set of byte sequences.
 * All fields are final and set only by the constructor. The conversationId here and the one inside
 * conversationKeys are passed separately, and nothing checks that they match.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousAuthType;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;

public class InternalConversation {

    private final String tag;
    private final boolean amRendezvousOwner;
    private final QUID conversationId;
    private final String conversationType;
    private final ConversationKeys conversationKeys;
    private final RendezvousAuthType rendezvousAuthType;

    /**
     * Its name starts with a capital letter, unlike the other fields. It is exposed through
     * getTransCap.
     */
    private final Set<ByteSequence> TransCap;

    public InternalConversation(String tag,
                                boolean amRendezvousOwner,
                                QUID conversationId,
                                String conversationType,
                                ConversationKeys conversationKeys, RendezvousAuthType rendezvousAuthType, Set<ByteSequence> TransCap) {

        this.tag = tag;
        this.amRendezvousOwner = amRendezvousOwner;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationKeys = conversationKeys;
        this.rendezvousAuthType = rendezvousAuthType;
        this.TransCap = TransCap;
    }

    public RendezvousAuthType getRendezvousAuthType() {
        return rendezvousAuthType;
    }

    /**
     * Returns the stored set, not a copy, so anything done to that set is seen by every holder of
     * this object.
     */
    public Set<ByteSequence> getTransCap()
    {
        return this.TransCap;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The value is fixed at construction, and no later step updates it.
     */
    public boolean amRendezvousOwner() {
        return amRendezvousOwner;
    }

    public QUID getConversationId() {
        return conversationId;
    }

    public String getConversationType() {
        return conversationType;
    }

    public ConversationKeys getConversationKeys() {
        return conversationKeys;
    }
}
