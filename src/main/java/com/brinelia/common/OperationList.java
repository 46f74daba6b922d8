/*
 * A stateless OperationType variant kept as one shared instance, with identity equality,
 * class-name ordering, an empty-bodied wire form and visitor dispatch to visitOperationList.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class OperationList extends OperationType implements Comparable<OperationType>
{
	public static final OperationList instance = new OperationList();

	private OperationList()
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
		return 890707589;
	}

	@Override
	public int compareTo(OperationType object)
	{
		if (this == object)
		{
			return 0;
		}
		return getClass().getName().compareTo(object.getClass().getName());
	}

	@Override
	public String toString()
	{
		// With no fields, the text is always the name followed by empty parentheses,
		// OperationList().
		return new StringBuilder()
				.append("OperationList(")
				.append(')')
				.toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException
	{
		OperationList value = this;
		w.writeConstructorStart("OperationList");
		w.writeEnd();
	}

	public static OperationType unmarshal(WireFormatReader r) throws IOException
	{
		return instance;
	}

	@Override
	public <T> T acceptVisitor(Visitor<T> visitor)
	{
		// Double dispatch: the visitor's list-specific method produces the result, typed by the
		// visitor's T.
		return visitor.visitOperationList(this);
	}
}
