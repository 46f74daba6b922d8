package com.brinelia.device.common.user;

import com.google.common.base.Optional;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.linguafranca.wire.types.QUID;

import java.io.Serializable;
import java.util.Arrays;

/**
 * User object provides the entry point within the application domain. The User exists at the top
 * level of the vault hierarchy and provides access to the master key, the VaultMasterKey and the
 * VaultCacheMasterKey.
 * <p>
 * In addition, the object is responsible for generating the User with its VaultMasterKey,
 * VaultCacheMasterKey and its system and user vaults, and persisting them in a {@link KeyValueStore}.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -3899852344335583388L;

    private static final byte[] SALT_VAULT_MASTER = "U7TIOyVRqCKuFFNa".getBytes();
    private static final byte[] SALT_CACHE_MASTER = Crypto.utf8Encode("pical baiter goldlike tabla 3");
    private static final byte[] INFO_CACHE_MASTER = Crypto.utf8Encode("CACHE");

    public static final String USER_CHECK_FAILED = "BRINELIA: unlock the database failed";

    public byte[] userId;
    public Keychain.KeyRef masterKey;
    public Keychain.KeyRef vaultMasterKey;
    public Keychain.KeyRef vaultCacheMasterKey;

    /**
     * Default constructor for serialisation purposes
     */
    private User() {
    }

    private User(QUID userId, Keychain.KeyRef masterKey, Keychain.KeyRef vaultMasterKey, Keychain.KeyRef vaultCacheMasterKey) {
        this.userId = userId.toByteArray();
        this.masterKey = masterKey;
        this.vaultMasterKey = vaultMasterKey;
        this.vaultCacheMasterKey = vaultCacheMasterKey;
    }

    public static User create(KeyValueStore dataSource, UserInitialization userInitialization) {
        return create(dataSource, userInitialization.deriveUnlockKey(), userInitialization.deriveMasterKey());
    }

    public static User create(KeyValueStore dataSource, byte[] userUnlockKey, byte[] userMasterKey) {

        final Keychain keychain = Keychain.create(dataSource, userUnlockKey);

        // Import the USER master key into the Keychain
        final Keychain.KeyRef masterKey = keychain.importKey(userMasterKey);

        // Generate using derivation function vaultMasterKey
        final Keychain.KeyRef vaultMasterKey = keychain.deriveKey(SALT_VAULT_MASTER, Optional.<byte[]>absent(), masterKey);

        // Generate using derivation function VaultCacheMasterKey
        final Keychain.KeyRef vaultCacheMasterKey = keychain.deriveKey(SALT_CACHE_MASTER, Optional.of(INFO_CACHE_MASTER), masterKey);

        // generate the system vault
        final QUID userId = QUID.randomQUID();
        final UserVault systemVault = UserVault.create(keychain, userId, UserVault.VaultType.SYSTEM, vaultMasterKey, Optional.absent());

        // generate the user vault
        final UserVault userVault = UserVault.create(keychain, userId, UserVault.VaultType.USER, vaultMasterKey, Optional.absent());

        final User ret = new User(userId, masterKey, vaultMasterKey, vaultCacheMasterKey);

        // vaults are stored both under fixed keys and under their vault ids
        dataSource.store(KeyValueStore.Namespace.USER, "user", ret);
        dataSource.store(KeyValueStore.Namespace.USER_VAULT, "systemVault", systemVault);
        dataSource.store(KeyValueStore.Namespace.USER_VAULT, "userVault", userVault);
        dataSource.store(KeyValueStore.Namespace.USER_VAULT, systemVault.getVaultId().toString(), systemVault);
        dataSource.store(KeyValueStore.Namespace.USER_VAULT, userVault.getVaultId().toString(), userVault);

        return ret;
    }

    public QUID getUserId() {
        return QUID.fromByteArray(userId);
    }

    public Keychain.KeyRef getMasterKey() {
        return masterKey;
    }

    public Keychain.KeyRef getVaultMasterKey() {
        return this.vaultMasterKey;
    }

    public Keychain.KeyRef getVaultCacheMasterKey() {
        return this.vaultCacheMasterKey;
    }

    public void checkUser(KeyValueStore dataSource, byte[] userUnlockKey) {
        try {
            final Keychain keychain = Keychain.create(dataSource, userUnlockKey);
            keychain.exportKeyToLF(this.masterKey);
        } catch (Exception ex) {
            throw new RuntimeException(USER_CHECK_FAILED);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        User user = (User) object;

        if (!Arrays.equals(userId, user.userId)) return false;
        if (!masterKey.equals(user.masterKey)) return false;
        if (!vaultMasterKey.equals(user.vaultMasterKey)) return false;
        return vaultCacheMasterKey.equals(user.vaultCacheMasterKey);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(userId);
        result = 31 * result + masterKey.hashCode();
        result = 31 * result + vaultMasterKey.hashCode();
        result = 31 * result + vaultCacheMasterKey.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId=" + Arrays.toString(userId) +
                ", masterKey=" + masterKey +
                ", vaultMasterKey=" + vaultMasterKey +
                ", vaultCacheMasterKey=" + vaultCacheMasterKey +
                '}';
    }

}
