/*
 * Carries the encrypted responder info of a successful registration as one RendezvousRespondResult
 * variant, with equality, hash, ordering, text and wire form all keyed on that one field. marshal
 * writes the constructor tag, an "info" field and two closing ends. unmarshal reads only the field
 * and its end, so the caller must already have consumed the tag and must read the final end
 * itself. acceptVisitor sends the caller's visitor to its registered-case method.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousResponseRegistered extends RendezvousRespondResult implements Comparable<RendezvousRespondResult> {

	private final EncryptedResponderInfo info;

	public RendezvousResponseRegistered(EncryptedResponderInfo info) {
		// Rejecting null here lets equals, hashCode, compareTo and marshal use info without
		// checks.
		if ( info == null ) throw new IllegalArgumentException("info must not be null");
		this.info = info;
	}
	public EncryptedResponderInfo getInfo() { return info; }

	@Override
	public boolean equals(Object object) {
		if ( this == object ) return true;
		if ( object == null || getClass() != object.getClass() ) return false;
		RendezvousResponseRegistered other = (RendezvousResponseRegistered)object;
		if ( !info.equals(other.info) ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime*result + info.hashCode();
		return result;
	}

	@Override
	public int compareTo(RendezvousRespondResult object) {
		if ( !( object instanceof RendezvousResponseRegistered) ) {
			// Different variants order by fully qualified class name, reduced to -1 or 1. Against
			// RendezvousResponseRejected the names first differ at 'g' versus 'j', so this variant
			// sorts first and -1 is returned.
			return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));
		}
		RendezvousResponseRegistered other = (RendezvousResponseRegistered)object;
		int cmp;
		cmp = info.compareTo(other.info);
		if ( cmp != 0 ) return cmp;
		return cmp;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousResponseRegistered(")
			.append("info: ").append(info)
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousResponseRegistered value = this;
		w.writeConstructorStart("RendezvousResponseRegistered");
		w.writeFieldStart("info");
		EncryptedResponderInfo.marshaller.marshal(value.info, w);
		w.writeEnd();
		w.writeEnd();
	}
	public static RendezvousRespondResult unmarshal(WireFormatReader r) throws IOException {
		String infoFieldSymbol = r.readFieldStart();
		// A field with any other name fails with the reader's last position, before the nested
		// info is read.
		if( !"info".equals(infoFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("info", infoFieldSymbol, r.getLastPosition());
		EncryptedResponderInfo info = EncryptedResponderInfo.unmarshaller.unmarshal(r);
		r.readEnd();
		return new RendezvousResponseRegistered(info);
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousResponseRegistered(this);
	}
}
