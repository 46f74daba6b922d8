/*
 * Limits how many responses a rendezvous accepts, as one of two variants: a single response or
 * unlimited responses. Marshalling is left to the variant. Unmarshalling reads the constructor
 * symbol here, lets the variant read its body and then reads the end marker. Callers branch over
 * the two variants through the Visitor.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

//Type constraint for the maximum number of allowed responses to the rendezvous
public abstract class RendezvousResponseCountLimit implements Comparable<RendezvousResponseCountLimit> {
 private static class RendezvousResponseCountLimitMarshaller implements WireFormatMarshaller<RendezvousResponseCountLimit> {
 @Override
 public void marshal(RendezvousResponseCountLimit value, WireFormatWriter w) throws IOException {
 value.marshal(w);
}
}
 public static final WireFormatMarshaller<RendezvousResponseCountLimit> marshaller = new RendezvousResponseCountLimitMarshaller();
 private static class RendezvousResponseCountLimitUnmarshaller implements WireFormatUnmarshaller<RendezvousResponseCountLimit> {
 @Override
 public RendezvousResponseCountLimit unmarshal(WireFormatReader r) throws IOException {
 // The symbol is consumed before dispatch, so each variant's static unmarshal must read only its
 // body and leave the end marker for the readEnd below.
 final String constructorSymbol = r.readConstructorStart();
 if ("RendezvousSingleResponse".equals(constructorSymbol)) {
 final RendezvousResponseCountLimit result = RendezvousSingleResponse.unmarshal(r);
 r.readEnd();
 return result;
}
else if ("RendezvousUnlimitedResponses".equals(constructorSymbol)) {
 final RendezvousResponseCountLimit result = RendezvousUnlimitedResponses.unmarshal(r);
 r.readEnd();
 return result;
}
else {
// An unrecognised symbol fails with the reader's last position instead of falling back to either
// limit.
throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
}
}
}
 public static final WireFormatUnmarshaller<RendezvousResponseCountLimit> unmarshaller = new RendezvousResponseCountLimitUnmarshaller();
 protected abstract void marshal(WireFormatWriter w) throws IOException;
 public interface Visitor<T> {
 T visitRendezvousSingleResponse(RendezvousSingleResponse value);
 T visitRendezvousUnlimitedResponses(RendezvousUnlimitedResponses value);
}
 public abstract <T> T acceptVisitor(RendezvousResponseCountLimit.Visitor<T> visitor);
}
