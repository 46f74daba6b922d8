/*
 * Listener type that receives a Rendezvous and can also be told of a failure.
 */
package com.brinelia.device.android.rendezvous.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.ReceivedCallback;
import com.brinelia.device.android.rendezvous.Rendezvous;

public interface RendezvousCreatedListener extends ReceivedCallback<Rendezvous>, FailureCallback {
}
