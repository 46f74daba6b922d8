/*
 * Splits a byte stream into tokens: '(', ')' and atoms written as a decimal length, ':' and then
 * that many raw bytes, where "0:" is the empty atom. readNextToken consumes one token and leaves
 * an atom's bytes in lastAtom, which parentheses reset to null. lookAhead classifies the next
 * token by its first byte without consuming it. pos counts the bytes consumed so far, and lastPos
 * records pos just after a token's first byte. After EOF has been returned once, readNextToken
 * throws.
 */
package com.brinelia.linguafranca.wire.sexp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class SExpressionReader implements Closeable {

	/**
	 * This is the int sentinel that InputStream.read returns at end of input, which is separate
	 * from Token.EOF.
	 */
	private static final int EOF = -1;

	public enum Token {
		LPAREN,
		RPAREN,
		ATOM,
		EOF,
	}

	private static final byte[] EMPTY = new byte[0];

	/**
	 * Ten digits, including the first digit, are enough to write Integer.MAX_VALUE (2147483647).
	 */
	private static final int MAX_LENGTH_DIGITS = 10;

	private static final int READ_CHUNK_SIZE = 8192;

	private final BufferedInputStream in;

	private byte[] lastAtom;

	private int pos;
	private int lastPos;
	private boolean reachedEof;

	public SExpressionReader(InputStream in) {
		this.in = new BufferedInputStream(in);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/**
	 * Only the first byte is inspected, so a '5' counts as an atom even if the bytes after it are
	 * malformed. Mark and reset rely on the BufferedInputStream wrapper.
	 */
	public Token lookAhead() throws IOException {
		in.mark(1);
		int next = read();

		Token tok;

		switch (next) {
			case EOF:
				tok = Token.EOF;
				break;
			case '(':
				tok = Token.LPAREN;
				break;
			case ')':
				tok = Token.RPAREN;
				break;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				tok = Token.ATOM;
				break;
			default:
				throw new IllegalStateException("Bad input format - byte was " + next);
		}

		in.reset();
		// read() increments pos only for a real byte, so the decrement is undone only in that case
		// and pos ends up unchanged after a peek.
		if (next != EOF) pos--;
		return tok;
	}

	public Token readNextToken() throws IOException {
		if (reachedEof) throw new IllegalStateException("Reached end of input");

		int next = read();
		// lastPos is taken after the first byte, so the first token of a stream reports 1. For an
		// atom, this is the position of its first length digit, not of its data.
		lastPos = pos;
		switch (next) {
			case EOF:
				reachedEof = true;
				return Token.EOF;
			case '(':
				clearLastAtom();
				return Token.LPAREN;
			case ')':
				clearLastAtom();
				return Token.RPAREN;
			case '0':
				// A leading '0' is accepted only as "0:". A prefix such as "05:" fails because the
				// byte after the '0' must be ':'.
				readEmptyAtom();
				return Token.ATOM;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				readAtom((char) next);
				return Token.ATOM;
			default:
				throw new IllegalStateException("Bad input format - byte was " + next);
		}
	}

	public byte[] getLastAtom() {
		return lastAtom;
	}

	public int getPosition() {
		return pos;
	}

	public int getLastPosition() {
		return lastPos;
	}

	private void clearLastAtom() {
		lastAtom = null;
	}

	private void readAtom(char firstDigit) throws IOException {
		int length = readLength(firstDigit);
		lastAtom = readBytes(length);
	}

	private void readEmptyAtom() throws IOException {
		if (read() != ':') throw new IllegalStateException("Bad input format - expected empty atom");
		lastAtom = EMPTY;
	}

	/**
	 * Digits are collected until ':'. An eleventh digit throws, and so does any non-digit,
	 * including end of input (-1). For example, "12:" yields 12. Parsing as a long lets a
	 * ten-digit value such as 9999999999 be caught before the int cast.
	 */
	private int readLength(char firstDigit) throws IOException {
		char lengthDigits[] = new char[MAX_LENGTH_DIGITS];
		lengthDigits[0] = firstDigit;
		int i=1;

		int next = read();
		while(next!=':') {
			if (i==MAX_LENGTH_DIGITS) throw new IllegalStateException("Length limit exceeded");
			else if (next < '0' || next > '9') throw new IllegalStateException("Bad input format - expected digit but saw byte " + next);

			lengthDigits[i++] = (char) next;

			next = read();
		}

		long longLength = Long.parseLong(new String(lengthDigits, 0, i));
		if (longLength > Integer.MAX_VALUE) throw new IllegalStateException("Length limit exceeded");
		return (int) longLength;
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared length does not allocate the
	 * whole buffer up front. If the stream ends early, the loop stops and an IOException reports
	 * the bytes read against the bytes required.
	 */
	private byte[] readBytes(int length) throws IOException {
		int chunkSize = Math.min(length, READ_CHUNK_SIZE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int offset = 0;
		int result;
		while (offset < length && (result = in.read(chunk, 0, Math.min(chunkSize, length - offset))) > 0) {
			bytes.write(chunk, 0, result);
			pos += result;
			offset += result;
		}
		if(offset < length) throw new IOException(String.format(
				"Read %d bytes from stream, required %d", offset, length));
		return bytes.toByteArray();
	}

	private int read() throws IOException {
		int next = in.read();
		if (next != -1) pos++;
		return next;
	}

}
