package com.brinelia.device.android.conversationmessage;

import com.brinelia.device.android.ItemHeader;
import com.brinelia.device.android.ItemMetadata;

/**
 * This is a {@link com.brinelia.device.android.ItemHeader} implementation only for use with
 * {@link com.brinelia.device.android.conversationmessage.ConversationMessage} entities.
 *
 * It is the header only representation of a Message within a Conversation, and it contains only the
 * metadata of the Message.
 */
public class ConversationMessageHeader extends ItemHeader<ConversationMessageRef> {
    ConversationMessageHeader(ConversationMessageRef ref, ItemMetadata itemMetadata) {
        super(ref, itemMetadata);
    }
}
