/*
 * Writes a message header, a Set of QUIDs, a Sequence of UtcDateTimes and a signed int64 to one
 * stream, then reads them back in the same order and compares each. The reads follow the order of
 * the writes, since each unmarshaller goes on from where the previous read stopped.
 */
package com.brinelia.linguafranca.wire;

import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.Version;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** What WireFormatWriter writes, WireFormatReader reads back equal. */
public class WireFormatRoundTripTest {

    @Test
    public void valuesReadBackEqual() throws IOException {
        Header header = new Header(Version.parse("1.258.3"));
        Set<QUID> quids = Set.create(QUID.randomQUID(), QUID.randomQUID());
        // A fixed millisecond instant, so the conversion back to a Java Date can be compared
        // exactly below.
        UtcDateTime when = UtcDateTime.fromJavaDate(new java.util.Date(1_700_000_123_456L));
        // when appears twice, so the round trip must keep both duplicates and order.
        Sequence<UtcDateTime> times = Sequence.create(when, UtcDateTime.now(), when);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the writer before the bytes are taken from out.
        try (WireFormatWriter w = new WireFormatWriter(out)) {
            w.writeMessageHeader(header);
            Set.marshaller(WireFormatPrimitiveMarshallers.quidMarshaller).marshal(quids, w);
            Sequence.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(times, w);
            // A negative value checks that the sign survives the int64 encoding.
            w.writeInt64(-5L);
        }

        WireFormatReader r = new WireFormatReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(header, r.readMessageHeader());
        assertEquals(quids, Set.unmarshaller(WireFormatPrimitiveMarshallers.quidUnmarshaller).unmarshal(r));
        assertEquals(times, Sequence.unmarshaller(WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r));
        // UtcDateTime keeps millisecond precision in both directions of the Date conversion.
        assertEquals(new java.util.Date(1_700_000_123_456L), when.toJavaDate());
        assertEquals(-5L, r.readInt64());
    }
}
