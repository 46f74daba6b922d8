/*
 * Pairs a vault item reference with a conversation descriptor as a value that can be sorted and
 * used as a key. Ordering, equality and hashing all use both fields, so two instances compare as 0
 * exactly when equals holds, provided the field types' own compareTo and equals agree.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;
import com.brinelia.common.VaultItemRef;

public class ConversationDesc implements Comparable<ConversationDesc> {
    private final VaultItemRef ref;
    private final ConversationDescriptor descriptor;

    public ConversationDesc(VaultItemRef ref, ConversationDescriptor descriptor) {
        this.ref = ref;
        this.descriptor = descriptor;
    }

    public VaultItemRef getRef() {
        return ref;
    }

    public ConversationDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Sorts by ref first, and the descriptor only breaks ties. Both fields are dereferenced here
     * and in equals and hashCode, so a null field throws NullPointerException.
     */
    @Override
    public int compareTo(ConversationDesc o) {
        int cmp = this.ref.compareTo(o.ref);
        if (cmp != 0) {
            return cmp;
        }
        cmp = this.descriptor.compareTo(o.descriptor);
        if (cmp != 0) {
            return cmp;
        }
        return cmp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ConversationDesc that = (ConversationDesc) obj;

        if (!ref.equals(that.ref)) return false;
        if (!descriptor.equals(that.descriptor)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For example, with ref hash 2 and descriptor hash 5, the result is 31*(31*1+2)+5 = 1028.
        int result = 1;
        result = 31 * result + ref.hashCode();
        result = 31 * result + descriptor.hashCode();
        return result;
    }
}
