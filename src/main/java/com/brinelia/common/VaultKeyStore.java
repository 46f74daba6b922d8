/*
 * Carries an encrypted blob of vault keys together with two int codes, accessLevel and
 * credentialType, whose values the class neither checks nor interprets. The static marshaller and
 * unmarshaller encode it as a VaultKeyStore constructor with the fields accessLevel,
 * credentialType and encryptedVaultKeys in that order. The two codes are signed 32-bit integers
 * and the blob is a byte sequence. The unmarshaller rejects any other constructor or field name,
 * then passes the decoded values to the constructor, whose only check is that the blob is
 * non-null. equals, hashCode and compareTo compare all three fields in the same order.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * VaultKeyStore.
 */
public class VaultKeyStore implements Comparable<VaultKeyStore> {

	private static class VaultKeyStoreMarshaller implements WireFormatMarshaller<VaultKeyStore> {

		@Override
		public void marshal(VaultKeyStore value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("VaultKeyStore");
			w.writeFieldStart("accessLevel");
			w.writeInt32(value.accessLevel);
			w.writeEnd();
			w.writeFieldStart("credentialType");
			w.writeInt32(value.credentialType);
			w.writeEnd();
			w.writeFieldStart("encryptedVaultKeys");
			ByteSequence.marshaller.marshal(value.encryptedVaultKeys, w);
			w.writeEnd();
			w.writeEnd();
		}
	}

	private static class VaultKeyStoreUnmarshaller implements WireFormatUnmarshaller<VaultKeyStore> {

		@Override
		@SuppressWarnings("unchecked")
		public VaultKeyStore unmarshal(WireFormatReader r) throws IOException {
			final String constructorSymbol = r.readConstructorStart();
			if (!"VaultKeyStore".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("VaultKeyStore",
						constructorSymbol, r.getLastPosition());
			}
			final String accessLevelFieldSymbol = r.readFieldStart();
			if (!"accessLevel".equals(accessLevelFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("accessLevel", accessLevelFieldSymbol, r.getLastPosition());
			}
			int accessLevel = r.readInt32();
			r.readEnd();
			final String credentialTypeFieldSymbol = r.readFieldStart();
			if (!"credentialType".equals(credentialTypeFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("credentialType", credentialTypeFieldSymbol, r.getLastPosition());
			}
			int credentialType = r.readInt32();
			r.readEnd();
			final String encryptedVaultKeysFieldSymbol = r.readFieldStart();
			if (!"encryptedVaultKeys".equals(encryptedVaultKeysFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("encryptedVaultKeys", encryptedVaultKeysFieldSymbol, r.getLastPosition());
			}
			// The blob is decoded by ByteSequence.unmarshaller and kept as one opaque value; this
			// class never looks inside it.
			ByteSequence encryptedVaultKeys = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();
			r.readEnd();
			// accessLevel and credentialType are both int and must stay in constructor order here,
			// because a swap would compile and go unnoticed.
			return new VaultKeyStore(accessLevel, credentialType, encryptedVaultKeys);
		}
	}

	public static final WireFormatMarshaller<VaultKeyStore> marshaller = new VaultKeyStoreMarshaller();
	public static final WireFormatUnmarshaller<VaultKeyStore> unmarshaller = new VaultKeyStoreUnmarshaller();
	private final int accessLevel;
	private final int credentialType;
	private final ByteSequence encryptedVaultKeys;

	/**
	 * Only the blob is validated; accessLevel and credentialType accept any int, including zero
	 * and negatives.
	 */
	public VaultKeyStore(int accessLevel, int credentialType, ByteSequence encryptedVaultKeys) {
		if (encryptedVaultKeys == null) {
			throw new IllegalArgumentException("encryptedVaultKeys must not be null");
		}
		this.accessLevel = accessLevel;
		this.credentialType = credentialType;
		this.encryptedVaultKeys = encryptedVaultKeys;
	}

	public int getAccessLevel() {
		return this.accessLevel;
	}

	public int getCredentialType() {
		return this.credentialType;
	}

	public ByteSequence getEncryptedVaultKeys() {
		return this.encryptedVaultKeys;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}
		VaultKeyStore other = (VaultKeyStore) object;
		if (this.accessLevel != other.accessLevel) {
			return false;
		}
		if (this.credentialType != other.credentialType) {
			return false;
		}
		if (!this.encryptedVaultKeys.equals(other.encryptedVaultKeys)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The int fields are added directly, and the sum wraps on overflow as Java int arithmetic
		// does. Equal objects still get equal hashes because the same fields are used as in
		// equals.
		result = (prime * result) + this.accessLevel;
		result = (prime * result) + this.credentialType;
		result = (prime * result) + this.encryptedVaultKeys.hashCode();
		return result;
	}

	@Override
	public int compareTo(VaultKeyStore object) {
		VaultKeyStore other = (VaultKeyStore) object;
		int cmp;
		// Uses comparisons rather than accessLevel - other.accessLevel, which could overflow. For
		// Integer.MIN_VALUE against 1 the difference wraps to Integer.MAX_VALUE, which would
		// wrongly sort MIN_VALUE after 1.
		cmp = (this.accessLevel == other.accessLevel) ? 0 : (this.accessLevel < other.accessLevel ? -1 : 1);
		if (cmp != 0) {
			return cmp;
		}
		cmp = (this.credentialType == other.credentialType) ? 0 : (this.credentialType < other.credentialType ? -1 : 1);
		if (cmp != 0) {
			return cmp;
		}
		// The blob is the last tie-breaker, so two stores with the same codes are ordered by
		// ByteSequence.compareTo.
		cmp = this.encryptedVaultKeys.compareTo(other.encryptedVaultKeys);
		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VaultKeyStore(");
		sb.append("accessLevel: ").append(this.accessLevel).append(", ");
		sb.append("credentialType: ").append(this.credentialType).append(", ");
		sb.append("encryptedVaultKeys: ").append(this.encryptedVaultKeys);
		sb.append(')');
		return sb.toString();
	}
}
