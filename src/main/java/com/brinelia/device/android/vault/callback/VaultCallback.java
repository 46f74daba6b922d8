package com.brinelia.device.android.vault.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.SuccessCallback;

/**
 * This is specifically typed to be used with Vault Callbacks.
 */
public interface VaultCallback<T> extends SuccessCallback<T>, FailureCallback {
    ;
}
