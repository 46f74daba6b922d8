/*
 * Stores Serializable objects as serialized bytes in the blob table, one row per namespace and id,
 * and reads them back through SerializationUtils. Writes use replace, so storing an existing id
 * overwrites it. iterator reads all keys of a namespace, sorted by creation time, and then fetches
 * each value lazily. All database access goes through the PersistenceOpenHelper passed in, and
 * close closes that helper.
 */
package com.brinelia.device.android.service.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.utils.SerializationUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLiteBlobStore implements BlobStore {
    /**
     * Always set this to null with SQLite blob
     */
    private static final String NO_NULL_COLUMN_HACK = null;
    /**
     * Where clauses used
     */
    private static final String WHERE_CLAUSE_STORE = PersistenceOpenHelper.BLOB_COLUMN_NAMESPACE + "=?";

    /**
     * Namespace plus key is the primary key, so this clause matches at most one row.
     */
    private static final String WHERE_CLAUSE =
            PersistenceOpenHelper.BLOB_COLUMN_NAMESPACE + "=? AND " +
                    PersistenceOpenHelper.BLOB_COLUMN_KEY + "=?";

    /**
     * Ascending creation time, so iteration runs from oldest to newest.
     */
    private static final String ORDERBY_CLAUSE = PersistenceOpenHelper.BLOB_COLUMN_CREATED;

    private PersistenceOpenHelper mPersistenceHelper;

    public SQLiteBlobStore(PersistenceOpenHelper dbHelper) {
        mPersistenceHelper = dbHelper;
    }

    @Override
    public void clear(Namespace storeId) {
        mPersistenceHelper.getWritableDB()
                .delete(PersistenceOpenHelper.DATA_TABLE_BLOB,
                        WHERE_CLAUSE_STORE,
                        PersistenceOpenHelper.getSelectionArgs(storeId.name()));

    }

    @Override
    public void delete(Namespace storeId, String id) {
        mPersistenceHelper.getWritableDB()
                .delete(PersistenceOpenHelper.DATA_TABLE_BLOB,
                        WHERE_CLAUSE,
                        PersistenceOpenHelper.getSelectionArgs(storeId.name(), id));

    }

    /**
     * Reads and deserializes the whole value just to test for a row.
     */
    @Override
    public boolean exists(Namespace storeId, String id) {
        return fetch(storeId, id).isPresent();
    }

    /**
     * Selects only the value column; no row gives an absent Optional without deserializing, and a
     * row found is deserialized and cast to T by the caller's type.
     */
    @Override
    public <T extends Serializable> Optional<T> fetch(Namespace storeId, String id) {
        Cursor cursor = mPersistenceHelper.getReadableDB()
                .query(PersistenceOpenHelper.DATA_TABLE_BLOB,
                        PersistenceOpenHelper.getSelectionArgs(PersistenceOpenHelper.BLOB_COLUMN_VALUE),
                        WHERE_CLAUSE,
                        PersistenceOpenHelper.getSelectionArgs(storeId.name(), id),
                        null,
                        null,
                        null,
                        null);
        byte[] bytes = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                bytes = cursor.getBlob(cursor.getColumnIndex(PersistenceOpenHelper.BLOB_COLUMN_VALUE));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the blob throws.
            if (cursor != null)
                cursor.close();
        }
        return Optional.fromNullable(bytes).transform(new Function<byte[], T>() {
            @Override
            public T apply(byte[] bytes) { return SerializationUtils.<T>deserialize(bytes);
            }
        });
    }

    /**
     * Keys are copied into a list and the cursor closed at once, so the iterator holds no cursor;
     * each next runs a new fetch. If a key's row is deleted after this snapshot, next returns null
     * for it.
     */
    @Override
    public <T extends Serializable> Iterator<T> iterator(Namespace storeId) {
        Cursor cursor = mPersistenceHelper.getReadableDB()
                .query(PersistenceOpenHelper.DATA_TABLE_BLOB,
                        PersistenceOpenHelper.getSelectionArgs(PersistenceOpenHelper.BLOB_COLUMN_KEY),
                        WHERE_CLAUSE_STORE,
                        PersistenceOpenHelper.getSelectionArgs(storeId.name()),
                        null,
                        null,
                        ORDERBY_CLAUSE,
                        null);

        List<String> keyLists = new ArrayList<>();
        while (cursor.moveToNext()) {
            keyLists.add(cursor.getString(cursor.getColumnIndex(PersistenceOpenHelper.BLOB_COLUMN_KEY)));
        }
        cursor.close();
        final Iterator<String> keyIterator = keyLists.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return keyIterator.hasNext();
            }

            @Override
            public T next() {
                Optional<T> o = fetch(storeId, keyIterator.next());
                return o.isPresent() ? o.get() : null;
            }

            @Override
            public void remove() {
                // The iterator is read-only; rows are removed through delete or clear.
                throw new UnsupportedOperationException("remove");
            }
        };
    }


    /**
     * replace runs an insert-or-replace on the primary key, so storing id "a" twice in one
     * namespace keeps only the second value and its creation time.
     */
    @Override
    public <T extends Serializable> void store(Namespace storeId, String id, T t, long timeCreated) {
        ContentValues values = new ContentValues();
        values.put(PersistenceOpenHelper.BLOB_COLUMN_NAMESPACE, storeId.name());
        values.put(PersistenceOpenHelper.BLOB_COLUMN_KEY, id);
        values.put(PersistenceOpenHelper.BLOB_COLUMN_VALUE, SerializationUtils.serialize(t));
        values.put(PersistenceOpenHelper.BLOB_COLUMN_CREATED, timeCreated);
        long resultId = mPersistenceHelper.getWritableDB()
                .replace(PersistenceOpenHelper.DATA_TABLE_BLOB, NO_NULL_COLUMN_HACK, values);
        // replace signals failure by returning -1, so this becomes an unchecked exception.
        if (resultId == -1) {
            throw new RuntimeException("Failed to replace values for key " + id + " in store " + storeId);
        }
    }


    /**
     * Closes the helper given to the constructor, which closes any database it has opened.
     */
    @Override
    public void close() throws IOException {
        mPersistenceHelper.close();
    }
}
