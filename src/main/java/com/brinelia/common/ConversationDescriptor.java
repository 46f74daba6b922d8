/*
 * Groups the data for one conversation: a rendezvous tag, an owner flag, a QUID conversation id, a
 * type string, an authentication type, this side's key pair and the peer's public key. The
 * marshaller writes the seven fields under a ConversationDescriptor constructor in alphabetical
 * order of their names. The unmarshaller reads them back in exactly that order, then passes them
 * to the constructor in its own, different parameter order. The constructor rejects null for every
 * reference field, so decoded and built values obey the same rules. Equality and hashing use all
 * fields, and ordering follows the wire order.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationDescriptor  implements Comparable<ConversationDescriptor> {

    private static class ConversationDescriptorMarshaller implements WireFormatMarshaller<ConversationDescriptor> {
        /**
         * Nested values are delegated to the RendezvousAuthType, KeyPairLF and KeyLF marshallers,
         * each wrapped in its own field start and end.
         */
        public void marshal(ConversationDescriptor value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationDescriptor");
            w.writeFieldStart("authenticationType");
            RendezvousAuthType.marshaller.marshal(value.authenticationType, w);
            w.writeEnd();
            w.writeFieldStart("conversationId");
            w.writeQUID(value.conversationId);
            w.writeEnd();
            w.writeFieldStart("conversationType");
            // Strings are written directly, and the constructor ensures they are non-null, so the
            // writer never receives null here.
            w.writeString(value.conversationType);
            w.writeEnd();
            w.writeFieldStart("myKey");
            KeyPairLF.marshaller.marshal(value.myKey, w);
            w.writeEnd();
            w.writeFieldStart("rendezvousOwner");
            // The owner flag is a primitive, so it always has a value to write and needs no null
            // check.
            w.writeBoolean(value.rendezvousOwner);
            w.writeEnd();
            w.writeFieldStart("rendezvousTag");
            w.writeString(value.rendezvousTag);
            w.writeEnd();
            w.writeFieldStart("yourPublicKey");
            KeyLF.marshaller.marshal(value.yourPublicKey, w);
            w.writeEnd();
            // This final writeEnd closes the constructor opened at the start, not a field.
            w.writeEnd();
        }
    }

    private static class ConversationDescriptorUnmarshaller implements WireFormatUnmarshaller<ConversationDescriptor> {
        public ConversationDescriptor unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"ConversationDescriptor".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationDescriptor", constructorSymbol, r.getLastPosition());
            }
            // Each field name is checked before its value is read, so a stream with fields
            // reordered or renamed fails at the first mismatch with an UnexpectedFieldException.
            String authenticationTypeFieldSymbol = r.readFieldStart();
            if (!"authenticationType".equals(authenticationTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("authenticationType", authenticationTypeFieldSymbol, r.getLastPosition());
            }
            RendezvousAuthType authenticationType = RendezvousAuthType.unmarshaller.unmarshal(r);
            r.readEnd();
            String conversationIdFieldSymbol = r.readFieldStart();
            if (!"conversationId".equals(conversationIdFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("conversationId", conversationIdFieldSymbol, r.getLastPosition());
            }
            // QUID values use the reader's own readQUID method rather than a separate
            // unmarshaller.
            QUID conversationId = r.readQUID();
            r.readEnd();
            String conversationTypeFieldSymbol = r.readFieldStart();
            if (!"conversationType".equals(conversationTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("conversationType", conversationTypeFieldSymbol, r.getLastPosition());
            }
            String conversationType = r.readString();
            r.readEnd();
            String myKeyFieldSymbol = r.readFieldStart();
            if (!"myKey".equals(myKeyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("myKey", myKeyFieldSymbol, r.getLastPosition());
            }
            KeyPairLF myKey = KeyPairLF.unmarshaller.unmarshal(r);
            r.readEnd();
            String rendezvousOwnerFieldSymbol = r.readFieldStart();
            if (!"rendezvousOwner".equals(rendezvousOwnerFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("rendezvousOwner", rendezvousOwnerFieldSymbol, r.getLastPosition());
            }
            boolean rendezvousOwner = r.readBoolean();
            r.readEnd();
            String rendezvousTagFieldSymbol = r.readFieldStart();
            if (!"rendezvousTag".equals(rendezvousTagFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("rendezvousTag", rendezvousTagFieldSymbol, r.getLastPosition());
            }
            String rendezvousTag = r.readString();
            r.readEnd();
            String yourPublicKeyFieldSymbol = r.readFieldStart();
            if (!"yourPublicKey".equals(yourPublicKeyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("yourPublicKey", yourPublicKeyFieldSymbol, r.getLastPosition());
            }
            KeyLF yourPublicKey = KeyLF.unmarshaller.unmarshal(r);
            r.readEnd();
            r.readEnd();
            // Values are handed over in constructor order (tag, owner, id, type, auth type, my
            // key, your key), not in wire order.
            return new ConversationDescriptor(rendezvousTag, rendezvousOwner, conversationId, conversationType, authenticationType, myKey, yourPublicKey);
        }
    }

    public static final WireFormatMarshaller<ConversationDescriptor> marshaller = new ConversationDescriptorMarshaller();
    public static final WireFormatUnmarshaller<ConversationDescriptor> unmarshaller = new ConversationDescriptorUnmarshaller();

    private final String rendezvousTag;
    private final boolean rendezvousOwner;
    private final QUID conversationId;
    private final String conversationType;
    private final RendezvousAuthType authenticationType;
    private final KeyPairLF myKey;
    private final KeyLF yourPublicKey;

    /**
     * Reference arguments are checked for null one by one, so the first null names itself in the
     * exception. Empty strings for the tag or type are accepted.
     */
    public ConversationDescriptor(String rendezvousTag, boolean rendezvousOwner, QUID conversationId, String conversationType, RendezvousAuthType authenticationType, KeyPairLF myKey, KeyLF yourPublicKey) {
        if (rendezvousTag == null) {
            throw new IllegalArgumentException("rendezvousTag must not be null");
        }
        if (conversationId == null) {
            throw new IllegalArgumentException("conversationId must not be null");
        }
        if (conversationType == null) {
            throw new IllegalArgumentException("conversationType must not be null");
        }
        if (authenticationType == null) {
            throw new IllegalArgumentException("authenticationType must not be null");
        }
        if (myKey == null) {
            throw new IllegalArgumentException("myKey must not be null");
        }
        if (yourPublicKey == null) {
            throw new IllegalArgumentException("yourPublicKey must not be null");
        }
        this.rendezvousTag = rendezvousTag;
        this.rendezvousOwner = rendezvousOwner;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.authenticationType = authenticationType;
        this.myKey = myKey;
        this.yourPublicKey = yourPublicKey;
    }

    public String getRendezvousTag() { return rendezvousTag; }

    public boolean isRendezvousOwner() { return rendezvousOwner; }

    public QUID getConversationId() { return conversationId; }

    public String getConversationType() { return conversationType; }

    public RendezvousAuthType getAuthenticationType() { return authenticationType; }

    public KeyPairLF getMyKey() { return myKey; }

    public KeyLF getYourPublicKey() { return yourPublicKey; }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        ConversationDescriptor other = (ConversationDescriptor) object;

        // Strings and nested values use their own equals, while the primitive owner flag is
        // compared directly.
        if (!this.rendezvousTag.equals(other.rendezvousTag)) return false;
        if (this.rendezvousOwner != other.rendezvousOwner) return false;
        if (!this.conversationId.equals(other.conversationId)) return false;
        if (!this.conversationType.equals(other.conversationType)) return false;
        if (!this.authenticationType.equals(other.authenticationType)) return false;
        if (!this.myKey.equals(other.myKey)) return false;
        if (!this.yourPublicKey.equals(other.yourPublicKey)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + this.rendezvousTag.hashCode();
        // The owner flag adds 1 when true and 0 when false. For example, with every other hash at
        // 0, the final results for the two flag values differ by 31^5 = 28629151.
        result = prime * result + (this.rendezvousOwner ? 1 : 0);
        result = prime * result + this.conversationId.hashCode();
        result = prime * result + this.conversationType.hashCode();
        result = prime * result + this.authenticationType.hashCode();
        result = prime * result + this.myKey.hashCode();
        result = prime * result + this.yourPublicKey.hashCode();
        return result;
    }

    public int compareTo(ConversationDescriptor object) {
        ConversationDescriptor other = (ConversationDescriptor) object;
        int cmp = 0;

        // Ordering follows the alphabetical field order used on the wire, not the constructor
        // order: authentication type first, then id, type, my key, owner flag and tag, and finally
        // the peer's key.
        cmp = this.authenticationType.compareTo(other.authenticationType);
        if (cmp != 0) return cmp;

        cmp = this.conversationId.compareTo(other.conversationId);
        if (cmp != 0) return cmp;

        cmp = this.conversationType.compareTo(other.conversationType);
        if (cmp != 0) return cmp;

        cmp = this.myKey.compareTo(other.myKey);
        if (cmp != 0) return cmp;

        // false sorts before true, so a descriptor that is not the owner comes first when all
        // earlier fields tie.
        if (this.rendezvousOwner == other.rendezvousOwner) {
            cmp = 0;
        }
        else if (this.rendezvousOwner == false) {
            cmp = -1;
        }
        else {
            cmp = 1;
        }
        if (cmp != 0) return cmp;

        // String.compareTo orders by UTF-16 code units, so for example "Z" sorts before "a".
        cmp = this.rendezvousTag.compareTo(other.rendezvousTag);
        if (cmp != 0) return cmp;

        cmp = this.yourPublicKey.compareTo(other.yourPublicKey);
        if (cmp != 0) return cmp;

        // Reaching this point means all seven fields compared equal, so cmp is 0.
        return cmp;
    }

    /**
     * The output includes every field in constructor order, each through its own toString.
     */
    public String toString() {
        return new StringBuilder()
                .append("ConversationDescriptor(")
                .append("rendezvousTag: ")
                .append(this.rendezvousTag)
                .append(", rendezvousOwner: ")
                .append(this.rendezvousOwner)
                .append(", conversationId: ")
                .append(this.conversationId)
                .append(", conversationType: ")
                .append(this.conversationType)
                .append(", authenticationType: ")
                .append(this.authenticationType)
                .append(", myKey: ")
                .append(this.myKey)
                .append(", yourPublicKey: ")
                .append(this.yourPublicKey)
                .append(')')
                .toString();
    }

}
