/*
 * Receives a text reason when an operation fails, such as OnlineChecker's no-network message.
 */
package com.brinelia.device.android;

public interface FailureCallback {
    void onFailure(String reason);
}
