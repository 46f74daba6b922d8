/*
 * Encodes typed values and protocol headers as parenthesised lists and atoms through an
 * SExpressionWriter, producing the layout that WireFormatReader consumes. Scalars become one atom
 * holding a marker byte followed by a payload; numeric and date payloads are big-endian bytes
 * built in a shared scratch buffer. Header, result, sequence, set, constructor and field methods
 * only open a list and write its leading atoms, so callers must write the body and finish with
 * writeEnd. Output may be buffered until flush or close.
 */
package com.brinelia.linguafranca.wire;

import com.brinelia.linguafranca.wire.sexp.SExpressionWriter;
import com.brinelia.linguafranca.wire.types.AppCredentials;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Date;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.LocalDateTime;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Time;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.Version;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class WireFormatWriter implements Flushable, Closeable {
    
    private final SExpressionWriter writer;
    /**
     * This is a 16-byte scratch buffer shared by int32Bytes, int64Bytes and dateBytes. Each
     * conversion overwrites it from index 0, so every helper copies the bytes out before
     * returning.
     */
    private final ByteBuffer buf;
    
    public WireFormatWriter(OutputStream out) {
        writer = new SExpressionWriter(out);
        buf = ByteBuffer.allocate(16);
    }
    
    @Override
    public void flush() throws IOException {
        writer.flush();
    }
    
    @Override
    public void close() throws IOException {
        writer.close();
    }

    /**
     * Writes "(" and two 6-byte version atoms and leaves the list open, matching
     * readMessageHeader.
     */
    public void writeMessageHeader(Header header) throws IOException {
        writer.writeLeftParen();

        writeVersion(header.getProtocolVersion());
        writeVersion(header.getReleaseVersion());
    }

    public void writeInterchangeHeader(InterchangeHeader interchangeHeader) throws IOException {
        writer.writeLeftParen();

        writer.writeAtom(WireFormat.SERVICE_INTERCHANGE_MARKER);

        writeByteSequence(interchangeHeader.getReturnChannelId());

        writeByteSequence(interchangeHeader.getCorrelationId());

        writeSymbol(interchangeHeader.getServiceName());

        writeSymbol(interchangeHeader.getOperationName());
    }

    /**
     * The header's isInvoke flag chooses between the invocation and the cancellation marker; the
     * credentials follow as a string and a byte sequence, and the list stays open.
     */
    public void writeInvocationHeader(InvocationHeader invocationHeader) throws IOException {
        writer.writeLeftParen();

        if (invocationHeader.isInvoke()) {
            writer.writeAtom(WireFormat.OPERATION_INVOCATION_MARKER);
        } else {
            writer.writeAtom(WireFormat.OPERATION_CANCELLATION_MARKER);
        }

        AppCredentials appCredentials = invocationHeader.getAppCredentials();

        writeString(appCredentials.getAppId());

        writeByteSequence(appCredentials.getAppSecret()); 
    }

    /**
     * Only opens the result list; the caller writes the result value and the closing writeEnd.
     */
    public void writeSuccessHeader() throws IOException {
        writer.writeLeftParen();
        writer.writeAtom(WireFormat.OPERATION_SUCCESS_MARKER);
    }

    /**
     * The final writeEnd closes only the error sequence; the outer result list opened here is
     * still open when this returns.
     */
    public void writeFailure(Sequence<ErrorInfo> errorInfos) throws IOException {
        writer.writeLeftParen();
        writer.writeAtom(WireFormat.OPERATION_FAILURE_MARKER);
        writeSequenceStart();
        for (ErrorInfo errorInfo : errorInfos) {
            writeErrorInfo(errorInfo);
        }
        writeEnd();
    }

    /**
     * Debug items are written inline after the message, without a set marker, which is the layout
     * readErrorInfo expects.
     */
    public void writeErrorInfo(ErrorInfo errorInfo) throws IOException {
        writer.writeLeftParen();
        writeInt32(errorInfo.getCode());
        writeString(errorInfo.getDebugMessage());
        for (DebugInfoItem debugInfoItem : errorInfo.getDebugInfo()) {
            writeDebugInfoItem(debugInfoItem);
        }
        writer.writeRightParen();
    }

    public void writeDebugInfoItem(DebugInfoItem debugInfoItem) throws IOException {
        writer.writeLeftParen();
        writeString(debugInfoItem.getName());
        writeString(debugInfoItem.getValue());
        writer.writeRightParen();
    }

    public void writeInt32(int value) throws IOException {
        writeMarkedAtom(WireFormat.INT_MARKER, int32Bytes(value));
    }

    public void writeInt64(long value) throws IOException {
        writeMarkedAtom(WireFormat.INT_MARKER, int64Bytes(value));
    }

    public void writeBoolean(boolean value) throws IOException {
        // A boolean is a bare one-byte marker atom with no payload.
        writer.writeAtom(value ? WireFormat.BOOLEAN_TRUE_MARKER : WireFormat.BOOLEAN_FALSE_MARKER);
    }

    public void writeString(String value) throws IOException {
        // Strings are carried as UTF-8, so the payload length is in bytes, not characters.
        writeMarkedAtom(WireFormat.STRING_MARKER, value.getBytes("UTF-8"));
    }

    public void writeQUID(QUID value) throws IOException {
        writeMarkedAtom(WireFormat.QUID_MARKER, value.toByteArray());
    }

    public void writeDate(Date date) throws IOException {
        writeMarkedAtom(WireFormat.DATE_MARKER, dateBytes(date));
    }

    public void writeTime(Time time) throws IOException {
        writeMarkedAtom(WireFormat.TIME_MARKER, timeBytes(time));
    }

    /**
     * Builds 9 bytes: 4 date bytes, 4 time bytes, then the local timezone marker, which is the
     * only byte that differs from writeUtcDateTime.
     */
    public void writeLocalDateTime(LocalDateTime localDateTime) throws IOException {

        ByteBuffer dateTimeBytes = ByteBuffer.allocate(9);
        dateTimeBytes.put(dateBytes(localDateTime.getDate()));
        dateTimeBytes.put(timeBytes(localDateTime.getTime()));
        dateTimeBytes.put(WireFormat.LOCAL_TIMEZONE_MARKER);
        dateTimeBytes.rewind();
        
        byte[] actualDateTimeBytes = new byte[9];
        dateTimeBytes.get(actualDateTimeBytes, 0, 9);

        writeMarkedAtom(WireFormat.DATE_TIME_MARKER, actualDateTimeBytes);
    }

    public void writeUtcDateTime(UtcDateTime utcDateTime) throws IOException {

        ByteBuffer dateTimeBytes = ByteBuffer.allocate(9);
        dateTimeBytes.put(dateBytes(utcDateTime.getDate()));
        dateTimeBytes.put(timeBytes(utcDateTime.getTime()));
        dateTimeBytes.put(WireFormat.UTC_TIMEZONE_MARKER);
        dateTimeBytes.rewind();
        
        byte[] actualDateTimeBytes = new byte[9];
        dateTimeBytes.get(actualDateTimeBytes, 0, 9);

        writeMarkedAtom(WireFormat.DATE_TIME_MARKER, actualDateTimeBytes);
    }

    public void writeByteSequence(ByteSequence value) throws IOException {
        writeByteSequence(value.getRawByteArray());
    }

    public void writeByteSequence(byte[] value) throws IOException {
        writeMarkedAtom(WireFormat.BYTE_SEQUENCE_MARKER, value);
    }

    public void writeSequenceStart() throws IOException {
        writer.writeLeftParen();
        writer.writeAtom(WireFormat.SEQUENCE_MARKER);
    }

    public void writeSetStart() throws IOException {
        writer.writeLeftParen();
        writer.writeAtom(WireFormat.SET_MARKER);
    }

    public void writeConstructorStart(String name) throws IOException {
        writer.writeLeftParen();
        writer.writeAtom(WireFormat.CONSTRUCTOR_MARKER);
        writeSymbol(name);
    }

    public void writeFieldStart(String name) throws IOException {
        writer.writeLeftParen();
        writeSymbol(name);
    }

    public void writeEnd() throws IOException {
        writer.writeRightParen();
    }

    /**
     * Each part is cast to 16 bits and stored big-endian; for example, major 258 becomes 0x01
     * 0x02, giving a 6-byte payload for readVersion.
     */
    private void writeVersion(Version version) throws IOException {
        ByteBuffer versionBytes = ByteBuffer.allocate(6);
        versionBytes.putShort((short) version.getMajor());
        versionBytes.putShort((short) version.getMinor());
        versionBytes.putShort((short) version.getPatch());
        versionBytes.rewind();
        writeMarkedAtom(WireFormat.BYTE_SEQUENCE_MARKER, versionBytes.array());
    }

    private void writeSymbol(String value) throws IOException {
        // Encoding as ASCII replaces any non-ASCII character with the charset's replacement byte
        // instead of raising an error.
        writeMarkedAtom(WireFormat.SYMBOL_MARKER, value.getBytes("ASCII"));
    }

    /**
     * Builds one array of marker plus payload, so writing int32 5 yields 5 bytes: the marker, then
     * 00 00 00 05.
     */
    private void writeMarkedAtom(byte marker, byte[] data) throws IOException {
        ByteBuffer atomBytes = ByteBuffer.allocate(data.length + 1);
        atomBytes.put(marker);
        atomBytes.put(data);
        atomBytes.rewind();
        
        byte[] actualAtomBytes = new byte[data.length + 1];
        atomBytes.get(actualAtomBytes, 0, data.length + 1);

        writer.writeAtom(actualAtomBytes);
    }

    private byte[] int32Bytes(int value) {
        // The absolute put leaves the position unchanged, and rewind resets it to 0 so the
        // following get copies bytes 0 to 3; for example, 258 gives 00 00 01 02.
        buf.putInt(0, value);
        buf.rewind();
        byte[] bytes = new byte[4];
        buf.get(bytes);
        return bytes;
    }
    
    private byte[] int64Bytes(long value) {
        buf.putLong(0, value);
        buf.rewind();
        byte[] bytes = new byte[8];
        buf.get(bytes);
        return bytes;
    }

    private byte[] dateBytes(Date date) {
        // Layout is a 16-bit big-endian year, then month and day as one byte each; values above
        // these widths are truncated by the casts.
        buf.putShort(0, (short) date.getYear());
        buf.put(2, (byte) date.getMonth());
        buf.put(3, (byte) date.getDay());

        buf.rewind();
        
        byte[] actualDateBytes = new byte[4];
        buf.get(actualDateBytes, 0, 4);
        
        return actualDateBytes;
    }

    private byte[] timeBytes(Time time) {
        // Time is an int32 of milliseconds since midnight; for example, 3600000 for one hour gives
        // 00 36 EE 80.
        return int32Bytes(time.getMillisSinceMidnight());
    }
}
