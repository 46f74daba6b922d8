/*
 * Turns a wire-format byte message back into parenthesised text by reading it one token at a time
 * with SExpressionReader. Sibling items are separated by single spaces. A one-byte atom prints as
 * a character, and any other atom prints through MarkedAtom's object form. If reading throws at
 * any point, print returns an error marker instead of the partial text.
 */
package com.brinelia.linguafranca.wire.sexp;

import com.brinelia.linguafranca.wire.types.MarkedAtom;

import java.io.ByteArrayInputStream;

/**
 * Prints an s-expression in the wire format as readable text.
 */
public class SExpPrinter {

	private final byte[] message;

	public SExpPrinter(byte[] message) {
		this.message = message;
	}

	public String print() {
		ByteArrayInputStream in = new ByteArrayInputStream(message);
		SExpressionReader reader = new SExpressionReader(in);
		StringBuilder buf = new StringBuilder();
		// This flag suppresses the separating space at the very start and right after '(', so the
		// input "(1:a1:b)" prints as "(a b)".
		boolean atListStart = true;
		SExpressionReader.Token tok;
		try {
			while ((tok = reader.readNextToken()) != SExpressionReader.Token.EOF) {
				switch (tok) {
					case LPAREN:
						if (!atListStart) {
							buf.append(' ');
						}
						buf.append('(');
						atListStart = true;
						break;
					case RPAREN:
						buf.append(')');
						atListStart = false;
						break;
					case ATOM:
						if (!atListStart) {
							buf.append(' ');
						}
						buf.append(formatAtom(reader.getLastAtom(), reader.getLastPosition()));
						atListStart = false;
						break;
					default:
						throw new IllegalStateException("Unexpected token type: " + tok.name());
				}
			}
		} catch (Exception e) {
			// Output built so far is dropped, and the marker shows the exception's class, its
			// message and the reader's byte count when it failed.
			return String.format("<%s[%s]@%d>",
					e.getClass().getCanonicalName(),
					e.getMessage(), reader.getPosition());
		}

		return buf.toString();
	}

	/**
	 * Only length 1 takes the character path, so the empty atom (length 0) also goes through
	 * MarkedAtom, along with the atom's start position.
	 */
	private String formatAtom(byte[] atom, int pos) {
		return atom.length == 1
				? String.valueOf((char) atom[0])
				: new MarkedAtom(atom, pos).asObject().toString();
	}

	@Override
	public String toString() {
		return print();
	}
}
