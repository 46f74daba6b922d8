/*
 * SQLite helper that creates and opens localStore.db with two tables: a key-value table and a blob
 * table whose rows also carry a creation time. Rows in both are keyed by namespace plus key.
 * Stores such as SQLiteBlobStore get their databases through getReadableDB and getWritableDB and
 * build queries from the table and column name constants.
 */
package com.brinelia.device.android.service.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistenceOpenHelper extends SQLiteOpenHelper {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String DATABASE_NAME = "localStore.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in an
     * existing database file.
     */
    private static final int DATABASE_VERSION = 1;
    //table key value store
    public static final String DATA_TABLE_KEY_VALUE = "table_key_value";
    public static final String KV_COLUMN_NAMESPACE = "kv_namespace";
    public static final String KV_COLUMN_KEY = "kv_key";
    public static final String KV_COLUMN_VALUE = "kv_value";
    //table blob store
    public static final String DATA_TABLE_BLOB = "table_blob";
    public static final String BLOB_COLUMN_NAMESPACE = "blob_namespace";
    public static final String BLOB_COLUMN_KEY = "blob_key";
    public static final String BLOB_COLUMN_VALUE = "blob_value";
    public static final String BLOB_COLUMN_CREATED = "blob_created";
    /**
     * The composite primary key allows one row per namespace and key pair, so a replace on the
     * same pair overwrites the row.
     */
    private static final String DATABASE_CREATE_KV =
            String.format(" CREATE TABLE %s ("
                    + "     %s TEXT    NOT NULL, "
                    + "     %s TEXT    NOT NULL, "
                    + "     %s BLOB    NOT NULL, "
                    + "     PRIMARY KEY (%s, %s) );",
                    DATA_TABLE_KEY_VALUE, KV_COLUMN_NAMESPACE, KV_COLUMN_KEY, KV_COLUMN_VALUE,
                    KV_COLUMN_NAMESPACE, KV_COLUMN_KEY);
    /**
     * Same layout as the key-value table plus a NOT NULL integer creation time, which the blob
     * store sorts on.
     */
    private static final String DATABASE_CREATE_BLOB = String.format(" CREATE TABLE %s ("
            + "     %s TEXT    NOT NULL, "
            + "     %s TEXT    NOT NULL, "
            + "     %s BLOB    NOT NULL, "
            + "     %s INTEGER    NOT NULL, "
                    + "     PRIMARY KEY (%s, %s) );",
                    DATA_TABLE_BLOB, BLOB_COLUMN_NAMESPACE, BLOB_COLUMN_KEY,BLOB_COLUMN_VALUE,
                    BLOB_COLUMN_CREATED,
                    BLOB_COLUMN_NAMESPACE, BLOB_COLUMN_KEY);



    public PersistenceOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the database file does not exist yet, creating both tables in one run.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_KV);
        database.execSQL(DATABASE_CREATE_BLOB);
    }

    /**
     * Runs no SQL; it only logs a warning with both version numbers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.warn("Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
    }

    public SQLiteDatabase getReadableDB() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDB() {
        return getWritableDatabase();
    }

    /**
     * A null where clause deletes every row, so both tables are emptied but keep their schema;
     * synchronized stops two calls from overlapping.
     */
    public synchronized void clearDB(){
        //key value table
        getWritableDB().delete(PersistenceOpenHelper.DATA_TABLE_KEY_VALUE, null, null);
        //blob table
        getWritableDB().delete(PersistenceOpenHelper.DATA_TABLE_BLOB, null, null);
    }
    /**
     * Specialised Array.clone() wrapper to take a vararg and return a
     * correctly-typed String[] of selectionArgs.
     */
    public static String[] getSelectionArgs(String... args) {
        // The clone gives a fresh array, so later changes to the caller's array do not reach the
        // query.
        return args.clone();
    }

}
