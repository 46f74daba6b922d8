package com.brinelia.device.android.vault.util;

/**
 * Notified when vault content changes. Used by VaultItemLoader* classes.
 */
public interface VaultContentChangedObserver {
    public void onVaultContentChanged();
}
