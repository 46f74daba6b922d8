/*
 * Models the outcome of answering a rendezvous as a closed set of three variants: registered,
 * unknown tag and rejected. It converts them to and from the wire format. Writing is left to each
 * variant's own marshal. Reading happens here: the constructor symbol picks the variant, the
 * variant reads its body, and the shared end marker is read afterwards. The Visitor lets callers
 * branch over the three variants without instanceof checks.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * Result of responding to a rendezvous.
 */
public abstract class RendezvousRespondResult implements Comparable<RendezvousRespondResult> {

	/**
	 * Holds no state and only forwards to the abstract marshal, so each subclass writes its own
	 * constructor symbol and fields.
	 */
	private static class RendezvousRespondResultMarshaller implements WireFormatMarshaller<RendezvousRespondResult> {
		@Override
		public void marshal(RendezvousRespondResult value, WireFormatWriter w) throws IOException {
			value.marshal(w);
		}
	}

	public static final WireFormatMarshaller<RendezvousRespondResult> marshaller = new RendezvousRespondResultMarshaller();

	private static class RendezvousRespondResultUnmarshaller implements WireFormatUnmarshaller<RendezvousRespondResult> {
		@Override
		public RendezvousRespondResult unmarshal(WireFormatReader r) throws IOException {
			// The symbol is consumed here, so each variant's static unmarshal starts at its fields
			// and must leave the closing end marker for the readEnd that follows it.
			final String constructorSymbol = r.readConstructorStart();
			if ("RendezvousResponseRegistered".equals(constructorSymbol)) {
				final RendezvousRespondResult result = RendezvousResponseRegistered.unmarshal(r);
				r.readEnd();
				return result;
			}
			else if ("RendezvousResponseUnknownTag".equals(constructorSymbol)) {
				final RendezvousRespondResult result = RendezvousResponseUnknownTag.unmarshal(r);
				r.readEnd();
				return result;
			}
			else if ("RendezvousResponseRejected".equals(constructorSymbol)) {
				final RendezvousRespondResult result = RendezvousResponseRejected.unmarshal(r);
				r.readEnd();
				return result;
			}
			else {
				// Any other symbol fails, and the reader's last position goes into the exception
				// for error reporting.
				throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
			}
		}
	}

	public static final WireFormatUnmarshaller<RendezvousRespondResult> unmarshaller = new RendezvousRespondResultUnmarshaller();

	protected abstract void marshal(WireFormatWriter w) throws IOException;

	public interface Visitor<T> {
		T visitRendezvousResponseRegistered(RendezvousResponseRegistered value);
		T visitRendezvousResponseUnknownTag(RendezvousResponseUnknownTag value);
		T visitRendezvousResponseRejected(RendezvousResponseRejected value);
	}

	public abstract <T> T acceptVisitor(RendezvousRespondResult.Visitor<T> visitor);

}
