/*
 * Creation parameters for a new rendezvous, produced through Builder. The builder collects a
 * required tag, an optional positive duration and a response limit, and build wraps the duration
 * and limit in a RendezvousInfo. A duration of 0 means none was set, which
 * RendezvousConverter.toLocalParams turns into an empty duration set.
 */
package com.brinelia.device.android.rendezvous;

public class RendezvousCreationParams {
    private final String mRendezvousTag;
    private final RendezvousInfo mRendezvousInfo;

    private RendezvousCreationParams(String tag, int duration, Rendezvous.ResponseCountLimit responseCountLimit) {
        mRendezvousTag = tag;
        mRendezvousInfo = new RendezvousInfo(duration, responseCountLimit);
    }

    public String getRendezvousTag() {
        return mRendezvousTag;
    }

    public RendezvousInfo getRendezvousInfo() {
        return mRendezvousInfo;
    }

    public static class Builder {
        private int mDuration;
        private String mTag;
        private Rendezvous.ResponseCountLimit mResponseCountLimit;

        /**
         * Defaults to no duration and unlimited responses, and rejects a null tag immediately.
         */
        Builder(String tag) {
            mDuration = 0;
            mResponseCountLimit = Rendezvous.ResponseCountLimit.UNLIMITED_RESPONSES;
            if (tag == null) {
                throw new IllegalArgumentException("RendezvousCreationParamsBuilder requires a non-null RendezvousTag");
            }
            mTag = tag;
        }

        /**
         * Accepts only values above 0, which keeps 0 reserved for no duration. Once a duration is
         * set, it cannot be cleared.
         */
        public Builder setDuration(int durationSeconds) {
            if (durationSeconds <= 0) {
                throw new IllegalArgumentException("RendezvousCreationParamsBuilder.setDuration() requires a duration of greater than 0");
            }
            mDuration = durationSeconds;

            return this;
        }

        /**
         * The limit is not checked, so a null value reaches RendezvousInfo.
         */
        public Builder setResponseCountLimit(Rendezvous.ResponseCountLimit responseCountLimit) {
            mResponseCountLimit = responseCountLimit;
            return this;
        }

        public RendezvousCreationParams build() {
            return new RendezvousCreationParams(mTag, mDuration, mResponseCountLimit);
        }
    }
}
