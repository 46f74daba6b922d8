package com.brinelia.device.android.conversation.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.ReceivedCallback;
import com.brinelia.device.android.conversation.Conversation;

/***
 * Used to receive a newly created
 * {@link com.brinelia.device.android.conversation.Conversation}, or a failure.
 */
public interface ConversationCreatedListener extends ReceivedCallback<Conversation>, FailureCallback {
}
