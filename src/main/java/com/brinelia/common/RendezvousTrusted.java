/*
 * Wraps a RendezvousAuthSignature as one RendezvousAuthType variant whose equality, hash, ordering
 * and text all rest on that signature. marshal writes the "RendezvousTrusted" tag, a "signature"
 * field and two ends. unmarshal reads only the field and its end, leaving the tag and the final
 * end to the caller that dispatches on the tag.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousTrusted extends RendezvousAuthType implements Comparable<RendezvousAuthType> {

	private final RendezvousAuthSignature signature;

	public RendezvousTrusted(RendezvousAuthSignature signature) {
		// With the signature guaranteed non-null, every later method uses it directly.
		if ( signature == null ) throw new IllegalArgumentException("signature must not be null");
		this.signature = signature;
	}
	public RendezvousAuthSignature getSignature() { return signature; }

	@Override
	public boolean equals(Object object) {
		if ( this == object ) return true;
		if ( object == null || getClass() != object.getClass() ) return false;
		RendezvousTrusted other = (RendezvousTrusted)object;
		if ( !signature.equals(other.signature) ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime*result + signature.hashCode();
		return result;
	}

	@Override
	public int compareTo(RendezvousAuthType object) {
		if ( !( object instanceof RendezvousTrusted) ) {
			// Across variants the fully qualified class names decide, clamped to -1 or 1 by
			// signum.
			return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));
		}
		RendezvousTrusted other = (RendezvousTrusted)object;
		int cmp;
		// Within this variant, the order is the signature's own ordering.
		cmp = signature.compareTo(other.signature);
		if ( cmp != 0 ) return cmp;
		return cmp;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousTrusted(")
			.append("signature: ").append(signature)
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousTrusted value = this;
		w.writeConstructorStart("RendezvousTrusted");
		w.writeFieldStart("signature");
		RendezvousAuthSignature.marshaller.marshal(value.signature, w);
		w.writeEnd();
		w.writeEnd();
	}
	public static RendezvousAuthType unmarshal(WireFormatReader r) throws IOException {
		String signatureFieldSymbol = r.readFieldStart();
		// Any field name other than "signature" fails with the reader's last position before the
		// signature itself is read.
		if( !"signature".equals(signatureFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("signature", signatureFieldSymbol, r.getLastPosition());
		RendezvousAuthSignature signature = RendezvousAuthSignature.unmarshaller.unmarshal(r);
		r.readEnd();
		return new RendezvousTrusted(signature);
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousTrusted(this);
	}
}
