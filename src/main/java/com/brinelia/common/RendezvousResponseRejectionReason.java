/*
 * Defines the abstract base for the three rejection reasons and the shared codecs that move any of
 * them on and off the wire. The marshaller hands off to each subclass's protected marshal. The
 * unmarshaller reads the constructor tag, picks the subclass whose name matches, lets that
 * subclass read its fields, then reads the closing end itself, and an unrecognised tag throws.
 * Visitor gives callers one method per reason in place of instanceof checks.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public abstract class RendezvousResponseRejectionReason implements Comparable<RendezvousResponseRejectionReason> {
	public static interface Visitor<T> {
		public T visitRendezvousResponseMaxResponseCountReached(RendezvousResponseMaxResponseCountReached value);
		public T visitRendezvousResponseDurationElapsed(RendezvousResponseDurationElapsed value);
		public T visitRendezvousResponseInvalid(RendezvousResponseInvalid value);
	}
	private static class RendezvousResponseRejectionReasonMarshaller implements WireFormatMarshaller<RendezvousResponseRejectionReason> {
		@Override
		public void marshal(RendezvousResponseRejectionReason value, WireFormatWriter w) throws IOException {
			// Dispatch is virtual, so the concrete subclass decides the tag and fields written.
			value.marshal(w);
		}
	}
	private static class RendezvousResponseRejectionReasonUnmarshaller implements WireFormatUnmarshaller<RendezvousResponseRejectionReason> {
		@Override
		public RendezvousResponseRejectionReason unmarshal(WireFormatReader r) throws IOException {
			// The tag is consumed here, so each subclass's static unmarshal begins at its first
			// field.
			String constructorSymbol = r.readConstructorStart();
			if ( "RendezvousResponseMaxResponseCountReached".equals(constructorSymbol) ) {
				RendezvousResponseRejectionReason _temp = RendezvousResponseMaxResponseCountReached.unmarshal(r);
				// The closing end is read here, after the subclass has read its fields.
				r.readEnd();
				return _temp;
			}
			if ( "RendezvousResponseDurationElapsed".equals(constructorSymbol) ) {
				RendezvousResponseRejectionReason _temp = RendezvousResponseDurationElapsed.unmarshal(r);
				r.readEnd();
				return _temp;
			}
			if ( "RendezvousResponseInvalid".equals(constructorSymbol) ) {
				RendezvousResponseRejectionReason _temp = RendezvousResponseInvalid.unmarshal(r);
				r.readEnd();
				return _temp;
			}
			// A tag naming none of the three reasons fails with the reader's last position rather
			// than returning null.
			throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
		}
	}
	public static final WireFormatMarshaller<RendezvousResponseRejectionReason> marshaller = new RendezvousResponseRejectionReasonMarshaller();
	public static final WireFormatUnmarshaller<RendezvousResponseRejectionReason> unmarshaller = new RendezvousResponseRejectionReasonUnmarshaller();

	protected abstract void marshal(WireFormatWriter w) throws IOException;

	public abstract <T> T acceptVisitor(Visitor<T> visitor);
}
