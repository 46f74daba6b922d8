/*
 * Joins SuccessCallback and FailureCallback into one generic type, so one implementation serves
 * both.
 */
package com.brinelia.device.android.conversationmessage.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.SuccessCallback;

public interface ConversationMessageCallback<T> extends SuccessCallback<T>, FailureCallback {
}
