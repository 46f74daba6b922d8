/*
 * A fieldless singleton variant of OperationType: equality is identity, ordering falls back to
 * class names, and its wire form is a bare constructor tag that unmarshal maps back to the shared
 * instance.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class OperationCreate extends OperationType implements Comparable<OperationType>
{
	/**
	 * The only instance, as the constructor is private; unmarshal returns it, so identity equality
	 * survives a write and read round trip.
	 */
	public static final OperationCreate instance = new OperationCreate();

	private OperationCreate()
	{
	}

	@Override
	public boolean equals(Object object)
	{
		return this == object;
	}

	@Override
	public int hashCode()
	{
		return 1021718819;
	}

	@Override
	public int compareTo(OperationType object)
	{
		if (this == object)
		{
			return 0;
		}
		// Other variants compare by fully qualified class name, so comparing with OperationDelete
		// gives a negative result.
		return getClass().getName().compareTo(object.getClass().getName());
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
				.append("OperationCreate(")
				.append(')')
				.toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException
	{
		OperationCreate value = this;
		w.writeConstructorStart("OperationCreate");
		w.writeEnd();
	}

	public static OperationType unmarshal(WireFormatReader r) throws IOException
	{
		return instance;
	}

	@Override
	public <T> T acceptVisitor(Visitor<T> visitor)
	{
		return visitor.visitOperationCreate(this);
	}
}
