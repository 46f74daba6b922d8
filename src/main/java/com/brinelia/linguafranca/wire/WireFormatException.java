/*
 * Defines the unchecked exceptions raised while parsing the wire format. Each nested subclass
 * builds its own message from the values it is given, and the shared base constructor appends the
 * stream position. As a result, every message ends in " (position: N)". The two static helpers
 * render marker bytes readably for these messages.
 */
package com.brinelia.linguafranca.wire;

import com.brinelia.linguafranca.wire.sexp.SExpressionReader;

/**
 * The class is abstract, so only the nested subclasses can be thrown; catching this type catches
 * every wire parsing failure they report.
 */
public abstract class WireFormatException extends RuntimeException {
    
    public static class IllegalSymbolException extends WireFormatException {
        public IllegalSymbolException(String symbol, int pos) {
            super(String.format("Illegal symbol: %s", symbol), pos);
        }
    }
    
    public static class UnexpectedLengthException extends WireFormatException {
        public UnexpectedLengthException(int expected, int actual, int pos) {
            super(String.format("Expected %d bytes, got %d bytes", expected, actual), pos);
        }
    }

    public static class UnexpectedMarkerException extends WireFormatException {
        /**
         * A list of three markers renders as, for example, "Expected 'a', 'b' or 'c' marker, got
         * 'x'".
         */
        public UnexpectedMarkerException(byte[] expectedMarkers, byte actualMarker, int pos) {
            super(String.format("Expected %s marker, got \'%s\'", formatMarkers(expectedMarkers), formatMarker(actualMarker)), pos);
        }
        
        public UnexpectedMarkerException(byte expectedMarker, byte actualMarker, int pos) {
            // Wraps the single marker in a one-element array, so formatMarkers yields just "'x'"
            // with no separators.
            this(new byte[] {expectedMarker}, actualMarker, pos);
        }
    }
    
    public static class InvalidMarkerException extends WireFormatException {
        public InvalidMarkerException(byte marker, int pos) {
            super(String.format("Not a valid marker for a marked atom: %s", formatMarker(marker)), pos);
        }
    }
    
    public static class MissingMarkerException extends WireFormatException {
        public MissingMarkerException(int pos) {
            super("Expected some marker, got an empty atom", pos);
        }
    }

    public static class UnexpectedTokenException extends WireFormatException {
        public UnexpectedTokenException(SExpressionReader.Token expected, SExpressionReader.Token actual, int pos) {
            super(String.format("Expected %s, got %s", expected, actual), pos);
        }
    }

    public static class UnexpectedConstructorException extends WireFormatException {
        public UnexpectedConstructorException(String expectedSymbol, String actualSymbol, int pos) {
            super(String.format("Expected constructor \'%s\', got \'%s\'", expectedSymbol, actualSymbol), pos);
        }
    }
    
    public static class UnknownConstructorException extends WireFormatException {
        public UnknownConstructorException(String symbol, int pos) {
            super(String.format("No types match '%s'", symbol), pos);
        }
    }
    
    public static class UnexpectedFieldException extends WireFormatException {
        public UnexpectedFieldException(String expectedSymbol, String actualSymbol, int pos) {
            super(String.format("Expected field \'%s\', got \'%s\'", expectedSymbol, actualSymbol), pos);
        }
    }
    
    public WireFormatException(String message, int pos) {
        // The position is appended to whatever the subclass built, for example "Illegal symbol:
        // foo (position: 12)".
        super(message + String.format(" (position: %d)", pos));
    }
    
    /**
     * Printable ASCII from '!' to '~' is shown as the character itself. Anything else, including
     * space, control bytes and negative bytes, is shown as its signed decimal value, so 0x0A
     * prints "10" and 0xFF prints "-1".
     */
    public static String formatMarker(byte marker) {
        return marker >= '!' && marker <= '~' ? String.valueOf((char) marker) : String.valueOf(marker);
    }
    
    /**
     * Separators are chosen by position. For three markers, i=0 adds none, i=1 adds ", " and the
     * last adds " or ", giving "'a', 'b' or 'c'". Two markers give "'a' or 'b'", one gives "'a'",
     * and an empty array gives "".
     */
    public static String formatMarkers(byte[] markers) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < markers.length; i++) {
            if (i == markers.length - 1 && markers.length > 1) {
                buf.append(" or ");
            } else if (i > 0) {
                buf.append(", ");
            }
            buf.append('\'').append(formatMarker(markers[i])).append('\'');
        }
        return buf.toString();
    }
}
