/*
 * Decodes typed values and protocol headers from a stream of parenthesised lists and atoms,
 * pulling one token at a time from an SExpressionReader. Scalar reads expect a single atom whose
 * first byte is a type marker; many of them also check the payload length before converting it
 * through MarkedAtom. Header and result reads consume an opening parenthesis and the leading
 * fields but leave the list open, so callers must read the body and close it with readEnd. Errors
 * are thrown as WireFormatException subclasses that carry the reader's last position.
 */
package com.brinelia.linguafranca.wire;

import com.brinelia.linguafranca.wire.sexp.SExpressionReader;
import com.brinelia.linguafranca.wire.types.AppCredentials;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Date;
import com.brinelia.linguafranca.wire.types.DateTime;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.LocalDateTime;
import com.brinelia.linguafranca.wire.types.MarkedAtom;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.ResultHeader;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.ServiceResponseHeader;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Time;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.Version;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WireFormatReader implements Closeable {    

    /**
     * Every read, lookahead and position query goes through this one reader, so calls must follow
     * the order in which the writer emitted the elements.
     */
    private final SExpressionReader reader;
    
    public WireFormatReader(InputStream in) {
        this(new SExpressionReader(in));
    }
    
    public WireFormatReader(SExpressionReader reader) {
        this.reader = reader;
    }
    
    @Override
    public void close() throws IOException {
        reader.close();
    }
    
    public int getPosition() {
        return reader.getPosition();
    }
    
    public int getLastPosition() {
        return reader.getLastPosition();
    }

    /**
     * No marker is checked here, because a boolean is written as one of two bare marker atoms with
     * no payload; asBoolean decides which.
     */
    public boolean readBoolean() throws IOException {
        return readMarkedAtom().asBoolean();
    }
    
    public byte[] readByteSequence() throws IOException {
        return readMarkedAtom(WireFormat.BYTE_SEQUENCE_MARKER).asByteSequence();
    }
    
    /**
     * The length check is done in readMarkedAtom, which throws UnexpectedLengthException on a
     * mismatch instead of truncating.
     */
    public byte[] readByteSequence(int expectedLength) throws IOException {
        return readMarkedAtom(WireFormat.BYTE_SEQUENCE_MARKER, expectedLength).asByteSequence();
    }
    
    /**
     * The fixed lengths below match what WireFormatWriter emits after the marker byte: 4 for a
     * date (16-bit year, month, day) and 4 for a time (an int32).
     */
    public Date readDate() throws IOException {
        return readMarkedAtom(WireFormat.DATE_MARKER, 4).asDate();
    }
    
    /**
     * The three date-time reads share the same marker and 9-byte length (4 date, 4 time, 1
     * timezone marker); they differ only in how MarkedAtom converts the payload.
     */
    public DateTime readGenericDateTime() throws IOException {
        return readMarkedAtom(WireFormat.DATE_TIME_MARKER, 9).asDateTime();
    }
    
    /**
     * Int32 and int64 share INT_MARKER and are told apart only by length, so reading a value
     * written with writeInt64 here fails with an unexpected length of 8.
     */
    public int readInt32() throws IOException {
        return readMarkedAtom(WireFormat.INT_MARKER, 4).asInt32();
    }
    
    public long readInt64() throws IOException {
        return readMarkedAtom(WireFormat.INT_MARKER, 8).asInt64();
    }
    
    public LocalDateTime readLocalDateTime() throws IOException {
        return readMarkedAtom(WireFormat.DATE_TIME_MARKER, 9).asLocalDateTime();
    }
    
    public String readString() throws IOException {
        return readMarkedAtom(WireFormat.STRING_MARKER).asString();
    }
    
    public String readSymbol() throws IOException {
        return readMarkedAtom(WireFormat.SYMBOL_MARKER).asSymbol();
    }
    
    public Time readTime() throws IOException {
        return readMarkedAtom(WireFormat.TIME_MARKER, 4).asTime();
    }
    
    public UtcDateTime readUtcDateTime() throws IOException {
        return readMarkedAtom(WireFormat.DATE_TIME_MARKER, 9).asUtcDateTime();
    }
    
    public QUID readQUID() throws IOException {
        return readMarkedAtom(WireFormat.QUID_MARKER, 32).asQUID();
    }
    
    /**
     * Consumes "(" and two 6-byte version atoms but not the closing parenthesis, so the header
     * list stays open for the rest of the message.
     */
    public Header readMessageHeader() throws IOException {
        expectLeftParen();
        Version protocolVersion = readVersion();
        Version releaseVersion = readVersion();
        return new Header(protocolVersion, releaseVersion);
    }
    
    public Version readVersion() throws IOException {
        // Each 16-bit part is assembled big-endian from two bytes; for example, bytes 0x01 0x02
        // give 1 << 8 | 2 = 258.
        byte[] version = readByteSequence(6);
        int major = version[0] << 8 | version[1] & 0xff;
        int minor = version[2] << 8 | version[3] & 0xff;
        int patch = version[4] << 8 | version[5] & 0xff;
        return new Version(major, minor, patch);
    }
    
    /**
     * Reads "(" plus the interchange marker, then two byte sequences and two symbols in this
     * order; the list is left open.
     */
    public InterchangeHeader readInterchangeHeader() throws IOException {
        expectMarkedList(WireFormat.SERVICE_INTERCHANGE_MARKER);
        ByteSequence returnChannelId = new ByteSequence(readByteSequence());
        ByteSequence correlationId = new ByteSequence(readByteSequence());
        String serviceName = readSymbol();
        String operationName = readSymbol();
        return new InterchangeHeader(returnChannelId, correlationId, serviceName, operationName);
    }
    
    public ServiceResponseHeader readServiceResponseHeader() throws IOException {
        // The first atom either is the interchange marker or is itself an int atom, which marks an
        // error response. In that case the atom already read is the error code, and
        // reconstructErrorInfo reads the rest of the error and closes the list.
        if (WireFormat.INT_MARKER == expectMarkedList(WireFormat.SERVICE_INTERCHANGE_MARKER, WireFormat.INT_MARKER)) {
            return new ServiceResponseHeader(reconstructErrorInfo());
        } else {
            // The non-error path mirrors readInterchangeHeader and leaves the list open.
            ByteSequence returnChannelId = new ByteSequence(readByteSequence());
            ByteSequence correlationId = new ByteSequence(readByteSequence());
            String serviceName = readSymbol();
            String operationName = readSymbol();
            return new ServiceResponseHeader(new InterchangeHeader(returnChannelId, correlationId, serviceName, operationName));
        }
    }

    public InvocationHeader readInvocationHeader() throws IOException {
        // Either marker is accepted, and the returned marker decides between a cancel header and
        // an invoke header; both carry the same app id and secret fields, and the list is left
        // open.
        byte marker = expectMarkedList(WireFormat.OPERATION_INVOCATION_MARKER, WireFormat.OPERATION_CANCELLATION_MARKER);
        String appId = readString();
        byte[] appSecret = readByteSequence();
        AppCredentials appCredentials = new AppCredentials(appId, new ByteSequence(appSecret));
        return marker == WireFormat.OPERATION_CANCELLATION_MARKER ? InvocationHeader.cancel(appCredentials) : InvocationHeader.invoke(appCredentials);
    }
    
    /**
     * Debug items sit inline inside the enclosing error list, without a set marker. Items are read
     * until the next token is ")", which is left for the caller to consume; an immediate ")"
     * yields an empty set.
     */
    private Set<DebugInfoItem> readDebugInfoItems() throws IOException {

        ArrayList<DebugInfoItem> debugInfoItems = new ArrayList<>();
        
        while (!isPositionedBeforeEndMarker()) {
            debugInfoItems.add(readDebugInfoItem());
        }
        
        return new Set<>(debugInfoItems);
    }
    
    private DebugInfoItem readDebugInfoItem() throws IOException {
        expectLeftParen();
        String name = readString();
        String value = readString();
        expectRightParen();
        return new DebugInfoItem(name, value);
    }
    
    /**
     * Reads "(" plus the sequence marker, zero or more error infos, then the closing ")" of the
     * sequence.
     */
    public Sequence<ErrorInfo> readErrorInfos() throws IOException {

        readSequenceStart();
        
        ArrayList<ErrorInfo> errorInfos = new ArrayList<>();
        while (!isPositionedBeforeEndMarker()) {
            errorInfos.add(readErrorInfo());
        }
        
        readEnd();
        
        return new Sequence<>(errorInfos);
    }
    
    /**
     * Layout is "(" int32 code, string message, zero or more debug items, ")".
     */
    public ErrorInfo readErrorInfo() throws IOException {
        expectLeftParen();
        int code = readInt32();
        String message = readString();
        Set<DebugInfoItem> debugInfoItems = readDebugInfoItems();
        expectRightParen();
        return new ErrorInfo(code, message, debugInfoItems);
    }

    /**
     * Reads "(" and the outcome atom; the list stays open so the caller can read the result body
     * or the failure sequence.
     */
    public ResultHeader readResultStart() throws IOException {
        expectLeftParen();
        MarkedAtom markedAtom = readMarkedAtom();
        byte marker = markedAtom.getMarker();
        switch (marker) {
        case WireFormat.OPERATION_SUCCESS_MARKER:
        case WireFormat.OPERATION_FAILURE_MARKER:
            return new ResultHeader(marker);
        default:
            // Any marker other than success or failure is reported together with the full list of
            // valid result markers.
            throw new WireFormatException.UnexpectedMarkerException(WireFormat.OPERATION_RESULT_MARKERS, marker, getLastPosition());
        }
    }
    
    public void readSequenceStart() throws IOException {
        expectMarkedList(WireFormat.SEQUENCE_MARKER);
    }
    
    public void readSetStart() throws IOException {
        expectMarkedList(WireFormat.SET_MARKER);
    }
    
    /**
     * Returns the constructor symbol; the fields and the closing ")" are read by the caller.
     */
    public String readConstructorStart() throws IOException {
        expectMarkedList(WireFormat.CONSTRUCTOR_MARKER);
        return readSymbol();
    }
    
    /**
     * A field is a plain "(" followed by its name symbol, with no marker atom; the caller reads
     * the value and then readEnd.
     */
    public String readFieldStart() throws IOException {
        expectLeftParen();
        return readSymbol();
    }
    
    public boolean isPositionedBeforeEndMarker() throws IOException {
        // Used before each element by the loops in readDebugInfoItems and readErrorInfos;
        // readErrorInfos then consumes the ")" with readEnd.
        return reader.lookAhead() == SExpressionReader.Token.RPAREN;
    }
    
    public void readEnd() throws IOException {
        expectRightParen();
    }
    
    private byte expectMarkedList(byte expectedMarker) throws IOException {
        expectLeftParen();
        return expectMarker(expectedMarker);
    }
    
    private byte expectMarkedList(byte possibleMarkerA, byte possibleMarkerB) throws IOException {
        expectLeftParen();
        return expectMarkers(possibleMarkerA, possibleMarkerB);
    }
    
    private void expectLeftParen() throws IOException {

        SExpressionReader.Token token = reader.readNextToken();
        
        if (token != SExpressionReader.Token.LPAREN) {
            throw new WireFormatException.UnexpectedTokenException(SExpressionReader.Token.LPAREN, token, getLastPosition());
        }
    }
    
    private void expectRightParen() throws IOException {

        SExpressionReader.Token token = reader.readNextToken();
        
        if (token != SExpressionReader.Token.RPAREN) {
            throw new WireFormatException.UnexpectedTokenException(SExpressionReader.Token.RPAREN, token, getLastPosition());
        }
    }
    
    /**
     * Reads one token and treats the first byte of the last atom as the marker. The marker is
     * returned so that callers accepting two markers can branch on it.
     */
    private byte expectMarker(byte expectedMarker) throws IOException {

        reader.readNextToken();
        
        byte actualMarker = reader.getLastAtom()[0];
        
        if (actualMarker != expectedMarker) {
            throw new WireFormatException.UnexpectedMarkerException(expectedMarker, actualMarker, getLastPosition());
        }
        
        return actualMarker;
    }
    
    private byte expectMarkers(byte possibleMarkerA, byte possibleMarkerB) throws IOException {

        reader.readNextToken();
        
        byte actualMarker = reader.getLastAtom()[0];
        
        if (actualMarker != possibleMarkerA && actualMarker != possibleMarkerB) {
            byte[] expectedMarkers = new byte[] {possibleMarkerA, possibleMarkerB};
            throw new WireFormatException.UnexpectedMarkerException(expectedMarkers, actualMarker, getLastPosition());
        }
        
        return actualMarker;
    }
    
    private void expectAtom() throws IOException {
        SExpressionReader.Token token = reader.readNextToken();
        if (token != SExpressionReader.Token.ATOM) {
            throw new WireFormatException.UnexpectedTokenException(SExpressionReader.Token.ATOM, token, getLastPosition());
        }
    }
    
    /**
     * The length comes from MarkedAtom after the marker has already been checked, so a wrong
     * marker is reported before a wrong length.
     */
    private MarkedAtom readMarkedAtom(byte expectedMarker, int expectedLength) throws IOException {
        MarkedAtom markedAtom = readMarkedAtom(expectedMarker);
        if (markedAtom.getLength() != expectedLength) {
            throw new WireFormatException.UnexpectedLengthException(expectedLength, markedAtom.getLength(), getLastPosition());
        }
        return markedAtom;
    }
    
    private MarkedAtom readMarkedAtom(byte expectedMarker) throws IOException {
        MarkedAtom markedAtom = readMarkedAtom();
        if (markedAtom.getMarker() != expectedMarker) {
            throw new WireFormatException.UnexpectedMarkerException(expectedMarker, markedAtom.getMarker(), getLastPosition());
        }
        return markedAtom;
    }
    
    /**
     * The atom is wrapped together with its position, so later conversion errors in MarkedAtom can
     * report where the atom began.
     */
    private MarkedAtom readMarkedAtom() throws IOException {

        expectAtom();

        return new MarkedAtom(reader.getLastAtom(), getLastPosition());
    }
    
    /**
     * This must run right after expectMarkers with no intervening read, because it reparses
     * reader.getLastAtom(), which must still hold the int atom that opened the list.
     */
    private ErrorInfo reconstructErrorInfo() throws IOException {
        // The integer atom already consumed as the list marker carries the error code
        int code = new MarkedAtom(reader.getLastAtom(), getLastPosition()).asInt32();
        String message = readString();
        Set<DebugInfoItem> debugInfoItems = readDebugInfoItems();
        expectRightParen();
        return new ErrorInfo(code, message, debugInfoItems);
    }
}
