/*
 * Converts rendezvous descriptors to and from vault items, builds conversation descriptors, and
 * recognizes stored rendezvous items. A descriptor is stored as a vault item whose metadata
 * carries the rendezvous data type and one "tag" index entry, and whose body is the serialized
 * descriptor. Reading an item reverses this by deserializing the body. The isRendezvous checks
 * match against that same type string and tag entry, so toVaultItem and those checks must stay in
 * step.
 */
package com.brinelia.device.common.rendezvous;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.brinelia.common.ConversationDescriptor;
import com.brinelia.common.Indexable;
import com.brinelia.common.KeyLF;
import com.brinelia.common.KeyPairLF;
import com.brinelia.common.RendezvousAnonymous;
import com.brinelia.common.RendezvousAuthType;
import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.RendezvousResponderInfo;
import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.common.RendezvousUnlimitedResponses;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

public class RendezvousConverter {

    /**
     * Written into metadata by toVaultItem and compared by isRendezvous, so items written with a
     * different value no longer match.
     */
    public static final String RENDEZVOUS_VAULTITEM_TYPE = "com.brinelia.rendezvous";

    /**
     * Index key for the tag entry; toVaultItem and isRendezvousWithSameTag both build their
     * Indexable with it, so the two entries can compare equal.
     */
    private static final String LABEL_TAG = "tag";

    public static RendezvousDesc toRendezvousDesc(VaultItemRef itemRef, RendezvousDescriptor rendezvousDescriptor) {
        return new RendezvousDesc(itemRef, rendezvousDescriptor);
    }

    /**
     * The ref is taken from the item as is, and the descriptor comes from deserializing the item's
     * body.
     */
    public static RendezvousDesc toRendezvousDesc(VaultItem item) {
        VaultItemRef vaultItemRef = item.getRef();
        RendezvousDescriptor rendezvousDescriptor = toRendezvousDescriptor(item);
        return toRendezvousDesc(vaultItemRef, rendezvousDescriptor);
    }

    /**
     * Only the string "UNAUTHENTICATED" is accepted as the authentication type; any other value
     * throws from toRendezvousAuthType before the descriptor is built.
     */
    public static RendezvousDescriptor toRendezvousDescriptor(
            String tag,
            QUID hashedTag,
            String type,
            String authenticationType,
            Set<Integer> durations,
            Set<UtcDateTime> expiresAt,
            RendezvousResponseCountLimit responseCountLimit,
            KeyPairLF requesterKeyPair,
            KeyPairLF ownershipKeyPair
    ) {
        return new RendezvousDescriptor(tag,
                hashedTag,
                type,
                toRendezvousAuthType(authenticationType),
                durations,
                expiresAt,
                responseCountLimit,
                requesterKeyPair,
                ownershipKeyPair
        );
    }


    public static RendezvousDescriptor toRendezvousDescriptor(VaultItem item) {
        // Decodes the body bytes with the descriptor unmarshaller, the inverse of the
        // serialization done in toVaultItem.
        return LF.deserialize(item.getBody().getRawByteArray(), RendezvousDescriptor.unmarshaller);
    }

    public static VaultItem toVaultItem(VaultItemRef vaultItemRef, RendezvousDescriptor rendezvousDescriptor) {
        // The timestamp is taken at conversion time, so two calls with the same descriptor produce
        // metadata with different creation times.
        UtcDateTime createdAt = UtcDateTime.now();

        // Only the tag is indexed, and isRendezvousWithSameTag searches for exactly this entry.
        Set<Indexable> values = Set.create(
                new Indexable(LABEL_TAG, new SString(rendezvousDescriptor.getTag()))
        );
        VaultItemMetadata vaultItemMetadata = new VaultItemMetadata(
                RENDEZVOUS_VAULTITEM_TYPE,
                createdAt,
                values);

        ByteSequence payload = new ByteSequence(LF.serialize(rendezvousDescriptor, RendezvousDescriptor.marshaller));
        return new VaultItem(vaultItemRef, vaultItemMetadata, payload);
    }


    /**
     * Builds a new descriptor that copies every field of the given one except durations and expiry
     * times, which are replaced by the arguments.
     */
    public static RendezvousDescriptor updateDescriptor(RendezvousDescriptor descriptor,
                                                        Set<Integer> duration,
                                                        Set<UtcDateTime> expiryTime) {
        return new RendezvousDescriptor(
                descriptor.getTag(),
                descriptor.getHashedTag(),
                descriptor.getConversationType(),
                descriptor.getAuthenticationType(),
                duration,
                expiryTime,
                descriptor.getResponseCountLimit(),
                descriptor.getRequesterKeyPair(),
                descriptor.getOwnershipKeyPair()
        );
    }

    public static ConversationDescriptor toConversationDescriptor(String conversationType,
                                                                  RendezvousAuthType authType,
                                                                  ConversationKeys conversationKeys,
                                                                  RendezvousResponderInfo responderInfo,
                                                                  KeyPairLF myPairKey,
                                                                  KeyLF remotePublicKey) {

        // The first argument goes in first and the responder info's conversation type goes in
        // fourth. The conversation id comes from the keys, and the key arguments pass through
        // unchanged. Both conversationKeys and responderInfo are dereferenced, so neither may be
        // null.
        return new ConversationDescriptor(conversationType,
                false,
                conversationKeys.getConversationId(),
                responderInfo.getConversationType(),
                authType,
                myPairKey,
                remotePublicKey
        );
    }

    public static RendezvousAuthType toRendezvousAuthType(String authenticationType) {
        // The comparison is exact and case-sensitive, and a null input also throws because the
        // constant is the receiver. For example, "unauthenticated" throws, while "UNAUTHENTICATED"
        // yields the anonymous instance.
        if (!"UNAUTHENTICATED".equals(authenticationType)) {
            throw new RuntimeException("only RendezvousAnonymous support");
        }
        return RendezvousAnonymous.instance;
    }

    public static boolean isRendezvous(VaultItemHeader itemHeader) {
        return isRendezvous(itemHeader.getVaultItemMetadata());
    }

    public static boolean isRendezvous(VaultItem item) {
        return isRendezvous(item.getMetadata());
    }

    public static boolean isRendezvous(VaultItemMetadata itemMetadata) {
        // The constant is the receiver, so a null data type returns false rather than throwing.
        return RENDEZVOUS_VAULTITEM_TYPE.equals(itemMetadata.getDataType());
    }

    public static boolean isRendezvousWithSameTag(VaultItemHeader itemHeader, final String tag) {
        // Rebuilds the same entry that toVaultItem stores, so the match depends on Indexable
        // equality. The type check short-circuits first, so the values of items that are not
        // rendezvous items are never scanned.
        final Indexable indexable = new Indexable(LABEL_TAG, new SString(tag));
        return isRendezvous(itemHeader)
                && Iterables.any(itemHeader.getVaultItemMetadata().getValues(), new Predicate<Indexable>() {
            @Override
            public boolean apply(Indexable indexableIt) {
                return indexableIt.equals(indexable);
            }
        });
    }

}
