package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormat;

/**
 * The start of an operation's result: success or failure.
 */
public class ResultHeader {

    private final byte marker;

    public ResultHeader(byte marker) {
        this.marker = marker;
    }

    public boolean isSuccess() {
        return marker == WireFormat.OPERATION_SUCCESS_MARKER;
    }
}
