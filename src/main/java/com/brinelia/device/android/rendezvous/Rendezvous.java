/*
 * Holds a rendezvous reference, tag and RendezvousInfo in final fields, with equality and hashing
 * over all three, so instances can sit in hash sets as RendezvousConverter builds them. The
 * constructor is package-private, so code outside the package gets instances from
 * RendezvousConverter.fromLocalRendezvous.
 */
package com.brinelia.device.android.rendezvous;

public final class Rendezvous {
    private final RendezvousRef mRendezvousRef;
    private final RendezvousInfo mRendezvousInfo;
    private final String mTag;

    /**
     * RendezvousConverter maps SINGLE_RESPONSE to a true responses-limited-to-one flag and every
     * other value to false.
     */
    public enum ResponseCountLimit {
        SINGLE_RESPONSE,
        UNLIMITED_RESPONSES
    }

    // Arguments are not validated here.
    Rendezvous(RendezvousRef ref, String tag, RendezvousInfo rendezvousInfo) {
        mRendezvousRef = ref;
        mTag = tag;
        mRendezvousInfo = rendezvousInfo;
    }

    public RendezvousRef getRendezvousRef() {
        return mRendezvousRef;
    }

    public String getTag() {
        return mTag;
    }

    public RendezvousInfo getRendezvousInfo() {
        return mRendezvousInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Rendezvous that = (Rendezvous) o;

        // Fields are compared null-safely, so two instances with null in the same fields are
        // equal.
        if (mRendezvousInfo != null ? !mRendezvousInfo.equals(that.mRendezvousInfo) : that.mRendezvousInfo != null) return false;
        if (mRendezvousRef != null ? !mRendezvousRef.equals(that.mRendezvousRef) : that.mRendezvousRef != null) return false;
        if (mTag != null ? !mTag.equals(that.mTag) : that.mTag != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, which keeps the hash consistent with the null handling in
        // equals.
        int result = mRendezvousRef != null ? mRendezvousRef.hashCode() : 0;
        result = 31 * result + (mTag != null ? mTag.hashCode() : 0);
        result = 31 * result + (mRendezvousInfo != null ? mRendezvousInfo.hashCode() : 0);
        return result;
    }
}
