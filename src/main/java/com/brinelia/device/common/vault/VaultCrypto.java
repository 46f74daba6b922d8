/*
 * Encrypts and decrypts vault items and their metadata with each vault's key pair, and produces
 * ownership signatures for storage requests. Each operation first fetches the vault record by its
 * vault id, then hands the vault key pair to the message helper, always passing the serialized
 * item ref alongside the data. An item's metadata and body are encrypted separately, each with its
 * own IV and auth code, and decryption mirrors that split. The signing methods each build an
 * operation-specific argument writer and sign it, with a fresh nonce and the current time, using
 * the vault's ownership key pair.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.OperationCreate;
import com.brinelia.common.OperationGet;
import com.brinelia.common.OperationList;
import com.brinelia.common.OperationType;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;
import com.brinelia.common.VaultSequenceState;
import com.brinelia.common.signing.OwnershipSigningHelper;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.crypto.Ed25519SigningOutputStream;
import com.brinelia.device.common.crypto.MessageHelper;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.user.UserVault;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.signing.SigningOutputStream;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

/**
 * Vault data encryption and decryption service
 */
public class VaultCrypto {

  private Keychain          keychain;
  private KeyValueStore     keyValueStore;
  /**
   * Built in the constructor from the same keychain, so encryption and signing draw on one key
   * source.
   */
  private MessageHelper     messageHelper;

  public VaultCrypto( Keychain keychain, KeyValueStore keyValueStore ) {
    this.keychain = keychain;
    this.keyValueStore = keyValueStore;
    this.messageHelper = new MessageHelper( keychain );
  }

  /**
   * Verifies and decrypts only the body here; the metadata is handled by decryptVaultItemMetaData,
   * which looks the vault up again and checks its own auth code.
   */
  public VaultItem decryptVaultItem( EncryptedVaultItem encryptedVaultItem ) {
    QUID vaultId = encryptedVaultItem.getHeader().getRef().getVaultId();
    UserVault vault = lookUpUserVault( vaultId );
    // These ref bytes are serialized exactly as encryptVaultItem serializes them, so the ref in
    // the header must be unchanged for verification to see the same input.
    byte[] refBytes = LF.serialize( encryptedVaultItem.getHeader().getRef(), VaultItemRef.marshaller );
    byte[] body = messageHelper.verifyAndDecrypt(
        vault.getVaultKeyPair(),
        encryptedVaultItem.getEncryptedBody().getRawByteArray(),
        encryptedVaultItem.getAuthCode().getRawByteArray(),
        true,
        refBytes );
    // The returned item keeps the header's plaintext ref, so the ref itself is never encrypted.
    return new VaultItem( encryptedVaultItem.getHeader().getRef(), decryptVaultItemMetaData( encryptedVaultItem.getHeader() ), new ByteSequence( body ) );
  }

  public VaultItemHeader decryptVaultItemHeader( EncryptedVaultItemHeader encryptedVaultItemHeader ) {
    return new VaultItemHeader(
        encryptedVaultItemHeader.getRef(),
        decryptVaultItemMetaData( encryptedVaultItemHeader )
    );
  }

  public VaultItemMetadata decryptVaultItemMetaData( EncryptedVaultItemHeader encryptedVaultItemHeader ) {
    QUID vaultId = encryptedVaultItemHeader.getRef().getVaultId();
    UserVault vault = lookUpUserVault( vaultId );
    byte[] refBytes = LF.serialize( encryptedVaultItemHeader.getRef(), VaultItemRef.marshaller );
    byte[] plaintext = messageHelper.verifyAndDecrypt(
        vault.getVaultKeyPair(),
        encryptedVaultItemHeader.getEncryptedMetadata().getRawByteArray(),
        encryptedVaultItemHeader.getAuthCode().getRawByteArray(),
        true,
        refBytes
    );
    // The decrypted bytes are wire-format metadata, the reverse of the serialization done in
    // encryptVaultItemMetaData.
    return LF.deserialize( plaintext, VaultItemMetadata.unmarshaller );
  }

  /**
   * Two separate IV calls give the metadata and the body their own IVs under the same vault key.
   */
  public EncryptedVaultItem encryptVaultItem( VaultItem vaultItem ) {
    return encryptVaultItem(
        keychain.aesRandomIv(),
        keychain.aesRandomIv(),
        vaultItem
    );
  }

  /**
   * Convenience entry that supplies a fresh IV; the protected overload takes the IV explicitly.
   */
  public EncryptedVaultItemHeader encryptVaultItemMetaData( VaultItemRef vaultItemRef, VaultItemMetadata vaultItemMetadata ) {
    return encryptVaultItemMetaData(
        keychain.aesRandomIv(),
        vaultItemRef,
        vaultItemMetadata
    );
  }


  /**
   * Shared by every signing method: the nonce and millisecond wall-clock timestamp change per
   * call, so signing the same arguments twice yields different signatures.
   */
  protected OwnershipSignature getOwnershipSignature( QUID vaultId, OperationType operationType, OwnershipSigningHelper.WireFormatWriterConsumer argWriter ) {
    UserVault vault = lookUpUserVault( vaultId );
    ByteSequence nonce = Crypto.generateServerNonce();
    long timestamp = System.currentTimeMillis();
    SigningOutputStream out = new Ed25519SigningOutputStream( keychain, vault.getOwnershipKeyPair() );

    return OwnershipSigningHelper.sign(out, operationType, nonce, timestamp, argWriter);
  }


