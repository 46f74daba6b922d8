/*
 * Callback interface that receives one result of type T through onSuccess.
 */
package com.brinelia.device.android;

public interface SuccessCallback<T> {
    void onSuccess(T result);
}
