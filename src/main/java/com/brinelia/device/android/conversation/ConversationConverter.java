/*
 * Converts conversations between the core's ConversationDesc, LocalConversation and the public
 * Conversation. toLocalConversation stores the desc's ref in serialized form, together with the
 * descriptor's owner flag and rendezvous tag. fromLocal copies the ref's raw bytes into a
 * ConversationRef and maps isMine to the owner flag.
 */
package com.brinelia.device.android.conversation;

import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.LocalConversation;
import com.brinelia.device.common.conversation.ConversationDesc;

import java.util.HashSet;
import java.util.Set;

public final class ConversationConverter {

    public interface RefFactory {
        ConversationRef newRef(byte[] bytes);
    }

    /**
     * Default factory: builds a ConversationRef straight from the given bytes.
     */
    public static final RefFactory conversationRefFactory = ConversationRef::new;

    private ConversationConverter() {
    }

    public static LocalConversation toLocalConversation(ConversationDesc conversationDesc) {
        return new LocalConversation(VaultConverter.toSerializedRef(conversationDesc.getRef()),
                conversationDesc.getDescriptor().isRendezvousOwner(), conversationDesc.getDescriptor().getRendezvousTag());
    }

    public static Conversation fromLocal(LocalConversation localConversation) {
        return new Conversation(new ConversationRef(localConversation.getRef().getRawByteArray()),
                localConversation.getRendezvousTag(), localConversation.isMine());
    }

    public static Set<Conversation> fromLocals(com.brinelia.linguafranca.wire.types.Set<LocalConversation> localConversations) {
        // Conversation does not override equals, so the HashSet keeps one entry per input element
        // even when fields match, and the output size equals the input size.
        Set<Conversation> conversations = new HashSet<>();
        for (LocalConversation localConversation : localConversations) {
            conversations.add(fromLocal(localConversation));
        }
        return conversations;
    }
}
