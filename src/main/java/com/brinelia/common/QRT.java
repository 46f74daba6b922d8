package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class QRT
    extends Ctrl
    implements Comparable<Ctrl>
{
    public static final QRT instance = new QRT();

    private QRT()
    {
    }



    @Override
    public boolean equals( Object object )
    {
        return this == object;
    }

    public int hashCode()
    {
        return 80467;
    }

    public int compareTo( Ctrl object )
    {
        return 0;
    }


    public String toString()
    {
        return new StringBuilder().append( "QRT(" )
            
            .append( ')' ).toString();
    }


    @Override
    protected void marshal( WireFormatWriter w ) throws IOException
    {
        QRT value = this;
        
        w.writeConstructorStart( "QRT" );
        
        
        
        w.writeEnd();
    }

    /**
     * Return the singleton QRT value; QRT carries no fields, so nothing is read from the reader.
     * 
     * @param r The WireFormatReader positioned at the QRT value.
     * @return The QRT instance.
     */
    public static Ctrl unmarshal( WireFormatReader r ) throws IOException
    {
        return instance;
    }

    @Override
    public <T> T acceptVisitor( Ctrl.Visitor<T> visitor )
    {
        return visitor.visitQRT( this );
    }
}