  /**
   * Creates a signature for putting an item in the storage
   */
  public OwnershipSignature getPutRequestOwnershipSignature( QUID vaultId, EncryptedVaultItem encryptedVaultItem ) {
    // A put signs the whole marshalled encrypted item, header included, so any change to
    // ciphertext or auth codes needs a new signature.
    OwnershipSigningHelper.WireFormatWriterConsumer argWriter = writer -> {
      EncryptedVaultItem.marshaller.marshal( encryptedVaultItem, writer );
    };

    return getOwnershipSignature(vaultId, OperationCreate.instance, argWriter);
  }

  /**
   * Creates a signature for getting an item from the storage
   */
  public OwnershipSignature getGetRequestOwnershipSignature( VaultItemRef ref ) {
    // The signed arguments are written in this fixed order: sequence id, an empty set of 64-bit
    // integers, then item id. The signature covers these exact bytes, so reordering them changes
    // what is signed.
    OwnershipSigningHelper.WireFormatWriterConsumer argWriter = writer -> {
      writer.writeQUID( ref.getSequenceId() );
      Set.marshaller(
          WireFormatPrimitiveMarshallers.int64Marshaller
      ).marshal(
          Set.empty(),
          writer
      );
      writer.writeQUID( ref.getItemId() );
    };

    return getOwnershipSignature(ref.getVaultId(), OperationGet.instance, argWriter);
  }

  public OwnershipSignature getQueryItemHeadersOwnershipSignature( QUID vaultId, Set<VaultSequenceState> sequenceStates ) {
    OwnershipSigningHelper.WireFormatWriterConsumer argWriter = writer -> {
      // The sequence states are marshalled as a set, so the signature depends on the states given
      // by the caller.
      Set.marshaller(VaultSequenceState.marshaller).marshal( sequenceStates, writer );
    };

    return getOwnershipSignature(vaultId, OperationList.instance, argWriter);
  }

  public OwnershipSignature getSubscribeToItemHeaderOwnershipSignature( QUID vaultId ) {
    // The subscription signs no operation arguments
    OwnershipSigningHelper.WireFormatWriterConsumer argWriter = writer -> {
    };

    // Uses the same operation type as the header query and differs from it only by writing no
    // arguments.
    return getOwnershipSignature(vaultId, OperationList.instance, argWriter);
  }

  protected EncryptedVaultItemHeader encryptVaultItemMetaData( byte[] iv, VaultItemRef vaultItemRef, VaultItemMetadata vaultItemMetadata ) {
    QUID vaultId = vaultItemRef.getVaultId();
    UserVault vault = lookUpUserVault( vaultId );
    byte[] plaintext = LF.serialize( vaultItemMetadata, VaultItemMetadata.marshaller );
    byte[] refBytes = LF.serialize( vaultItemRef, VaultItemRef.marshaller );

    // The pair's first value becomes the encrypted metadata and the second the auth code, matching
    // the getters that decryptVaultItemMetaData reads.
    Pair<ByteSequence, ByteSequence> encryptionAndAuthentication = messageHelper.encryptAndAuthenticate(
        vault.getVaultKeyPair(),
        iv,
        plaintext,
        true,
        refBytes
    );

    return new EncryptedVaultItemHeader(
        vaultItemRef,
        encryptionAndAuthentication.first,
        encryptionAndAuthentication.second
    );
  }

  /**
   * The vault is looked up here and again inside encryptVaultItemMetaData; both lookups use the
   * same ref's vault id.
   */
  protected EncryptedVaultItem encryptVaultItem( byte[] metadataIv, byte[] bodyIv, VaultItem vaultItem ) {
    QUID vaultId = vaultItem.getRef().getVaultId();
    UserVault vault = lookUpUserVault( vaultId );
    EncryptedVaultItemHeader encryptedVaultItemHeader = encryptVaultItemMetaData(
        metadataIv,
        vaultItem.getRef(),
        vaultItem.getMetadata()
    );
    byte[] plaintext = vaultItem.getBody().getRawByteArray();
    byte[] refBytes = LF.serialize( vaultItem.getRef(), VaultItemRef.marshaller );
    // The body is authenticated against the same ref bytes as the metadata, but with its own IV
    // and auth code.
    Pair<ByteSequence, ByteSequence> encryptionAndAuthentication = messageHelper.encryptAndAuthenticate(
        vault.getVaultKeyPair(),
        bodyIv,
        plaintext,
        true,
        refBytes
    );

    return new EncryptedVaultItem(
        encryptedVaultItemHeader,
        encryptionAndAuthentication.first,
        encryptionAndAuthentication.second
    );
  }



  /**
   * The stored value is cast to UserVault; every public operation passes through this lookup
   * before any key is used.
   */
  private UserVault lookUpUserVault( QUID vaultId ) {
    return (UserVault)keyValueStore.fetch( KeyValueStore.Namespace.USER_VAULT, vaultId.toString() ).get();
  }
}
