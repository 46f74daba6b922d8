package com.brinelia.linguafranca.wire;

/**
 * Markers for an abstract syntax tree representation, for use as a wire format.
 */
public class WireFormat {
    
    /**
     * Marks a big-endian signed integer (32 bits or 64 bits wide).
     */
    public static final byte INT_MARKER = (byte) 'I';
    
    /**
     * Marks a boolean <code>true</code> value.
     */
    public static final byte BOOLEAN_TRUE_MARKER = (byte) 'T';
    
    /**
     * Marks a boolean <code>false</code> value.
     */
    public static final byte BOOLEAN_FALSE_MARKER = (byte) 'F';
    
    /**
     * Marks a UTF-8 string.
     */
    public static final byte STRING_MARKER = (byte) 'S';
    
    /**
     * Marks a symbol, which must be ASCII.
     */
    public static final byte SYMBOL_MARKER = (byte) '\'';
    
    /**
     * Marks a QUID (256-bit ID).
     */
    public static final byte QUID_MARKER = (byte) 'Q';
    
    /**
     * Marks a date, without time of day or timezone.
     */
    public static final byte DATE_MARKER = (byte) 'd';
    
    /**
     * Marks a time of day, without date or timezone.
     */
    public static final byte TIME_MARKER = (byte) 't';
    
    /**
     * Marks a date and time, either with or without timezone.
     */
    public static final byte DATE_TIME_MARKER = (byte) 'D';
    
    /**
     * Marks a sequence of bytes.
     */
    public static final byte BYTE_SEQUENCE_MARKER = (byte) 'b';
    
    /**
     * Marks a sequence of items.
     */
    public static final byte SEQUENCE_MARKER = (byte) '[';
    
    /**
     * Marks a set of items.
     */
    public static final byte SET_MARKER = (byte) '{';
    
    /**
     * Marks a constructed type, such as a message.
     */
    public static final byte CONSTRUCTOR_MARKER = (byte) 'C';
    
    /**
     * Marks a service interchange header.
     */
    public static final byte SERVICE_INTERCHANGE_MARKER = (byte) 's';
    
    /**
     * Marks an operation invocation header.
     */
    public static final byte OPERATION_INVOCATION_MARKER = (byte) 'o';
    
    /**
     * Marks an operation cancellation header.
     */
    public static final byte OPERATION_CANCELLATION_MARKER = (byte) 'c';
    
    /**
     * Marks an operation success header.
     */
    public static final byte OPERATION_SUCCESS_MARKER = (byte) 'r';
    
    /**
     * Marks an operation failure header.
     */
    public static final byte OPERATION_FAILURE_MARKER = (byte) 'R';
    
    /**
     * Marks a local date/time.
     */
    public static final byte LOCAL_TIMEZONE_MARKER = (byte) 'L';
    
    /**
     * Marks a UTC date/time.
     */
    public static final byte UTC_TIMEZONE_MARKER = (byte) 'U';
    
    /**
     * Markers for operation results.
     */
    public static final byte[] OPERATION_RESULT_MARKERS = new byte[] {
            OPERATION_SUCCESS_MARKER,
            OPERATION_FAILURE_MARKER
    };
    
    /**
     * Markers for Boolean values.
     */
    public static final byte[] BOOLEAN_MARKERS = new byte[] {
            BOOLEAN_FALSE_MARKER,
            BOOLEAN_TRUE_MARKER
    };
    
    /**
     * Markers for timezone information.
     */
    public static final byte[] TIMEZONE_MARKERS = new byte[] {
            LOCAL_TIMEZONE_MARKER,
            UTC_TIMEZONE_MARKER
    };
    
    private WireFormat() {
        // This class is not meant to be instantiated.
    }
}
