package com.brinelia.device.android.conversationmessage;

import com.brinelia.device.android.Item;
import com.brinelia.device.android.ItemMetadata;
import com.brinelia.device.android.Utils;

/**
 * This is a message within a Conversation, and contains the bytes of the actual
 * message.
 *
 * @see ItemMetadata
 */
public final class ConversationMessage extends Item<ConversationMessageRef> {
    private boolean mMine = true;

    /**
     * Constructor for creating an unsent Message with a single byte array.
     *
     * @param value the message bytes.
     */
    public ConversationMessage(byte[] value) {
        super(value);
    }

    /**
     * Convenience constructor for creating a Message from text.
     *
     * @param textValue text converted to the message bytes.
     */
    public ConversationMessage(String textValue) {
        this(Utils.textToBytes(textValue));
    }

    /**
     * Convenience constructor for the full set of Message properties for
     * internal use.
     *
     * @param ref        Message reference for a message held in the Vault
     * @param metadata   metadata property of this Message
     * @param isMine     is this Message outgoing?
     * @param value      the message bytes.
     */
    ConversationMessage(ConversationMessageRef ref,
                        ItemMetadata metadata,
                        boolean isMine,
                        byte[] value) {
        super(ref, metadata, value);
        mMine = isMine;
    }

    /**
     * Sets the ConversationMessageRef on this instance.
     *
     * @param conversationMessageRef ref to be reset on this instance.
     */
    void setConversationMessageRef(ConversationMessageRef conversationMessageRef) {
        super.setRef(conversationMessageRef);
    }

    /**
     * @return ConversationMessageRef this uniquely identifies this instance in the vault
     */
    public ConversationMessageRef getConversationMessageRef() {
        return super.getRef();
    }

    /**
     * @return flag indicating a Message that is sent by the current user.
     */
    public boolean isMine() {
        return mMine;
    }

    /**
     * @return the message bytes
     */
    public byte[] getValueBytes() {
        return getItemValue().getBytes();
    }

    @Override
    public String toString() {
        return new String(getItemValue().getBytes());
    }
}
