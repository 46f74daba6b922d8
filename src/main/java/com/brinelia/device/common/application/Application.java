/*
 * Holds an application's id and secret with a sequence: a random QUID fixed at creation and a
 * counter that starts at 0 and only rises. The QUID is kept as raw bytes, which equality, hashing
 * and toString use.
 */
package com.brinelia.device.common.application;

import com.brinelia.linguafranca.wire.types.QUID;

import java.io.Serializable;
import java.util.Arrays;

public class Application implements Serializable {

    private static final long serialVersionUID = 8333940318809848182L;

    private String applicationId;

    private String applicationSecret;

    /**
     * getSequenceId rebuilds a QUID from these bytes on each call.
     */
    private byte[] sequenceId;

    private long sequenceValue;

    private Application() {
    }

    private Application(final String applicationId, final String applicationSecret, final QUID sequenceId, final long sequenceValue) {
        this.applicationId = applicationId;
        this.applicationSecret = applicationSecret;
        this.sequenceId = sequenceId.toByteArray();
        this.sequenceValue = sequenceValue;
    }

    /**
     * Draws a fresh QUID each time, so two calls with equal id and secret give unequal objects.
     */
    public static Application create(String applicationId, String applicationSecures) {
        QUID sequenceId = QUID.randomQUID();
        long sequenceValue = 0L;
        return new Application(applicationId, applicationSecures, sequenceId, sequenceValue);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationSecret() {
        return applicationSecret;
    }

    public QUID getSequenceId() {
        return QUID.fromByteArray(sequenceId);
    }

    public long getSequenceValue() {
        return sequenceValue;
    }

    /**
     * Changes only this object, so a stored copy must be written back. From 0, the first call
     * returns 1.
     */
    public long incrementSequenceValue() {
        sequenceValue++;
        return sequenceValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Application that = (Application) o;

        if (sequenceValue != that.sequenceValue) return false;
        if (!applicationId.equals(that.applicationId)) return false;
        if (!applicationSecret.equals(that.applicationSecret)) return false;
        // Arrays.equals compares contents, not array identity.
        return Arrays.equals(sequenceId, that.sequenceId);

    }

    @Override
    public int hashCode() {
        int result = applicationId.hashCode();
        result = 31 * result + applicationSecret.hashCode();
        result = 31 * result + Arrays.hashCode(sequenceId);
        // XORs the counter's high and low 32 bits into an int; a value of 1 yields 1.
        result = 31 * result + (int) (sequenceValue ^ (sequenceValue >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The secret is left out of this text.
        return "Application{" +
                "applicationId='" + applicationId + '\'' +
                ", sequenceId=" + Arrays.toString(sequenceId) +
                ", sequenceValue=" + sequenceValue +
                '}';
    }
}
