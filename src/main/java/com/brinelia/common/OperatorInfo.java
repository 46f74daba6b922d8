/*
 * Holds an operator's name, service URI, account ID and two service-access sets of zero or one
 * entry each, and converts the record to and from the wire format. The marshaller writes a
 * constructor tagged "OperatorInfo" with five named fields in alphabetical order, each closed by
 * an end marker. The unmarshaller reads them back in exactly that order and rebuilds the value
 * through the public constructor, so wire data meets the same null and size checks as values built
 * in code. Equality, hashing and ordering all use the five fields, and ordering follows the wire
 * order.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class OperatorInfo
    implements Comparable<OperatorInfo>
{
    /**
     * Field order here is fixed and must match the unmarshaller's read order exactly; reordering,
     * renaming or adding a field on one side only makes decoding fail with
     * UnexpectedFieldException.
     */
    private static class OperatorInfoMarshaller implements WireFormatMarshaller<OperatorInfo>
    {
        @Override
        public void marshal( OperatorInfo value, WireFormatWriter w ) throws IOException
        {
            w.writeConstructorStart( "OperatorInfo" );

            w.writeFieldStart( "accountID" );
            w.writeString( value.accountID );
            w.writeEnd();

            w.writeFieldStart( "currentServiceAccess" );
            // Each set field is delegated to a Set marshaller built around ServiceAccessInfo's
            // marshaller, which writes the set's own structure between this field start and its
            // end marker.
            Set.marshaller( ServiceAccessInfo.marshaller ).marshal( value.currentServiceAccess, w );
            w.writeEnd();

            w.writeFieldStart( "name" );
            w.writeString( value.name );
            w.writeEnd();

            w.writeFieldStart( "nextServiceAccess" );
            Set.marshaller( ServiceAccessInfo.marshaller ).marshal( value.nextServiceAccess, w );
            w.writeEnd();

            w.writeFieldStart( "serviceUri" );
            w.writeString( value.serviceUri );
            w.writeEnd();

            // Closes the constructor opened at the start, pairing with the unmarshaller's final
            // readEnd.
            w.writeEnd();
        }
    }

    /**
     * Reads strictly in sequence: it checks the constructor symbol, then for each field checks its
     * symbol, reads the value and consumes the field's end marker. A mismatched symbol throws with
     * the expected and actual names and the reader's last position.
     */
    private static class OperatorInfoUnmarshaller implements WireFormatUnmarshaller<OperatorInfo>
    {
        @Override
        public OperatorInfo unmarshal( WireFormatReader r ) throws IOException
        {
            String constructorSymbol = r.readConstructorStart();

            if ( !"OperatorInfo".equals( constructorSymbol ) )
            {
                throw new WireFormatException.UnexpectedConstructorException( "OperatorInfo", constructorSymbol, r.getLastPosition() );
            }


            String accountIDFieldSymbol = r.readFieldStart();
            if ( !"accountID".equals( accountIDFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "accountID", accountIDFieldSymbol, r.getLastPosition() );
            }
            String accountID = r.readString();
            // Each readEnd pairs with one writeEnd in the marshaller, so reader and writer stay in
            // lockstep field by field.
            r.readEnd();

            String currentServiceAccessFieldSymbol = r.readFieldStart();
            if ( !"currentServiceAccess".equals( currentServiceAccessFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "currentServiceAccess", currentServiceAccessFieldSymbol, r.getLastPosition() );
            }
            Set<ServiceAccessInfo> currentServiceAccess = Set.unmarshaller( ServiceAccessInfo.unmarshaller ).unmarshal( r );
            r.readEnd();

            String nameFieldSymbol = r.readFieldStart();
            if ( !"name".equals( nameFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "name", nameFieldSymbol, r.getLastPosition() );
            }
            String name = r.readString();
            r.readEnd();

            String nextServiceAccessFieldSymbol = r.readFieldStart();
            if ( !"nextServiceAccess".equals( nextServiceAccessFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "nextServiceAccess", nextServiceAccessFieldSymbol, r.getLastPosition() );
            }
            Set<ServiceAccessInfo> nextServiceAccess = Set.unmarshaller( ServiceAccessInfo.unmarshaller ).unmarshal( r );
            r.readEnd();

            String serviceUriFieldSymbol = r.readFieldStart();
            if ( !"serviceUri".equals( serviceUriFieldSymbol ) )
            {
                throw new WireFormatException.UnexpectedFieldException( "serviceUri", serviceUriFieldSymbol, r.getLastPosition() );
            }
            String serviceUri = r.readString();
            r.readEnd();
            // The second end marker closes the OperatorInfo constructor itself, mirroring the
            // marshaller's last writeEnd.
            r.readEnd();


            // Values were read in wire order, but the constructor takes name, serviceUri and
            // accountID first. The constructor's checks run here, so a decoded set with two
            // entries ends in IllegalArgumentException rather than a WireFormatException.
            return new OperatorInfo( name, serviceUri, accountID, currentServiceAccess, nextServiceAccess );

        }
    }

    /**
     * The marshaller classes have no fields, so one shared instance of each serves every call.
     */
    public static final WireFormatMarshaller<OperatorInfo> marshaller = new OperatorInfoMarshaller();

    public static final WireFormatUnmarshaller<OperatorInfo> unmarshaller = new OperatorInfoUnmarshaller();



    private final String name;
    private final String serviceUri;
    private final String accountID;
    /**
     * Each of the two sets holds zero or one entries, as enforced by the constructor.
     */
    private final Set<ServiceAccessInfo> currentServiceAccess;
    private final Set<ServiceAccessInfo> nextServiceAccess;

    /**
     * Rejects any null argument and any set with more than one element, so every other method can
     * dereference the fields without null checks. For example, a currentServiceAccess with two
     * entries fails with "size of currentServiceAccess (2) is not within constraint: 0..1". The
     * sets are stored as the references passed in.
     */
    public OperatorInfo(  String name,  String serviceUri,  String accountID,  Set<ServiceAccessInfo> currentServiceAccess,  Set<ServiceAccessInfo> nextServiceAccess )
    {
        if ( name == null )
            throw new IllegalArgumentException( "name must not be null" );

        if ( serviceUri == null )
            throw new IllegalArgumentException( "serviceUri must not be null" );

        if ( accountID == null )
            throw new IllegalArgumentException( "accountID must not be null" );

        if ( currentServiceAccess == null )
            throw new IllegalArgumentException( "currentServiceAccess must not be null" );

        if ( nextServiceAccess == null )
            throw new IllegalArgumentException( "nextServiceAccess must not be null" );


        if ( currentServiceAccess.size() > 1 )
            throw new IllegalArgumentException( "size of currentServiceAccess (" + currentServiceAccess.size() + ") is not within constraint: 0..1" );

        if ( nextServiceAccess.size() > 1 )
            throw new IllegalArgumentException( "size of nextServiceAccess (" + nextServiceAccess.size() + ") is not within constraint: 0..1" );



        this.name = name;
        this.serviceUri = serviceUri;
        this.accountID = accountID;
        this.currentServiceAccess = currentServiceAccess;
        this.nextServiceAccess = nextServiceAccess;

    }

    public String getName() {
        return this.name;
    }

    public String getServiceUri() {
        return this.serviceUri;
    }

    public String getAccountID() {
        return this.accountID;
    }

    public Set<ServiceAccessInfo> getCurrentServiceAccess() {
        return this.currentServiceAccess;
    }

    public Set<ServiceAccessInfo> getNextServiceAccess() {
        return this.nextServiceAccess;
    }

    @Override
    public boolean equals( Object object )
    {
        if ( this == object )
            return true;

        // Comparing getClass() rather than using instanceof means an instance of any subclass
        // never equals an OperatorInfo, which keeps equals symmetric.
        if ( object == null || getClass() != object.getClass() )
            return false;

        OperatorInfo other = (OperatorInfo) object;

        // No null guards are needed because the constructor rejects nulls for all five fields.
        if ( !name.equals( other.name ) )
            return false;

        if ( !serviceUri.equals( other.serviceUri ) )
            return false;

        if ( !accountID.equals( other.accountID ) )
            return false;

        if ( !currentServiceAccess.equals( other.currentServiceAccess ) )
            return false;

        if ( !nextServiceAccess.equals( other.nextServiceAccess ) )
            return false;


        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the same five fields that equals compares, so equal objects hash equally; overflow
        // simply wraps in int arithmetic.
        final int prime = 31;

        int result = 1;

        result = prime * result + name.hashCode();

        result = prime * result + serviceUri.hashCode();

        result = prime * result + accountID.hashCode();

        result = prime * result + currentServiceAccess.hashCode();

        result = prime * result + nextServiceAccess.hashCode();


        return result;
    }

    @Override
    public int compareTo( OperatorInfo object )
    {
        int cmp;

        OperatorInfo other = object;

        // Orders by accountID first, then the current set, name, the next set and serviceUri,
        // which is the alphabetical wire order rather than constructor order. A null argument
        // throws NullPointerException at this field access.
        cmp = accountID.compareTo( other.accountID );
        if ( cmp != 0 )
            return cmp;
        
        cmp = currentServiceAccess.compareTo( other.currentServiceAccess );
        if ( cmp != 0 )
            return cmp;
        
        cmp = name.compareTo( other.name );
        if ( cmp != 0 )
            return cmp;
        
        cmp = nextServiceAccess.compareTo( other.nextServiceAccess );
        if ( cmp != 0 )
            return cmp;
        
        cmp = serviceUri.compareTo( other.serviceUri );
        if ( cmp != 0 )
            return cmp;
        
        // Reached only when every field compared equal, so cmp is 0 here.
        return cmp;
    }


    @Override
    public String toString()
    {
        // Lists the fields in constructor order, unlike the wire and compareTo order; set contents
        // are printed by the Set's own toString.
        return new StringBuilder().append( "OperatorInfo(" )
            .append( "name" ).append( ": " ).append( name ).append( ", " )
            .append( "serviceUri" ).append( ": " ).append( serviceUri ).append( ", " )
            .append( "accountID" ).append( ": " ).append( accountID ).append( ", " )
            .append( "currentServiceAccess" ).append( ": " ).append( currentServiceAccess ).append( ", " )
            .append( "nextServiceAccess" ).append( ": " ).append( nextServiceAccess )
            .append( ')' ).toString();
    }

}
