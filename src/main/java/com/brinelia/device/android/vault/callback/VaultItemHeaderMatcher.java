package com.brinelia.device.android.vault.callback;

import com.brinelia.device.android.vault.VaultItemHeader;

/**
 * Encapsulate a test that will be used for {@link com.brinelia.device.vault.VaultManager#listHeaders}.
 */
public interface VaultItemHeaderMatcher {
    /**
     * @param vaultItemHeader to test for inclusion in the list.
     * @return true if vaultItemHeader should be included, false otherwise.
     */
    public boolean match(VaultItemHeader vaultItemHeader);
}
