package com.brinelia.device.android.conversationmessage;

import com.brinelia.common.ConversationMessageMetadata;
import com.brinelia.device.android.ItemConverter;
import com.brinelia.device.android.ItemMetadata;
import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.LocalConversationMessage;
import com.brinelia.device.common.LocalConversationMessageHeader;
import com.brinelia.device.common.LocalConversationMessageMetadata;
import com.brinelia.device.common.LocalMetadataValue;
import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationMessageConverter {

    private ConversationMessageConverter() {}

    /**
     * Converts a {@code ConversationMessage} to a {@code LocalConversationMessage}
     *
     * @param message the {@link ConversationMessage} to convert
     */
    public static LocalConversationMessage toLocalConversationMessage(ConversationMessage message) {
        Set<ByteSequence> ref = (message.getConversationMessageRef() == null) ? Set.<ByteSequence>empty() :
                Set.create(new ByteSequence(message.getConversationMessageRef().getRef()));

        LocalConversationMessageMetadata metadata = toLocalConversationMessageMetadata(
                message.isMine(),
                message.getMetadataAsMap(),
                message.getCreated()
        );
        ByteSequence body = new ByteSequence(message.getValueBytes());

        return new LocalConversationMessage(ref, metadata, body);
    }


    /**
     * Converts a {@code LocalConversationMessage} to a {@code ConversationMessage}
     *
     * @param localMessage the {@link LocalConversationMessage} to convert
     */
    public static ConversationMessage fromLocalConversationMessage(LocalConversationMessage localMessage) {
        ConversationMessageRef ref;
        byte[] value;
        ItemMetadata metadata;

        if(localMessage.getRef().isEmpty())
            throw new IllegalArgumentException("Converting from a local message with an empty ref.");

        ref = new ConversationMessageRef(localMessage.getRef().iterator().next().getRawByteArray());
        metadata = toMetadata(localMessage.getMetadata());
        value = localMessage.getBody().getRawByteArray();

        return new ConversationMessage(ref, metadata, localMessage.getMetadata().isMine(), value);
    }

    /**
     * Converts a {@code Sequence<LocalConversationMessageHeader>} to a {@code List<ConversationMessageHeader>}
     *
     * @param localHeaders the {@link Sequence} to convert
     */
    public static List<ConversationMessageHeader> fromLocalConversationMessageHeaders(Sequence<LocalConversationMessageHeader> localHeaders) {
        List<ConversationMessageHeader> headers = new ArrayList<ConversationMessageHeader>();

        for (LocalConversationMessageHeader localHeader : localHeaders)
            headers.add(fromLocalConversationMessageHeader(localHeader));

        return headers;
    }

    /**
     * Converts a {@code Sequence<LocalConversationMessage>} to a {@code List<ConversationMessage>}
     *
     * @param localMessages the {@link Sequence} to convert
     */
    public static List<ConversationMessage> fromLocalConversationMessages(Sequence<LocalConversationMessage> localMessages) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();

        for (LocalConversationMessage localMessage : localMessages)
            messages.add(fromLocalConversationMessage(localMessage));

        return messages;
    }

    /**
     * Converts a {@code LocalConversationMessageHeader} to a {@code ConversationMessageHeader}
     *
     * @param localHeader the {@link LocalConversationMessageHeader} to convert
     */
    public static ConversationMessageHeader fromLocalConversationMessageHeader(LocalConversationMessageHeader localHeader) {
        ConversationMessageRef ref;
        ItemMetadata metadata;

        ref = new ConversationMessageRef(localHeader.getRef().getRawByteArray());
        metadata = toMetadata(localHeader.getMetadata());

        return new ConversationMessageHeader(ref, metadata);
    }

    /**
     * Converts a {@code LocalConversationMessage} to a {@code com.brinelia.common.ConversationMessage}
     *
     * @param localMessage the {@link LocalConversationMessage} to convert
     */
    public static com.brinelia.common.ConversationMessage toConversationMessage(LocalConversationMessage localMessage) {
        return new com.brinelia.common.ConversationMessage(toConversationMessageMetadata(localMessage.getMetadata()),
                localMessage.getBody());
    }

    /**
     * Converts this conversation description into a more suitable local message object.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     */
    public static LocalConversationMessage toLocalConversationMessage(ConversationMessageDesc desc) {
        return toLocalConversationMessage(desc, desc.getConversationMessage().getMetadata().isSentByMe());
    }

    /**
     * Converts this conversation description into a more suitable local message object.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     * @param mine is the message outgoing?
     */
    public static LocalConversationMessage toLocalConversationMessage(ConversationMessageDesc desc, boolean mine) {
        ByteSequence serializedRef = VaultConverter.toSerializedRef(desc.getRef());

        LocalConversationMessageMetadata metadata = toLocalMetadata(desc.getConversationMessage().getMetadata(), mine);

        return new LocalConversationMessage(Set.create(serializedRef),
                metadata, desc.getConversationMessage().getBody());
    }

    /**
     * Converts this conversation description into a more suitable local message object.
     *
     * This will create an incoming message, as the creator of the message
     * is NOT the local client.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     */
    public static LocalConversationMessage toInboundLocalMessage(ConversationMessageDesc desc) {
        return toLocalConversationMessage(desc, false);
    }

    /**
     * Converts this conversation description into a more suitable local message object.
     *
     * This will create an outgoing message, as the creator of the message is
     * the local client.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     */
    public static LocalConversationMessage toOutboundLocalMessage(ConversationMessageDesc desc) {
        return toLocalConversationMessage(desc, true);
    }

    /**
     * Converts this conversation description into a more suitable local message header.
     *
     * This will create an incoming message header, as the creator of the message
     * is NOT the local client.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     */
    public static LocalConversationMessageHeader toInboundLocalHeader(ConversationMessageDesc desc) {
        return toLocalHeader(desc, false);
    }

    /**
     * Converts this conversation description into a more suitable local message header.
     *
     * This will create an outgoing message header, as the creator of the message is
     * the local client.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     */
    public static LocalConversationMessageHeader toOutboundLocalHeader(ConversationMessageDesc desc) {
        return toLocalHeader(desc, true);
    }

    /**
     * Converts this conversation description into a more suitable local message header.
     *
     * @param desc the {@link ConversationMessageDesc} to convert
     * @param mine is the message outgoing?
     */
    public static LocalConversationMessageHeader toLocalHeader(ConversationMessageDesc desc, boolean mine) {
        return new LocalConversationMessageHeader(VaultConverter.toSerializedRef(desc.getRef()),
                toLocalMetadata(desc.getConversationMessage().getMetadata(), mine));
    }

    private static ItemMetadata toMetadata(LocalConversationMessageMetadata localMetadata) {
        return ItemConverter.toItemMetadata(toMetadataValuesAsMap(localMetadata.getValues()),
                localMetadata.getCreated().toJavaDate());
    }

    private static Map<String, String> toMetadataValuesAsMap(Set<LocalMetadataValue> localMetadata) {
        Map<String, String> metadataMap = new HashMap<String, String>();

        for(LocalMetadataValue metadata : localMetadata)
            metadataMap.put(metadata.getKey(), metadata.getValue());

        return metadataMap;
    }

    private static LocalConversationMessageMetadata toLocalConversationMessageMetadata(boolean mine,
                                                                                       Map<String, String> metadata,
                                                                                       Date created) {
        final QUID id = QUID.randomQUID();
        final Set<QUID> parentId = Set.empty();
        final ByteSequence sequence = ByteSequence.EMPTY;
        final Collection<LocalMetadataValue> metadataList = new ArrayList<LocalMetadataValue>();

        for(Map.Entry<String, String> entry : metadata.entrySet())
            metadataList.add(new LocalMetadataValue(entry.getKey(), entry.getValue()));

        UtcDateTime utcDateTime = ItemConverter.toUTCDateTime(created);

        return new LocalConversationMessageMetadata(id, parentId, sequence, mine,
                utcDateTime, Set.fromCollection(metadataList));
    }

    private static ConversationMessageMetadata toConversationMessageMetadata(LocalConversationMessageMetadata localMetadata) {
        return new ConversationMessageMetadata(localMetadata.getID(), localMetadata.getParentId(),
                localMetadata.getSequence(), localMetadata.isMine(),
                localMetadata.getCreated(), "Unused Field", VaultConverter.toIndexable(localMetadata.getValues()));
    }

    private static LocalConversationMessageMetadata toLocalMetadata(ConversationMessageMetadata metadata,
                                                                    boolean mine) {
        return new LocalConversationMessageMetadata(metadata.getID(),
                metadata.getParentId(),
                metadata.getSequence(),
                mine,
                metadata.getCreated(),
                VaultConverter.toLocalMetadataValues(metadata.getValues()));
    }
}
