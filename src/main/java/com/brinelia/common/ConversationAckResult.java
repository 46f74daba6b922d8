/*
 * Represents a reply that carries no data, kept as one shared instance. The marshaller writes just
 * an empty ConversationAckResult constructor. The unmarshaller checks that symbol and returns the
 * same instance rather than building a new one. Together with the private constructor, this reuse
 * keeps identity equality, a fixed hash code and a compareTo that always returns zero consistent
 * with each other.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationAckResult  implements Comparable<ConversationAckResult> {

    private static class ConversationAckResultMarshaller implements WireFormatMarshaller<ConversationAckResult> {
        public void marshal(ConversationAckResult value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationAckResult");
            w.writeEnd();
        }
    }

    private static class ConversationAckResultUnmarshaller implements WireFormatUnmarshaller<ConversationAckResult> {
        public ConversationAckResult unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"ConversationAckResult".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationAckResult", constructorSymbol, r.getLastPosition());
            }
            r.readEnd();
            // Returning the shared instance keeps identity-based equals correct for decoded
            // values.
            return ConversationAckResult.instance;
        }
    }

    public static final WireFormatMarshaller<ConversationAckResult> marshaller = new ConversationAckResultMarshaller();
    public static final WireFormatUnmarshaller<ConversationAckResult> unmarshaller = new ConversationAckResultUnmarshaller();

    /**
     * The constructor is private so that instance is the only object, which equals relies on.
     */
    private ConversationAckResult() {}

    public static final ConversationAckResult instance = new ConversationAckResult();

    @Override
    public boolean equals(Object object) {
        return this == object;
    }

    @Override
    public int hashCode() {
        // Any fixed value works here, because only one instance exists to be hashed.
        return 798087331;
    }

    public int compareTo(ConversationAckResult object) {
        return 0;
    }

    public String toString() {
        return new StringBuilder()
                .append("ConversationAckResult(")
                .append(')')
                .toString();
    }

}
