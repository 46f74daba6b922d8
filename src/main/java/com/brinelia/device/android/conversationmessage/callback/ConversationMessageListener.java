/*
 * Combines the received callback for ConversationMessage with FailureCallback and adds one extra
 * notification.
 */
package com.brinelia.device.android.conversationmessage.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.ReceivedCallback;
import com.brinelia.device.android.conversationmessage.ConversationMessage;

public interface ConversationMessageListener extends ReceivedCallback<ConversationMessage>, FailureCallback {
    /**
     * Separate from the inherited received callback, and also passed a ConversationMessage.
     */
    void onCounterpartLeft(ConversationMessage conversationMessage);
}
