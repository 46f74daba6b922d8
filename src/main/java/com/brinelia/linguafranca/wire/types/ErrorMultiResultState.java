/*
 * Result state for an operation stopped by validation errors. It keeps only the interchange
 * header, which alone decides equality and hashing.
 */
package com.brinelia.linguafranca.wire.types;

/**
 * A MultiResultState for an operation aborted due to validation errors.
 * Cancelling it throws an {@link IllegalStateException}.
 */
public class ErrorMultiResultState implements MultiResultState {

	private final InterchangeHeader interchangeHeader;

	public ErrorMultiResultState(InterchangeHeader interchangeHeader) {
		if (interchangeHeader == null)
			throw new IllegalArgumentException("interchangeHeader must not be null");
		this.interchangeHeader = interchangeHeader;
	}

	/**
	 * Every call throws, and onError is never invoked.
	 */
	@Override
	public void cancel(Transport.Consumer<ErrorInfo> onError) {
		throw new IllegalStateException("Operation aborted due to validation errors");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ErrorMultiResultState that = (ErrorMultiResultState) o;
		if (!interchangeHeader.equals(that.interchangeHeader)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return interchangeHeader.hashCode();
	}

}
