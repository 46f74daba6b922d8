/*
 * Pairs a vault item ref with its metadata as an immutable value whose ordering, equality and hash
 * all use both fields, ref first.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;

/**
 * The header of a vault item consists of a vault item ref and its metadata
 *
 */
public class VaultItemHeader implements Comparable<VaultItemHeader> {
    private final VaultItemRef vaultItemRef;

    private final VaultItemMetadata vaultItemMetadata;

    public VaultItemHeader(VaultItemRef vaultItemRef,
            VaultItemMetadata vaultItemMetadata) {
        this.vaultItemRef = vaultItemRef;
        this.vaultItemMetadata = vaultItemMetadata;
    }

    public VaultItemRef getVaultItemRef() {
        return vaultItemRef;
    }

    public VaultItemMetadata getVaultItemMetadata() {
        return vaultItemMetadata;
    }

    /**
     * Orders by ref and falls back to metadata only when the refs compare equal, so headers
     * sharing a ref are ordered by their metadata.
     */
    @Override
    public int compareTo(VaultItemHeader object) {
        VaultItemHeader that = object;

        int cmp = this.vaultItemRef.compareTo(that.vaultItemRef);
        if (cmp != 0) return cmp;
        
        cmp = this.vaultItemMetadata.compareTo(that.vaultItemMetadata);
        if (cmp != 0) return cmp;
        
        return cmp;
    }

    /**
     * Equal only when both ref and metadata are equal; this matches compareTo returning 0 when
     * those types keep compareTo and equals consistent.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        VaultItemHeader that = (VaultItemHeader) object;

        if (!vaultItemRef.equals(that.vaultItemRef)) return false;
        if (!vaultItemMetadata.equals(that.vaultItemMetadata)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds both field hashes with the multiplier 31, so equal headers always hash the same.
        int result = 1;
        result = 31 * result + vaultItemRef.hashCode();
        result = 31 * result + vaultItemMetadata.hashCode();
        return result;
    }
}
