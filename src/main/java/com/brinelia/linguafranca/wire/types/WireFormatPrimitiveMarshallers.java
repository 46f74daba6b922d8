/*
 * Provides shared codec constants for the scalar wire types, in marshaller and unmarshaller pairs
 * where each side forwards to one WireFormatWriter or WireFormatReader method. A value written by
 * one constant is read back by its partner, so a field has to be written and read with the same
 * pair. The anonymous classes hold no fields, so one instance of each can be reused, for example
 * passed to Sequence.marshaller or Set.unmarshaller to build collection codecs.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class WireFormatPrimitiveMarshallers {
    
    private WireFormatPrimitiveMarshallers() {
        // no instances
    }
    
    /**
     * The 32-bit integer pair: writeInt32 here, matched by readInt32 in int32Unmarshaller.
     */
    public static final WireFormatMarshaller<Integer> int32Marshaller = new WireFormatMarshaller<Integer>() {
        public void marshal(Integer value, WireFormatWriter w) throws IOException {
            w.writeInt32(value);
        }
    };
    
    public static final WireFormatUnmarshaller<Integer> int32Unmarshaller = new WireFormatUnmarshaller<Integer>() {
        public Integer unmarshal(WireFormatReader r) throws IOException {
            return r.readInt32();
        }
    };
    
    /**
     * The 64-bit pair for Long; a value written with int64Marshaller has to be read with
     * int64Unmarshaller, not the 32-bit one.
     */
    public static final WireFormatMarshaller<Long> int64Marshaller = new WireFormatMarshaller<Long>() {
        public void marshal(Long value, WireFormatWriter w) throws IOException {
            w.writeInt64(value);
        }
    };
    
    public static final WireFormatUnmarshaller<Long> int64Unmarshaller = new WireFormatUnmarshaller<Long>() {
        public Long unmarshal(WireFormatReader r) throws IOException {
            return r.readInt64();
        }
    };
    
    /**
     * The boolean pair: writeBoolean matched by readBoolean.
     */
    public static final WireFormatMarshaller<Boolean> booleanMarshaller = new WireFormatMarshaller<Boolean>() {
        public void marshal(Boolean value, WireFormatWriter w) throws IOException {
            w.writeBoolean(value);
        }
    };
    
    public static final WireFormatUnmarshaller<Boolean> booleanUnmarshaller = new WireFormatUnmarshaller<Boolean>() {
        public Boolean unmarshal(WireFormatReader r) throws IOException {
            return r.readBoolean();
        }
    };
    
    /**
     * The string pair; the writer and reader decide how the text is laid out on the wire.
     */
    public static final WireFormatMarshaller<String> stringMarshaller = new WireFormatMarshaller<String>() {
        public void marshal(String value, WireFormatWriter w) throws IOException {
            w.writeString(value);
        }
    };
    
    public static final WireFormatUnmarshaller<String> stringUnmarshaller = new WireFormatUnmarshaller<String>() {
        public String unmarshal(WireFormatReader r) throws IOException {
            return r.readString();
        }
    };
    
    /**
     * QUID values go out through writeQUID and come back through readQUID, with no conversion
     * here.
     */
    public static final WireFormatMarshaller<QUID> quidMarshaller = new WireFormatMarshaller<QUID>() {
        public void marshal(QUID value, WireFormatWriter w) throws IOException {
            w.writeQUID(value);
        }
    };
    
    public static final WireFormatUnmarshaller<QUID> quidUnmarshaller = new WireFormatUnmarshaller<QUID>() {
        public QUID unmarshal(WireFormatReader r) throws IOException {
            return r.readQUID();
        }
    };
    
    /**
     * The Date and Time pairs carry this package's own Date and Time types, not java.util classes,
     * so no Calendar conversion happens here.
     */
    public static final WireFormatMarshaller<Date> dateMarshaller = new WireFormatMarshaller<Date>() {
        public void marshal(Date value, WireFormatWriter w) throws IOException {
            w.writeDate(value);
        }
    };
    
    public static final WireFormatUnmarshaller<Date> dateUnmarshaller = new WireFormatUnmarshaller<Date>() {
        public Date unmarshal(WireFormatReader r) throws IOException {
            return r.readDate();
        }
    };
    
    public static final WireFormatMarshaller<Time> timeMarshaller = new WireFormatMarshaller<Time>() {
        public void marshal(Time value, WireFormatWriter w) throws IOException {
            w.writeTime(value);
        }
    };
    
    public static final WireFormatUnmarshaller<Time> timeUnmarshaller = new WireFormatUnmarshaller<Time>() {
        public Time unmarshal(WireFormatReader r) throws IOException {
            return r.readTime();
        }
    };
    
    /**
     * The LocalDateTime pair; with no import for it, the name resolves to the type in this package
     * rather than java.time.
     */
    public static final WireFormatMarshaller<LocalDateTime> localDateTimeMarshaller = new WireFormatMarshaller<LocalDateTime>() {
        public void marshal(LocalDateTime value, WireFormatWriter w) throws IOException {
            w.writeLocalDateTime(value);
        }
    };
    
    public static final WireFormatUnmarshaller<LocalDateTime> localDateTimeUnmarshaller = new WireFormatUnmarshaller<LocalDateTime>() {
        public LocalDateTime unmarshal(WireFormatReader r) throws IOException {
            return r.readLocalDateTime();
        }
    };
    
    /**
     * The UtcDateTime pair, separate from LocalDateTime, so each reader method returns its own
     * type.
     */
    public static final WireFormatMarshaller<UtcDateTime> utcDateTimeMarshaller = new WireFormatMarshaller<UtcDateTime>() {
        public void marshal(UtcDateTime value, WireFormatWriter w) throws IOException {
            w.writeUtcDateTime(value);
        }
    };
    
    public static final WireFormatUnmarshaller<UtcDateTime> utcDateTimeUnmarshaller = new WireFormatUnmarshaller<UtcDateTime>() {
        public UtcDateTime unmarshal(WireFormatReader r) throws IOException {
            return r.readUtcDateTime();
        }
    };
    
}
