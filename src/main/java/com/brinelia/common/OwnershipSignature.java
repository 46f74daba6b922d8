/*
 * Holds an operation type, a 16-byte nonce, a 64-bit timestamp and a signature of 64 to 256 bytes,
 * and converts the record to and from the wire format. The marshaller writes a constructor tagged
 * "OwnershipSignature" with the fields nonce, op, signature and timestamp in that order. The
 * unmarshaller expects exactly that order and passes the values through the public constructor, so
 * decoded data gets the same null and length checks. Equality and hashing use all four fields, and
 * ordering compares them in wire order.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class OwnershipSignature
    implements Comparable<OwnershipSignature>
{
    /**
     * Field order must stay identical to the unmarshaller's, because the reader rejects any field
     * symbol other than the next expected one.
     */
    private static class OwnershipSignatureMarshaller implements WireFormatMarshaller<OwnershipSignature>
    {
        @Override
        public void marshal( OwnershipSignature value, WireFormatWriter w ) throws IOException
        {
            w.writeConstructorStart( "OwnershipSignature" );

            w.writeFieldStart( "nonce" );
            ByteSequence.marshaller.marshal( value.nonce, w );
            w.writeEnd();

            w.writeFieldStart( "op" );
            // The nested value is written by OperationType's own marshaller between this field's
            // start and end markers.
            OperationType.marshaller.marshal( value.op, w );
            w.writeEnd();

            w.writeFieldStart( "signature" );
            ByteSequence.marshaller.marshal( value.signature, w );
            w.writeEnd();

            w.writeFieldStart( "timestamp" );
            // Timestamp is the only primitive field and is written as a raw int64; nothing in this
            // class checks its range.
            w.writeInt64( value.timestamp );
            w.writeEnd();

            w.writeEnd();
        }
    }

    private static class OwnershipSignatureUnmarshaller implements WireFormatUnmarshaller<OwnershipSignature>
    {
        @Override
        public OwnershipSignature unmarshal( WireFormatReader r ) throws IOException
        {
            String constructorSymbol = r.readConstructorStart();

            if ( !"OwnershipSignature".equals( constructorSymbol ) )
            {
                throw new WireFormatException.UnexpectedConstructorException( "OwnershipSignature", constructorSymbol, r.getLastPosition() );
            }


            String nonceFieldSymbol = r.readFieldStart();
            if ( !"nonce".equals( nonceFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "nonce", nonceFieldSymbol, r.getLastPosition() );
            }
            ByteSequence nonce = ByteSequence.unmarshaller.unmarshal( r );
            r.readEnd();

            String opFieldSymbol = r.readFieldStart();
            if ( !"op".equals( opFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "op", opFieldSymbol, r.getLastPosition() );
            }
            OperationType op = OperationType.unmarshaller.unmarshal( r );
            r.readEnd();

            String signatureFieldSymbol = r.readFieldStart();
            if ( !"signature".equals( signatureFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "signature", signatureFieldSymbol, r.getLastPosition() );
            }
            ByteSequence signature = ByteSequence.unmarshaller.unmarshal( r );
            r.readEnd();

            String timestampFieldSymbol = r.readFieldStart();
            if ( !"timestamp".equals( timestampFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "timestamp", timestampFieldSymbol, r.getLastPosition() );
            }
            long timestamp = r.readInt64();
            r.readEnd();
            // Closes the constructor, pairing with the marshaller's last writeEnd.
            r.readEnd();


            // Arguments are reordered from wire order to constructor order. A 15-byte nonce or a
            // 300-byte signature on the wire surfaces here as IllegalArgumentException, not as a
            // wire-format error.
            return new OwnershipSignature( op, nonce, timestamp, signature );

        }
    }

    public static final WireFormatMarshaller<OwnershipSignature> marshaller = new OwnershipSignatureMarshaller();

    public static final WireFormatUnmarshaller<OwnershipSignature> unmarshaller = new OwnershipSignatureUnmarshaller();



    private final OperationType op;
    private final ByteSequence nonce;
    private final long timestamp;
    private final ByteSequence signature;

    /**
     * Validates before assigning: nulls are rejected for the three object fields, the nonce must
     * be exactly 16 bytes, and the signature must be between 64 and 256 bytes inclusive. For
     * example, a 64- or 256-byte signature is accepted, while 63 or 257 bytes throws with the
     * actual size in the message. Any long timestamp is accepted, including negative ones.
     */
    public OwnershipSignature( final OperationType op, final ByteSequence nonce, final long timestamp, final ByteSequence signature )
    {
        if ( op == null )
            throw new IllegalArgumentException( "op must not be null" );

        if ( nonce == null )
            throw new IllegalArgumentException( "nonce must not be null" );

        if ( signature == null )
            throw new IllegalArgumentException( "signature must not be null" );


        if ( nonce.size() != 16 )
            throw new IllegalArgumentException( "size of nonce (" + nonce.size() + ") is not within constraint: 16" );

        if ( signature.size() < 64 || signature.size() > 256 )
            throw new IllegalArgumentException( "size of signature (" + signature.size() + ") is not within constraint: 64..256" );



        this.op = op;
        this.nonce = nonce;
        this.timestamp = timestamp;
        this.signature = signature;

    }

    public OperationType getOp() {
        return this.op;
    }

    public ByteSequence getNonce() {
        return this.nonce;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ByteSequence getSignature() {
        return this.signature;
    }

    @Override
    public boolean equals( Object object )
    {
        if ( this == object )
            return true;

        // Checking getClass() equality keeps any subclass instance from ever comparing equal to
        // this type.
        if ( object == null || getClass() != object.getClass() )
            return false;

        OwnershipSignature other = (OwnershipSignature) object;

        // The constructor guarantees these fields are never null, so they are dereferenced
        // directly.
        if ( !op.equals( other.op ) )
            return false;

        if ( !nonce.equals( other.nonce ) )
            return false;

        if ( timestamp != other.timestamp )
            return false;

        if ( !signature.equals( other.signature ) )
            return false;


        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;

        int result = 1;

        result = prime * result + op.hashCode();

        result = prime * result + nonce.hashCode();

        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves; for a
        // timestamp of 0x100000000 the halves are 1 and 0, which gives 1.
        result = prime * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );

        result = prime * result + signature.hashCode();


        return result;
    }

    @Override
    public int compareTo( OwnershipSignature object )
    {
        int cmp;

        OwnershipSignature other = object;

        // Orders by nonce, then op, signature and timestamp, matching the wire field order. A null
        // argument throws NullPointerException here.
        cmp = nonce.compareTo( other.nonce );
        if ( cmp != 0 )
            return cmp;
        
        cmp = op.compareTo( other.op );
        if ( cmp != 0 )
            return cmp;
        
        cmp = signature.compareTo( other.signature );
        if ( cmp != 0 )
            return cmp;
        
        // A three-way comparison instead of subtraction keeps the sign correct where the
        // difference would overflow, for example Long.MIN_VALUE against 1.
        cmp = ( timestamp == other.timestamp ? 0 : ( timestamp < other.timestamp ? -1 : 1 ) );
        if ( cmp != 0 )
            return cmp;
        
        // All four fields matched, so this is 0.
        return cmp;
    }


    @Override
    public String toString()
    {
        // The byte sequences are printed by ByteSequence's own toString, so their appearance
        // depends on that class.
        return new StringBuilder().append( "OwnershipSignature(" )
            .append( "op" ).append( ": " ).append( op ).append( ", " )
            .append( "nonce" ).append( ": " ).append( nonce ).append( ", " )
            .append( "timestamp" ).append( ": " ).append( timestamp ).append( ", " )
            .append( "signature" ).append( ": " ).append( signature )
            .append( ')' ).toString();
    }

}
