/*
 * Immutable response to a rendezvous, holding the hashed tag it answers, a 32-byte responder
 * public key and a 32-byte responder authentication code. The constructor rejects nulls and wrong
 * sizes, and the unmarshaller builds through it, so decoded values are checked the same way. On
 * the wire the fields appear as hashedTag, responderAuthenticationCode, responderPublicKey, but
 * the constructor takes the public key before the code; the unmarshaller converts between the two
 * orders. equals, hashCode, compareTo and toString each cover all three fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

//Holds the response to a rendezvous
//[hashedTag, responderAuthenticationCode, responderPublicKey]
@SuppressWarnings("all")
public class RendezvousResponse implements Comparable<RendezvousResponse> {
 private static class RendezvousResponseMarshaller implements WireFormatMarshaller<RendezvousResponse> {
 @Override
 public void marshal(RendezvousResponse value, WireFormatWriter w) throws IOException {
 w.writeConstructorStart("RendezvousResponse");
 w.writeFieldStart("hashedTag");
 // The tag is written with the writer's own QUID method rather than a marshaller object, and is
 // read back with readQUID.
 w.writeQUID(value.hashedTag);
 w.writeEnd();
 // Here the authentication code comes before the public key, and the unmarshaller expects exactly
 // this order.
 w.writeFieldStart("responderAuthenticationCode");
 ByteSequence.marshaller.marshal(value.responderAuthenticationCode, w);
 w.writeEnd();
 w.writeFieldStart("responderPublicKey");
 ByteSequence.marshaller.marshal(value.responderPublicKey, w);
 w.writeEnd();
 w.writeEnd();
}
}
 public static final WireFormatMarshaller<RendezvousResponse> marshaller = new RendezvousResponseMarshaller();
 private static class RendezvousResponseUnmarshaller implements WireFormatUnmarshaller<RendezvousResponse> {
 @Override
 public RendezvousResponse unmarshal(WireFormatReader r) throws IOException {
 String fieldSymbol;
 String constructorSymbol = r.readConstructorStart();
 // A stream whose constructor symbol is not RendezvousResponse is rejected before any field is
 // read.
 if (!"RendezvousResponse".equals(constructorSymbol)) throw new WireFormatException.UnexpectedConstructorException("RendezvousResponse", constructorSymbol, r.getLastPosition());
 fieldSymbol = r.readFieldStart();
 // Each local starts as null and is assigned only after its field name is checked, so a mismatch
 // throws before any value is read.
 QUID hashedTag = null;
if (!"hashedTag".equals(fieldSymbol)) {
throw new WireFormatException.UnexpectedFieldException("hashedTag", fieldSymbol, r.getLastPosition());
}
hashedTag  = r.readQUID();
r.readEnd();
fieldSymbol = r.readFieldStart();
 ByteSequence responderAuthenticationCode = null;
if (!"responderAuthenticationCode".equals(fieldSymbol)) {
throw new WireFormatException.UnexpectedFieldException("responderAuthenticationCode", fieldSymbol, r.getLastPosition());
}
responderAuthenticationCode  = ByteSequence.unmarshaller.unmarshal(r);
r.readEnd();
fieldSymbol = r.readFieldStart();
 ByteSequence responderPublicKey = null;
if (!"responderPublicKey".equals(fieldSymbol)) {
throw new WireFormatException.UnexpectedFieldException("responderPublicKey", fieldSymbol, r.getLastPosition());
}
responderPublicKey  = ByteSequence.unmarshaller.unmarshal(r);
// This end closes the responderPublicKey field, and the next one closes the RendezvousResponse
// constructor.
r.readEnd();
r.readEnd();
// Arguments are reordered to fit the constructor, public key before authentication code. Swapping
// them would still compile and pass validation, since both are 32-byte ByteSequences, so the two
// values would quietly trade places.
return new RendezvousResponse(hashedTag, responderPublicKey, responderAuthenticationCode);
}
}
 public static final WireFormatUnmarshaller<RendezvousResponse> unmarshaller = new RendezvousResponseUnmarshaller();
 private final QUID hashedTag;
 // Public key of the responder.
 private final ByteSequence responderPublicKey;
 // Responder authentication code for Rendezvous
 private final ByteSequence responderAuthenticationCode;
 public RendezvousResponse(QUID hashedTag, ByteSequence responderPublicKey, ByteSequence responderAuthenticationCode) {
 super();
 if (hashedTag == null) throw new IllegalArgumentException("hashedTag must not be null");
 if (responderPublicKey == null) throw new IllegalArgumentException("responderPublicKey must not be null");
 if (responderAuthenticationCode == null) throw new IllegalArgumentException("responderAuthenticationCode must not be null");
 // Both byte fields must be exactly 32 bytes; a valid key with a 16-byte authentication code fails
 // on the next check with the message size of responderAuthenticationCode (16) is not within
 // constraint: 32.
 if (responderPublicKey.size() < 32 || responderPublicKey.size() > 32) throw new IllegalArgumentException("size of responderPublicKey (" + responderPublicKey.size() + ") is not within constraint: 32");
 if (responderAuthenticationCode.size() < 32 || responderAuthenticationCode.size() > 32) throw new IllegalArgumentException("size of responderAuthenticationCode (" + responderAuthenticationCode.size() + ") is not within constraint: 32");
 this.hashedTag = hashedTag;
 this.responderPublicKey = responderPublicKey;
 this.responderAuthenticationCode = responderAuthenticationCode;
}
 public QUID getHashedTag() {
 return this.hashedTag;
}
 public ByteSequence getResponderPublicKey() {
 return this.responderPublicKey;
}
 public ByteSequence getResponderAuthenticationCode() {
 return this.responderAuthenticationCode;
}
 @Override
public boolean equals(Object object) {
 if (this == object) return true;
 // The getClass comparison means only exact RendezvousResponse instances can be equal.
 if (object == null || this.getClass() != object.getClass()) return false;
RendezvousResponse other = (RendezvousResponse) object;
 if (!this.hashedTag.equals(other.hashedTag)) return false;
 if (!this.responderPublicKey.equals(other.responderPublicKey)) return false;
 if (!this.responderAuthenticationCode.equals(other.responderAuthenticationCode)) return false;
 return true;
}
 @Override
public int hashCode() {
 int result = 1;
 result = 31 * result + this.hashedTag.hashCode();
 result = 31 * result + this.responderPublicKey.hashCode();
 result = 31 * result + this.responderAuthenticationCode.hashCode();
 return result;
}
 @Override
public int compareTo(RendezvousResponse object) {
 RendezvousResponse other = (RendezvousResponse) object;
 int result;
 // Orders by hashed tag, then authentication code, then public key, which follows wire order and
 // not constructor order.
 result = this.hashedTag.compareTo(other.hashedTag);
 if (result != 0) return result;
 result = this.responderAuthenticationCode.compareTo(other.responderAuthenticationCode);
 if (result != 0) return result;
 result = this.responderPublicKey.compareTo(other.responderPublicKey);
 if (result != 0) return result;
 return result;
}
 @Override
public String toString() {
 final StringBuilder result = new StringBuilder("RendezvousResponse(");
 result.append("hashedTag: ").append(this.hashedTag);
 result.append(", ").append("responderPublicKey: ").append(this.responderPublicKey);
 result.append(", ").append("responderAuthenticationCode: ").append(this.responderAuthenticationCode);
 result.append(')');
 return result.toString();
}
}
