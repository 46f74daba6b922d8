/*
 * Derives a user's keys from an application id, a user id and a user secret. The unlock key comes
 * from PBKDF2 over the SHA-1 digests of the three strings, and the master key is then an HKDF
 * expansion of that unlock key, so both depend on the same inputs and on the fixed salts. Equality
 * and hashing compare all three strings.
 */
package com.brinelia.device.common.user;

import com.google.common.primitives.Bytes;
import com.brinelia.device.common.crypto.Crypto;

public class UserInitialization {

    /**
     * Fixed salts and info label; changing any byte yields different keys for every user, so keys
     * derived before the change no longer match.
     */
    private static final byte[] SALT_USER_UNLOCK = "3aK3VkzxClECvyFW".getBytes();
    private static final byte[] SALT_USER_MASTER = "wjB9zA2l1Z4eiW5t".getBytes();
    private static final byte[] INFO_USER_MASTRT = "BRINELIA_INFO_USER_MASTER".getBytes();

    private final String applicationId;
    private final String userId;
    private final String userSecret;

    public UserInitialization(String applicationId, String userId, String userSecret) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.userSecret = userSecret;
    }

    /**
     * Derive the user-identity-based user master key
     *
     * @return the user master key
     */
    public byte[] deriveMasterKey() {
        // The master key is computed from the unlock key, so each call reruns the 1000-round
        // PBKDF2 step.
        final byte[] unlockKey = deriveUnlockKey();
        return Crypto.hkdf(SALT_USER_MASTER, unlockKey, INFO_USER_MASTRT, 256);
    }

    /**
     * Derive the user unlock key using the PBKDF2-SHA256 (rounds = 1000) function against the
     * concatenated SHA-1 hashes of applicationId, userId and userSecret.
     *
     * @return the user unlock key
     */
    public byte[] deriveUnlockKey() {
        final byte[] applicationIdHash = Crypto.sha1(applicationId.getBytes());
        final byte[] userIdHash = Crypto.sha1(userId.getBytes());
        final byte[] userSecret = Crypto.sha1(this.userSecret.getBytes());

        // The order is application, user, secret; swapping the parts changes the derived key even
        // for identical inputs.
        final byte[] userInfoHash = Bytes.concat(applicationIdHash, userIdHash, userSecret);

        return Crypto.pbkdf2Sha256(SALT_USER_UNLOCK, userInfoHash, 1000);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // This uses getClass rather than instanceof, so a subclass instance never equals an
        // instance of this class.
        if (object == null || getClass() != object.getClass()) return false;

        UserInitialization that = (UserInitialization) object;

        if (!applicationId.equals(that.applicationId)) return false;
        if (!userId.equals(that.userId)) return false;
        return userSecret.equals(that.userSecret);
    }

    @Override
    public int hashCode() {
        int result = applicationId.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + userSecret.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UserInitialization{" +
                "applicationId='" + applicationId + '\'' +
                ", userId='" + userId + '\'' +
                ", userSecret='" + userSecret + '\'' +
                '}';
    }

}
