/*
 * Serializable value holding a user's QUID and the service URI that user belongs to. The id is
 * kept as a byte array and rebuilt into a QUID on each getUserId call, so the serialized form
 * holds only a byte array and a string.
 */
package com.brinelia.device.common.user;

import com.brinelia.linguafranca.wire.types.QUID;

import java.io.Serializable;
import java.util.Arrays;

public class UserOperator implements Serializable {

    private static final long serialVersionUID = 6574477724884349526L;

    private byte[] userId;
    private String serviceUri;

    private UserOperator(QUID userId, String serviceUri) {
        // Because bytes are stored rather than the QUID, equals and hashCode below use Arrays
        // methods to compare contents instead of references.
        this.userId = userId.toByteArray();
        this.serviceUri = serviceUri;
    }

    public static UserOperator create(QUID userId, String serviceUri) {
        return new UserOperator(userId, serviceUri);
    }

    public QUID getUserId() {
        return QUID.fromByteArray(userId);
    }

    public String getServiceUri() {
        return serviceUri;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        UserOperator that = (UserOperator) object;

        if (!Arrays.equals(userId, that.userId)) return false;
        return serviceUri.equals(that.serviceUri);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(userId);
        result = 31 * result + serviceUri.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UserOperator{" +
                "userId=" + Arrays.toString(userId) +
                ", serviceUri='" + serviceUri + '\'' +
                '}';
    }

}
