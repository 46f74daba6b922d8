/*
 * Holds a rendezvous duration in seconds, a response count limit and an optional expiry time, with
 * equality and hashing based on all three fields so that instances built from the same values
 * compare equal.
 */
package com.brinelia.device.android.rendezvous;

import java.util.Date;

public final class RendezvousInfo {
    // Duration is in seconds.
    private final int mDuration;
    private final Rendezvous.ResponseCountLimit mResponseCountLimit;
    /**
     * Not final because only the three-argument constructor assigns it; after the two-argument
     * constructor it stays null.
     */
    private Date mExpiresAt;

    // Duration parameter is in seconds.
    public RendezvousInfo(int duration, Rendezvous.ResponseCountLimit responseCountLimit) {
        mDuration = duration;
        mResponseCountLimit = responseCountLimit;
    }

    public RendezvousInfo(int duration, Rendezvous.ResponseCountLimit responseCountLimit, Date expiresAt) {
        mDuration = duration;
        mResponseCountLimit = responseCountLimit;
        mExpiresAt = expiresAt;
    }

    public int getDuration() {
        return mDuration;
    }

    public Rendezvous.ResponseCountLimit getResponseCountLimit() {
        return mResponseCountLimit;
    }

    public Date getExpiresAt() {
        return mExpiresAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RendezvousInfo that = (RendezvousInfo) o;

        if (mDuration != that.mDuration) return false;
        // The limit is compared by reference, not with equals().
        if (mResponseCountLimit != that.mResponseCountLimit) return false;
        // A null expiry matches only another null expiry.
        if (mExpiresAt != null ? !mExpiresAt.equals(that.mExpiresAt) : that.mExpiresAt != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields add 0. For example, duration 60 with both other fields null gives 60*31*31 =
        // 57660.
        int result = mDuration;
        result = 31 * result + (mResponseCountLimit != null ? mResponseCountLimit.hashCode() : 0);
        result = 31 * result + (mExpiresAt != null ? mExpiresAt.hashCode() : 0);
        return result;
    }
}
