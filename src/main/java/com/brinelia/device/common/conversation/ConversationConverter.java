/*
 * Builds conversation descriptors from rendezvous data, stores them as vault items, and reads them
 * back. toVaultItem writes the tag, owner flag, id and type as indexed metadata and puts the whole
 * descriptor, serialized with LF, in the body. The tag-matching methods read only header metadata,
 * while toConversationDescriptor(VaultItem) reads only the body. Both builders set the owner flag
 * to true, so every descriptor made here records this side as the rendezvous owner.
 */
package com.brinelia.device.common.conversation;

import com.google.common.collect.Iterables;
import com.brinelia.common.ConversationDescriptor;
import com.brinelia.common.Indexable;
import com.brinelia.common.KeyLF;
import com.brinelia.common.KeyPairLF;
import com.brinelia.common.RendezvousAuthType;
import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.RendezvousResponse;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.rendezvous.RendezvousConverter;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

/**
 * Converts between conversation descriptors, vault items and vault item headers
 */
public class ConversationConverter {
    // conversation vault item type
    public static final String CONVERSATION_VAULTITEM_TYPE = "com.brinelia.conversation";

    /**
     * Metadata keys written by toVaultItem and searched by the matching methods; renaming one
     * stops already stored items from matching.
     */
    private static final String LABEL_TAG = "tag";
    private static final String LABEL_OWNER = "A";
    private static final String LABEL_ID = "id";
    private static final String LABEL_TYPE = "type";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ConversationConverter() {
    }

    /**
     * The conversation id comes from the keys, and the tag, type, auth type and our key pair come
     * from the rendezvous descriptor. Only the responder's public key comes from the response.
     */
    public static ConversationDescriptor toConversationDescriptor(
            final ConversationKeys conversationKeys, 
            final RendezvousDescriptor rendezvousDescriptor, 
            final RendezvousResponse rendezvousResponse) {

        final String tag = rendezvousDescriptor.getTag();
        final QUID conversationId = conversationKeys.getConversationId();
        final String conversationType = rendezvousDescriptor.getConversationType();
        final RendezvousAuthType authType = rendezvousDescriptor.getAuthenticationType();
        final KeyPairLF ourKeyPair = rendezvousDescriptor.getRequesterKeyPair();
        // The responder's raw public key is wrapped in a KeyLF so it can be stored beside our own
        // KeyLF pair.
        final KeyLF theirPublicKey = new KeyLF(rendezvousResponse.getResponderPublicKey());

        return new ConversationDescriptor(tag, true, conversationId, conversationType, authType, ourKeyPair, theirPublicKey);

    }

    /**
     * Same result as the builder above, but the caller passes the tag, type, auth type and key
     * pair directly instead of a rendezvous descriptor.
     */
    public static ConversationDescriptor toConversationDescriptor(final String rendezvousTag,
                                                                  final String conversationType,
                                                                  final RendezvousAuthType authType,
                                                                  final KeyPairLF keys,
                                                                  final RendezvousResponse lastResponse,
                                                                  final ConversationKeys conversationKeys) {

        final QUID conversationId = conversationKeys.getConversationId();
        final KeyLF theirPublicKey = new KeyLF(lastResponse.getResponderPublicKey());

        return new ConversationDescriptor(rendezvousTag, true, conversationId, conversationType, authType, keys, theirPublicKey);
    }

    public static VaultItem toVaultItem(final VaultItemRef vaultItemRef, final ConversationDescriptor conversationDescriptor) {

        // The timestamp is taken at call time, so storing the same descriptor twice gives metadata
        // that differs only in this value.
        final UtcDateTime now = UtcDateTime.now();
        final VaultItemMetadata vaultItemMetadata = new VaultItemMetadata(CONVERSATION_VAULTITEM_TYPE
                , now
                , Set.create(
                new Indexable(LABEL_TAG, new SString(conversationDescriptor.getRendezvousTag())),
                new Indexable(LABEL_OWNER, conversationDescriptor.isRendezvousOwner() ? new SString("1") : new SString("0")),
                new Indexable(LABEL_ID, new SString(conversationDescriptor.getConversationId().toString())),
                new Indexable(LABEL_TYPE, new SString(conversationDescriptor.getConversationType()))));

        // Metadata holds only a searchable copy of four fields; the body keeps the full
        // descriptor, including keys, for toConversationDescriptor(VaultItem).
        final ByteSequence vaultItemBody = new ByteSequence(LF.serialize(conversationDescriptor, ConversationDescriptor.marshaller));
        return new VaultItem(vaultItemRef, vaultItemMetadata, vaultItemBody);
    }

    public static boolean isConversation(final VaultItemHeader vaultItemHeader) {
        // The constant is on the left, so a header whose data type is null yields false rather
        // than throwing.
        return CONVERSATION_VAULTITEM_TYPE.equals(vaultItemHeader.getVaultItemMetadata().getDataType());
    }

    public static boolean isConversationWithSameTag(final VaultItemHeader vaultItemHeader, final String tag) {
        // Matching relies on Indexable equality with a whole key-value pair: tag "x" matches only
        // an entry ("tag", "x"), not another key holding "x".
        final Indexable tagIndexable = new Indexable(LABEL_TAG, new SString(tag));

        return isConversation(vaultItemHeader)
                && Iterables.any(vaultItemHeader.getVaultItemMetadata().getValues(), metadata -> metadata.equals(tagIndexable));
    }

    public static boolean isConversationWithSameTag(VaultItemHeader rendezvousHeader, VaultItemHeader conversationHeader) {

        // Each find returns the first entry keyed "tag" in its header, or null if there is none.
        final Indexable rendezvousTag = Iterables.find(rendezvousHeader.getVaultItemMetadata().getValues(), i -> LABEL_TAG.equals(i.getKey()), null);
        final Indexable conversationTag = Iterables.find(conversationHeader.getVaultItemMetadata().getValues(), i -> LABEL_TAG.equals(i.getKey()), null);

        // The null check means a rendezvous header with no tag never matches, even if the
        // conversation header also lacks one.
        return RendezvousConverter.isRendezvous(rendezvousHeader) && isConversation(conversationHeader) && rendezvousTag != null && rendezvousTag.equals(conversationTag);
    }

    /**
     * Pairs the item's ref with the descriptor decoded from its body; the item's metadata is not
     * read.
     */
    public static ConversationDesc toConversationDesc(VaultItem vaultItem) {
        VaultItemRef vaultItemRef = vaultItem.getRef();
        ConversationDescriptor conversationDescriptor = toConversationDescriptor(vaultItem);
        return new ConversationDesc(vaultItemRef, conversationDescriptor);
    }

    public static ConversationDesc toConversationDesc(VaultItemRef ref, ConversationDescriptor item) {
        return new ConversationDesc(ref, item);
    }

    /**
     * Reverses the body encoding in toVaultItem using the matching unmarshaller; the header
     * metadata plays no part.
     */
    public static ConversationDescriptor toConversationDescriptor(final VaultItem vaultItem) {

        return LF.deserialize(vaultItem.getBody().getRawByteArray(), ConversationDescriptor.unmarshaller);
    }

}
