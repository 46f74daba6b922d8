/*
 * Error record made of a numeric code, a non-null debug message and a non-null set of debug items.
 * Code ranges classify the error: 100–199 is client, 200–299 is server and 300 and above is
 * transport, while codes below 100 fall in none of them. Ordering, equality and hashing all use
 * the three fields. The marshallers hand the whole object to the wire writer's and reader's
 * ErrorInfo methods.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class ErrorInfo implements Comparable<ErrorInfo> {

	public static final int GENERAL_CLIENT_ERROR = 100;

	public static final int UNKNOWN_SERVICE = 101;

	public static final int UNKNOWN_OPERATION = 102;

	public static final int INVALID_OPERATION_ARGUMENTS = 103;

	public static final int INVALID_APP_CREDENTIALS = 104;

	public static final int UNSUPPORTED_PROTOCOL_VERSION = 105;

	public static final int RELEASE_VERSION_TOO_OLD = 106;

	public static final int RELEASE_VERSION_TOO_NEW = 107;

	public static final int GENERAL_SERVER_ERROR = 200;

	public static final int INVALID_OPERATION_RESULT = 201;

	public static final int SERVER_GOING_DOWN = 202;

	public static final int GENERAL_TRANSPORT_ERROR = 300;

	public static final int SETUP_FAILED = 301;

	public static final int SEND_FAILED = 302;

	public static final int DISCONNECTED = 303;

	public static final WireFormatMarshaller<ErrorInfo> marshaller = new WireFormatMarshaller<ErrorInfo>() {
		@Override
		public void marshal(ErrorInfo value, WireFormatWriter w) throws IOException {
			w.writeErrorInfo(value);
		}
	};

	public static final WireFormatUnmarshaller<ErrorInfo> unmarshaller = new WireFormatUnmarshaller<ErrorInfo>() {
		@Override
		public ErrorInfo unmarshal(WireFormatReader r) throws IOException {
			return r.readErrorInfo();
		}
	};

	private final int code;
	private final String debugMessage;
	private final Set<DebugInfoItem> debugInfo;

	/**
	 * The two-argument form uses an empty debug set.
	 */
	public ErrorInfo(int code, String debugMessage) {
		this(code, debugMessage, Set.<DebugInfoItem>empty());
	}

	public ErrorInfo(int code, String debugMessage, Set<DebugInfoItem> debugInfo) {
		this.code = code;
		if (debugMessage == null) throw new IllegalArgumentException("debugMessage must not be null");
		this.debugMessage = debugMessage;
		if (debugInfo == null) throw new IllegalArgumentException("debugInfo must not be null");
		this.debugInfo = debugInfo;
	}

	public int getCode() {
		return code;
	}

	/**
	 * For example, 105 is a client error, but 200 is not.
	 */
	public boolean isClientError() {
		return code >= GENERAL_CLIENT_ERROR && code < GENERAL_SERVER_ERROR;
	}

	public boolean isServerError() {
		return code >= GENERAL_SERVER_ERROR && code < GENERAL_TRANSPORT_ERROR;
	}

	public boolean isTransportError() {
		// The range has no upper bound, so any code from 300 up, such as 999, counts as transport.
		return code >= GENERAL_TRANSPORT_ERROR;
	}

	public String getDebugMessage() {
		return debugMessage;
	}

	public Set<DebugInfoItem> getDebugInfo() {
		return debugInfo;
	}

	@Override
	public String toString() {
		return "ErrorInfo(code: " + code + ", debugMessage: " + debugMessage + ", debugInfo: " + debugInfo + ')';
	}

	@Override
	public int compareTo(ErrorInfo other) {
		// This returns the raw difference, not just its sign: comparing 101 with 104 gives -3.
		// Ties fall through to the message and then to the debug set.
		int cmp = code - other.code;
		if (cmp == 0) cmp = debugMessage.compareTo(other.debugMessage);
		if (cmp == 0) cmp = debugInfo.compareTo(other.debugInfo);
		return cmp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ErrorInfo errorInfo = (ErrorInfo) o;

		if (code != errorInfo.code) return false;
		if (!debugInfo.equals(errorInfo.debugInfo)) return false;
		if (!debugMessage.equals(errorInfo.debugMessage)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = code;
		result = 31 * result + debugMessage.hashCode();
		result = 31 * result + debugInfo.hashCode();
		return result;
	}
}
