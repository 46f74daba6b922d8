/*
 * Holds a public and a private KeyLF, both required non-null, and converts the pair to and from
 * the wire format through the static marshaller and unmarshaller. Writing emits a KeyPairLF
 * constructor with a privKey field followed by a pubKey field, each wrapped in a field start and
 * end. Reading demands exactly those symbols in that order. Equality, hashing and ordering are all
 * built from the two keys' own methods.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class KeyPairLF implements Comparable<KeyPairLF>
{
	private static class KeyPairLFMarshaller implements WireFormatMarshaller<KeyPairLF>
	{
		@Override
		public void marshal(KeyPairLF value, WireFormatWriter w) throws IOException
		{
			// The wire puts privKey before pubKey, the reverse of the constructor's argument
			// order. The unmarshaller relies on this order, so changing it breaks reading of
			// anything already written.
			w.writeConstructorStart("KeyPairLF");
			w.writeFieldStart("privKey");
			KeyLF.marshaller.marshal(value.privKey, w);
			w.writeEnd();
			w.writeFieldStart("pubKey");
			KeyLF.marshaller.marshal(value.pubKey, w);
			w.writeEnd();
			w.writeEnd();
		}
	}

	private static class KeyPairLFUnmarshaller implements WireFormatUnmarshaller<KeyPairLF>
	{
		@Override
		public KeyPairLF unmarshal(WireFormatReader r) throws IOException
		{
			// Each symbol is checked as soon as it is read. Input of another type, or with the
			// fields swapped, fails at the reader's last position instead of producing a wrong
			// pair.
			String constructorSymbol = r.readConstructorStart();
			if (!"KeyPairLF".equals(constructorSymbol))
				throw new WireFormatException.UnexpectedConstructorException("KeyPairLF", constructorSymbol, r.getLastPosition());
			String privKeyFieldSymbol = r.readFieldStart();
			if (!"privKey".equals(privKeyFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("privKey", privKeyFieldSymbol, r.getLastPosition());
			KeyLF privKey = KeyLF.unmarshaller.unmarshal(r);
			r.readEnd();
			String pubKeyFieldSymbol = r.readFieldStart();
			if (!"pubKey".equals(pubKeyFieldSymbol))
				throw new WireFormatException.UnexpectedFieldException("pubKey", pubKeyFieldSymbol, r.getLastPosition());
			KeyLF pubKey = KeyLF.unmarshaller.unmarshal(r);
			r.readEnd();
			r.readEnd();
			// The arguments are swapped back here to match the constructor's (pubKey, privKey)
			// order.
			return new KeyPairLF(pubKey, privKey);
		}
	}

	public static final WireFormatMarshaller<KeyPairLF> marshaller = new KeyPairLFMarshaller();
	public static final WireFormatUnmarshaller<KeyPairLF> unmarshaller = new KeyPairLFUnmarshaller();

	private final KeyLF pubKey;
	private final KeyLF privKey;

	public KeyPairLF(KeyLF pubKey, KeyLF privKey)
	{
		// equals, hashCode and compareTo dereference both keys without checks, relying on this
		// rejection of null.
		if (pubKey == null)
			throw new IllegalArgumentException("pubKey must not be null");
		if (privKey == null)
			throw new IllegalArgumentException("privKey must not be null");
		this.pubKey = pubKey;
		this.privKey = privKey;
	}

	public KeyLF getPubKey()
	{
		return pubKey;
	}

	public KeyLF getPrivKey()
	{
		return privKey;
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
		KeyPairLF other = (KeyPairLF)object;
		if (!pubKey.equals(other.pubKey))
			return false;
		if (!privKey.equals(other.privKey))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// With a pubKey hash of 2 and a privKey hash of 5, the result is 31*(31*1+2)+5 = 1028.
		// Larger values wrap around in int arithmetic.
		result = prime * result + pubKey.hashCode();
		result = prime * result + privKey.hashCode();
		return result;
	}

	@Override
	public int compareTo(KeyPairLF object)
	{
		KeyPairLF other = object;
		int cmp;
		// Orders by privKey first and only falls back to pubKey on a tie, while equals checks
		// pubKey first. A null argument throws NullPointerException here.
		cmp = privKey.compareTo(other.privKey);
		if (cmp != 0)
			return cmp;
		cmp = pubKey.compareTo(other.pubKey);
		if (cmp != 0)
			return cmp;
		return cmp;
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
				.append("KeyPairLF(")
				.append("pubKey: ").append(pubKey)
				.append(", privKey: ").append(privKey)
				.append(')')
				.toString();
	}
}
