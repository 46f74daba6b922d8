/*
 * Callback interface through which a single value of type T is delivered via onReceived.
 */
package com.brinelia.device.android;

public interface ReceivedCallback<T> {
    void onReceived(T item);
}
