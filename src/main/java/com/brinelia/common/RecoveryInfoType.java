/*
 * Holds an immutable pair of an int credential type and a 32-byte master key, and converts it to
 * and from the linguafranca wire format. The static marshaller writes a RecoveryInfoType
 * constructor with two fields in fixed order, credentialType then masterKey. The static
 * unmarshaller reads them back in that same order and rejects any other constructor or field name.
 * Decoded values go through the public constructor, so the 32-byte size check applies to data read
 * from the wire as well as to values built in code. Equality, hashing and ordering all use both
 * fields.
 */
package com.brinelia.common;

import java.io.IOException;

public class RecoveryInfoType implements Comparable<RecoveryInfoType> {
    private static class RecoveryInfoTypeMarshaller implements com.brinelia.linguafranca.wire.types.WireFormatMarshaller<com.brinelia.common.RecoveryInfoType> {
        public void marshal(com.brinelia.common.RecoveryInfoType value, com.brinelia.linguafranca.wire.WireFormatWriter w ) throws IOException {
            // Each writeConstructorStart and writeFieldStart is closed by its own writeEnd: the
            // one after the int closes credentialType, the one after the key closes masterKey, and
            // the last closes the constructor.
            w.writeConstructorStart("RecoveryInfoType");
            w.writeFieldStart("credentialType");
            w.writeInt32(value.credentialType);
            w.writeEnd();
            w.writeFieldStart("masterKey");
            com.brinelia.linguafranca.wire.types.ByteSequence.marshaller.marshal(value.masterKey, w);
            w.writeEnd();
            w.writeEnd();
        }
    }
    private static class RecoveryInfoTypeUnmarshaller implements com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<com.brinelia.common.RecoveryInfoType> {
        public com.brinelia.common.RecoveryInfoType unmarshal( com.brinelia.linguafranca.wire.WireFormatReader r ) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if( !"RecoveryInfoType".equals( constructorSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedConstructorException("RecoveryInfoType", constructorSymbol, r.getLastPosition() );
            }

            // Fields are matched by position, not looked up by name, so a stream with masterKey
            // before credentialType fails here with UnexpectedFieldException rather than being
            // reordered.
            final String credentialTypeFieldSymbol = r.readFieldStart();
            if( !"credentialType".equals( credentialTypeFieldSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedFieldException("credentialType", credentialTypeFieldSymbol, r.getLastPosition() );
            }
            int credentialType = r.readInt32();
            r.readEnd();
            final String masterKeyFieldSymbol = r.readFieldStart();
            if( !"masterKey".equals( masterKeyFieldSymbol ) ) {
                throw new com.brinelia.linguafranca.wire.WireFormatException.UnexpectedFieldException("masterKey", masterKeyFieldSymbol, r.getLastPosition() );
            }
            com.brinelia.linguafranca.wire.types.ByteSequence masterKey = com.brinelia.linguafranca.wire.types.ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            // The previous readEnd closes the masterKey field and this one closes the constructor,
            // mirroring the three writeEnd calls of the marshaller.
            r.readEnd();
            return new com.brinelia.common.RecoveryInfoType( credentialType, masterKey );
        }
    }

    public static final com.brinelia.linguafranca.wire.types.WireFormatMarshaller<com.brinelia.common.RecoveryInfoType> marshaller = new RecoveryInfoTypeMarshaller();

    public static final com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller<com.brinelia.common.RecoveryInfoType> unmarshaller = new RecoveryInfoTypeUnmarshaller();

    private final int credentialType;
    private final com.brinelia.linguafranca.wire.types.ByteSequence masterKey;


    public int getCredentialType() {
        return credentialType;
    }
    public com.brinelia.linguafranca.wire.types.ByteSequence getMasterKey() {
        return masterKey;
    }


    /**
     * Rejects a null key and any key whose size is not exactly 32; a 31-byte key, for example,
     * throws with a message reporting size 31.
     */
    public RecoveryInfoType( int credentialType, com.brinelia.linguafranca.wire.types.ByteSequence masterKey ) {
        if( masterKey == null ) {
            throw new IllegalArgumentException( "masterKey must not be null" );
        }
        if( masterKey.size() != 32 ) {
            throw new IllegalArgumentException( "size of masterKey (" + masterKey.size() + ") is not within constraint: 32" );
        }
        this.credentialType = credentialType;
        this.masterKey = masterKey;
    }

    @Override
    public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null || this.getClass() != object.getClass() ) {
            return false;
        }
        final com.brinelia.common.RecoveryInfoType other = ( com.brinelia.common.RecoveryInfoType ) object;
        if( this.credentialType != other.credentialType ) {
            return false;
        }
        if( !this.masterKey.equals( other.masterKey ) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With credentialType 2 this gives 31 * 1 + 2 = 33, and the next step gives 31 * 33 plus
        // the key hash, that is 1023 plus that hash, with int overflow simply wrapping.
        result = prime * result + credentialType;
        result = prime * result + this.masterKey.hashCode();
        return result;
    }

    public int compareTo( com.brinelia.common.RecoveryInfoType object) {
        com.brinelia.common.RecoveryInfoType other = ( com.brinelia.common.RecoveryInfoType ) object;
        int cmp = 0;
        // Compares rather than subtracts, so a pair such as Integer.MIN_VALUE and 1 yields -1
        // instead of an overflowed difference; the key is consulted only when the credential types
        // are equal.
        cmp = this.credentialType == other.credentialType ? 0 : this.credentialType < other.credentialType ? -1 : 1;
        if( cmp != 0 ) {
            return cmp;
        }

        cmp = this.masterKey.compareTo( other.masterKey );
        if( cmp != 0 ) {
            return cmp;
        }

        return cmp;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append( "RecoveryInfoType(" )
                .append( "credentialType: " ).append( this.credentialType )
                .append( ", " ).append( "masterKey: " ).append( this.masterKey )
            .append( ')' ).toString();
    }

}
