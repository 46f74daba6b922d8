/*
 * Pairs an encrypted message body with a 32-byte authentication code and moves the pair across the
 * wire format through the static marshaller and unmarshaller. The size rule is enforced only in
 * the constructor, and the unmarshaller builds through it, so decoded values get the same check as
 * locally built ones. Encoding writes authCode before encryptedMessage and compareTo orders by
 * authCode first, while equals and hashCode use both fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class EncryptedConversationItem implements Comparable<EncryptedConversationItem> {

    private final ByteSequence encryptedMessage;
    /**
     * Must hold exactly 32 bytes as counted by ByteSequence.size().
     */
    private final ByteSequence authCode;

    public EncryptedConversationItem(ByteSequence encryptedMessage, ByteSequence authCode) {
        if (encryptedMessage == null) throw new IllegalArgumentException("encryptedMessage must not be null");
        if (authCode == null) throw new IllegalArgumentException("authCode must not be null");
        // The check is an exact size, not a range: 31 or 33 bytes both fail, and a 16-byte code
        // gives the message "size of authCode (16) is not within constraint: 32".
        if (!(authCode.size() == 32))
            throw new IllegalArgumentException("size of authCode (" + authCode.size() + ") is not within constraint: 32");
        this.encryptedMessage = encryptedMessage;
        this.authCode = authCode;

    }

    public ByteSequence getEncryptedMessage() {
        return encryptedMessage;
    }

    public ByteSequence getAuthCode() {
        return authCode;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        EncryptedConversationItem other = (EncryptedConversationItem) object;
        if(!this.encryptedMessage.equals(other.encryptedMessage))
            return false;
        if(!this.authCode.equals(other.authCode))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // With an encryptedMessage hash of 3 and an authCode hash of 4, the result is
        // (31*1+3)*31+4 = 34*31+4 = 1058.
        result = prime * result + this.encryptedMessage.hashCode();
        result = prime * result + this.authCode.hashCode();

        return result;
    }

    @Override
    public int compareTo(EncryptedConversationItem object) {
        final EncryptedConversationItem other = object;

        int cmp;
        // authCode is the primary sort key and encryptedMessage only breaks ties, the reverse of
        // the constructor's argument order.
        cmp = this.authCode.compareTo(other.authCode);
        if (cmp != 0) return cmp;
        cmp = this.encryptedMessage.compareTo(other.encryptedMessage);
        if (cmp != 0) return cmp;

        return cmp;
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("EncryptedConversationItem(");
        buff.append("encryptedMessage"); buff.append(": "); buff.append(this.encryptedMessage);
        buff.append(", ");
        buff.append("authCode"); buff.append(": "); buff.append(this.authCode);
        buff.append(')');

        return buff.toString();
    }

    public static final WireFormatMarshaller<EncryptedConversationItem> marshaller = new EncryptedConversationItemMarshaller();

    private static class EncryptedConversationItemMarshaller implements WireFormatMarshaller<EncryptedConversationItem> {

        public EncryptedConversationItemMarshaller() {
        }

        public void marshal(EncryptedConversationItem value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("EncryptedConversationItem");

            // Fields go onto the wire as authCode then encryptedMessage; the unmarshaller below
            // checks this same order and rejects any other.
            w.writeFieldStart("authCode");
            ByteSequence.marshaller.marshal(value.authCode, w);
            w.writeEnd();
            w.writeFieldStart("encryptedMessage");
            ByteSequence.marshaller.marshal(value.encryptedMessage, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    public static final WireFormatUnmarshaller<EncryptedConversationItem> unmarshaller = new EncryptedConversationItemUnmarshaller();

    private static class EncryptedConversationItemUnmarshaller implements WireFormatUnmarshaller<EncryptedConversationItem> {

        public EncryptedConversationItem unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"EncryptedConversationItem".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("EncryptedConversationItem", constructorSymbol,
                    r.getLastPosition());
            }

            String authCodeFieldSymbol = r.readFieldStart();
            if (!"authCode".equals(authCodeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authCode", authCodeFieldSymbol,
                    r.getLastPosition());
            }
            // The reader accepts a code of any length here; the 32-byte rule is applied only when
            // the constructor runs at the end.
            ByteSequence authCode = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            String encryptedMessageFieldSymbol = r.readFieldStart();
            if (!"encryptedMessage".equals(encryptedMessageFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("encryptedMessage", encryptedMessageFieldSymbol,
                    r.getLastPosition());
            }
            ByteSequence encryptedMessage = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            r.readEnd();
            // If the decoded authCode is not 32 bytes, the constructor throws
            // IllegalArgumentException, not a WireFormatException, after the whole block has
            // already been consumed from the reader.
            return new EncryptedConversationItem(encryptedMessage, authCode);
        }
    }
}
