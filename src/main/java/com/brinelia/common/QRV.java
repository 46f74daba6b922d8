package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class QRV
    extends Ctrl
    implements Comparable<Ctrl>
{
    public static final QRV instance = new QRV();

    private QRV()
    {
    }



    @Override
    public boolean equals( Object object )
    {
        return this == object;
    }

    public int hashCode()
    {
        return 80469;
    }

    public int compareTo( Ctrl object )
    {
        return 0;
    }


    public String toString()
    {
        return new StringBuilder().append( "QRV(" )
            
            .append( ')' ).toString();
    }


    @Override
    protected void marshal( WireFormatWriter w ) throws IOException
    {
        QRV value = this;
        
        w.writeConstructorStart( "QRV" );
        
        
        
        w.writeEnd();
    }

    /**
     * Return the singleton QRV value; QRV carries no fields, so nothing is read from the reader.
     * 
     * @param r The WireFormatReader positioned at the QRV value.
     * @return The QRV instance.
     */
    public static Ctrl unmarshal( WireFormatReader r ) throws IOException
    {
        return instance;
    }

    @Override
    public <T> T acceptVisitor( Ctrl.Visitor<T> visitor )
    {
        return visitor.visitQRV( this );
    }
}
