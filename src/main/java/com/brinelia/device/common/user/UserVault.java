/*
 * Builds a vault's key hierarchy in a Keychain and keeps the resulting key references. create
 * derives a subtype key from the vault master key, using an info label chosen by vault type. From
 * that subtype key it then derives an Ed25519 ownership key pair and, with a second salt, separate
 * encryption and authentication keys. Each instance stores only key references, ids as byte arrays
 * and the optional application id.
 */
package com.brinelia.device.common.user;

import com.google.common.base.Optional;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.linguafranca.wire.types.QUID;

import java.io.Serializable;

/**
 * User Vault objects hold references to the keys of a vault. There are 3 types of Vaults - system,
 * user and application. An application vault is bound to a single application id.
 * <p>
 * The {@link #vaultKeyPair} is a symmetric key pair, comprised of an encryption key and an
 * authentication key, derived from the vault subtype key using the derivation function.
 * </p>
 */
public class UserVault implements Serializable {

    private static final long serialVersionUID = 2754356508241291559L;

    /**
     * The type chooses the info label in vaultInfo, so two vault types under the same master key
     * get different subtype keys.
     */
    public enum VaultType {SYSTEM, USER, APPLICATION}

    /**
     * The subtype salt feeds only the first derivation from the master key, so changing it changes
     * every vault id; the leaf salt feeds only the encryption and authentication keys.
     */
    public static final byte[] SALT_VAULT_SUBTYPE = Crypto.utf8Encode("rf3cxEQ8B9Nc8uFj");
    public static final byte[] SALT_VAULT_LEAF = Crypto.utf8Encode("pCN6lt8gryL3d0BN");

    public static final byte[] INFO_SYSTEM_VAULT = Crypto.utf8Encode("System Vault");
    public static final byte[] INFO_USER_VAULT = Crypto.utf8Encode("User Vault");
    public static final String INFO_APP_VAULT_PREFIX = "App Vault ";
    public static final byte[] INFO_VAULT_ENCRYPTION = Crypto.utf8Encode("Encryption");
    public static final byte[] INFO_VAULT_AUTHENTICATION = Crypto.utf8Encode("Authentication");

    private byte[] userId;

    private byte[] vaultId;
    private VaultType vaultType;
    private Keychain.KeyRef subtypeKey;
    private Keychain.AsymmetricKeyPairRef ownershipKeyPair;
    private Keychain.SymmetricKeyPairRef vaultKeyPair;
    private Keychain.KeyRef encryptionKey;
    private Keychain.KeyRef authenticationKey;
    private Optional<String> applicationId;

    private UserVault(QUID userId, QUID vaultId, VaultType vaultType, Keychain.KeyRef subtypeKey, Keychain.AsymmetricKeyPairRef ownershipKeyPair, Keychain.KeyRef encryptionKey, Keychain.KeyRef authenticationKey, Optional<String> applicationId) {
        this.userId = userId.toByteArray();
        this.vaultId = vaultId.toByteArray();
        this.vaultType = vaultType;
        this.subtypeKey = subtypeKey;
        this.ownershipKeyPair = ownershipKeyPair;
        this.encryptionKey = encryptionKey;
        this.authenticationKey = authenticationKey;
        this.applicationId = applicationId;
        // The symmetric pair is assembled here from the two leaf keys with the algorithm name AES
        // rather than passed in, so it always matches encryptionKey and authenticationKey.
        this.vaultKeyPair = new Keychain.SymmetricKeyPairRef(encryptionKey, authenticationKey, "AES");
    }

    public static UserVault create(Keychain keychain, QUID userId, VaultType vaultType, Keychain.KeyRef vaultMasterKey, Optional<String> applicationId) {

        // For an application vault this throws if applicationId is absent, since Optional.get is
        // called on it.
        final byte[] info = vaultInfo(vaultType, applicationId);
        final Keychain.KeyRef vaultKey = keychain.deriveKey(SALT_VAULT_SUBTYPE, Optional.of(info), vaultMasterKey);

        // Ownership keys come from the subtype key, not the master key, so each vault type and
        // each application gets its own key pair and thus its own id.
        final Keychain.AsymmetricKeyPairRef ownershipKeyPair = keychain.deriveEd25519KeyPair(vaultKey);

        final Keychain.KeyRef encryptionKey = keychain.deriveKey(SALT_VAULT_LEAF, Optional.of(INFO_VAULT_ENCRYPTION), vaultKey);
        final Keychain.KeyRef authenticationKey = keychain.deriveKey(SALT_VAULT_LEAF, Optional.of(INFO_VAULT_AUTHENTICATION), vaultKey);

        // the vault id is the public key of the ownership key pair
        final QUID vaultId = QUID.fromByteArray(keychain.exportPublicKey(ownershipKeyPair));

        return new UserVault(userId, vaultId, vaultType, vaultKey, ownershipKeyPair, encryptionKey, authenticationKey, applicationId);
    }

    public QUID getUserId() {
        return QUID.fromByteArray(this.userId);
    }

    public QUID getVaultId() {
        return QUID.fromByteArray(this.vaultId);
    }

    public VaultType getVaultType() {
        return this.vaultType;
    }

    public Keychain.KeyRef getSubtypeKey() {
        return subtypeKey;
    }

    public Keychain.SymmetricKeyPairRef getVaultKeyPair() {
        return vaultKeyPair;
    }

    public Keychain.AsymmetricKeyPairRef getOwnershipKeyPair() {
        return ownershipKeyPair;
    }

    public Keychain.KeyRef getEncryptionKey() {
        return encryptionKey;
    }

    @SuppressWarnings("unused")
    public Keychain.KeyRef getAuthenticationKey() {
        return authenticationKey;
    }

    public Optional<String> getApplicationId() {
        return applicationId;
    }

    public boolean isUserType() {
        return this.vaultType.equals(VaultType.USER);
    }

    public boolean isSystemType() {
        return this.vaultType.equals(VaultType.SYSTEM);
    }

    private static byte[] vaultInfo(VaultType vaultType, Optional<String> applicationId) {
        switch (vaultType) {
            case SYSTEM:
                return INFO_SYSTEM_VAULT;
            case USER:
                return INFO_USER_VAULT;
            case APPLICATION:
                return appVaultInfo(applicationId);
            default:
                // Only reached if VaultType gains a constant not handled above.
                throw new RuntimeException("Unknown vault type.");
        }
    }

    private static byte[] appVaultInfo(Optional<String> applicationId) {
        // The label includes the application id, so each application gets its own subtype key,
        // ownership pair and vault id under the same master key.
        return String.format("%s %s", INFO_APP_VAULT_PREFIX, applicationId.get()).getBytes();
    }

}
