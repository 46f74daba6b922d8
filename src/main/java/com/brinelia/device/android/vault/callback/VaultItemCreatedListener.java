package com.brinelia.device.android.vault.callback;

import com.brinelia.device.android.FailureCallback;
import com.brinelia.device.android.ReceivedCallback;
import com.brinelia.device.android.vault.VaultItemHeader;

/**
 * Callback listener for 'new vault item' notification
 */
public interface VaultItemCreatedListener extends ReceivedCallback<VaultItemHeader>, FailureCallback {
}
