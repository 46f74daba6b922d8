package com.brinelia.device.android.conversation.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.SuccessCallback;

/**
 * This callback is used to receive an onSuccess callback for the completion of
 * an asynchronous operation into the Vault or an onFailure on a failure.
 */
public interface ConversationCallback<T> extends SuccessCallback<T>, FailureCallback {
}
