/*
 * Holds one wire atom split into its leading marker byte and a private copy of the remaining value
 * bytes, plus the stream position that every error reports. Each accessor first checks the marker,
 * and for fixed-size types also the value length, through the expect helpers, then decodes the
 * bytes big-endian with ByteBuffer. asObject picks the accessor from the marker alone. A mismatch
 * throws a WireFormatException subclass instead of returning a default.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormat;
import com.brinelia.linguafranca.wire.WireFormatException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An atom read off the wire: a marker byte followed by the bytes of its value.
 */
public class MarkedAtom {

    private final byte marker;
    private final byte[] data;
    /**
     * Position of the atom in the input; it is used only to locate errors.
     */
    private final int pos;

    public MarkedAtom(byte[] atom, int pos) {
        // An empty atom has no marker, so it is rejected here; a one-byte atom is valid and leaves
        // an empty value.
        if (atom.length == 0) throw new WireFormatException.MissingMarkerException(pos);
        this.marker = atom[0];
        // The copy keeps later changes to the caller's array out of this atom.
        this.data = Arrays.copyOfRange(atom, 1, atom.length);
        this.pos = pos;
    }

    public byte getMarker() {
        return marker;
    }

    /** The length of the value, without the marker. */
    public int getLength() {
        return data.length;
    }

    public boolean asBoolean() {
        // Booleans carry their value in the marker itself, so the value bytes are never read and
        // any length is accepted.
        if (marker == WireFormat.BOOLEAN_TRUE_MARKER) return true;
        if (marker == WireFormat.BOOLEAN_FALSE_MARKER) return false;
        throw new WireFormatException.UnexpectedMarkerException(WireFormat.BOOLEAN_MARKERS, marker, pos);
    }

    public byte[] asByteSequence() {
        expect(WireFormat.BYTE_SEQUENCE_MARKER);
        // Cloned so that callers can't alter this atom's data.
        return data.clone();
    }

    public int asInt32() {
        expect(WireFormat.INT_MARKER, 4);
        // ByteBuffer reads big-endian, so the bytes 00 00 01 00 give 256.
        return ByteBuffer.wrap(data).getInt();
    }

    public long asInt64() {
        expect(WireFormat.INT_MARKER, 8);
        return ByteBuffer.wrap(data).getLong();
    }

    public String asString() {
        expect(WireFormat.STRING_MARKER);
        return new String(data, StandardCharsets.UTF_8);
    }

    public String asSymbol() {
        expect(WireFormat.SYMBOL_MARKER);
        for (byte b : data) {
            // Every byte must be printable ASCII, 0x20 to 0x7e; Java bytes are signed, so any byte
            // from 0x80 up is negative and fails the first test. The error text uses ISO-8859-1 so
            // that each byte maps to one char.
            if (b < 0x20 || b > 0x7e) throw new WireFormatException.IllegalSymbolException(new String(data, StandardCharsets.ISO_8859_1), pos);
        }
        return new String(data, StandardCharsets.US_ASCII);
    }

    public QUID asQUID() {
        expect(WireFormat.QUID_MARKER, QUID.LENGTH);
        return QUID.fromByteArray(data);
    }

    public Date asDate() {
        expect(WireFormat.DATE_MARKER, 4);
        return date(0);
    }

    public Time asTime() {
        expect(WireFormat.TIME_MARKER, 4);
        return new Time(ByteBuffer.wrap(data).getInt());
    }

    public DateTime asDateTime() {
        // Nine bytes: the date in bytes 0 to 3, the time as a big-endian int in bytes 4 to 7, and
        // a timezone marker in byte 8 that picks the UtcDateTime or LocalDateTime subclass.
        expect(WireFormat.DATE_TIME_MARKER, 9);
        Date date = date(0);
        Time time = new Time(ByteBuffer.wrap(data, 4, 4).getInt());
        if (data[8] == WireFormat.UTC_TIMEZONE_MARKER) return new UtcDateTime(date, time);
        if (data[8] == WireFormat.LOCAL_TIMEZONE_MARKER) return new LocalDateTime(date, time);
        throw new WireFormatException.UnexpectedMarkerException(WireFormat.TIMEZONE_MARKERS, data[8], pos);
    }

    public UtcDateTime asUtcDateTime() {
        // The cast holds because expectTimezone has checked that byte 8 is the UTC marker, which
        // asDateTime maps to UtcDateTime.
        return (UtcDateTime) expectTimezone(WireFormat.UTC_TIMEZONE_MARKER);
    }

    public LocalDateTime asLocalDateTime() {
        return (LocalDateTime) expectTimezone(WireFormat.LOCAL_TIMEZONE_MARKER);
    }

    /** The value as the Java object its marker stands for. */
    public Object asObject() {
        switch (marker) {
        case WireFormat.INT_MARKER:
            // Integers are told apart by length alone: four bytes give an Integer, and any other
            // length goes to asInt64, which throws unless it is eight.
            return data.length == 4 ? (Object) asInt32() : (Object) asInt64();
        case WireFormat.BOOLEAN_TRUE_MARKER:
        case WireFormat.BOOLEAN_FALSE_MARKER:
            return asBoolean();
        case WireFormat.STRING_MARKER:
            return asString();
        case WireFormat.SYMBOL_MARKER:
            return asSymbol();
        case WireFormat.QUID_MARKER:
            return asQUID();
        case WireFormat.DATE_MARKER:
            return asDate();
        case WireFormat.TIME_MARKER:
            return asTime();
        case WireFormat.DATE_TIME_MARKER:
            return asDateTime();
        case WireFormat.BYTE_SEQUENCE_MARKER:
            // Byte sequences come back wrapped in ByteSequence, not as the bare array that
            // asByteSequence returns.
            return new ByteSequence(data.clone());
        default:
            throw new WireFormatException.InvalidMarkerException(marker, pos);
        }
    }

    private Date date(int offset) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Reads a big-endian short from offset and offset+1, then passes the next two bytes
        // unchanged and signed; for example, 07 E8 03 0F gives Date(2024, 3, 15).
        return new Date(buf.getShort(offset), data[offset + 2], data[offset + 3]);
    }

    private DateTime expectTimezone(byte timezoneMarker) {
        // asDateTime runs the marker and length checks first, so data[8] exists when read below; a
        // valid timezone of the other kind fails here, naming the expected marker.
        DateTime dateTime = asDateTime();
        if (data[8] != timezoneMarker) throw new WireFormatException.UnexpectedMarkerException(timezoneMarker, data[8], pos);
        return dateTime;
    }

    private void expect(byte expectedMarker) {
        if (marker != expectedMarker) throw new WireFormatException.UnexpectedMarkerException(expectedMarker, marker, pos);
    }

    private void expect(byte expectedMarker, int expectedLength) {
        expect(expectedMarker);
        // The marker is checked before the length, so a wrong marker is reported as such even when
        // the length is also wrong.
        if (data.length != expectedLength) throw new WireFormatException.UnexpectedLengthException(expectedLength, data.length, pos);
    }
}
