/*
 * Typed header that binds a VaultItemRef to its ItemMetadata through the generic ItemHeader base.
 */
package com.brinelia.device.android.vault;

import com.brinelia.device.android.ItemHeader;
import com.brinelia.device.android.ItemMetadata;

public final class VaultItemHeader extends ItemHeader<VaultItemRef> {

    /**
     * Package-private, so only vault-package code can create headers.
     */
    VaultItemHeader(VaultItemRef ref, ItemMetadata itemMetadata) {
        super(ref, itemMetadata);
    }


}
