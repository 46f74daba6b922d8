/*
 * Persists serializable values as blobs in a single SQLite table, addressed by a namespace name
 * plus a key, using database handles supplied by PersistenceOpenHelper. Writes use SQLite's
 * insert-or-replace, and reads query both columns and deserialize only the first matching row.
 * exists is built on a full fetch, and fetchAll returns a live cursor that the caller must close.
 * close shuts down the helper shared by all these operations.
 */
package com.brinelia.device.android.service.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Optional;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.utils.SerializationUtils;

import java.io.Serializable;

public class SQLiteKeyValueStore implements KeyValueStore {

    /**
     * fetch looks up kv_value by column name, so the column order here may change without breaking
     * it.
     */
    private static final String[] ALL_COLUMNS = new String[] {
            "kv_namespace",
            "kv_key",
            "kv_value"
    };

    /**
     * Passed as replace's nullColumnHack; a null is acceptable because store always puts three
     * columns, so the row is never empty.
     */
    private static final String NO_NULL_COLUMN_HACK = null;
    /**
     * The ? placeholders are bound from selection arguments, so namespaces and keys containing
     * quotes need no escaping.
     */
    private static final String WHERE_CLAUSE_STORE = "kv_namespace=?";
    private static final String WHERE_CLAUSE = "kv_namespace=? AND kv_key=?";

    private PersistenceOpenHelper mPersistenceHelper;

    public SQLiteKeyValueStore( PersistenceOpenHelper persistenceHelper ) {
        mPersistenceHelper = persistenceHelper;
    }

    @Override
    public <T extends Serializable> void store( Namespace namespace, String key, T value ) {
        ContentValues values = new ContentValues();
        values.put( "kv_namespace", namespace.name() );
        values.put( "kv_key", key );
        values.put( "kv_value", SerializationUtils.serialize( value ) );

        // Android's replace reports failure by returning -1 rather than throwing; the check below
        // turns that into a RuntimeException.
        long rowId = mPersistenceHelper.getWritableDB()
            .replace( "table_key_value", NO_NULL_COLUMN_HACK, values );

        if ( rowId == -1 ) {
            String errorMessage = String.format(
                    "Failed to replace values for key %s in store %s", key, namespace );
            throw new RuntimeException( errorMessage );
        }
    }

    @Override
    public <T extends Serializable> Optional<T> fetch( Namespace namespace, String key ) {
        String table = "table_key_value";
        String[] columns = ALL_COLUMNS;
        String selection = WHERE_CLAUSE;
        // Argument order must match WHERE_CLAUSE: namespace name first, then key.
        String[] selectionArgs = PersistenceOpenHelper.getSelectionArgs( namespace.name(), key );
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // The trailing null is the row limit; no limit is set, but only the first row is read
        // below.
        Cursor resultCursor = mPersistenceHelper.getReadableDB().query(
            table, columns, selection, selectionArgs, groupBy, having, orderBy, null );

        byte[] value = null;
        try {
            // An empty result or a null cursor leaves value null, which becomes an absent
            // Optional.
            if ( resultCursor != null && resultCursor.moveToFirst() ) {
                int valueIndex = resultCursor.getColumnIndex( "kv_value" );
                value = resultCursor.getBlob( valueIndex );
            }
        } finally {
            if ( resultCursor != null ) {
                resultCursor.close();
            }
        }

        return Optional.fromNullable( value ).transform( SerializationUtils::deserialize );
    }

    @Override
    public boolean exists( Namespace namespace, String key ) {
        // Deserializes the stored blob just to test for its presence.
        return fetch( namespace, key ).isPresent();
    }

    @Override
    public void delete( Namespace namespace, String key ) {
        // Deleting a key that is not stored affects no rows and passes silently, because the
        // returned row count is ignored.
        mPersistenceHelper.getWritableDB().delete(
            "table_key_value",
            WHERE_CLAUSE,
            PersistenceOpenHelper.getSelectionArgs( namespace.name(), key ) );
    }

    /**
     * Takes the raw namespace string rather than a Namespace; the caller owns the returned cursor
     * and must close it.
     */
    public Cursor fetchAll( String namespace ) {
        String table = "table_key_value";
        String[] columns = ALL_COLUMNS;
        String selection = WHERE_CLAUSE_STORE;
        String[] selectionArgs = new String[] { namespace };
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return mPersistenceHelper.getReadableDB().query(
            table, columns, selection, selectionArgs, groupBy, having, orderBy, null );
    }

    public void clearDatabase() {
        // A null where clause deletes every row in every namespace.
        mPersistenceHelper.getWritableDB().delete( "table_key_value", null, null );
    }

    @Override
    public void close() {
        mPersistenceHelper.close();
    }
}
