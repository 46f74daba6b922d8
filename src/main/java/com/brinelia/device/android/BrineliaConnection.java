/*
 * Joins success (with a BrineliaClient), disconnection and failure callbacks into one listener
 * type.
 */
package com.brinelia.device.android;

public interface BrineliaConnection extends SuccessCallback<BrineliaClient>, DisconnectedCallback, FailureCallback {
}
