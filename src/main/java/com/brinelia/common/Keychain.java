/*
 * Bundles an int credential type with operator, vault and encrypted recovery information, and
 * reads and writes it in the wire format through the static marshaller and unmarshaller. The three
 * object parts are required non-null. The wire form is a Keychain constructor holding four named
 * fields in the fixed order credentialType, encryptedRecoveryInfo, operatorInfo, vaultInfo. Each
 * nested value is handled by its own type's marshaller. The unmarshaller checks every symbol
 * against that order before building the object, and equality, hashing and ordering combine all
 * four parts.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class Keychain implements Comparable<Keychain>
{
	private static class KeychainMarshaller implements WireFormatMarshaller<Keychain>
	{
		@Override
		public void marshal(Keychain value, WireFormatWriter w) throws IOException
		{
			// The field order here differs from the constructor's parameter order. The
			// unmarshaller expects exactly this sequence, so both must change together.
			w.writeConstructorStart("Keychain");
			w.writeFieldStart("credentialType");
			// Written as a plain 32-bit int with no range check, so any int value round-trips.
			w.writeInt32(value.credentialType);
			w.writeEnd();
			w.writeFieldStart("encryptedRecoveryInfo");
			EncryptedRecoveryInfoType.marshaller.marshal(value.encryptedRecoveryInfo, w);
			w.writeEnd();
			w.writeFieldStart("operatorInfo");
			OperatorInfo.marshaller.marshal(value.operatorInfo, w);
			w.writeEnd();
			w.writeFieldStart("vaultInfo");
			VaultInfoType.marshaller.marshal(value.vaultInfo, w);
			w.writeEnd();
			w.writeEnd();
		}
	}

	private static class KeychainUnmarshaller implements WireFormatUnmarshaller<Keychain>
	{
		@Override
		public Keychain unmarshal(WireFormatReader r) throws IOException
		{
			// Every constructor and field symbol is compared as soon as it is read. A reordered,
			// renamed or missing field therefore raises an exception carrying the reader's last
			// position, rather than shifting values into the wrong field.
			String constructorSymbol = r.readConstructorStart();
			if (!"Keychain".equals(constructorSymbol))
				throw new WireFormatException.UnexpectedConstructorException("Keychain", constructorSymbol, r.getLastPosition());
			String credentialTypeFieldSymbol = r.readFieldStart();
			if (!"credentialType".equals(credentialTypeFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("credentialType", credentialTypeFieldSymbol, r.getLastPosition());
			int credentialType = r.readInt32();
			// Each field's own end marker is consumed before the next field start is read.
			// Skipping one would make the next readFieldStart meet the wrong token.
			r.readEnd();
			String encryptedRecoveryInfoFieldSymbol = r.readFieldStart();
			if (!"encryptedRecoveryInfo".equals(encryptedRecoveryInfoFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("encryptedRecoveryInfo", encryptedRecoveryInfoFieldSymbol, r.getLastPosition());
			EncryptedRecoveryInfoType encryptedRecoveryInfo = EncryptedRecoveryInfoType.unmarshaller.unmarshal(r);
			r.readEnd();
			String operatorInfoFieldSymbol = r.readFieldStart();
			if (!"operatorInfo".equals(operatorInfoFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("operatorInfo", operatorInfoFieldSymbol, r.getLastPosition());
			OperatorInfo operatorInfo = OperatorInfo.unmarshaller.unmarshal(r);
			r.readEnd();
			String vaultInfoFieldSymbol = r.readFieldStart();
			if (!"vaultInfo".equals(vaultInfoFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("vaultInfo", vaultInfoFieldSymbol, r.getLastPosition());
			VaultInfoType vaultInfo = VaultInfoType.unmarshaller.unmarshal(r);
			r.readEnd();
			// This second readEnd closes the Keychain constructor itself, after the last field's
			// end.
			r.readEnd();
			// Values are passed in constructor order, which differs from the wire order they were
			// read in.
			return new Keychain(credentialType, operatorInfo, vaultInfo, encryptedRecoveryInfo);
		}
	}

	public static final WireFormatMarshaller<Keychain> marshaller = new KeychainMarshaller();
	public static final WireFormatUnmarshaller<Keychain> unmarshaller = new KeychainUnmarshaller();

	private final int credentialType;
	private final OperatorInfo operatorInfo;
	private final VaultInfoType vaultInfo;
	private final EncryptedRecoveryInfoType encryptedRecoveryInfo;

	public Keychain(int credentialType, OperatorInfo operatorInfo, VaultInfoType vaultInfo, EncryptedRecoveryInfoType encryptedRecoveryInfo)
	{
		// credentialType needs no check because an int cannot be null. The other three are
		// dereferenced unguarded in equals, hashCode and compareTo.
		if (operatorInfo == null)
			throw new IllegalArgumentException("operatorInfo must not be null");
		if (vaultInfo == null)
			throw new IllegalArgumentException("vaultInfo must not be null");
		if (encryptedRecoveryInfo == null)
			throw new IllegalArgumentException("encryptedRecoveryInfo must not be null");
		this.credentialType = credentialType;
		this.operatorInfo = operatorInfo;
		this.vaultInfo = vaultInfo;
		this.encryptedRecoveryInfo = encryptedRecoveryInfo;
	}

	public int getCredentialType()
	{
		return credentialType;
	}

	public OperatorInfo getOperatorInfo()
	{
		return operatorInfo;
	}

	public VaultInfoType getVaultInfo()
	{
		return vaultInfo;
	}

	public EncryptedRecoveryInfoType getEncryptedRecoveryInfo()
	{
		return encryptedRecoveryInfo;
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		Keychain other = (Keychain)object;
		if (credentialType != other.credentialType)
			return false;
		if (!operatorInfo.equals(other.operatorInfo))
			return false;
		if (!vaultInfo.equals(other.vaultInfo))
			return false;
		if (!encryptedRecoveryInfo.equals(other.encryptedRecoveryInfo))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// With credentialType 4 and all three object hashes 0, the result is 31^4 + 4*31^3 =
		// 923521 + 119164 = 1042685. Overflow wraps silently.
		result = prime * result + credentialType;
		result = prime * result + operatorInfo.hashCode();
		result = prime * result + vaultInfo.hashCode();
		result = prime * result + encryptedRecoveryInfo.hashCode();
		return result;
	}

	@Override
	public int compareTo(Keychain object)
	{
		Keychain other = object;
		int cmp;
		// The three-way test yields -1, 0 or 1 without subtraction, so extreme pairs such as
		// Integer.MIN_VALUE against 1 still order correctly. For example, 3 against 7 gives -1.
		cmp = (credentialType == other.credentialType) ? 0 : (credentialType < other.credentialType ? -1 : 1);
		if (cmp != 0)
			return cmp;
		// Ties fall through in wire order (recovery info, then operator, then vault), not in
		// constructor or equals order.
		cmp = encryptedRecoveryInfo.compareTo(other.encryptedRecoveryInfo);
		if (cmp != 0)
			return cmp;
		cmp = operatorInfo.compareTo(other.operatorInfo);
		if (cmp != 0)
			return cmp;
		cmp = vaultInfo.compareTo(other.vaultInfo);
		if (cmp != 0)
			return cmp;
		return cmp;
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
				.append("Keychain(")
				.append("credentialType: ").append(credentialType)
				.append(", operatorInfo: ").append(operatorInfo)
				.append(", vaultInfo: ").append(vaultInfo)
				.append(", encryptedRecoveryInfo: ").append(encryptedRecoveryInfo)
				.append(')')
				.toString();
	}
}
