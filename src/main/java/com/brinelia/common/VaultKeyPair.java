/*
 * Pairs a 32-byte encryption key with a 32-byte authentication key, both held as ByteSequence and
 * checked for null and size in the constructor. The static marshaller and unmarshaller encode it
 * as a VaultKeyPair constructor with authenticationKey first and encryptionKey second, while the
 * constructor takes them the other way round. Decoding rebuilds the object through the
 * constructor. A wire value whose key is not 32 bytes therefore fails with
 * IllegalArgumentException, not with a wire format exception. equals, hashCode and compareTo use
 * both keys.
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
 * VaultKeyPair.
 */
public class VaultKeyPair implements Comparable<VaultKeyPair> {

	private static class VaultKeyPairMarshaller implements WireFormatMarshaller<VaultKeyPair> {

		@Override
		public void marshal(VaultKeyPair value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("VaultKeyPair");
			w.writeFieldStart("authenticationKey");
			// The key bytes go through ByteSequence.marshaller, so this class adds only the
			// constructor and field framing around them.
			ByteSequence.marshaller.marshal(value.authenticationKey, w);
			w.writeEnd();
			w.writeFieldStart("encryptionKey");
			ByteSequence.marshaller.marshal(value.encryptionKey, w);
			w.writeEnd();
			w.writeEnd();
		}
	}

	private static class VaultKeyPairUnmarshaller implements WireFormatUnmarshaller<VaultKeyPair> {

		@Override
		@SuppressWarnings("unchecked")
		public VaultKeyPair unmarshal(WireFormatReader r) throws IOException {
			final String constructorSymbol = r.readConstructorStart();
			if (!"VaultKeyPair".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("VaultKeyPair",
						constructorSymbol, r.getLastPosition());
			}
			// The field name check enforces wire order, so a payload with encryptionKey first
			// throws here even though it holds the same data.
			final String authenticationKeyFieldSymbol = r.readFieldStart();
			if (!"authenticationKey".equals(authenticationKeyFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("authenticationKey", authenticationKeyFieldSymbol, r.getLastPosition());
			}
			ByteSequence authenticationKey = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();
			final String encryptionKeyFieldSymbol = r.readFieldStart();
			if (!"encryptionKey".equals(encryptionKeyFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("encryptionKey", encryptionKeyFieldSymbol, r.getLastPosition());
			}
			ByteSequence encryptionKey = ByteSequence.unmarshaller.unmarshal(r);
			r.readEnd();
			r.readEnd();
			// Both values are ByteSequence, so the compiler cannot catch a swapped argument order.
			// encryptionKey comes first here although it was read second.
			return new VaultKeyPair(encryptionKey, authenticationKey);
		}
	}

	public static final WireFormatMarshaller<VaultKeyPair> marshaller = new VaultKeyPairMarshaller();
	public static final WireFormatUnmarshaller<VaultKeyPair> unmarshaller = new VaultKeyPairUnmarshaller();
	private final ByteSequence encryptionKey;
	private final ByteSequence authenticationKey;

	public VaultKeyPair(ByteSequence encryptionKey, ByteSequence authenticationKey) {
		if (encryptionKey == null) {
			throw new IllegalArgumentException("encryptionKey must not be null");
		}
		if (authenticationKey == null) {
			throw new IllegalArgumentException("authenticationKey must not be null");
		}
		// The null checks run first, so size() is never called on null. A 16-byte key, for
		// example, fails with the message "size of encryptionKey (16) is not within constraint:
		// 32". Only exactly 32 passes; no range is allowed.
		if ((encryptionKey.size() != 32)) { throw new IllegalArgumentException("size of encryptionKey (" + encryptionKey.size() + ") is not within constraint: "
				+ 32); }
		if ((authenticationKey.size() != 32)) { throw new IllegalArgumentException("size of authenticationKey (" + authenticationKey.size()
				+ ") is not within constraint: " + 32); }
		this.encryptionKey = encryptionKey;
		this.authenticationKey = authenticationKey;
	}

	public ByteSequence getEncryptionKey() {
		return this.encryptionKey;
	}

	public ByteSequence getAuthenticationKey() {
		return this.authenticationKey;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}
		VaultKeyPair other = (VaultKeyPair) object;
		if (!this.encryptionKey.equals(other.encryptionKey)) {
			return false;
		}
		if (!this.authenticationKey.equals(other.authenticationKey)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.encryptionKey.hashCode();
		result = (prime * result) + this.authenticationKey.hashCode();
		return result;
	}

	@Override
	public int compareTo(VaultKeyPair object) {
		VaultKeyPair other = (VaultKeyPair) object;
		int cmp;
		// Compares authenticationKey before encryptionKey, following field-name order as on the
		// wire rather than constructor order.
		cmp = this.authenticationKey.compareTo(other.authenticationKey);
		if (cmp != 0) {
			return cmp;
		}
		cmp = this.encryptionKey.compareTo(other.encryptionKey);
		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VaultKeyPair(");
		sb.append("encryptionKey: ").append(this.encryptionKey).append(", ");
		sb.append("authenticationKey: ").append(this.authenticationKey);
		sb.append(')');
		return sb.toString();
	}
}
