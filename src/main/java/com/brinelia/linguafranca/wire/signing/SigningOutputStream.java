/*
 * Abstract output stream that collects the bytes written to it and, through subclasses, returns a
 * signature over them from sign().
 */
package com.brinelia.linguafranca.wire.signing;

import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.OutputStream;

public abstract class SigningOutputStream extends OutputStream {

	public abstract ByteSequence sign();

}
