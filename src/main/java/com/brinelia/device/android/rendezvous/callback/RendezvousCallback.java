/*
 * Callback type that joins success and failure handling into one interface.
 */
package com.brinelia.device.android.rendezvous.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.SuccessCallback;

public interface RendezvousCallback<T> extends SuccessCallback<T>, FailureCallback {
}
