/*
 * Writes s-expression tokens in the length-prefixed form that SExpressionReader parses, through a
 * buffer. The underlying stream sees the bytes only on flush, on close, or when the buffer fills.
 * Each left paren increments openParenCount and each right paren decrements it, so close can emit
 * the missing ')' first.
 */
package com.brinelia.linguafranca.wire.sexp;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class SExpressionWriter implements Flushable, Closeable {

	private static final Charset US_ASCII = Charset.forName("US-ASCII");

	private final BufferedOutputStream out;

	private int openParenCount;

	public SExpressionWriter(OutputStream out) {
		this.out = new BufferedOutputStream(out);
		openParenCount = 0;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		// Writes a ')' for each paren still open before flushing, so an unbalanced writer closes
		// with balanced output.
		while (openParenCount > 0) {
			writeRightParen();
		}
		flush();
		out.close();
	}

	public void writeLeftParen() throws IOException {
		out.write('(');
		openParenCount++;
	}

	public void writeRightParen() throws IOException {
		out.write(')');
		openParenCount--;
	}

	/**
	 * Writes a one-byte atom as "1:" followed by the byte itself.
	 */
	public void writeAtom(byte value) throws IOException {
		out.write('1');
		out.write(':');
		out.write(value);
	}

	/**
	 * The length is written in decimal ASCII: a 3-byte array gives "3:" and then the bytes, and an
	 * empty array gives "0:", which is the reader's empty atom.
	 */
	public void writeAtom(byte[] bytes) throws IOException {
		out.write(String.valueOf(bytes.length).getBytes(US_ASCII));
		out.write(':');
		out.write(bytes);
	}

	public int getOpenParenCount() {
		return openParenCount;
	}

}
