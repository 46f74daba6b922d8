/*
 * Bundles a vault item reference with a rendezvous descriptor into one immutable value whose
 * ordering, equality and hash all use both fields, reference first, so instances sort and behave
 * consistently in sets and maps.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.VaultItemRef;

public class RendezvousDesc implements Comparable<RendezvousDesc> {
    private final VaultItemRef ref;
    private final RendezvousDescriptor descriptor;

    /**
     * Nulls are not rejected here, but compareTo, equals and hashCode dereference both fields and
     * would throw NullPointerException on them.
     */
    public RendezvousDesc(final VaultItemRef ref, final RendezvousDescriptor descriptor) {
        super();
        this.ref = ref;
        this.descriptor = descriptor;
    }

    public VaultItemRef getRef() {
        return ref;
    }

    public RendezvousDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public int compareTo(final RendezvousDesc object) {
        // Sorts by reference, breaking ties by descriptor, so the result is zero only when both
        // fields compare equal.
        int cmp = ref.compareTo(object.ref);
        if (cmp != 0) return cmp;
        cmp = descriptor.compareTo(object.descriptor);
        if (cmp != 0) return cmp;
        return cmp;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // RendezvousDesc.
        if (object == null || getClass() != object.getClass()) return false;
        final RendezvousDesc other = (RendezvousDesc) object;
        if (!ref.equals(other.ref)) return false;
        if (!descriptor.equals(other.descriptor)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ref.hashCode();
        result = prime * result + descriptor.hashCode();
        return result;
    }

}
