/*
 * Immutable record of a rendezvous responder: a 32-byte requester public key, a conversation type
 * string and a transport capability held as a set of at most one byte sequence. The constructor
 * enforces every size limit, so an instance built by the unmarshaller or by hand satisfies them.
 * The marshaller and unmarshaller agree on a fixed wire field order, conversationType,
 * requesterPublicKey, transCap, which differs from the constructor's argument order. equals,
 * hashCode and compareTo all use the same three fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.FiniteIterable;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

//Information about a rendezvous responder.
//[requesterPublicKey, conversationType, transCap]
@SuppressWarnings("all")
public class RendezvousResponderInfo implements Comparable<RendezvousResponderInfo> {
 private static class RendezvousResponderInfoMarshaller implements WireFormatMarshaller<RendezvousResponderInfo> {
 @Override
 public void marshal(RendezvousResponderInfo value, WireFormatWriter w) throws IOException {
 // Fields are written in a fixed order that the unmarshaller checks one by one, so reordering
 // these calls makes it reject the output.
 w.writeConstructorStart("RendezvousResponderInfo");
 w.writeFieldStart("conversationType");
 w.writeString(value.conversationType);
 w.writeEnd();
 w.writeFieldStart("requesterPublicKey");
 ByteSequence.marshaller.marshal(value.requesterPublicKey, w);
 w.writeEnd();
 w.writeFieldStart("transCap");
 Set.marshaller(ByteSequence.marshaller).marshal(value.transCap, w);
 w.writeEnd();
 w.writeEnd();
}
}
 public static final WireFormatMarshaller<RendezvousResponderInfo> marshaller = new RendezvousResponderInfoMarshaller();
 private static class RendezvousResponderInfoUnmarshaller implements WireFormatUnmarshaller<RendezvousResponderInfo> {
 @Override
 public RendezvousResponderInfo unmarshal(WireFormatReader r) throws IOException {
 String fieldSymbol;
 String constructorSymbol = r.readConstructorStart();
 // A different constructor symbol means the stream holds some other type, so decoding stops with
 // an exception instead of misreading fields.
 if (!"RendezvousResponderInfo".equals(constructorSymbol)) throw new WireFormatException.UnexpectedConstructorException("RendezvousResponderInfo", constructorSymbol, r.getLastPosition());
 fieldSymbol = r.readFieldStart();
 ByteSequence requesterPublicKey = null;
 // Each field name must appear in exactly the written order; a missing or reordered field throws
 // UnexpectedFieldException naming the field that was expected.
 if (!"conversationType".equals(fieldSymbol)) {
 throw new WireFormatException.UnexpectedFieldException("conversationType", fieldSymbol, r.getLastPosition());
}
final String  conversationType = r.readString();
r.readEnd();
fieldSymbol = r.readFieldStart();
if (!"requesterPublicKey".equals(fieldSymbol)) {
throw new WireFormatException.UnexpectedFieldException("requesterPublicKey", fieldSymbol, r.getLastPosition());
}
requesterPublicKey  = ByteSequence.unmarshaller.unmarshal(r);
r.readEnd();
fieldSymbol = r.readFieldStart();
 Set<ByteSequence> transCap = null;
if (!"transCap".equals(fieldSymbol)) {
throw new WireFormatException.UnexpectedFieldException("transCap", fieldSymbol, r.getLastPosition());
}
transCap  = Set.unmarshaller(ByteSequence.unmarshaller).unmarshal(r);
// Two ends are needed: one closes the transCap field and the next closes the
// RendezvousResponderInfo constructor.
r.readEnd();
r.readEnd();
// Values are passed in constructor order, not wire order, and the constructor checks them again,
// so a 31-byte key read from the wire throws IllegalArgumentException instead of producing an
// object.
return new RendezvousResponderInfo(requesterPublicKey, conversationType, transCap);
}
}
 public static final WireFormatUnmarshaller<RendezvousResponderInfo> unmarshaller = new RendezvousResponderInfoUnmarshaller();
 private final ByteSequence requesterPublicKey;
 private final String conversationType;
 private final Set<ByteSequence> transCap;
 public RendezvousResponderInfo(ByteSequence requesterPublicKey, String conversationType, Set<ByteSequence> transCap) {
 super();
 if (requesterPublicKey == null) throw new IllegalArgumentException("requesterPublicKey must not be null");
 if (conversationType == null) throw new IllegalArgumentException("conversationType must not be null");
 if (transCap == null) throw new IllegalArgumentException("transCap must not be null");
 // The key must be exactly 32 bytes; a 33-byte key yields the message size of requesterPublicKey
 // (33) is not within constraint: 32.
 if (requesterPublicKey.size() < 32 || requesterPublicKey.size() > 32) throw new IllegalArgumentException("size of requesterPublicKey (" + requesterPublicKey.size() + ") is not within constraint: 32");
 // transCap may be empty or hold one element, so it acts as an optional value; a set with two
 // elements is rejected.
 if (transCap.size() < 0 || transCap.size() > 1) throw new IllegalArgumentException("size of transCap (" + transCap.size() + ") is not within constraint: 0..1");
 // The index is used only in the error message; because the size check above allows at most one
 // element, a failing element is always reported as transCap.0.
 int transCapIndex = 0;
 // each element of transCap must hold 1..1000000 bytes
 for (final FiniteIterable<?,?> elementOfTransCap : transCap) {
 if (elementOfTransCap.size() < 1 || elementOfTransCap.size() > 1000000) throw new IllegalArgumentException("size of transCap." + transCapIndex + " (" + elementOfTransCap.size() + ") is not within constraint: 1..1000000");
 transCapIndex++;
 }
 this.requesterPublicKey = requesterPublicKey;
 this.conversationType = conversationType;
 this.transCap = transCap;
}
 public ByteSequence getRequesterPublicKey() {
 return this.requesterPublicKey;
}
 public String getConversationType() {
 return this.conversationType;
}
 public Set<ByteSequence> getTransCap() {
 return this.transCap;
}
 @Override
public boolean equals(Object object) {
 if (this == object) return true;
 // Compares with getClass rather than instanceof, so an instance of a subclass never equals a
 // RendezvousResponderInfo.
 if (object == null || this.getClass() != object.getClass()) return false;
RendezvousResponderInfo other = (RendezvousResponderInfo) object;
 if (!this.requesterPublicKey.equals(other.requesterPublicKey)) return false;
 if (!this.conversationType.equals(other.conversationType)) return false;
 if (!this.transCap.equals(other.transCap)) return false;
 return true;
}
 @Override
public int hashCode() {
 int result = 1;
 result = 31 * result + this.requesterPublicKey.hashCode();
 result = 31 * result + this.conversationType.hashCode();
 result = 31 * result + this.transCap.hashCode();
 return result;
}
 @Override
public int compareTo(RendezvousResponderInfo object) {
 RendezvousResponderInfo other = (RendezvousResponderInfo) object;
 int result;
 // Orders by conversation type first, then key, then transport capability, which is the wire order
 // and not the constructor or toString order.
 result = this.conversationType.compareTo(other.conversationType);
 if (result != 0) return result;
 result = this.requesterPublicKey.compareTo(other.requesterPublicKey);
 if (result != 0) return result;
 result = this.transCap.compareTo(other.transCap);
 if (result != 0) return result;
 return result;
}
 @Override
public String toString() {
 final StringBuilder result = new StringBuilder("RendezvousResponderInfo(");
 result.append("requesterPublicKey: ").append(this.requesterPublicKey);
 result.append(", ").append("conversationType: ").append(this.conversationType);
 result.append(", ").append("transCap: ").append(this.transCap);
 result.append(')');
 return result.toString();
}
}
